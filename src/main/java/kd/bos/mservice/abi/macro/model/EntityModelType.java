/*
 * Lists entity model types; each constant carries a string name returned by getName.
 */
package kd.bos.mservice.abi.macro.model;

/** 实体模型类型 */
public enum EntityModelType {
    /** 表单模型 */
    BASE_FORM_MODEL("BaseFormModel");

    private String name;

    EntityModelType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
