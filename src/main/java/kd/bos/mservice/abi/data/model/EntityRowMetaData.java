/*
 * Immutable triple of names for one field as macros use it: the stored key, the header users see
 * and the entity's own property name. Nothing here links the three, so whoever creates it must
 * keep them consistent.
 */
package kd.bos.mservice.abi.data.model;

/**
 * A field of an entity as macros see it.
 */
public class EntityRowMetaData {

    private final String fullFieldName;
    private final String displayName;
    private final String srcFieldPropName;

    public EntityRowMetaData(String fullFieldName, String displayName, String srcFieldPropName) {
        this.fullFieldName = fullFieldName;
        this.displayName = displayName;
        this.srcFieldPropName = srcFieldPropName;
    }

    /** The key macros store as selected property name. */
    public String getFullFieldName() {
        return fullFieldName;
    }

    /** The column header. */
    public String getDisplayName() {
        return displayName;
    }

    /** The entity's own property name, as field view permissions name it. */
    public String getSrcFieldPropName() {
        return srcFieldPropName;
    }
}
