// Stand-in for the host's filter item of a list column.
package kd.bos.list;

/**
 * One comparison a list column offers: the compare type id and its preset value.
 */
public class ListColumnCompareType {

    private final String id;
    private final String value;

    public ListColumnCompareType(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
