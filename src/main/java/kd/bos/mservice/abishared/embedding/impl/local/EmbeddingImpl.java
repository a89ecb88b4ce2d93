/*
 * Implements IEmbedding with no backing service, and no method does any work. Writes and clears
 * report success. Lookups report that nothing was found: the single-tag search returns an empty
 * list, while the multi-tag search and getExistTags return null.
 */
package kd.bos.mservice.abishared.embedding.impl.local;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abishared.embedding.EmbeddingScene;
import kd.bos.mservice.abishared.embedding.IEmbedding;
import kd.bos.mservice.abishared.embedding.impl.cosmic.AIUnitParam;

/**
 * 本地环境下的空实现，向量化不可用
 */
public class EmbeddingImpl implements IEmbedding {

    /** 向量化服务元数据接口路径 */
    private static final String EMBEDDING_META_API = "/rag/embedding/meta";
    /** 向量化服务相似性查询元数据接口  */
    private static final String RELEVANT_META_API = "/rag/relevant/meta";
    /** 向量化服务清理接口地址  */
    private static final String CLEAR_META_API = "/resource/embedding/cache";

    /**
     * Always false, which marks vector features as off in this setup.
     */
    public static boolean embeddingAvailable(){
        return false;
    }

    /**
     * Reports success although no values are stored, so a later findRelevant for the same tag
     * still returns an empty list.
     */
    @Override
    public boolean embedding(String tag, Set<String> values, EmbeddingScene scene, String subScene, long timeout, AIUnitParam aiUnitParam) {
        return true;
    }

    @Override
    public List<String> findRelevant(String tag, String queryText, int topCount, EmbeddingScene scene, String subScene) {
        return new ArrayList<>();
    }

    /**
     * Returns null rather than an empty map, so callers must null-check before reading per-tag
     * results.
     */
    @Override
    public Map<String, List<String>>  findRelevant(List<String> tags, String queryText, int topCount, EmbeddingScene scene, String subScene) {
        return null;
    }

    @Override
    public boolean clear(String tag, EmbeddingScene scene, String subScene){
        return true;
    }

    /**
     * Reports every tag as absent, which is consistent with embedding storing nothing.
     */
    @Override
    public boolean exist(String tag, EmbeddingScene scene, String subScene){
        return false;
    }

    /**
     * Null here too, not an empty list.
     */
    @Override
    public List<String> getExistTags(List<String> tags, EmbeddingScene scene, String subScene) {
        return null;
    }

    @Override
    public void reset(){

    }
}
