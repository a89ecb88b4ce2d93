/*
 * Checks that AppMenuUtil builds a slash-separated path of display names from cloud, app and menu
 * ids (given directly or as JSON), using the names from the rows that the SQL script loads.
 */
package kd.bos.mservice.abi.publish.appmenu.util;

import static org.junit.Assert.assertEquals;

import kd.bos.db.DB;

import org.junit.BeforeClass;
import org.junit.Test;

public class AppMenuUtilTest {

    @BeforeClass
    public static void loadData() {
        // The script runs once for the class, and the tests only read its rows.
        DB.runScript("test-data-lapp.sql");
    }

    @Test
    public void pathOfNamesFromIdsOrJson() {
        // Four known ids give four names, each followed by "/". The JSON form with the cloudId,
        // appId and appMenuId keys resolves the same way.
        assertEquals("Finance/Ledger/Reports/Monthly/", AppMenuUtil.getPublishFullPathName("c1", "a1", "m1", "m2"));
        assertEquals("Finance/Ledger/Reports/",
                AppMenuUtil.getPublishFullPathName("{\"cloudId\":\"c1\",\"appId\":\"a1\",\"appMenuId\":\"m1\"}"));
        // A blank menu id and a null submenu add no segment, and this variant drops the final
        // separator.
        assertEquals("Finance/Ledger", AppMenuUtil.getPublishFullPathNameWithoutTailSeparator("c1", "a1", " ", null));
    }

    /** Menus are matched within the app (else the id shows); with no app, by id alone. Unknown ids show as they are. */
    @Test
    public void menuMatchedWithinAppAndUnknownIdsShown() {
        // m3 does not belong to app a1, so its raw id is shown in place of a name.
        assertEquals("Finance/Ledger/m3/", AppMenuUtil.getPublishFullPathName("c1", "a1", "m3", null));
        // With a null cloud and an empty app, neither shows, and both menus are looked up by id
        // alone.
        assertEquals("Other/Reports", AppMenuUtil.getPublishFullPathNameWithoutTailSeparator(null, "", "m3", "m1"));
        assertEquals("cX/aX", AppMenuUtil.getPublishFullPathNameWithoutTailSeparator("cX", "aX", null, null));
        // When every id is null, the result is an empty string, not null.
        assertEquals("", AppMenuUtil.getPublishFullPathNameWithoutTailSeparator(null, null, null, null));
    }
}
