/*
 * Checks that expired embedded data is removed both by the cleanup the helper starts when it is
 * loaded and by running the cleanup task directly. The ttl and store properties are set before the
 * first use of EmbeddingHelper, so the ttl assertion holds only if no earlier test in the same JVM
 * has already loaded the helper. The After method clears both properties.
 */
package kd.bos.mservice.abishared.embedding.impl.cosmic;

import static kd.bos.mservice.abishared.embedding.EmbeddingHelperTest.records;
import static kd.bos.mservice.abishared.embedding.EmbeddingHelperTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import kd.bos.db.DB;
import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;

import org.junit.After;
import org.junit.Test;

public class ExpireDataCleanTaskTest {

    @After
    public void clearSettings() {
        System.clearProperty("ai.vdb.default");
        System.clearProperty("abi.embedding.ttl");
    }

    @Test
    public void expiredRecordsAreCleanedFromClassLoadAndByTheTask() throws Exception {
        // The script supplies tag_old, whose record is already past its ttl.
        DB.runScript("test-data-embedding.sql");
        System.setProperty("ai.vdb.default", "x");
        System.setProperty("abi.embedding.ttl", "2");
        // Loading the helper reads the ttl and starts the cleanup at once, then every ttl hours.
        assertEquals(TimeUnit.HOURS.toMillis(2), EmbeddingHelper.ttlIntervalMillis);
        // The load-time cleanup runs off the test thread, so this polls up to 100 times, 50 ms
        // apart, for about five seconds.
        for (int i = 0; i < 100 && !records("tag_old").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(records("tag_old").isEmpty());

        EmbeddingScene scene = EmbeddingScene.WORKBENCH_DIMENSION_MEMBER;
        // The ttl of 1 lapses during the 20 ms pause, while 60000 does not, so only "short" counts
        // as expired.
        assertTrue(EmbeddingHelper.embedding("short", set("a1", "b2"), scene, null, 1, "s1"));
        assertTrue(EmbeddingHelper.embedding("long", set("a1", "b2"), scene, null, 60000, "s1"));
        // An empty set with a lapsed ttl must also leave no record row after cleanup.
        assertTrue(EmbeddingHelper.embedding("empty", set(), scene, "sub", 1, "s1"));
        Thread.sleep(20);
        // Run directly on the test thread, so its removals are complete when run returns.
        new ExpireDataCleanTask().run();
        assertFalse(EmbeddingHelper.exist("short", scene, null));
        assertTrue(records("short").isEmpty());
        assertTrue(records("empty").isEmpty());
        assertTrue(EmbeddingHelper.exist("long", scene, null));
        assertEquals(1, records("long").size());
    }
}
