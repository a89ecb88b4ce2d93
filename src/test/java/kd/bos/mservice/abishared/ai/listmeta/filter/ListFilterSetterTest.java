/*
 * Checks ListFilterSetter on page lm3. It covers how createFilter adapts a requested compare and
 * values to what each column offers, and how filters are set, replaced and cleared. It also checks
 * that setting a filter polls the page until it reports the filter applied. The service registered
 * with DispatchServiceHelper is global, so the polling test restores the default one in a finally
 * block.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.ListPageFixture;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.services.QingEmbeddedAIService;

import org.junit.BeforeClass;
import org.junit.Test;

public class ListFilterSetterTest {

    @BeforeClass
    public static void openPage() {
        DB.runScript("test-data-listmeta.sql");
        ListPageFixture.open("lm3");
    }

    static ListFilter filter(String alias, CompareTypeEnum compare, String... values) {
        // The values are handed over in a new modifiable ArrayList, not the fixed-size list from
        // Arrays.asList.
        return ListFilterSetter.createFilter("lm3", alias, compare, new ArrayList<>(Arrays.asList(values)));
    }

    static String text(ListFilter f) {
        // Renders a filter as "field COMPARE [values]" for compact asserts.
        return f.getFieldName() + " " + f.getCompareTypeEnum() + " " + f.getValues();
    }

    /** True when the page's current filters include every given one. */
    static boolean applied(ListFilter... filters) {
        // Builds the FieldName, Compare and Value entries that isFilterApplied compares with the
        // page's filters.
        List<Map<String, Object>> infos = new ArrayList<>();
        for (ListFilter f : filters) {
            Map<String, Object> info = new HashMap<>();
            info.put("FieldName", f.getFieldName());
            info.put("Compare", f.getCompareTypeEnum());
            info.put("Value", f.getValues());
            infos.add(info);
        }
        return new QingEmbeddedAIService().isFilterApplied("lm3", infos);
    }

    @Test
    public void createFilterFollowsTheColumnMeta() {
        // The combo only offers "in", so NOTEQUAL Gold (1) becomes IN the other values, 2 and 3.
        assertEquals("lm_grade IN [2, 3]", text(filter("Grade", CompareTypeEnum.NOTEQUAL, "Gold")));
        // The combo names are matched, and the unknown Tin is dropped, leaving IN [1].
        assertEquals("lm_grade IN [1]", text(filter("Grade", CompareTypeEnum.LIKE, "Gold", "Tin")));
        // Customer Name only offers "like", so EQUAL becomes LIKE.
        assertEquals("lm_name LIKE [Maple]", text(filter("Customer Name", CompareTypeEnum.EQUAL, "Maple")));
        // Dates expand to the whole day: the start at 00:00:00 and the end at 23:59:59.
        assertEquals("lm_created BETWEEN [2024-01-01 00:00:00, 2024-01-31 23:59:59]",
                text(filter("Created", CompareTypeEnum.BETWEEN, "2024-01-01", "2024-01-31")));
        // GREATER is not offered, so it becomes GREATEROREQUAL from the start of that day.
        assertEquals("lm_created GREATEROREQUAL [2024-02-01 00:00:00]",
                text(filter("Created", CompareTypeEnum.GREATER, "2024-02-01")));
        // No value is given, so the checkbox's preset "1" is used.
        assertEquals("lm_blocked EQUAL [1]", text(filter("Blocked", CompareTypeEnum.EQUAL)));
        // Contact offers its Mail child's "like", but the filter keeps the Contact field name.
        assertEquals("lm_contact LIKE [a@b]", text(filter("Contact", CompareTypeEnum.EQUAL, "a@b")));
        // City only offers "equal" and "in", so NOTEQUAL gives a filter whose fields are all null.
        assertEquals("null null null", text(filter("City", CompareTypeEnum.NOTEQUAL, "Dalian")));
        // An unknown alias gives the same empty filter.
        assertEquals("null null null", text(filter("Region", CompareTypeEnum.EQUAL, "North")));
    }

    @Test
    public void filtersAreSetReplacedAndCleared() {
        ListFilter city = filter("City", CompareTypeEnum.EQUAL, "Dalian");
        ListFilter grade = filter("Grade", CompareTypeEnum.IN, "Gold");
        ListFilter name = filter("Customer Name", CompareTypeEnum.LIKE, "Tea");
        ListFilterSetter.setListFilter("lm3", Arrays.asList(city, grade), true);
        assertTrue(applied(city, grade));
        // Filters on the named aliases are removed before the new one is added, so Grade remains
        // and City goes.
        ListFilterSetter.setListFilter("lm3", Arrays.asList(name), Arrays.asList("City", "Customer Name"));
        assertTrue(applied(name, grade));
        assertFalse(applied(city));
        ListFilterSetter.clearListFilter("lm3", Arrays.asList("Grade"));
        assertTrue(applied(name));
        assertFalse(applied(grade));
        // Clearing all filters leaves none, which ListMetaGetter confirms.
        ListFilterSetter.clearListFilter("lm3");
        assertFalse(ListMetaGetter.isListFilterExist("lm3"));
    }

    /** A page that reports its filters applied only on the third check. */
    public static class SlowPage extends QingEmbeddedAIService {
        /**
         * Counts calls to isFilterApplied on this page.
         */
        int checks;

        @Override
        public Boolean isFilterApplied(String pageId, List<Map<String, Object>> filterInfos) {
            // The counter is incremented first, so the real check only runs from the third call
            // onward.
            return ++checks >= 3 && super.isFilterApplied(pageId, filterInfos);
        }
    }

    @Test
    public void setListFilterWaitsUntilThePageAppliedIt() {
        SlowPage page = new SlowPage();
        // Installs the slow page as the service that ListFilterSetter calls.
        DispatchServiceHelper.register("QingEmbeddedAIService", page);
        try {
            ListFilterSetter.setListFilter("lm3", Collections.singletonList(
                    filter("City", CompareTypeEnum.IN, "Xiamen")), false);
            // Exactly three checks show that polling stops at the first true answer.
            assertEquals(3, page.checks);
        } finally {
            // Put back even on failure, as the registration outlives this test.
            DispatchServiceHelper.register("QingEmbeddedAIService", new QingEmbeddedAIService());
        }
    }
}
