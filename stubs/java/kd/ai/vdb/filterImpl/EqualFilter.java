// Stand-in for the vector store's equality filter.
package kd.ai.vdb.filterImpl;

import java.util.Objects;
import java.util.function.Function;

import kd.ai.vdb.Filter;

/**
 * Passes rows whose field equals the value.
 */
public class EqualFilter extends Filter {
    private final String fieldName;
    private final Object value;

    public EqualFilter(String fieldName, Object value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    @Override
    protected boolean test(Function<String, Object> fieldValue) {
        return Objects.equals(value, fieldValue.apply(fieldName));
    }
}
