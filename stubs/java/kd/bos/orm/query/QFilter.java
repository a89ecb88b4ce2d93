// Stand-in for the host's query filter.
package kd.bos.orm.query;

/**
 * One condition of a query: a field compared with a value.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    /** cp is one of =, <>, >, >=, <, <=, like. */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCp() {
        return cp;
    }

    public Object getValue() {
        return value;
    }
}
