// Stand-in for the data-source layer's distinct-value callback.
package com.kingdee.abi.datasource.spec;

import java.util.Map;

/**
 * Receives distinct field values while a visitor reads them.
 */
public interface IDistinctValueCollecter {

    /** One call per value read; the key is the field full name "table.field". */
    void collect(Map<String, Object> values);

    /** True stops the reading. */
    boolean isBreak();
}
