// Stand-in for the host's runtime entity type (an entity is a table of the host database).
package kd.bos.entity;

import java.util.List;
import java.util.Map;

/**
 * A registered host entity: its number (also its table name), app, display name and fields.
 * Entry entities name the entity that owns them as parent.
 */
public class MainEntityType {

    private final String name;
    private final String appId;
    private final String displayName;
    private final String parentId;
    private final boolean dbIgnore;
    private final List<Property> properties;

    public MainEntityType(String name, String appId, String displayName, String parentId, boolean dbIgnore,
            List<Property> properties) {
        this.name = name;
        this.appId = appId;
        this.displayName = displayName;
        this.parentId = parentId;
        this.dbIgnore = dbIgnore;
        this.properties = properties;
    }

    /** The entity number. */
    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The owning entity of an entry entity; null for a main entity. */
    public String getParentId() {
        return parentId;
    }

    /** True when the entity keeps no data in the database. */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    /** The fields, in column order. */
    public List<Property> getProperties() {
        return properties;
    }

    /** A field: its key (the lower-case column name), display name, kind, value labels and SQL type. */
    public static class Property {

        private final String name;
        private final String displayName;
        private final String kind;
        private final Map<String, String> items;
        private final int sqlType;

        public Property(String name, String displayName, String kind, Map<String, String> items, int sqlType) {
            this.name = name;
            this.displayName = displayName;
            this.kind = kind;
            this.items = items;
            this.sqlType = sqlType;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        /** enum, boolean, mulcombo, admindivision, flex, itemclass, or null for a plain field. */
        public String getKind() {
            return kind;
        }

        /** Labels of raw values (value to label); empty when the field has none. */
        public Map<String, String> getItems() {
            return items;
        }

        /** The column's java.sql.Types code. */
        public int getSqlType() {
            return sqlType;
        }
    }
}
