/*
 * Builds the embedding tag for one entity field as TAG_PREFIX + entityId + "_" + fieldName. For
 * example, entity "a" and field "b" give TAG_PREFIX followed by "a_b".
 */
package kd.bos.mservice.abishared.ai.listmeta.data;

public class EmbeddingTagHelper {

    private static final String TAG_PREFIX = "qing_embedding_list_";

    public static String generateDimMemberTag(String entityId, String userId, String fieldName) {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_PREFIX);
        sb.append(entityId);
        sb.append('_');
        sb.append(fieldName);
        return sb.toString();
    }
}
