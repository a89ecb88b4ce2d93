// Stand-in for the vector store's row filters.
package kd.ai.vdb;

import java.util.function.Function;

/**
 * A condition on a row's field values.
 */
public abstract class Filter {
    /**
     * Whether the row passes; fieldValue gives a field's value by name.
     */
    protected abstract boolean test(Function<String, Object> fieldValue);

    public static Filter and(final Filter left, final Filter right) {
        return new Filter() {
            @Override
            protected boolean test(Function<String, Object> fieldValue) {
                return left.test(fieldValue) && right.test(fieldValue);
            }
        };
    }
}
