/*
 * Loads the entity test data once per class and checks which entities are kept out of analysis:
 * only tc_staff is listed, and both tc_supplier and tc_unknown, which is not in that list, are
 * reported as supported.
 */
package kd.bos.mservice.abi.data.util;

import static org.junit.Assert.assertEquals;

import kd.bos.db.DB;

import org.junit.BeforeClass;
import org.junit.Test;

public class QingEntityServiceHelperTest {

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-entity.sql");
    }

    @Test
    public void entitiesNotForAnalysis() throws Exception {
        assertEquals("[tc_staff]", QingEntityServiceHelper.getAllNotSupportQingAnalysis().toString());
        assertEquals("false true true", QingEntityServiceHelper.isSupportQingAnalysis("tc_staff") + " "
                + QingEntityServiceHelper.isSupportQingAnalysis("tc_supplier") + " "
                + QingEntityServiceHelper.isSupportQingAnalysis("tc_unknown"));
    }
}
