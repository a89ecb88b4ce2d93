/*
 * Immutable description of one selectable field: the owning entity, its plain key, the key as it
 * appears in a queried row, its kind and its value labels. CommonEntityHelper creates these, and
 * the row processors pick them by kind and look up labels by full field name.
 */
package kd.bos.mservice.abi.data.model;

import java.util.Collections;
import java.util.Map;

/**
 * A field of a host entity (main or entry) as the data readers see it.
 */
public class EntityField {

    public static final String KIND_ENUM = "enum";
    public static final String KIND_BOOLEAN = "boolean";
    public static final String KIND_MULCOMBO = "mulcombo";
    public static final String KIND_ADMIN_DIVISION = "admindivision";
    public static final String KIND_FLEX = "flex";
    public static final String KIND_ITEM_CLASS = "itemclass";

    private final String entityName;
    private final String fieldName;
    private final String fullFieldName;
    private final String kind;
    private final Map<String, String> items;

    public EntityField(String entityName, String fieldName, String fullFieldName, String kind,
            Map<String, String> items) {
        this.entityName = entityName;
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
        this.kind = kind;
        // A null items map becomes an empty one, so getItems and getEnumItemMap never return null.
        this.items = items == null ? Collections.<String, String>emptyMap() : items;
    }

    /** The entity (main or entry) that owns the field. */
    public String getEntityName() {
        return entityName;
    }

    /** The field key: the column name in the data set of CommonEntityHelper.queryEntity. */
    public String getFieldName() {
        return fieldName;
    }

    /** The field key, prefixed with "entry." for fields of an entry entity. */
    public String getFullFieldName() {
        return fullFieldName;
    }

    /** The field kind (see the KIND_ constants), or null for a plain field. */
    public String getKind() {
        return kind;
    }

    /** Labels of raw values (value to label); empty when there are none. */
    public Map<String, String> getItems() {
        return items;
    }

    /** Value-to-label map of enum, boolean and multi-select combo fields; empty for other fields. */
    public Map<String, String> getEnumItemMap() {
        // Admin-division, flex and item-class fields still keep their items but expose them only
        // through getItems; a flex field, for example, gets an empty map here.
        boolean enumLike = KIND_ENUM.equals(kind) || KIND_BOOLEAN.equals(kind) || KIND_MULCOMBO.equals(kind);
        return enumLike ? items : Collections.<String, String>emptyMap();
    }
}
