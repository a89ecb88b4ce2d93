/*
 * Checks that ListMetaReceiver stores a page's meta for the user who opened it and embeds sample
 * values for text fields. The vector-store and sample-length settings are set for the test and
 * cleared after it.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.abishared.ai.listmeta.model.CombinedField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListGroupField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListMetaReceiverTest {

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-listmeta.sql");
    }

    @After
    public void clearSettings() {
        // Cleared so that other tests run without embedding or a length limit.
        System.clearProperty("ai.vdb.default");
        System.clearProperty("abi.embedding.sample.value.length");
    }

    /**
     * User 7 may not view City, yet its values are sampled (the preset user reads them) and the
     * embedding record is written as user 7 again; names longer than 8 bytes are not sampled.
     */
    @Test
    public void receivedMetaIsCachedForTheUserAndSampleValuesEmbedded() {
        // Enables embedding, so sample values are read and stored.
        System.setProperty("ai.vdb.default", "x");
        System.setProperty("abi.embedding.sample.value.length", "8");
        // The meta is stored under this user, so it must be set before the page is opened.
        RequestContext.get().setUserId("7");
        ListPageFixture.open("lm1");

        ListMeta meta = ListMetaGetter.getMeta("lm1");
        List<String> aliases = new ArrayList<>();
        for (ListField field : meta.getFields()) {
            aliases.add(field.getAlias());
        }
        // Secret is left out. Address stays a single group field and Contact a single combined
        // field.
        assertEquals(Arrays.asList("Customer Name", "City", "Grade", "Created", "Blocked", "Address", "Contact"),
                aliases);
        assertEquals("Street", ((ListGroupField) meta.getFields().get(5)).getChildren().get(0).getAlias());
        // Extra has no items of its own and Phone has filter false, so Mail becomes the filter
        // child.
        assertEquals("Mail", ((CombinedField) meta.getFields().get(6)).getFilterChild().getAlias());

        String prompt = ListMetaGetter.getMetaPrompt("lm1", "Dalian");
        // City's sampled values appear in the prompt, each separated by "、".
        assertTrue(prompt, prompt.contains("City: Dalian、Xiamen\n"));
        assertFalse(prompt, prompt.contains("Customer Name:"));
        // The tag joins the embedding prefix, the entity and the field, as in
        // qing_embedding_list_t_lm_cust_lm_city. The creator is user 7 even though another user
        // read the values.
        assertEquals("7", DB.query(DBRoute.meta, "SELECT FCREATORID FROM T_ABI_EMBEDDING_RECORD WHERE FTAG = ?",
                new Object[]{"qing_embedding_list_t_lm_cust_lm_city"}, rs -> rs.next() ? rs.getString(1) : null));

        RequestContext.get().setUserId("8");
        // The same page gives another user no meta, as it is stored per user.
        assertNull(ListMetaGetter.getMeta("lm1"));
    }
}
