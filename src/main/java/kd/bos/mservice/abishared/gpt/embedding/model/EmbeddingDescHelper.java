package kd.bos.mservice.abishared.gpt.embedding.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the card list inside an embedded description so it can be found again in a search hit,
 * and builds the tags of dimension-member embeddings.
 */
public class EmbeddingDescHelper {
	/**
	 * The markers hold control characters, which JSON encoding always escapes, so they cannot
	 * occur inside the wrapped card list.
	 */
	private static final String START = "\u0002cards:";
	private static final String END = ":cards\u0003";

	private static final String DIM_MEMBER_TAG_PREFIX = "qing_embedding_member_";

	public static String wrap(String cardInfoJson) {
		return START + cardInfoJson + END;
	}

	/**
	 * Every wrapped segment in order, markers removed; empty for null or unmarked text.
	 */
	public static List<String> unwrap(String description) {
		List<String> segments = new ArrayList<>();
		if (description == null) {
			return segments;
		}
		int from = 0;
		while (true) {
			int start = description.indexOf(START, from);
			if (start < 0) {
				break;
			}
			int end = description.indexOf(END, start + START.length());
			if (end < 0) {
				break;
			}
			segments.add(description.substring(start + START.length(), end));
			from = end + END.length();
		}
		return segments;
	}

	/**
	 * Prefix plus workbench, source, table, user and field, joined by '_'; the writer and the
	 * reader must both build it here.
	 */
	public static String generateDimMemberTag(String workbenchId, String sourceId, String tableName, String userId, String fieldName) {
		StringBuilder sb = new StringBuilder(DIM_MEMBER_TAG_PREFIX);
		sb.append(workbenchId).append('_').append(sourceId).append('_').append(tableName)
				.append('_').append(userId).append('_').append(fieldName);
		return sb.toString();
	}
}
