// Stand-in for the host's fixed (untranslated) texts of list metadata prompts.
package com.kingdee.abi.common.i18n.untrans;

/**
 * Texts that describe a list's fields to the language model.
 */
public class QingConstellationUntrans {

    public static final String LIST_META_TEXT_TYPE = "文本";
    public static final String LIST_META_DATE_TYPE = "日期";
    public static final String LIST_META_NUMBER_TYPE = "数值";

    public static final String LIST_META_PREFIX = "列表包含以下字段（字段名 类型）：";
    public static final String LIST_META_DIM_MEMBER_PREFIX = "部分字段的取值如下：";
}
