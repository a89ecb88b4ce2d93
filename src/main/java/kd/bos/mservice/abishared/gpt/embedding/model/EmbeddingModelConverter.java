/*
 * Turns a workbench data source into an embeddable model, chosen by its source type: metric
 * sources become an EmbeddingMetricCard and all others become an EmbeddingNormalSource. Both paths
 * copy each field's name, alias and persisted data type into EmbeddingField objects. Both also
 * record each card's id, name and type name as CardInfo. Either path returns null when the source
 * has no tables, so callers must filter out null results.
 */
package kd.bos.mservice.abishared.gpt.embedding.model;

import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.workbench.model.gpt.DataType;
import com.kingdee.abi.workbench.model.gpt.Field;
import com.kingdee.abi.workbench.model.gpt.SourceTable;
import com.kingdee.abi.workbench.model.gpt.SourceType;
import com.kingdee.abi.workbench.model.gpt.WorkbenchCard;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.util.ArrayList;
import java.util.List;

public class EmbeddingModelConverter {
	public static IEmbeddingAble convertFromWorkbenchSource(WorkbenchDataSource source) {
		SourceType sourceType = source.getSourceType();
		// Any non-metric type, including a null source type, takes the normal path.
		if (sourceType == SourceType.metric) {
			return convertFromMetricSource(source);
		} else {
			return convertFromNormalSource(source);
		}
	}

	private static EmbeddingMetricCard convertFromMetricSource(WorkbenchDataSource source) {
		EmbeddingMetricCard embeddingMetricCard = new EmbeddingMetricCard();
		List<SourceTable> sourceTables = source.getTables();
		if (CollectionUtils.isEmpty(sourceTables)) {
			return null;
		}
		// A metric source is read from its first table only; any further tables are ignored.
		SourceTable sourceTable = sourceTables.get(0);
		List<Field> fields = sourceTable.getFields();
		List<EmbeddingField> embeddingFields = new ArrayList<>(fields.size());
		for (Field field : fields) {
			EmbeddingField embeddingField;
			// NUMBER fields become metrics and every other data type becomes a dimension, which
			// decides the section of the card description that lists them.
			if (field.getDataType() == DataType.NUMBER) {
				embeddingField = new EmbeddingMetric();
			} else {
				embeddingField = new EmbeddingDimension();
			}
			embeddingField.setName(field.getName());
			embeddingField.setAlias(field.getAlias());
			embeddingField.setDataType(field.getDataType().toPersistence());
			embeddingFields.add(embeddingField);
		}
		embeddingMetricCard.setFields(embeddingFields);

		List<WorkbenchCard> cards = source.getCards();
		// Expects getCards to return a list; an empty list leaves the card info empty.
		for (WorkbenchCard card : cards) {
			CardInfo cardInfo = new CardInfo();
			cardInfo.setCardId(card.getId());
			cardInfo.setCardName(card.getName());
			cardInfo.setCardType(card.getCardType().name());
			embeddingMetricCard.addCardInfo(cardInfo);
		}
		return embeddingMetricCard;
	}

	private static EmbeddingNormalSource convertFromNormalSource(WorkbenchDataSource source) {
		EmbeddingNormalSource embeddingNormalSource = new EmbeddingNormalSource();
		List<SourceTable> sourceTables = source.getTables();
		if (CollectionUtils.isEmpty(sourceTables)) {
			return null;
		}
		// Fields of every table are flattened into one list in table order, with no metric or
		// dimension split and no removal of duplicates.
		List<EmbeddingField> embeddingFields = new ArrayList<>();
		for (SourceTable sourceTable : sourceTables) {
			List<Field> fields = sourceTable.getFields();
			for (Field field : fields) {
				EmbeddingField embeddingField = new EmbeddingField();
				embeddingField.setName(field.getName());
				embeddingField.setAlias(field.getAlias());
				embeddingField.setDataType(field.getDataType().toPersistence());
				embeddingFields.add(embeddingField);
			}
		}
		embeddingNormalSource.setFields(embeddingFields);

		List<WorkbenchCard> cards = source.getCards();
		for (WorkbenchCard card : cards) {
			CardInfo cardInfo = new CardInfo();
			cardInfo.setCardId(card.getId());
			cardInfo.setCardName(card.getName());
			cardInfo.setCardType(card.getCardType().name());
			embeddingNormalSource.addCardInfo(cardInfo);
		}
		return embeddingNormalSource;
	}
}
