/*
 * Builds the text description of a non-metric data source: the card list as JSON wrapped by
 * EmbeddingDescHelper, then one numbered section made of each field's own description joined
 * together.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

import com.kingdee.abi.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class EmbeddingNormalSource implements IEmbeddingAble {
	private List<CardInfo> cardInfos = new ArrayList<>();
	private List<EmbeddingField> fields = new ArrayList<>();

	public List<EmbeddingField> getFields() {
		return fields;
	}

	public void setFields(List<EmbeddingField> fields) {
		this.fields = fields;
	}

	public void addCardInfo(CardInfo cardInfo) {
		cardInfos.add(cardInfo);
	}

	@Override
	public String getDescription() {
		String cardInfoStr = JsonUtil.encodeToString(cardInfos);
		cardInfoStr = EmbeddingDescHelper.wrap(cardInfoStr);
		StringBuilder fieldDesc = new StringBuilder();
		for (EmbeddingField field : fields) {
			fieldDesc.append(field.getDescription());
		}
		// Unlike the metric card, an empty field list gives an empty section with no placeholder.
		return String.format("%s\n1. 字段\n%s\n", cardInfoStr, fieldDesc);
	}
}
