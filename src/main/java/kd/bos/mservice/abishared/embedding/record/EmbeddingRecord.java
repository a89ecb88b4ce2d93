/*
 * Bean for one embedding record row, linking a tag to the collection it was written to, its
 * creator and its scene.
 */
package kd.bos.mservice.abishared.embedding.record;

import kd.bos.mservice.abishared.embedding.EmbeddingScene;

/**
 * One row of T_ABI_EMBEDDING_RECORD: which tag was embedded into which collection, by whom,
 * for which scene and sub-scene.
 */
public class EmbeddingRecord {
    /**
     * Key of the record row.
     */
    private String id;
    private String tag;
    /**
     * Id of the user who created the embedding.
     */
    private String creatorId;
    private String tableName;
    /**
     * Held as the EmbeddingScene constant, while subScene is free text.
     */
    private EmbeddingScene scene;
    private String subScene;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * The vector collection the tag's rows were written to.
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public EmbeddingScene getScene() {
        return scene;
    }

    public void setScene(EmbeddingScene scene) {
        this.scene = scene;
    }

    public String getSubScene() {
        return subScene;
    }

    public void setSubScene(String subScene) {
        this.subScene = subScene;
    }
}
