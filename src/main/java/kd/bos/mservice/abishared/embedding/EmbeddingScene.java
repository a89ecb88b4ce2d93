/*
 * Embedding scenes, each with a one-character code for storage so that persisted values do not
 * depend on enum names or order.
 */
package kd.bos.mservice.abishared.embedding;

public enum EmbeddingScene {
    /**
     * 数据工作台元数据
     */
    WORKBENCH_META,
    /**
     * 数据工作台维度成员
     */
    WORKBENCH_DIMENSION_MEMBER,

    /**
     * 列表字段值
     */
    LIST_FIELD_VALUE;

    public String toPersistence() {
        switch (this) {
            case WORKBENCH_DIMENSION_MEMBER:
                return "1";
            case LIST_FIELD_VALUE:
                return "2";
            case WORKBENCH_META:
            default:
                return "0";
        }
    }

    /**
     * Unknown codes fall back to WORKBENCH_META, matching the default in toPersistence. A null
     * value throws NullPointerException from the string switch.
     */
    public static EmbeddingScene fromPersistence(String value) {
        switch (value) {
            case "1":
                return WORKBENCH_DIMENSION_MEMBER;
            case "2":
                return LIST_FIELD_VALUE;
            case "0":
            default:
                return WORKBENCH_META;
        }
    }
}
