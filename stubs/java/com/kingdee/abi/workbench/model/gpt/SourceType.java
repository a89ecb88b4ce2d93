// Stand-in for the host's workbench data source types.
package com.kingdee.abi.workbench.model.gpt;

/**
 * Type of a workbench data source (column FSOURCETYPE of T_WB_SOURCE).
 */
public enum SourceType {
    metric, subject, bill
}
