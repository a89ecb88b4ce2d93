// Stand-in for the chart engine's view types.
package com.kingdee.abi.core.external.model;

/**
 * Chart types the engine can build.
 */
public enum ViewType {
    Column, Kpi, SeriesColumn, Grid
}
