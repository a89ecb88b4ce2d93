/*
 * Checks, through EntityMacroDomain.getPreviewData, that each kind of field selected from the test
 * supplier entity is shown as readable text. It builds a macro with nine fields in memory, turns
 * each preview row's column values into a list string, and compares the first three rows in full.
 */
package kd.bos.mservice.abi.macro.process;

import static org.junit.Assert.assertEquals;

import com.kingdee.abi.macro.model.vo.PreviewData;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.mservice.abi.macro.domain.EntityMacroDomain;
import kd.bos.mservice.abi.macro.domain.EntityMacroDomainTest;

import org.junit.BeforeClass;
import org.junit.Test;

/** The macro preview passes its rows through the processor. */
public class EntityPreviewDataProcessorTest {

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-entity.sql");
    }

    @Test
    public void previewShowsLabelsOfEveryFieldKind() throws Exception {
        EntityMacroDomain domain = EntityMacroDomainTest.domain("2001");
        // The macro is built here and not saved; it is passed with false as the second argument.
        PreviewData preview = domain.getPreviewData(EntityMacroDomainTest.macro("p", EntityMacroDomainTest.SUPPLIER,
                "id", "name", "grade", "tags", "region", "certified", "price", "flexattr", "itemref"), false);
        List<String> rows = new ArrayList<String>();
        for (PreviewData.Row row : preview.getRows()) {
            rows.add(EntityMacroDomainTest.values(row).toString());
        }
        assertEquals("[1, Acme, Preferred, Quality, Fast, China/Shanghai, Yes, 12.50, Red, Large, Bolts M8]", rows.get(0));
        // Where a row has no value for a field, the column shows null rather than empty text.
        assertEquals("[2, Bolt, Approved, Cheap, China/Guangdong, No, 8.00, null, null]", rows.get(1));
        // an unknown enum value stays as it is
        assertEquals("[3, Cord, X, null, null, null, 3.00, null, null]", rows.get(2));
    }
}
