/*
 * Lists three request states: SUCCESS, ERROR and PROCESSING.
 */
package kd.bos.mservice.abishared.ai.action.model;

public enum StatusEnum {
    SUCCESS,
    ERROR,
    PROCESSING;
}
