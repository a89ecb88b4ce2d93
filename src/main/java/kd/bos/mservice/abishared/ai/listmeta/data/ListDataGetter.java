/*
 * Finds stored list field values most similar to a query text and returns them keyed by list field
 * alias. Embedding fields are grouped by entity name, and each field becomes the same tag that
 * ListDataExtractTask writes under. One relevance search per entity then returns results keyed by
 * tag. Tags with no hits are left out, so an empty map means nothing relevant was found or no
 * embedding fields exist.
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

import com.kingdee.abi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.embedding.EmbeddingHelper;
import kd.bos.mservice.abishared.embedding.EmbeddingScene;

public class ListDataGetter {

    public static Map<String, List<String>> findRelevant(String queryText, ListMeta listMeta) {
        Map<String, List<String>> relevant = new HashMap<>();

        List<ListField> embeddingFields = listMeta.getEmbeddingFields();
        String userId = new IntegratedUserContext().getUserId();

        Map<String, String> tagAliasMap = new HashMap<>();
        Map<String, List<String>> entityTagsMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(embeddingFields)) {

            for (ListField listField : embeddingFields) {
                String entityName = listField.getEntityName();

                List<String> tags = entityTagsMap.get(entityName);
                if (tags == null) {
                    tags = new ArrayList<>();
                    entityTagsMap.put(entityName, tags);
                }

                String tag = EmbeddingTagHelper.generateDimMemberTag(listField.getEntityName(), userId,
                    listField.getFieldName());
                tags.add(tag);
                // Maps each tag back to its field's alias for the result key. Two fields with the
                // same entity and field name share a tag, so the later alias wins.
                tagAliasMap.put(tag, listField.getAlias());
            }
        }

        Set<Entry<String, List<String>>> entrySet = entityTagsMap.entrySet();
        for (Entry<String, List<String>> entry : entrySet) {
            String entityName = entry.getKey();
            List<String> tags = entry.getValue();
            Map<String, List<String>> results =
                EmbeddingHelper.findRelevant(tags, queryText, 3, EmbeddingScene.LIST_FIELD_VALUE, entityName);
            for (String tag : tags) {
                List<String> oneTagResult = results.get(tag);

                if (CollectionUtils.isNotEmpty(oneTagResult)) {
                    String alias = tagAliasMap.get(tag);
                    // Results are keyed by alias, so fields that share an alias overwrite one
                    // another, and the last entity processed wins.
                    relevant.put(alias, oneTagResult);
                }
            }
        }

        return relevant;
    }
}
