package kd.bos.mservice.abi.macro.process;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.mservice.abi.data.model.EntityField;
import kd.bos.mservice.abi.data.util.CommonEntityHelper;
import kd.bos.mservice.abi.dpp.model.EntityModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Nothing in the code hands the processor on, so it is a library part: rows of an entity run through it here. */
public class EntityPreviewDataProcessorTest {

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-entity.sql");
    }

    @Test
    public void rowsGetLabelsOfEveryFieldKind() throws Exception {
        MainEntityType type = EntityMetadataCache.getDataEntityType("tc_supplier");
        List<EntityField> fields = CommonEntityHelper.queryEntityFields(type, "buy", null);
        EntityPreviewDataProcessor processor = new EntityPreviewDataProcessor();
        processor.prepareParamDatas(Collections.<String, Object>singletonMap("selected_entity_fields", fields));
        List<String> rows = new ArrayList<String>();
        try (DataSet dataSet = CommonEntityHelper.queryEntity(new EntityModel("tc\u0001buy\u0001tc_supplier", null),
                fields, null, -1, type)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                for (EntityField field : fields) {
                    data.put(field.getFullFieldName(), row.getString(field.getFieldName()));
                }
                processor.processRow(row, dataSet.getRowMeta(), data);
                rows.add(data.values().toString());
            }
        }
        processor.dispose();
        assertEquals("[1, Acme, Preferred, Quality, Fast, China/Shanghai, Yes, 12.50, Red, Large, Bolts M8]", rows.get(0));
        assertEquals("[2, Bolt, Approved, Cheap, China/Guangdong, No, 8.00, null, null]", rows.get(1));
        // an unknown enum value stays as it is
        assertEquals("[3, Cord, X, null, null, null, 3.00, null, null]", rows.get(2));
    }
}
