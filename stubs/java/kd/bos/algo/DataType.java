// Stand-in for the host's data-set field type.
package kd.bos.algo;

import java.sql.Types;

/**
 * Type of a data-set field, keeping the JDBC type it came from. All character types share {@link #StringType}.
 */
public class DataType {

    public static final DataType StringType = new DataType(Types.VARCHAR);

    private final int sqlType;

    private DataType(int sqlType) {
        this.sqlType = sqlType;
    }

    /** The java.sql.Types code of the field. */
    public int getSqlType() {
        return sqlType;
    }

    /** The type of a JDBC column type. */
    public static DataType of(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return StringType;
            default:
                return new DataType(sqlType);
        }
    }
}
