/*
 * Holds the integer error codes that AIAnalysisException carries; each one is PREFIX plus a small
 * offset, so they share one block of values.
 */
package kd.bos.mservice.abishared.gpt.exception;

/**
 * The underscore in 5100_000 is only a digit separator, so PREFIX is 5100000 and, for example,
 * PROMPT_LENGTH_EXCEED_ERROR is 5100000 + 9 = 5100009.
 */
public class ErrorCode {

    /** AIAnalysis异常错误码前缀 */
    public static final int PREFIX = 5100_000;

    /** PROGRAM_ERROR */
    public static final int PROGRAM_ERROR = PREFIX + 1;

    /** USER_INPUT_ERROR */
    public static final int USER_INPUT_ERROR = PREFIX + 2;

    /** PROMPT_ID_NOT_FOUND_ERROR */
    public static final int PROMPT_ID_NOT_FOUND_ERROR = PREFIX + 3;

    /** GAI_PROMPT_SERVICE_ERROR */
    public static final int GAI_PROMPT_SERVICE_ERROR = PREFIX + 4;

    /** 视图类型不匹配报错 */
    public static final int UNFIT_VIEWTYPE_ERROR = PREFIX + 5;

    /** GENERATE_REPORT_ERROR */
    public static final int GENERATE_REPORT_ERROR = PREFIX + 6;

    /** THEME_RECOMMENDED_QUESTION_ERROR */
    public static final int THEME_RECOMMENDED_QUESTION_ERROR = PREFIX + 7;

    /** UNFIT_VIEW_TYPE */
    public static final int UNFIT_VIEW_TYPE = PREFIX + 8;

    /** PROMPT_LENGTH_EXCEED_ERROR */
    public static final int PROMPT_LENGTH_EXCEED_ERROR = PREFIX + 9;

    /** 维度、指标不符合规范报错 */
    public static final int UNFIT_DIMENSION_OR_MEASURE_ERROR = PREFIX + 10;

}
