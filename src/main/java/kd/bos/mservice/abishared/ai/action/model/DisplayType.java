/*
 * Lists the three display modes a caller can choose: APPEND, REPLACE or SEPARATE.
 */
package kd.bos.mservice.abishared.ai.action.model;

public enum DisplayType {
    APPEND,
    REPLACE,
    SEPARATE
}
