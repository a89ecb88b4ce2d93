// Stand-in for the host's description of an entity (or entry entity) shown by a list.
package kd.bos.entity;

/**
 * An entity of a list: its key, the key of its parent entity and its primary key field.
 */
public class EntryEntityDto {

    private final String key;
    private final String parentKey;
    private final String pkFieldName;

    public EntryEntityDto(String key, String parentKey, String pkFieldName) {
        this.key = key;
        this.parentKey = parentKey;
        this.pkFieldName = pkFieldName;
    }

    public String getKey() {
        return key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }
}
