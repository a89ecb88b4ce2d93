/*
 * Checks ListMetaGetter over the list meta that ListPageFixture sends for page lm2. It covers the
 * prompt text built from filterable fields and enum members, alias lookups, and whether a list
 * filter is present. The page is opened once, so the filter set in the last test stays on lm2.
 */
package kd.bos.mservice.abishared.ai.listmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kingdee.abi.common.i18n.untrans.QingConstellationUntrans;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.servicehelper.services.QingEmbeddedAIService;

import org.junit.BeforeClass;
import org.junit.Test;

public class ListMetaGetterTest {

    @BeforeClass
    public static void openPage() {
        DB.runScript("test-data-listmeta.sql");
        // Sends the fixture's column meta for lm2 before any test reads it.
        ListPageFixture.open("lm2");
    }

    @Test
    public void metaPromptListsFilterableFieldsAndEnumValues() {
        String text = QingConstellationUntrans.LIST_META_TEXT_TYPE;
        // Fields appear in column order, each with its type text, and Created uses the date type.
        // Secret (vi 0) is absent. Grade's combo names follow the member prefix, joined by "、".
        assertEquals(QingConstellationUntrans.LIST_META_PREFIX + "\nCustomer Name " + text + "\nCity " + text
                + "\nGrade " + text + "\nCreated " + QingConstellationUntrans.LIST_META_DATE_TYPE + "\nBlocked " + text
                + "\n\nContact " + text + "\n" + QingConstellationUntrans.LIST_META_DIM_MEMBER_PREFIX
                + "\nGrade: Gold、Silver、Bronze\n", ListMetaGetter.getMetaPrompt("lm2", "gold customers"));
        // A page with no received meta gives an empty prompt, not null.
        assertEquals("", ListMetaGetter.getMetaPrompt("lm-none", "gold customers"));
    }

    @Test
    public void fieldsAreFoundByAliasInListOrder() {
        assertEquals("lm_city", ListMetaGetter.getListFieldByAlias("lm2", "City").getFieldName());
        // Street exists only as a child of the Address group, so a top-level alias lookup does not
        // find it.
        assertNull(ListMetaGetter.getListFieldByAlias("lm2", "Street"));
        StringBuilder names = new StringBuilder();
        // Unknown aliases are dropped, and the result follows the list's column order, not the
        // order requested.
        for (ListField field : ListMetaGetter.getListFieldByAlias("lm2", Arrays.asList("Grade", "Nope", "City"))) {
            names.append(field.getFieldName()).append(' ');
        }
        // City comes before Grade here even though Grade was asked for first.
        assertEquals("lm_city lm_grade ", names.toString());
    }

    @Test
    public void listFilterExistsWhenSetOrUnknown() {
        // A newly opened page has no filter.
        assertFalse(ListMetaGetter.isListFilterExist("lm2"));
        Map<String, Object> filter = new HashMap<>();
        filter.put("fieldName", "lm_city");
        filter.put("compare", Collections.singletonList("equal"));
        filter.put("value", Collections.singletonList("Dalian"));
        // Sets the filter through the service directly, outside ListFilterSetter.
        new QingEmbeddedAIService().setListFilter("lm2", Collections.singletonList(filter), false);
        assertTrue(ListMetaGetter.isListFilterExist("lm2"));
        // For a page with no meta the answer is true, not false.
        assertTrue(ListMetaGetter.isListFilterExist("lm-none"));
    }
}
