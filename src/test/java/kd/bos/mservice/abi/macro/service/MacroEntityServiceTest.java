package kd.bos.mservice.abi.macro.service;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

import org.junit.BeforeClass;
import org.junit.Test;

/** Both methods are licence-checked, so the start refuses them; these call them directly. */
public class MacroEntityServiceTest {

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-entity.sql");
    }

    static JSONObject call(byte[] response) {
        return JSON.parseObject(new String(response, StandardCharsets.UTF_8));
    }

    @Test
    public void designTimeEntityHasItsFieldsAndFullName() {
        MacroEntityService service = new MacroEntityService();
        JSONObject entity = call(service.getDesignTimeEntity(
                Collections.singletonMap("entityPath", "tc\u0001buy\u0001tc_supplier"))).getJSONObject("data");
        assertEquals("Trade Cloud/Purchasing/Supplier", entity.getString("fullName"));
        assertEquals(9, entity.getJSONArray("properties").size());
        JSONObject grade = entity.getJSONArray("properties").getJSONObject(2);
        assertEquals("grade=Grade", grade.getString("name") + "=" + grade.getString("alias"));
        assertEquals("{\"success\":false,\"errorCode\":0,\"message\":\"No entity at path tc\\u0001buy\\u0001tc_gone\"}",
                new String(service.getDesignTimeEntity(Collections.singletonMap("entityPath",
                        "tc\u0001buy\u0001tc_gone")), StandardCharsets.UTF_8));
    }

    @Test
    public void usableEntitiesAreFilteredBySearchTexts() {
        MacroEntityService service = new MacroEntityService();
        Map<String, String> params = new HashMap<String, String>();
        // no filter: neither the db-ignored nor the not-analysed entity
        assertEquals("[tc/Trade Cloud, buy/Purchasing, tc_log/Buy log, tc_supplier/Supplier]",
                nodes(call(service.getUsableEntities(params)).getJSONObject("data"), new ArrayList<String>()).toString());
        params.put("cloudOrAppSearchText", "PURCH");
        params.put("entitySearchText", "sup");
        assertEquals("[tc/Trade Cloud, buy/Purchasing, tc_supplier/Supplier]",
                nodes(call(service.getUsableEntities(params)).getJSONObject("data"), new ArrayList<String>()).toString());
        params.put("cloudOrAppSearchText", "trade");
        params.put("entitySearchText", "LOG");
        assertEquals("[tc/Trade Cloud, buy/Purchasing, tc_log/Buy log]",
                nodes(call(service.getUsableEntities(params)).getJSONObject("data"), new ArrayList<String>()).toString());
    }

    private static List<String> nodes(JSONObject node, List<String> out) {
        for (Object child : node.getJSONArray("children")) {
            out.add(((JSONObject) child).getString("id") + "/" + ((JSONObject) child).getString("name"));
            nodes((JSONObject) child, out);
        }
        return out;
    }
}
