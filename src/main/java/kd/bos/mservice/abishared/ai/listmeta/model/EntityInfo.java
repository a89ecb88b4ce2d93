/*
 * Bean describing the entity behind a list, whose identity rests on the entity id alone.
 */
package kd.bos.mservice.abishared.ai.listmeta.model;

/**
 * An entity whose data a list shows. Two infos are equal when their entity ids are equal.
 */
public class EntityInfo {

    private String entityId;

    private String parentId;

    private String pkFieldName;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EntityInfo)) {
            return false;
        }
        String otherId = ((EntityInfo) obj).entityId;
        // Parent id and primary key field are ignored, so two infos for the same entity with
        // different parents are equal; two null ids are also equal.
        return entityId == null ? otherId == null : entityId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals: only the entity id is hashed, with 0 for null, so infos behave
        // consistently as map keys or set members.
        return entityId == null ? 0 : entityId.hashCode();
    }
}
