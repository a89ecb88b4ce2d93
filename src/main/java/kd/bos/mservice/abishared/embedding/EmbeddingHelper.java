/*
 * Static entry point for vector embedding. Each public call except reset first checks that the
 * Cosmic AI backend or the local backend is available, then delegates to one IEmbedding chosen on
 * first use. Writes (embedding, clear) run under a LockFactory lock keyed by scene, sub-scene and
 * tag, and they report failure as false instead of throwing. Searches confirm that stored data
 * exists before querying and log their timings. Loading the class also schedules a recurring
 * expired-data cleanup.
 */
package kd.bos.mservice.abishared.embedding;

import com.kingdee.abi.common.constants.SystemProperties;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.util.ThreadPoolManage;
import com.kingdee.seed.service.SeedService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.embedding.impl.cosmic.AICCEmbeddingHelper;
import kd.bos.mservice.abishared.embedding.impl.cosmic.AIUnitParam;
import kd.bos.mservice.abishared.embedding.impl.cosmic.CosmicImpl;
import kd.bos.mservice.abishared.embedding.impl.cosmic.ExpireDataCleanTask;
import kd.bos.mservice.abishared.embedding.impl.local.EmbeddingImpl;

public class EmbeddingHelper {
    /**
     * 向量化服务
     */
    private static volatile IEmbedding embeddingImpl;

    private static final boolean IS_DEV = SystemPropertyUtil.getBoolean(SystemProperties.AI_ANALYSIS_DEV);

    private static final String LOCK_KEY_PREFIX = "embedding.lock.";

    /**
     * Cleanup period taken from the abi.embedding.ttl property in hours, default 24; 24 hours
     * gives 86,400,000 ms.
     */
    public static final long ttlIntervalMillis = TimeUnit.HOURS.toMillis(SystemPropertyUtil.getInt("abi.embedding.ttl", 24));
    static {
        // The cleanup task runs immediately at class load and then again every ttlIntervalMillis.
        ThreadPoolManage.scheduleAtFixRate(new ExpireDataCleanTask(), 0, ttlIntervalMillis, TimeUnit.MILLISECONDS);
    }

    public static boolean embedding(String tag, Set<String> values, EmbeddingScene scene, String subScene,
                                    String sceneSessionId) {
        return embedding(tag, values, scene, subScene, -1, sceneSessionId);
    }

    public static boolean embedding(String tag, Set<String> values, EmbeddingScene scene, String subScene, long timeout,
                                    String sceneSessionId) {
        if (!embeddingAvailable()) {
            return false;
        }
        // Calls with the same scene, sub-scene and tag build the same lock key; a call that cannot
        // take the lock returns false without embedding anything.
        ILock lock = createLock(tag, scene, subScene);
        try {
            boolean isLock = lock.tryLock();
            if (!isLock) {
                return false;
            }
            // Each batch is tagged with the QING_BATCH_EMBN scene and the caller's session id.
            AIUnitParam aiUnitParam = new AIUnitParam(AIUnitParam.SCENE.QING_BATCH_EMBN, sceneSessionId);
            return getEmbeddingImpl().embedding(tag, values, scene, subScene, timeout, aiUnitParam);
        } catch (Exception e) {
            return false;
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    public static List<String> findRelevant(String tag, String queryText, int topCount, EmbeddingScene scene,
                                            String subScene) {
        if (!embeddingAvailable()) {
            return new ArrayList<>();
        }
        long now = new Date().getTime();
        // A tag with nothing stored yields an empty list with no search and no log entry.
        if (!getEmbeddingImpl().exist(tag, scene, subScene)) {
            return new ArrayList<>();
        }
        // existCost covers only the existence check. The second cost passed to log is measured
        // from the same start, so it includes both the check and the search.
        long existCost = new Date().getTime() - now;
        List<String> result = getEmbeddingImpl().findRelevant(tag, queryText, topCount, scene, subScene);
        log(queryText, tag, result, existCost, new Date().getTime() - now);
        return result;
    }

    public static Map<String, List<String>> findRelevant(List<String> tags, String queryText, int topCount,
                                                         EmbeddingScene scene, String subScene) {
        if (!embeddingAvailable()) {
            return new HashMap<>();
        }
        long now = new Date().getTime();
        // Only tags that already have stored data are passed to the search and logged.
        List<String> existTags = getEmbeddingImpl().getExistTags(tags, scene, subScene);
        long existCost = new Date().getTime() - now;
        Map<String, List<String>> results =
                getEmbeddingImpl().findRelevant(existTags, queryText, topCount, scene, subScene);
        log(queryText, existTags, results, existCost, new Date().getTime() - now);
        return results;
    }

    public static boolean clear(String tag, EmbeddingScene scene, String subScene) {
        if (!embeddingAvailable()) {
            return false;
        }
        // Uses the same lock key as embedding for the same scene, sub-scene and tag. Returns false
        // when the lock is not taken or the clear throws.
        ILock lock = createLock(tag, scene, subScene);
        try {
            boolean isLock = lock.tryLock();
            if (!isLock) {
                return false;
            }
            return getEmbeddingImpl().clear(tag, scene, subScene);
        } catch (Exception e) {
            return false;
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    public static boolean exist(String tag, EmbeddingScene scene, String subScene) {
        if (!embeddingAvailable()) {
            return false;
        }
        return getEmbeddingImpl().exist(tag, scene, subScene);
    }

    /**
     * 是否开启向量化功能
     */
    public static boolean embeddingAvailable() {
        // True when either backend reports itself available; getEmbeddingImpl prefers the Cosmic
        // one.
        return AICCEmbeddingHelper.embeddingAvailable() || EmbeddingImpl.embeddingAvailable();
    }

    public static boolean isDev() {
        return IS_DEV;
    }

    /**
     * 清空
     */
    public static void reset() {
        // Tenant-level switch abi.vbd.reset.enable, off by default. Unlike the other entry points,
        // this method does not check embeddingAvailable first.
        boolean supportClear = SystemPropertyUtil.getTenantBoolean("abi.vbd.reset.enable", false);
        if (!supportClear) {
            return;
        }
        getEmbeddingImpl().reset();
    }

    public static String getCBBSessionId() {
        SeedService seedService = new SeedService();
        return seedService.getSessionId();
    }

    /**
     * Double-checked lazy initialisation picks the backend once: CosmicImpl when the Cosmic helper
     * is available, otherwise the local EmbeddingImpl. A later change in availability does not
     * switch it.
     */
    private static IEmbedding getEmbeddingImpl() {
        if (embeddingImpl != null) {
            return embeddingImpl;
        }
        synchronized (EmbeddingHelper.class) {
            if (embeddingImpl == null) {
                if (AICCEmbeddingHelper.embeddingAvailable()) {
                    embeddingImpl = new CosmicImpl(TransactionManagementImpl.getInstance());
                } else {
                    embeddingImpl = new EmbeddingImpl();
                }
            }
        }
        return embeddingImpl;
    }

    private static ILock createLock(String tag, EmbeddingScene scene, String subScene) {
        // Key is the prefix, the scene, an optional sub-scene and the tag. For example,
        // WORKBENCH_META, "s1" and "t" give embedding.lock.WORKBENCH_META.s1.t, and an empty
        // sub-scene gives embedding.lock.WORKBENCH_META.t.
        StringBuilder sb = new StringBuilder(LOCK_KEY_PREFIX);
        sb.append(scene.name()).append(".");
        if (StringUtils.isNotEmpty(subScene)) {
            sb.append(subScene).append(".");
        }
        sb.append(tag);
        return LockFactory.createLock(sb.toString());
    }

    private static void log(String queryText, String tag, List<String> result, long existCost, long findRelevantCost) {
        StringBuilder log = new StringBuilder("Qing embedding search ");
        log.append("queryText:").append(queryText).append(",tag:").append(tag);
        // An empty result is written as an empty string; both costs are in milliseconds.
        log.append(",result:").append(CollectionUtils.isEmpty(result) ? "" : String.join(", ", result)).append("\n");
        log.append("qing findRelevant exist cost:").append(existCost);
        log.append(",findRelevant cost:").append(findRelevantCost);
        LogUtil.info(log.toString());
    }

    private static void log(String queryText, List<String> tags, Map<String, List<String>> result, long existCost,
                            long findRelevantCost) {
        // Writes one log entry per searched tag, all with the same two timings; a null map is
        // logged as an empty result for every tag.
        for (String tag : tags) {
            List<String> oneTagResult = new ArrayList<>();
            if (result != null) {
                oneTagResult = result.get(tag);
            }
            log(queryText, tag, oneTagResult, existCost, findRelevantCost);
        }
    }
}
