// Stand-in for the host's workbench card types.
package com.kingdee.abi.workbench.model.gpt;

/**
 * Type of a workbench card (column FTYPE of T_WB_CARD).
 */
public enum CardType {
    metric, square, other
}
