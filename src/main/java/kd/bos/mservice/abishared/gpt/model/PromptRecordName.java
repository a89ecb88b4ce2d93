/*
 * Fixed set of prompt kinds, each paired with a record name string that toPersistance returns
 * unchanged.
 */
package kd.bos.mservice.abishared.gpt.model;

public enum PromptRecordName {

    RECOMMENDED_QUESTION_WORKBENCH("数据工作台_推荐问题_首页"),
    RECOMMENDED_QUESTION_CHART("数据工作台_推荐问题_图表"),
    WORKBENCH_MATCH_CARD("数据工作台_匹配卡片"),
    GENERATE_CHART("数据工作台_生成图表"),
    GENERATE_METRIC("AI数据分析_生成指标");

    private final String recordName;

    private PromptRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String toPersistance() {
        return this.recordName;
    }

}
