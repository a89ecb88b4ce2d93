// Stand-in for the host's business data saving (into the in-memory record store).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Writes records back to the store that BusinessDataServiceHelper loads from.
 */
public class SaveServiceHelper {
    public static void update(DynamicObject... records) {
        for (DynamicObject record : records) {
            BusinessDataServiceHelper.store(record);
        }
    }
}
