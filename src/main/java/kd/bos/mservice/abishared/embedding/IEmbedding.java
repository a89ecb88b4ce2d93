/*
 * Backend contract that EmbeddingHelper delegates to after its availability and locking checks.
 * Each operation is scoped by tag, scene and sub-scene, and each search takes a topSize.
 */
package kd.bos.mservice.abishared.embedding;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abishared.embedding.impl.cosmic.AIUnitParam;

public interface IEmbedding {
    boolean embedding(String tag, Set<String> values, EmbeddingScene scene, String subScene, long timeout,
                      AIUnitParam aiUnitParam);

    List<String> findRelevant(String tag, String queryText, int topSize, EmbeddingScene scene, String subScene);

    Map<String, List<String>> findRelevant(List<String> tags, String queryText, int topSize, EmbeddingScene scene,
                                           String subScene);

    boolean clear(String tag, EmbeddingScene scene, String subScene);

    boolean exist(String tag, EmbeddingScene scene, String subScene);

    /**
     * EmbeddingHelper uses this to narrow a multi-tag search to the tags that have stored data.
     */
    List<String> getExistTags(List<String> tags, EmbeddingScene scene, String subScene);

    void reset();
}
