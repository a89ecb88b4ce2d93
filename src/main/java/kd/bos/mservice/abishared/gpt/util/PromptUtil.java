/*
 * Turns workbench data sources, cards, relations, statistics and chart state into the text of
 * prompt variables, and writes the question text of the two recommendation prompts. Every method
 * is static and keeps no state: each fills a fresh StringBuilder or map and returns its text, so
 * calls can come in any order. cardJson is shared by the data-source and table-info texts, so the
 * model sees each card the same way, and fields are written as table name + "." + field name
 * throughout, so they can be matched against ChartInfo and copied back in answers. Entries end
 * with a newline, and empty input gives "".
 */
package kd.bos.mservice.abishared.gpt.util;

import com.kingdee.abi.core.external.model.ViewType;
import com.kingdee.abi.util.DateUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.gpt.DataType;
import com.kingdee.abi.workbench.model.gpt.Field;
import com.kingdee.abi.workbench.model.gpt.SourceTable;
import com.kingdee.abi.workbench.model.gpt.WorkbenchCard;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.mservice.abishared.gpt.model.ChartInfo;

/**
 * Builds the prompt variables and question texts of the workbench prompts. Cards are shown as the
 * JSON the model answers with, and fields by their reference form "table.field".
 */
public class PromptUtil {

    /**
     * Caps the number of per-card questions in the workbench prompt and fixes the count in the
     * chart prompt; the JSON array size the model is told to return comes from it.
     */
    private static final int RECOMMEND_QUESTION_SIZE = 3;

    /**
     * Fills "dataSourcesInfo": per data source its tables with field aliases, then its cards with
     * their own tables.
     */
    public static String getDataSourcesInfoDescription(List<WorkbenchDataSource> dataSources) {
        StringBuilder sb = new StringBuilder();
        // Each data source writes its own tables at two spaces, then each card followed by that
        // card's tables at four, so the indentation shows which tables belong to which card.
        for (WorkbenchDataSource dataSource : dataSources) {
            sb.append("Data source ").append(dataSource.getName()).append('\n');
            // Null table lists are allowed here; appendTableAliases then writes nothing.
            appendTableAliases(sb, dataSource.getTables(), "  ");
            for (WorkbenchCard card : dataSource.getCards()) {
                sb.append("  Card ").append(cardJson(card)).append('\n');
                appendTableAliases(sb, card.getUserCreated(), "    ");
            }
        }
        return sb.toString();
    }

    /** Fills "currentCard": the card the user is on, or "none". */
    public static String getCurrentCardInfoDescription(String currentCardId) {
        // A null id gives the literal "none", so the variable is never left empty.
        if (currentCardId == null) {
            return "none";
        }
        return "The user is on the card with cardId " + currentCardId + "; prefer it when it fits the question.";
    }

    /**
     * Fills "tableInfos"/"tableInfo": per card its id, name and type, then its tables with each field
     * as "table.field: alias, dimension|measure, type". Fields of the given chart are marked.
     */
    public static String getRecommendQuestionTableInfos(List<WorkbenchCard> cards, ChartInfo chartInfo) {
        // Dimension names and measure fields go into one set; a null chart or null lists inside it
        // leave the set empty, so no field is marked.
        Set<String> chartFields = new HashSet<>();
        if (chartInfo != null) {
            if (chartInfo.getDimensions() != null) {
                chartFields.addAll(chartInfo.getDimensions());
            }
            if (chartInfo.getMeasures() != null) {
                for (ChartInfo.Measure measure : chartInfo.getMeasures()) {
                    chartFields.add(measure.getField());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (WorkbenchCard card : cards) {
            sb.append("Card ").append(cardJson(card)).append('\n');
            // A card without tables still gets its Card line, so every card id stays visible to
            // the model.
            if (card.getUserCreated() == null) {
                continue;
            }
            for (SourceTable table : card.getUserCreated()) {
                sb.append("  Table ").append(table.getAlias()).append(" (").append(table.getName()).append(")\n");
                for (Field field : table.getFields()) {
                    // The same "table.field" form that ChartInfo holds; only an exact match is
                    // marked.
                    String fullName = table.getName() + "." + field.getName();
                    // NUMBER fields are called measures and every other type a dimension; e.g. a
                    // NUMBER field amount with alias Amount in table orders, present in the chart,
                    // gives "orders.amount: Amount, measure, <persisted type>, in the current
                    // chart".
                    sb.append("    ").append(fullName).append(": ").append(field.getAlias())
                            .append(field.getDataType() == DataType.NUMBER ? ", measure, " : ", dimension, ")
                            .append(field.getDataType().toPersistence())
                            .append(chartFields.contains(fullName) ? ", in the current chart" : "").append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** The question for RECOMMENDED_QUESTION_WORKBENCH: one question per card. */
    public static String getRecommendedQuestionsPrompt(List<WorkbenchCard> cards, ChartInfo chartInfo) {
        // Never asks for more questions than there are cards: 5 cards give 3, 2 cards give 2, and
        // 0 cards give 0.
        int size = Math.min(cards.size(), RECOMMEND_QUESTION_SIZE);
        // The chart description is added only when a chart is given.
        return "Suggest one data analysis question for each of " + size + " cards in the table information, "
                + "using only their fields" + (chartInfo == null ? "" : "; the current chart is " + describeChart(chartInfo))
                + ". Answer only with a JSON array of " + size
                + " objects {\"cardId\": \"...\", \"cardType\": \"...\", \"questionText\": \"...\"}.";
    }

    /** The question for RECOMMENDED_QUESTION_CHART: follow-up questions about the current chart. */
    public static String getSingleCardRecommendedQuestionsPrompt(List<WorkbenchCard> cards, ChartInfo chartInfo) {
        String subject;
        // With a chart, the subject is its description; otherwise it is the card names, with
        // singular wording for exactly one card, e.g. cards A and B give "the cards A, B".
        if (chartInfo != null) {
            subject = "the current chart, " + describeChart(chartInfo);
        } else {
            List<String> names = new ArrayList<>();
            for (WorkbenchCard card : cards) {
                names.add(card.getName());
            }
            subject = (names.size() == 1 ? "the card " : "the cards ") + String.join(", ", names);
        }
        // Always asks for RECOMMEND_QUESTION_SIZE strings, however many cards there are.
        return "Suggest " + RECOMMEND_QUESTION_SIZE + " follow-up data analysis questions about " + subject
                + ", using only the fields in the table information. Answer only with a JSON array of "
                + RECOMMEND_QUESTION_SIZE + " question strings.";
    }

    /** Fills "tableRelationInfo": one join per line, "" when there are none. */
    public static String getTableRelationDescription(List<WorkbenchDataSource> dataSources) {
        StringBuilder sb = new StringBuilder();
        for (WorkbenchDataSource dataSource : dataSources) {
            for (WorkbenchDataSource.TableRelation relation : dataSource.getRelations()) {
                // E.g. fromTable orders, fromField cid, toTable customer and toField id give
                // "orders.cid = customer.id".
                sb.append(relation.getFromTable()).append('.').append(relation.getFromField()).append(" = ")
                        .append(relation.getToTable()).append('.').append(relation.getToField()).append('\n');
            }
        }
        return sb.toString();
    }

    /** Fills "statisticsInfo": one line per field, "table.field: v1、v2", then other statistics; "" for null. */
    public static String getStatisticsInfo(StatisticsInfo statisticsInfo) {
        // Null statistics give the same "" as statistics with no content.
        if (statisticsInfo == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (statisticsInfo.getDistinctValueMap() != null) {
            // Copying into a TreeMap and a TreeSet sorts keys and values, so equal statistics
            // always give the same text whatever order the source maps iterate in; values compare
            // as strings, so "10" sorts before "9".
            for (Map.Entry<String, Set<Object>> entry : new TreeMap<>(statisticsInfo.getDistinctValueMap()).entrySet()) {
                Set<String> values = new TreeSet<>();
                for (Object value : entry.getValue()) {
                    // String.valueOf turns a null value into "null" and numbers into their text
                    // before sorting.
                    values.add(String.valueOf(value));
                }
                sb.append(entry.getKey()).append(": ").append(String.join("、", values)).append('\n');
            }
        }
        if (statisticsInfo.getOtherInfoMap() != null) {
            // Other statistics come after all distinct-value lines, sorted by key and printed
            // through their toString.
            for (Map.Entry<String, Object> entry : new TreeMap<>(statisticsInfo.getOtherInfoMap()).entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        return sb.toString();
    }

    /** Fills "nowDate". */
    public static String getNowDate() {
        return DateUtils.DateToString(new Date());
    }

    /**
     * Fills "fieldExample": a view answer built from the first dimension and first measure of the
     * cards' tables, or "" when they have no field.
     */
    public static String getFieldExample(List<WorkbenchCard> cards) {
        // Each holds {full name, alias} of the first matching field across all cards in iteration
        // order; later fields never replace it.
        String[] dimension = null;
        String[] measure = null;
        for (WorkbenchCard card : cards) {
            if (card.getUserCreated() == null) {
                continue;
            }
            for (SourceTable table : card.getUserCreated()) {
                for (Field field : table.getFields()) {
                    String[] reference = {table.getName() + "." + field.getName(), field.getAlias()};
                    // The same NUMBER-or-not split as the table infos, so the example agrees with
                    // how fields are labelled there.
                    if (field.getDataType() == DataType.NUMBER) {
                        measure = measure == null ? reference : measure;
                    } else {
                        dimension = dimension == null ? reference : dimension;
                    }
                }
            }
        }
        // Cards without any field give "", not an empty view.
        if (dimension == null && measure == null) {
            return "";
        }
        // Inserted in the order type, title, dimensions, measures, which the LinkedHashMap keeps.
        Map<String, Object> view = new LinkedHashMap<>();
        // Both present gives a Column view titled "<measure alias> by <dimension alias>", e.g.
        // Amount and Region give "Amount by Region"; a measure alone gives Kpi, a dimension alone
        // Grid, each titled with its alias.
        if (dimension != null && measure != null) {
            view.put("type", ViewType.Column.name());
            view.put("title", measure[1] + " by " + dimension[1]);
        } else {
            view.put("type", dimension == null ? ViewType.Kpi.name() : ViewType.Grid.name());
            view.put("title", dimension == null ? measure[1] : dimension[1]);
        }
        // A missing part becomes an empty list rather than an absent key, so the example always
        // has all four keys.
        view.put("dimensions", dimension == null ? Collections.emptyList()
                : Collections.singletonList(Collections.singletonMap("field", dimension[0])));
        if (measure == null) {
            view.put("measures", Collections.emptyList());
        } else {
            Map<String, String> measureItem = new LinkedHashMap<>();
            measureItem.put("field", measure[0]);
            // The example always uses SUM, whatever the field.
            measureItem.put("aggregation", "SUM");
            view.put("measures", Collections.singletonList(measureItem));
        }
        // Wrapped in a one-element list, so the example is a JSON array of views.
        return JsonUtil.encodeToString(Collections.singletonList(view));
    }

    /**
     * Writes one line per table listing only field aliases, without names or types.
     */
    private static void appendTableAliases(StringBuilder sb, List<SourceTable> tables, String indent) {
        if (tables == null) {
            return;
        }
        for (SourceTable table : tables) {
            List<String> aliases = new ArrayList<>();
            for (Field field : table.getFields()) {
                aliases.add(field.getAlias());
            }
            sb.append(indent).append("Table ").append(table.getAlias()).append(": ")
                    .append(String.join(", ", aliases)).append('\n');
        }
    }

    /** The card as the model must copy it: exact id, name and type string. */
    private static String cardJson(WorkbenchCard card) {
        // Key order cardId, cardName, cardType is fixed by the LinkedHashMap.
        Map<String, String> json = new LinkedHashMap<>();
        json.put("cardId", card.getId());
        json.put("cardName", card.getName());
        // A null card type becomes "", so the cardType key is always present.
        json.put("cardType", card.getCardType() == null ? "" : card.getCardType().toString());
        return JsonUtil.encodeToString(json);
    }

    /**
     * Null lists become empty; e.g. title Sales, dimension orders.region and measure SUM on
     * orders.amount give: titled "Sales", type <view type>, dimensions orders.region, measures
     * SUM(orders.amount).
     */
    private static String describeChart(ChartInfo chartInfo) {
        List<String> measures = new ArrayList<>();
        if (chartInfo.getMeasures() != null) {
            for (ChartInfo.Measure measure : chartInfo.getMeasures()) {
                measures.add(measure.getAggregation() + "(" + measure.getField() + ")");
            }
        }
        List<String> dimensions = chartInfo.getDimensions() == null ? Collections.<String>emptyList()
                : chartInfo.getDimensions();
        return "titled \"" + chartInfo.getTitle() + "\", type " + chartInfo.getViewType() + ", dimensions "
                + String.join(", ", dimensions) + ", measures " + String.join(", ", measures);
    }
}
