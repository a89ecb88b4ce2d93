/*
 * Collects distinct sample values per list field name and reports when every field has enough. The
 * constructor fixes the set of fields from the grouped embedding fields, and values for any other
 * name are ignored. isEnough compares each set's size against a tenant-configured sample size.
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.mservice.abishared.ai.listmeta.model.EntityInfo;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;

public class SampleData {

    private Map<String, Set<String>> fieldValues = new HashMap<>();

    public SampleData(Map<EntityInfo, List<ListField>> listFieldMap) {
        if (listFieldMap == null || listFieldMap.isEmpty()) {
            return;
        }

        Set<Entry<EntityInfo, List<ListField>>> entrySet = listFieldMap.entrySet();
        Iterator<Entry<EntityInfo, List<ListField>>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Entry<EntityInfo, List<ListField>> entry = iterator.next();
            List<ListField> listFields = entry.getValue();
            for (ListField listField : listFields) {
                String fieldName = listField.getFieldName();
                // The sample size is only the initial capacity. A set can grow past it, because
                // rows keep adding values until every field is full.
                Set<String> values = new HashSet<>(getFieldSampleSize());
                // A field name that appears under several entities ends up with a single set; the
                // later put replaces the earlier one.
                fieldValues.put(fieldName, values);
            }
        }
    }

    public Map<String, Set<String>> getFieldValues() {
        return fieldValues;
    }

    public void addFieldValue(String fieldName, String value) {
        Set<String> values = fieldValues.get(fieldName);
        if (values != null) {
            values.add(value);
        }
    }

    public boolean isEnough() {
        if (fieldValues == null || fieldValues.isEmpty()) {
            // With no fields there is nothing to collect, so the sampling loop in
            // ListDataExtractTask stops at once.
            return true;
        }

        Set<Entry<String, Set<String>>> entrySet = fieldValues.entrySet();
        Iterator<Entry<String, Set<String>>> iterator = entrySet.iterator();

        int fieldSampleSize = getFieldSampleSize();
        while (iterator.hasNext()) {
            Entry<String, Set<String>> entry = iterator.next();
            Set<String> values = entry.getValue();
            // One short field keeps sampling going for all fields. With the default of 100, fields
            // holding 100 and 99 values still return false.
            if (values.size() < fieldSampleSize) {
                return false;
            }
        }

        return true;
    }

    private static int getFieldSampleSize() {
        // Tenant-level sample size, defaulting to 100 and looked up on every call.
        return SystemPropertyUtil.getTenantInt("abi.embedding.sample.size", 100);
    }
}
