/*
 * Builds the text description of a metric data source. The card list is encoded as JSON and
 * wrapped by EmbeddingDescHelper, then the metric fields are listed, followed by the dimension
 * fields. Fields are split by their runtime type, and each empty section falls back to a
 * placeholder line.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

import com.kingdee.abi.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class EmbeddingMetricCard implements IEmbeddingAble {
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
		StringBuilder metricDesc = new StringBuilder();
		StringBuilder dimensionDesc = new StringBuilder();
		String cardInfoStr = JsonUtil.encodeToString(cardInfos);
		cardInfoStr = EmbeddingDescHelper.wrap(cardInfoStr);
		for (EmbeddingField field : fields) {
			if (field instanceof EmbeddingMetric) {
				metricDesc.append(field.getDescription());
			} else {
				dimensionDesc.append(field.getDescription());
			}
		}
		// An empty section gets one placeholder line, so a numbered heading is never followed by
		// nothing.
		metricDesc.append(metricDesc.length() > 0 ? "" : "无\n");
		dimensionDesc.append(dimensionDesc.length() > 0 ? "" : "无\n");
		return String.format("%s\n1. 指标字段\n%s\n2. 维度字段\n%s\n",
				cardInfoStr, metricDesc, dimensionDesc);
	}
}
