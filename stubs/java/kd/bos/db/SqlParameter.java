// Stand-in for the host's SQL parameter wrapper.
package kd.bos.db;

/**
 * Wraps one SQL parameter value; DB binds the wrapped value.
 */
public class SqlParameter {

    private final Object value;

    public SqlParameter(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
