/*
 * Opens a list page through QingEmbeddedAIService and sends ListMetaReceiver a column set covering
 * each case the getters handle. These cases are text, combo with items, a hidden column, a
 * datetime and a checkbox, a group with a child, and a combined field with skipped items. It then
 * waits for the thread pool to go idle, so the meta and any sampled values are stored before the
 * caller reads them.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import com.kingdee.abi.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntryEntityDto;
import kd.bos.list.ListColumnCompareType;
import kd.bos.servicehelper.services.QingEmbeddedAIService;

/** Opens a customer list page of entity t_lm_cust and sends its columns as the host's list does. */
public class ListPageFixture {

    public static void open(String pageId) {
        Map<String, String> keys = new HashMap<>();
        keys.put("lm_name", "name");
        keys.put("lm_city", "city");
        // The keys map list field names to the keys passed to openPage.
        QingEmbeddedAIService.openPage(pageId, "lm_app", keys);
        // A combo offering only "in"; its items map stored values 1 to 3 to display names.
        Map<String, Object> grade = column("Grade", "lm_grade", "combo", "in");
        grade.put("comboItems", Arrays.asList(item("1", "Gold"), item("2", "Silver"), item("3", "Bronze")));
        Map<String, Object> secret = column("Secret", "lm_secret", "text", "like");
        // vi 0 keeps this column out of the meta and the prompt.
        secret.put("vi", 0);
        // No editor type and no filter items; it only carries the Street child.
        Map<String, Object> address = column("Address", "lm_address", null);
        address.put("children", Arrays.asList(column("Street", "lm_street", "text", "like")));
        Map<String, Object> phone = column("Phone", "lm_phone", "text", "like");
        // filter false stops Phone from being chosen as the combined field's filter child.
        phone.put("filter", false);
        Map<String, Object> contact = column("Contact", "lm_contact", "combinedField");
        // a combined item without items of its own gives no child
        contact.put("items", Arrays.asList(column("Extra", "lm_extra", "combinedField"), phone,
                column("Mail", "lm_mail", "text", "like")));
        Map<String, Object> params = new HashMap<>();
        // This list order is the order fields take in the meta, prompts and alias lookups.
        params.put("columns", Arrays.asList(column("Customer Name", "lm_name", "text", "like"),
                column("City", "lm_city", "text", "equal", "in"), grade, secret,
                column("Created", "lm_created", "datetime", "between", "greaterorequal"),
                column("Blocked", "lm_blocked", "checkbox", new ListColumnCompareType("equal", "1")), address, contact));
        // An entry entity first: sample values must still be tagged with their own field's entity.
        params.put("entryentities", Arrays.asList(new EntryEntityDto("t_lm_line", "t_lm_cust", "id"),
                new EntryEntityDto("t_lm_cust", null, "id")));
        new ListMetaReceiver().receive(pageId, params);
        // Receiving hands work to the thread pool, so sampled values and embedding records exist
        // only after this wait.
        ThreadPoolManage.awaitIdle();
    }

    /**
     * Each column is tied to entity t_lm_cust.
     */
    static Map<String, Object> column(String header, String dataIndex, String editor, Object... filterItems) {
        Map<String, Object> column = new HashMap<>();
        column.put("header", new LocaleString(header));
        column.put("dataIndex", dataIndex);
        column.put("entity", "t_lm_cust");
        // Collections.singletonMap accepts a null type, used for the group column.
        column.put("editor", Collections.singletonMap("type", editor));
        List<Object> items = new ArrayList<>();
        for (Object item : filterItems) {
            // Strings become compare types with no preset value; ready-made compare types are kept
            // as given.
            items.add(item instanceof String ? new ListColumnCompareType((String) item, null) : item);
        }
        column.put("filterItems", items);
        return column;
    }

    static Map<String, Object> item(String value, String name) {
        Map<String, Object> item = new HashMap<>();
        item.put("value", value);
        // Names are wrapped in LocaleString, as the header is.
        item.put("name", new LocaleString(name));
        return item;
    }
}
