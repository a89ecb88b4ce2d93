/*
 * Exercises the embedding helper from start to finish: storing a set of values under a tag, scene
 * and sub-scene, checking existence, searching by similarity, clearing, refusing while a tag is
 * locked, and resetting everything. The record table T_ABI_EMBEDDING_RECORD on route aidb is read
 * directly to confirm what the helper reports. Availability depends on system properties: each
 * test begins with ai.vdb.default set, and the After method clears it and both switches so no
 * setting leaks into the next test. The set and records helpers are public and static because
 * ExpireDataCleanTaskTest reuses them.
 */
package kd.bos.mservice.abishared.embedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmbeddingHelperTest {
    private static final EmbeddingScene SCENE = EmbeddingScene.LIST_FIELD_VALUE;

    @Before
    public void enable() {
        // unavailableWithoutVectorStoreOrWhenSwitchedOff shows that without this property every
        // operation fails, so each test needs it set first.
        System.setProperty("ai.vdb.default", "x");
    }

    @After
    public void clearSettings() {
        for (String key : new String[]{"ai.vdb.default", "abi.embedding.enable", "abi.vbd.reset.enable"}) {
            System.clearProperty(key);
        }
    }

    /**
     * Duplicates collapse, so the set can hold fewer values than were passed.
     */
    public static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /** Record rows of a tag: "table|scene|subScene" each. */
    public static List<String> records(String tag) {
        // Reads the table directly instead of asking the helper, so a record left behind after a
        // clear or reset is caught. The result is an empty list when the tag has no rows.
        return DB.query(new DBRoute("aidb"), "SELECT FTABLENAME, FSCENE, FSUBSCENE FROM T_ABI_EMBEDDING_RECORD WHERE FTAG = ?",
                new Object[]{tag}, new ResultSetHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> rows = new ArrayList<>();
                        while (rs.next()) {
                            rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
                        }
                        return rows;
                    }
                });
    }

    @Test
    public void embedFindClearAndReset() {
        Set<String> cities = set("Beijing", "Shanghai", "Shenzhen", "Guangzhou", "Hangzhou", "Nanjing", "Wuhan");
        assertTrue(EmbeddingHelper.embedding("cities", cities, SCENE, "order", "s1"));
        assertTrue(EmbeddingHelper.embedding("fruit", set("apple", "banana"), SCENE, "order", "s1"));
        assertTrue(EmbeddingHelper.embedding("none", Collections.<String>emptySet(), SCENE, "order", "s1"));
        // Although seven values went in, cities has exactly one record row, joined as table name,
        // scene code and sub-scene.
        assertEquals(Collections.singletonList("QINGAI_LIST_FIELD_VALUE_1024_demo|2|order"), records("cities"));
        assertTrue(EmbeddingHelper.exist("cities", SCENE, "order"));
        // Existence is keyed on tag, scene and sub-scene together; changing either the sub-scene
        // or the scene misses.
        assertFalse(EmbeddingHelper.exist("cities", SCENE, "other"));
        assertFalse(EmbeddingHelper.exist("cities", EmbeddingScene.WORKBENCH_META, "order"));
        assertFalse(EmbeddingHelper.exist("none", SCENE, "order"));

        // Every value of both batches (5 + 2) is stored, the most similar first, at most top-count.
        List<String> all = EmbeddingHelper.findRelevant("cities", "Wuhan", 10, SCENE, "order");
        // A top count of 10 is more than the seven values, so every city comes back, and the exact
        // match Wuhan comes first.
        assertEquals(cities, new HashSet<>(all));
        assertEquals("Wuhan", all.get(0));
        // The query differs in case, yet "Shanghai" is still the single closest value.
        assertEquals(Arrays.asList("Shanghai"), EmbeddingHelper.findRelevant("cities", "shanghai", 1, SCENE, "order"));
        assertTrue(EmbeddingHelper.findRelevant("none", "shanghai", 1, SCENE, "order").isEmpty());

        // The map leaves out "none", which has no values, so only tags that give results become
        // keys. The top count of 1 applies to each tag separately.
        Map<String, List<String>> several =
                EmbeddingHelper.findRelevant(Arrays.asList("cities", "fruit", "none"), "banana", 1, SCENE, "order");
        assertEquals(set("cities", "fruit"), several.keySet());
        assertEquals(Arrays.asList("banana"), several.get("fruit"));
        assertEquals(1, several.get("cities").size());

        // Clearing one tag removes both its existence and its record rows, while fruit stays.
        assertTrue(EmbeddingHelper.clear("cities", SCENE, "order"));
        assertFalse(EmbeddingHelper.exist("cities", SCENE, "order"));
        assertTrue(records("cities").isEmpty());
        assertTrue(EmbeddingHelper.exist("fruit", SCENE, "order"));
        // An empty sub-scene string works as its own key for embedding and clearing.
        assertTrue(EmbeddingHelper.embedding("blank", set("x1"), SCENE, "", "s1"));
        assertTrue(EmbeddingHelper.clear("blank", SCENE, ""));
        assertTrue(records("blank").isEmpty());

        // Without abi.vbd.reset.enable set to true, reset leaves stored data in place.
        EmbeddingHelper.reset();
        assertTrue(EmbeddingHelper.exist("fruit", SCENE, "order"));
        System.setProperty("abi.vbd.reset.enable", "true");
        // With the switch on, reset drops fruit and its record rows too.
        EmbeddingHelper.reset();
        assertFalse(EmbeddingHelper.exist("fruit", SCENE, "order"));
        assertTrue(records("fruit").isEmpty());
    }

    @Test
    public void busyTagAnswersFalseAtOnce() {
        assertTrue(EmbeddingHelper.embedding("busy", set("a1", "b2"), SCENE, null, "s1"));
        // The lock name is "embedding.lock." plus the scene name, a dot and the tag. The test
        // relies on it matching the name the helper locks, so holding it here makes the tag busy.
        ILock lock = LockFactory.createLock("embedding.lock.LIST_FIELD_VALUE.busy");
        assertTrue(lock.tryLock());
        try {
            // Embedding and clearing do not wait for the lock; they return false at once.
            assertFalse(EmbeddingHelper.embedding("busy", set("c3"), SCENE, null, "s1"));
            assertFalse(EmbeddingHelper.clear("busy", SCENE, null));
            // Search takes no lock, so it still sees both stored values while the tag is busy.
            assertEquals(2, EmbeddingHelper.findRelevant("busy", "c3", 5, SCENE, null).size());
        } finally {
            lock.unlock();
        }
        assertTrue(EmbeddingHelper.clear("busy", SCENE, null));
        assertFalse(EmbeddingHelper.exist("busy", SCENE, null));
    }

    @Test
    public void unavailableWithoutVectorStoreOrWhenSwitchedOff() {
        // Switching embedding off refuses work even though a vector store is configured.
        System.setProperty("abi.embedding.enable", "false");
        assertFalse(EmbeddingHelper.embedding("off", set("a1"), SCENE, null, "s1"));
        System.clearProperty("abi.embedding.enable");
        System.clearProperty("ai.vdb.default");
        assertFalse(EmbeddingHelper.embedding("off", set("a1"), SCENE, null, "s1"));
        assertFalse(EmbeddingHelper.clear("off", SCENE, null));
        assertTrue(EmbeddingHelper.findRelevant(Collections.singletonList("off"), "a1", 1, SCENE, null).isEmpty());
        // The store is set again before exist, so the false answer shows that nothing was stored
        // earlier, not that the store is missing.
        System.setProperty("ai.vdb.default", "x");
        assertFalse(EmbeddingHelper.exist("off", SCENE, null));
        assertTrue(records("off").isEmpty());
    }
}
