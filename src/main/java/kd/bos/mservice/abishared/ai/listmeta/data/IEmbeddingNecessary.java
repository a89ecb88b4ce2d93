/*
 * Contract for the pluggable per-page check that EmbeddingNecessaryHelper consults.
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

public interface IEmbeddingNecessary{

    /**
     * 判断指定列表页面是否有必要对字段值进行向量化（语义搜索）。
     * 
     * @param pageId 列表页面id
     */
    public boolean isNecessary(String pageId);
}
