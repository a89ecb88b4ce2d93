/*
 * Provides AI-analysis features for a workbench on top of a language-model service: matching a
 * question to existing cards, recommending questions for a workbench or a single chart, turning a
 * question into chart view definitions, and turning those views into a chart schema. Each public
 * flow loads workbench data sources through a lazily created IWorkbenchDataSource. It then trims
 * or reorders their tables, fields and cards in place, renders prompt variables with PromptUtil,
 * asks GPTUtil for an answer, repairs it with fixAnswerText and decodes the JSON. Card matching
 * and the statistics lookup in loadView first try EmbeddingGPTDomain and fall back to the prompt
 * path when it yields nothing. Because the loaded objects are changed directly, step order
 * matters: in the recommendation flows, data-source tables are merged into each card before the
 * cards are checked and reduced.
 */
package kd.bos.mservice.abishared.gpt.domain;

import com.kingdee.abi.common.constants.SystemProperties;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.core.external.generator.Generator;
import com.kingdee.abi.core.external.model.Dimension;
import com.kingdee.abi.core.external.model.Measure;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.external.model.ViewType;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MapUtils;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.workbench.domain.IWorkbenchDataSource;
import com.kingdee.abi.workbench.domain.WorkbenchDataSourceProvider;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.gpt.CardType;
import com.kingdee.abi.workbench.model.gpt.DataType;
import com.kingdee.abi.workbench.model.gpt.Field;
import com.kingdee.abi.workbench.model.gpt.SourceTable;
import com.kingdee.abi.workbench.model.gpt.WorkbenchCard;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import kd.bos.mservice.abishared.gpt.embedding.EmbeddingGPTDomain;
import kd.bos.mservice.abishared.gpt.exception.AIAnalysisException;
import kd.bos.mservice.abishared.gpt.exception.ErrorCode;
import kd.bos.mservice.abishared.gpt.model.ChartInfo;
import kd.bos.mservice.abishared.gpt.model.PromptRecordName;
import kd.bos.mservice.abishared.gpt.model.RecommendItem;
import kd.bos.mservice.abishared.gpt.util.GPTUtil;
import kd.bos.mservice.abishared.gpt.util.PromptUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPTDomain {

    /**
     * Read once when the class loads. When true, the four model-calling methods use fixed answer
     * text instead of GPTUtil.getGPTAnswer. The two workbench and single-card recommendation
     * methods and loadView also skip loading data sources entirely.
     */
    private static boolean IS_DEV = SystemPropertyUtil.getBoolean(SystemProperties.AI_ANALYSIS_DEV);
    //推荐问题数量
    private static final int RECOMMEND_QUESTION_SIZE = 3;
    //字段数量限制
    private static final int BAIDU_ERNIE_BOT_PRO_MAX_FIELD_SIZE = 800;

    /**
     * These three collaborators are only handed on, unchanged, to WorkbenchDataSourceProvider and
     * to each new EmbeddingGPTDomain; this class runs no queries or transactions with them itself.
     */
    private ITransactionManagement tx;
    private IDBExecutor dbExecutor;
    private UserContext userContext;
    /**
     * Cached provider, filled by getWorkbenchDataSource on first use and then reused for the life
     * of this instance.
     */
    private IWorkbenchDataSource workbenchDataSource;

    /**
     * No argument is checked here, and the provider is not created until getWorkbenchDataSource is
     * first called.
     */
    public GPTDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
        this.tx = tx;
        this.dbExecutor = dbExecutor;
        this.userContext = userContext;
    }

    /**
     * Creates the provider on the first call only. If the factory returns null, the field stays
     * null and the factory is asked again on the next call; generateMatchedCardInfo treats a null
     * provider as nothing to match.
     */
    public IWorkbenchDataSource getWorkbenchDataSource() {
        if (workbenchDataSource == null) {
            workbenchDataSource = WorkbenchDataSourceProvider.getWorkbenchDataSource(
                    this.userContext, this.dbExecutor, this.tx);
        }
        return workbenchDataSource;
    }

    /**
     *
     * @param questionText 问题文本
     * @param workbenchId  当前画布id
     * @param currentRef   当前数据集信息
     * @return
     * @throws AbstractException
     * @throws SQLException
     */
    public List<RecommendItem> generateMatchedCardInfo(String questionText, String workbenchId,
                                                       ReferenceMap currentRef)
            throws AbstractException, SQLException {
        // The embedding path goes first. It yields null on any exception, and both null and an
        // empty list fall through to the prompt-based matching below.
        List<RecommendItem> embeddingRecommendItems =
                getEmbeddingRecommendItems(workbenchId, questionText, currentRef);
        if (CollectionUtils.isNotEmpty(embeddingRecommendItems)) {
            return embeddingRecommendItems;
        }
        IWorkbenchDataSource workbenchDataSource = getWorkbenchDataSource();
        if (workbenchDataSource == null) {
            return Collections.emptyList();
        }
        List<WorkbenchDataSource> dataSources =
                workbenchDataSource.getDataSourceByWorkbenchId(workbenchId);
        // A workbench without data sources still gets a mutable list, so handleCurrentDataSource
        // can insert the current card's data source at index 0.
        if (CollectionUtils.isEmpty(dataSources)) {
            dataSources = new ArrayList<>(1);
        }
        // Afterwards the current card's data source, if any, sits at index 0, which also makes it
        // the first one counted by getSubDataSources.
        handleCurrentDataSource(currentRef, workbenchId, dataSources);
        if (CollectionUtils.isEmpty(dataSources)) {
            return Collections.emptyList();
        }
        // Taken from the reference map so that matchCard keeps the current card even when its name
        // shares no character with the question.
        String currentCardId = null;
        if (MapUtils.isNotEmpty(currentRef)) {
            currentCardId = currentRef.getUid();
        }
        // Prunes fields, tables, cards and data sources in place, down to those sharing at least
        // one character with the question; see match.
        matchDataSourceMeta(questionText, dataSources, currentCardId);
        Map<String, String> promptVarMap = new HashMap<>(2);
        // A prefix view of dataSources that fits the field budget, so comparing its size with
        // dataSources later tells whether anything was cut.
        List<WorkbenchDataSource> subDataSources = getSubDataSources(dataSources);
        String dataSourcesInfoDescription = PromptUtil.getDataSourcesInfoDescription(subDataSources);
        LogUtil.info("generateMatchedCardInfo subDataSources: " + dataSourcesInfoDescription);
        promptVarMap.put("dataSourcesInfo", dataSourcesInfoDescription);
        String currentCardInfoDescription = PromptUtil.getCurrentCardInfoDescription(currentCardId);
        promptVarMap.put("currentCard", currentCardInfoDescription);
        String answerText;
        if (IS_DEV) {
            answerText = "[{\"cardId\":\"\", \"cardName\":\"\", \"cardType\":\"\"}, {\"cardId\":\"07613b2a-d9ba-41d9-ade9-dffe8af0f515\", \"cardName\":\"给ierp给ierp给ierp给ierp给ierp给ierp给ierp给ierp给ierp\", \"cardType\":\"square\"}, {\"cardId\":\"1971084a-26f8-4c46-8da7-f5beff24ec62\", \"cardName\":\"每个细分的利润平均\", \"cardType\":\"square\"}, {\"cardId\":\"1971084a-26f8-4c46-8da7-f5beff24ec62\", \"cardName\":\"每个细分的利润平均\", \"cardType\":\"square\"}, {\"cardId\":\"1971084a-26f8-4c46-8da7-f5beff24ec62\", \"cardName\":\"每个细分的利润平均\", \"cardType\":\"square\"}, {\"cardId\":\"1971084a-26f8-4c46-8da7-f5beff24ec62\", \"cardName\":\"每个细分的利润平均\", \"cardType\":\"square\"}]";
        } else {
            answerText = GPTUtil.getGPTAnswer(questionText, promptVarMap,
                    PromptRecordName.WORKBENCH_MATCH_CARD);
        }
        LogUtil.info("generateMatchedCardInfo answerText: " + answerText);
        answerText = GPTUtil.fixAnswerText(answerText);
        List<RecommendItem> recommendItems =
                JsonUtil.decodeFromStringToList(answerText, RecommendItem.class);
        // Only items whose cardId, cardName and cardType all exactly match a card inside
        // subDataSources survive, so items naming cards from cut-off data sources are dropped as
        // well.
        filterInvalidRecommendItems(recommendItems, subDataSources);
        // An empty result becomes a prompt-length error only when truncation happened, e.g. 5 data
        // sources of which 3 fit the budget; without truncation an empty list is simply returned.
        if (CollectionUtils.isEmpty(recommendItems) && dataSources.size() != subDataSources.size()) {
            throw new AIAnalysisException("not hit card and data source has been cropped", ErrorCode.PROMPT_LENGTH_EXCEED_ERROR);
        }
        return recommendItems;
    }

    /**
     * Tries the views from the JSON array in order and keeps the first one the Generator turns
     * into a ModelBook. The result map holds that ModelBook under schemaContent, its ChartInfo
     * under chartInfo and the element's text under view.
     */
    public Map<String, Object> generateSchema(String viewInfos, Meta meta)
            throws AIAnalysisException {
        Generator generator = new Generator();
        ModelBook modelBook = null;
        ChartInfo chartInfo = null;
        String currentViewStr = null;
        JSONArray viewJsonList = new JSONArray(viewInfos);
        int length = viewJsonList.length();
        for (int i = 0; i < length; i++) {
            String viewStr = viewJsonList.getString(i);
            View view = View.decodeFromJson(viewStr);
            try {
                // An unknown view type gets one retry after fixView picks a type from the
                // dimension and measure counts. If the retry throws UnknownViewTypeException
                // again, the outer catch logs it and the loop moves on; an unfit type goes
                // straight to the next view.
                try {
                    modelBook = generator.generateSquare(view, meta);
                } catch (Generator.UnknownViewTypeException e) {
                    LogUtil.error("Unknown View Type", e);
                    fixView(view);
                    modelBook = generator.generateSquare(view, meta);
                }
            } catch (Generator.UnfitViewTypeException e) {
                LogUtil.error("Unfit View Type", e);
            } catch (Generator.UnknownViewTypeException e) {
                LogUtil.error("Unknown View Type", e);
            }

            // chartInfo is built from the possibly fixed View, while currentViewStr is the
            // original element text, so after a fix the two can carry different view types.
            if (modelBook != null) {
                chartInfo = convertToChartInfo(view);
                currentViewStr = viewStr;
                break;
            }
        }

        // Reached when no element produced a ModelBook, including when the array is empty.
        if (modelBook == null) {
            throw new AIAnalysisException(ErrorCode.UNFIT_VIEW_TYPE);
        }
        Map<String, Object> result = new HashMap<>(16);
        result.put("schemaContent", modelBook);
        result.put("chartInfo", chartInfo);
        result.put("view", currentViewStr);
        return result;
    }

    /**
     * Copies dimension full field names and measure name/aggregation pairs in view order, plus the
     * title and view type; the fields are not validated here.
     */
    public ChartInfo convertToChartInfo(View view) {
        ChartInfo chartInfo = new ChartInfo();
        List<String> dimensions = new ArrayList<>(16);
        for (int i = 0; i < view.getDimensionCount(); i++) {
            Dimension dimension = view.getDimension(i);
            dimensions.add(dimension.getFieldFullName());
        }
        chartInfo.setDimensions(dimensions);

        List<ChartInfo.Measure> measures = new ArrayList<>(16);
        for (int i = 0; i < view.getMeasureCount(); i++) {
            Measure measure = view.getMeasure(i);
            measures.add(new ChartInfo.Measure(measure.getFieldFullName(), measure.getAggregation()));
        }
        chartInfo.setMeasures(measures);
        chartInfo.setTitle(view.getTitle());
        chartInfo.setViewType(view.getViewType());
        return chartInfo;
    }

    /**
     * Overwrites the type on the View object itself, which is the object generateSchema then
     * retries.
     */
    private void fixView(View view) {
        ViewType viewType = getViewType(view.getDimensionCount(), view.getMeasureCount());
        view.setViewType(viewType);
    }

    /**
     * Examples: 1 dimension and 1 measure give Column; 0 dimensions with 0 to 2 measures give Kpi;
     * 2 dimensions and 3 measures give SeriesColumn; 0 dimensions with 3 measures, or any
     * dimensions with 0 measures, give Grid.
     */
    private static ViewType getViewType(int dimensionSize, int measureSize) {
        if (dimensionSize == 1 && measureSize == 1) {
            return ViewType.Column;
        } else if (dimensionSize == 0 && measureSize <= 2) {
            return ViewType.Kpi;
        } else if (dimensionSize >= 1 && measureSize >= 1) {
            return ViewType.SeriesColumn;
        } else { // default
            return ViewType.Grid;
        }
    }

    /**
     * Recommends questions for a whole workbench. Returns empty if no card has both a
     * dimension-like and a NUMBER field, picks at most RECOMMEND_QUESTION_SIZE qualifying cards,
     * trims their fields and asks the model for questions tied to those cards. The decoded items
     * then get cardType and cardName overwritten from the picked cards.
     */
    public List<RecommendItem> loadRecommendQuestions(String workbenchId) throws AbstractException, SQLException {
        if (IS_DEV) {
            String answerText =
                    "[{\"cardId\": \"111\",\"cardType\": \"metric\",\"questionText\": \"销售额的历年趋势是多少？\"},"
                            + "{\"cardId\": \"222\",\"cardType\": \"metric\",\"questionText\": \"各产品子类别的销售量情况是怎样的？\"},"
                            + "{\"cardId\": \"333\",\"cardType\": \"square\",\"questionText\": \"不同客户的销售情况是怎样的？\"}]";
            // The canned text goes through JSONArray and back, the same way the live answer does
            // below.
            JSONArray recommendItemJsonList = new JSONArray(answerText);
            return JsonUtil.decodeFromStringToList(recommendItemJsonList.toString(), RecommendItem.class);
        }

        LogUtil.info("loadRecommendQuestions start");
        List<WorkbenchDataSource> dataSources = getWorkbenchDataSource().getDataSourceByWorkbenchId(workbenchId);
        if (CollectionUtils.isEmpty(dataSources)) {
            return Collections.emptyList();
        }
        LogUtil.info("loadRecommendQuestions dataSources: " + collectNeedDataSourcesInfo(dataSources));

        // Copies each data source's tables into its cards' userCreated lists, so the later checks
        // see shared and card-specific tables together.
        List<WorkbenchCard> cardByDataSource = getCardByDataSource(dataSources);
        if (!checkNeedRecommendQuestion(cardByDataSource)) {
            return Collections.emptyList();
        }

        // Removes non-qualifying cards from cardByDataSource itself and returns either that list
        // or a new list of exactly three cards.
        List<WorkbenchCard> cards = getNeedRecommendQuestionCard(cardByDataSource);
        // Runs after selection, so only the chosen cards are trimmed. reduceFields shuffles
        // tables, so the prompt can differ between calls for the same workbench.
        reduceFields(cards);
        Map<String, String> promptVarMap = new HashMap<>(1);
        // Both prompt parts get a null ChartInfo here, unlike the single-card flow.
        promptVarMap.put("tableInfos", PromptUtil.getRecommendQuestionTableInfos(cards, null));
        String questionText = PromptUtil.getRecommendedQuestionsPrompt(cards, null);

        LogUtil.info("loadRecommendQuestions promptVarMap: " + promptVarMap);
        LogUtil.info("loadRecommendQuestions questionText: " + questionText);

        String answerText = GPTUtil.getGPTAnswer(questionText, promptVarMap,
                PromptRecordName.RECOMMENDED_QUESTION_WORKBENCH);
        LogUtil.info("loadRecommendQuestions answerText before: " + answerText);
        answerText = GPTUtil.fixAnswerText(answerText);
        LogUtil.info("loadRecommendQuestions answerText after: " + answerText);
        // Parsing into a JSONArray first makes a non-array answer fail here, before decoding.
        JSONArray recommendItemJsonList = new JSONArray(answerText);
        List<RecommendItem> list = JsonUtil.decodeFromStringToList(recommendItemJsonList.toString(), RecommendItem.class);
        // Overwrites cardType and cardName on the decoded items from the picked cards.
        fixRecommendItem(list, cards);
        LogUtil.info("loadRecommendQuestions end");
        return list;
    }

    /**
     * Recommends follow-up questions for one chart. Data sources come from the reference map,
     * every card is trimmed with reduceFields, and the chart's ChartInfo feeds both prompt parts.
     * The model's string list is cut to its first RECOMMEND_QUESTION_SIZE entries; a null or
     * shorter list is returned as is.
     */
    public List<String> loadSingleCardRecommendQuestions(String workbenchId,
                                                         ReferenceMap referenceMap, ChartInfo chartInfo) throws SQLException, AbstractException {
        if (IS_DEV) {
            String answerText = "[\"为什么2019年销售额比2020年低？\",\"使用饼图查看不同类型产品销售额情况。\",\"不同省份的销售额如何变化？\"]";
            return JsonUtil.decodeFromStringToList(answerText, String.class);
        }

        LogUtil.info("loadSingleCardRecommendQuestions start");
        List<WorkbenchDataSource> dataSources = getWorkbenchDataSource().getDataSourceByReferenceMap(workbenchId, referenceMap);
        if (CollectionUtils.isEmpty(dataSources)) {
            return Collections.emptyList();
        }
        LogUtil.info("loadSingleCardRecommendQuestions dataSources: " + collectNeedDataSourcesInfo(dataSources));

        List<WorkbenchCard> cards = getCardByDataSource(dataSources);
        reduceFields(cards);

        // Checked after reduceFields, on the trimmed tables. If no card qualifies, this throws
        // 5100010 rather than returning empty.
        if (!checkNeedRecommendQuestion(cards)) {
            throw new AIAnalysisException(ErrorCode.UNFIT_DIMENSION_OR_MEASURE_ERROR);
        }

        Map<String, String> promptVarMap = new HashMap<>(1);
        promptVarMap.put("tableInfos", PromptUtil.getRecommendQuestionTableInfos(cards, chartInfo));
        String questionText = PromptUtil.getSingleCardRecommendedQuestionsPrompt(cards, chartInfo);

        LogUtil.info("loadSingleCardRecommendQuestions promptVarMap: " + promptVarMap);
        LogUtil.info("loadSingleCardRecommendQuestions questionText: " + questionText);

        String answerText = GPTUtil.getGPTAnswer(questionText, promptVarMap,
                PromptRecordName.RECOMMENDED_QUESTION_CHART);
        LogUtil.info("loadSingleCardRecommendQuestions answerText before: " + answerText);
        answerText = GPTUtil.fixAnswerText(answerText);
        LogUtil.info("loadSingleCardRecommendQuestions answerText after: " + answerText);
        List<String> list = JsonUtil.decodeFromStringToList(answerText, String.class);
        // subList returns a view over the decoded list; e.g. five answers yield the first three.
        if (list != null && list.size() > RECOMMEND_QUESTION_SIZE) {
            return list.subList(0, RECOMMEND_QUESTION_SIZE);
        }
        LogUtil.info("loadSingleCardRecommendQuestions end");
        return list;
    }

    /**
     * Turns a question into chart view JSON strings for the data behind a reference map. The
     * prompt carries table relations, statistics, the current date, table info and field examples.
     * Fields are not reduced on the first attempt. The answer, including the canned development
     * text, is split into views by parseViewsFromGPTAnswer.
     */
    public List<String> loadView(String workbenchId, ReferenceMap referenceMap, String questionText)
            throws SQLException, AbstractException {
        String answerText;
        if (IS_DEV) {
            answerText = "该文本和数据分析需求相关，可以返回以下Json格式的数组元素" +
                    "[{\"measures\":[{\"field\":\"botp_b.auditdate\",\"aggregation\":\"CNTD\"}],\"filters\":[],\"title\":\"单据创建情况\",\"type\":\"Pie\",\"dimensions\":[{\"field\":\"botp_b.auditdate\"}]}]";
        } else {
            LogUtil.info("loadView start");
            List<WorkbenchDataSource> dataSources = getWorkbenchDataSource().getDataSourceByReferenceMap(workbenchId, referenceMap);
            if (CollectionUtils.isEmpty(dataSources)) {
                LogUtil.info("loadView 里面 dataSources 为空");
                return Collections.emptyList();
            }
            LogUtil.info("loadView dataSources: " + collectNeedDataSourcesInfo(dataSources));

            // Statistics specific to the question come from the embedding domain first; a null or
            // empty result falls back to the general statistics for the reference map.
            StatisticsInfo statisticsInfo = new EmbeddingGPTDomain(this.tx, this.dbExecutor, this.userContext)
                    .generateStatisticsInfo(workbenchId, questionText, referenceMap, dataSources);
            if (statisticsInfo == null || statisticsInfo.isEmpty()) {
                statisticsInfo = getWorkbenchDataSource().getStatisticsInfo(referenceMap);
            }
            LogUtil.info("loadView load statisticsInfo");
            Map<String, String> promptVarMap = new HashMap<>(5);
            // The tables are merged into the cards here but not trimmed, so the first prompt lists
            // every field.
            List<WorkbenchCard> cards = getCardByDataSource(dataSources);
            promptVarMap.put("tableRelationInfo", PromptUtil.getTableRelationDescription(dataSources));
            promptVarMap.put("statisticsInfo", PromptUtil.getStatisticsInfo(statisticsInfo));
            promptVarMap.put("nowDate", PromptUtil.getNowDate());
            setPromptVarMap(promptVarMap, cards);
            LogUtil.info("loadView questionText: " + questionText);

            try {
                answerText = GPTUtil.getGPTAnswer(questionText, promptVarMap, PromptRecordName.GENERATE_CHART);
            } catch (AIAnalysisException e) {
                // Only error 5100009 gets a retry, and only one. The fields are first cut down by
                // reduceFields, and tableInfo and fieldExample are rebuilt. Any other code, or a
                // second failure, propagates.
                if (e.getErrorCode() != ErrorCode.PROMPT_LENGTH_EXCEED_ERROR) {
                    throw e;
                }
                LogUtil.info("loadView try again!");
                reduceFields(cards);
                // The other three entries of promptVarMap keep their first-attempt values.
                setPromptVarMap(promptVarMap, cards);
                answerText = GPTUtil.getGPTAnswer(questionText, promptVarMap, PromptRecordName.GENERATE_CHART);
            }
            LogUtil.info("loadView answerText before: " + answerText);
            answerText = GPTUtil.fixAnswerText(answerText);
            LogUtil.info("loadView answerText after: " + answerText);
        }

        return parseViewsFromGPTAnswer(answerText);
    }

    /**
     * Keeps each array element that is a JSON object accepted by View.decodeFromJson, stored as
     * the object's re-serialized text. Elements that fail are logged and skipped; e.g. an array of
     * three objects where one element is a plain string yields two views. If none survive,
     * including for an empty array, USER_INPUT_ERROR is thrown, and a non-array answer fails in
     * the JSONArray constructor.
     */
    public static List<String> parseViewsFromGPTAnswer(String answerText) throws AIAnalysisException {
        JSONArray viewJsonList = new JSONArray(answerText);
        int length = viewJsonList.length();
        List<String> viewList = new ArrayList<>(10);
        for (int i = 0; i < length; i++) {
            try {
                JSONObject viewJson = viewJsonList.getJSONObject(i);
                String viewStr = viewJson.toString();
                View.decodeFromJson(viewStr);
                viewList.add(viewStr);
            } catch (Exception e) {
                LogUtil.error("GPT Result Parse Json Exception", e);
            }
        }
        if (viewList.size() == 0) {
            throw new AIAnalysisException(ErrorCode.USER_INPUT_ERROR);
        }
        LogUtil.info("loadView end");
        return viewList;
    }

    /**
     * Only sources that are AbstractBizMetaSource are examined, and any other source type counts
     * as supported. Each unsupported source adds its biz meta type, so two unsupported sources of
     * one type give a duplicate entry. isSupportAIAnalysis is true exactly when that list is
     * empty.
     */
    public Map<String, Object> checkSupportAIAnalysis(String workbenchId, ReferenceMap referenceMap) throws SQLException,
            AbstractException {
        List<WorkbenchDataSource> dataSources = getWorkbenchDataSource().getDataSourceByReferenceMap(workbenchId, referenceMap);
        List<String> unSupportSourceType = new ArrayList<>(16);
        for (WorkbenchDataSource workbenchDataSource : dataSources) {
            List<AbstractSource> bizSources = workbenchDataSource.getBizSources();
            for (AbstractSource source : bizSources) {
                if (source instanceof AbstractBizMetaSource) {
                    AbstractBizMetaSource bizMetaSource = (AbstractBizMetaSource) source;
                    if (!bizMetaSource.isSupportAIAnalysis()) {
                        unSupportSourceType.add(bizMetaSource.getBizMetaType());
                    }
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("unSupportSourceType", unSupportSourceType);
        result.put("isSupportAIAnalysis", CollectionUtils.isEmpty(unSupportSourceType));
        return result;
    }

    /**
     * Uses put, so on the loadView retry it replaces the earlier entries. It reuses the
     * recommendation table renderer with a null ChartInfo.
     */
    private void setPromptVarMap(Map<String, String> promptVarMap, List<WorkbenchCard> cards) {
        promptVarMap.put("tableInfo", PromptUtil.getRecommendQuestionTableInfos(cards, null));
        promptVarMap.put("fieldExample", PromptUtil.getFieldExample(cards));
        LogUtil.info("loadView promptVarMap: " + promptVarMap);
    }

    /**
     * Filters the given list in place to cards that each pass checkNeedRecommendQuestion on their
     * own, and returns that same list when at most three remain. Otherwise the cards are sorted by
     * field count, largest first, and taken round robin as metric, square, other, skipping empty
     * queues. Example: two metric and three square cards give metric, square, metric.
     */
    private List<WorkbenchCard> getNeedRecommendQuestionCard(List<WorkbenchCard> cards) {
        Iterator<WorkbenchCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            WorkbenchCard card = iterator.next();
            List<WorkbenchCard> workbenchCards = new ArrayList<>(1);
            workbenchCards.add(card);
            if (!checkNeedRecommendQuestion(workbenchCards)) {
                iterator.remove();
            }
        }
        if (cards.size() <= RECOMMEND_QUESTION_SIZE) {
            return cards;
        }

        sortCardByFieldSize(cards);
        // 优先指标卡，方块卡，其他卡
        Queue<WorkbenchCard> metricCards = new LinkedList<>();
        Queue<WorkbenchCard> squareCards = new LinkedList<>();
        Queue<WorkbenchCard> otherCards = new LinkedList<>();
        for (WorkbenchCard card : cards) {
            if (card.getCardType() == CardType.metric) {
                metricCards.offer(card);
            } else if (card.getCardType() == CardType.square) {
                squareCards.offer(card);
            } else {
                otherCards.offer(card);
            }
        }
        List<WorkbenchCard> result = new ArrayList<>(3);
        // The loop ends because more than RECOMMEND_QUESTION_SIZE cards remain at this point, so
        // each round adds at least one card until three are taken.
        while (true) {
            if (!metricCards.isEmpty()) {
                result.add(metricCards.poll());
                if (result.size() == RECOMMEND_QUESTION_SIZE) {
                    return result;
                }
            }
            if (!squareCards.isEmpty()) {
                result.add(squareCards.poll());
                if (result.size() == RECOMMEND_QUESTION_SIZE) {
                    return result;
                }
            }
            if (!otherCards.isEmpty()) {
                result.add(otherCards.poll());
                if (result.size() == RECOMMEND_QUESTION_SIZE) {
                    return result;
                }
            }
        }
    }

    /**
     * Sorts by the total number of fields across each card's userCreated tables, descending; null
     * or empty tables count as zero. Counts are recomputed on every comparison, and subtracting
     * two non-negative sizes cannot overflow.
     */
    private void sortCardByFieldSize(List<WorkbenchCard> cards) {
        Collections.sort(cards, new Comparator<WorkbenchCard>() {
            @Override
            public int compare(WorkbenchCard o1, WorkbenchCard o2) {
                List<Field> fieldList1 = new ArrayList<>(10);
                List<SourceTable> sourceTable1 = o1.getUserCreated();
                if (CollectionUtils.isNotEmpty(sourceTable1)) {
                    for (SourceTable sourceTable : sourceTable1) {
                        List<Field> fields = sourceTable.getFields();
                        if (CollectionUtils.isNotEmpty(fields)) {
                            fieldList1.addAll(fields);
                        }
                    }
                }
                List<Field> fieldList2 = new ArrayList<>(10);
                List<SourceTable> sourceTable2 = o2.getUserCreated();
                if (CollectionUtils.isNotEmpty(sourceTable2)) {
                    for (SourceTable sourceTable : sourceTable2) {
                        List<Field> fields = sourceTable.getFields();
                        if (CollectionUtils.isNotEmpty(fields)) {
                            fieldList2.addAll(fields);
                        }
                    }
                }
                return fieldList2.size() - fieldList1.size();
            }
        });
    }

    /**
     * Flattens the cards of all data sources and gives each card a new userCreated list: the data
     * source's tables first, then the card's own. These are the same SourceTable instances in
     * every card of that data source, so a later setFields on one card's shared table changes it
     * for the others too.
     */
    private List<WorkbenchCard> getCardByDataSource(List<WorkbenchDataSource> dataSources) {
        List<WorkbenchCard> result = new ArrayList<>();
        for (WorkbenchDataSource dataSource : dataSources) {
            List<WorkbenchCard> cards = dataSource.getCards();
            if (CollectionUtils.isNotEmpty(cards)) {
                for (WorkbenchCard card : cards) {
                    List<SourceTable> tables = new ArrayList<>(cards.size());
                    if (CollectionUtils.isNotEmpty(dataSource.getTables())) {
                        tables.addAll(dataSource.getTables());
                    }
                    if (card.getUserCreated() != null) {
                        tables.addAll(card.getUserCreated());
                    }
                    card.setUserCreated(tables);

                }
                result.addAll(cards);
            }
        }
        return result;
    }

    /**
     * 检查卡片是否需要推荐问题
     * 要有用户添加的表字段，并且同时具有维度和度量
     *
     * @param cards
     * @return true 有卡片需要推荐问题，false 一张卡都不满足
     */
    public boolean checkNeedRecommendQuestion(List<WorkbenchCard> cards) {
        if (CollectionUtils.isEmpty(cards)) {
            return false;
        }
        for (WorkbenchCard card : cards) {
            List<SourceTable> tables = card.getUserCreated();
            if (CollectionUtils.isEmpty(tables)) {
                continue;
            }
            // The flags reset for each card but accumulate across that card's tables, so a card
            // with one STRING-only table and one NUMBER-only table qualifies.
            boolean hasDimensionField = false;
            boolean hasMeasureField = false;
            for (SourceTable table : tables) {
                List<Field> fields = table.getFields();
                if (CollectionUtils.isEmpty(fields)) {
                    continue;
                }
                for (Field field : fields) {
                    // Only DATE and STRING count as dimensions here, while reduceFields treats
                    // every non-NUMBER field as a dimension.
                    if (field.getDataType() == DataType.DATE || field.getDataType() == DataType.STRING) {
                        hasDimensionField = true;
                    }

                    if (field.getDataType() == DataType.NUMBER) {
                        hasMeasureField = true;
                    }

                    if (hasDimensionField && hasMeasureField) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Applies, for a workbench id, the same test that loadRecommendQuestions uses before its model
     * call; data-source tables are merged into the cards first so that they count.
     */
    public boolean checkNeedRecommendQuestions(String workbenchId) throws SQLException, AbstractException {
        IWorkbenchDataSource workbenchDataSource = getWorkbenchDataSource();
        List<WorkbenchDataSource> dataSources = workbenchDataSource.getDataSourceByWorkbenchId(workbenchId);
        if (CollectionUtils.isEmpty(dataSources)) {
            LogUtil.info("checkNeedRecommendQuestions dataSources empty");
            return false;
        }
        LogUtil.info("checkNeedRecommendQuestions dataSources: " + collectNeedDataSourcesInfo(dataSources));
        List<WorkbenchCard> cardByDataSource = getCardByDataSource(dataSources);
        return checkNeedRecommendQuestion(cardByDataSource);
    }

    /**
     * Moves the current card's data source to the front of dataSources, using only the first
     * source from the reference lookup. If the list already holds a source with the same id, that
     * entry is kept, gets the looked-up first card if its id is absent, and is moved to index 0.
     * Otherwise the looked-up source itself is inserted at index 0.
     */
    private void handleCurrentDataSource(ReferenceMap currentRef, String workbenchId,
                                         List<WorkbenchDataSource> dataSources) throws SQLException,
            AbstractException {
        if (MapUtils.isEmpty(currentRef)) {
            return;
        }
        List<WorkbenchDataSource> currentDataSources = getWorkbenchDataSource().getDataSourceByReferenceMap(workbenchId, currentRef);
        if (CollectionUtils.isEmpty(currentDataSources)) {
            return;
        }
        WorkbenchDataSource currentDataSource = currentDataSources.get(0);
        String currentDataSourceId = currentDataSource.getId();
        Iterator<WorkbenchDataSource> iterator = dataSources.iterator();
        while (iterator.hasNext()) {
            WorkbenchDataSource dataSource = iterator.next();
            if (currentDataSourceId.equals(dataSource.getId())) {
                WorkbenchCard currentCard = currentDataSource.getCards().get(0);
                String currentCardId = currentCard.getId();
                currentDataSource = dataSource;
                if (!checkCardExist(currentCardId, dataSource)) {
                    currentDataSource.addCard(currentCard);
                }
                iterator.remove();
                break;
            }
        }
        dataSources.add(0, currentDataSource);
    }

    /**
     * Wraps one data source so that both overloads share the same search.
     */
    private boolean checkCardExist(String cardId, WorkbenchDataSource dataSource) {
        List<WorkbenchDataSource> dataSources = new ArrayList<>(1);
        dataSources.add(dataSource);
        return checkCardExist(cardId, dataSources);
    }

    /**
     * Returns false for an empty id or no data sources; otherwise true on the first card whose id
     * equals cardId.
     */
    private boolean checkCardExist(String cardId, List<WorkbenchDataSource> dataSources) {
        if (StringUtils.isEmpty(cardId) || CollectionUtils.isEmpty(dataSources)) {
            return false;
        }
        for (WorkbenchDataSource dataSource : dataSources) {
            List<WorkbenchCard> cards = dataSource.getCards();
            if (CollectionUtils.isEmpty(cards)) {
                continue;
            }
            for (WorkbenchCard card : cards) {
                if (cardId.equals(card.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据问题文本匹配数据源和卡片的元数据
     *
     * @param questionText
     * @param dataSources
     */
    private void matchDataSourceMeta(String questionText, List<WorkbenchDataSource> dataSources,
                                     String currentCardId) {
        if (CollectionUtils.isEmpty(dataSources)) {
            return;
        }
        // The question is reduced to its set of distinct characters, which is all that match
        // compares against; word order and repetition are lost.
        Set<Character> questionTextCharSet = new HashSet<>(questionText.length());
        for (int i = 0; i < questionText.length(); i++) {
            questionTextCharSet.add(questionText.charAt(i));
        }
        Iterator<WorkbenchDataSource> iterator = dataSources.iterator();
        while (iterator.hasNext()) {
            WorkbenchDataSource dataSource = iterator.next();
            List<SourceTable> tables = dataSource.getTables();
            // Data sources without tables of their own are left untouched, cards included, and are
            // never removed here.
            if (CollectionUtils.isEmpty(tables)) {
                continue;
            }
            // Tables are pruned before cards, so matchCard sees the already pruned table list.
            matchTable(questionTextCharSet, tables, true);
            matchCard(questionTextCharSet, dataSource, currentCardId);
            List<WorkbenchCard> cards = dataSource.getCards();
            // A data source is dropped only when every one of its cards was pruned.
            if (CollectionUtils.isEmpty(cards)) {
                iterator.remove();
            }
        }
    }

    /**
     * Prunes each card's userCreated tables without keeping any table by name. A card then stays
     * if the data source still has tables, if it kept a user table, if its name shares a character
     * with the question, or if it is the current card; otherwise it is removed from the card list.
     */
    private void matchCard(Set<Character> questionTextCharSet, WorkbenchDataSource dataSource, String currentCardId) {
        List<WorkbenchCard> cards = dataSource.getCards();
        if (CollectionUtils.isEmpty(cards)) {
            return;
        }
        List<SourceTable> tables = dataSource.getTables();
        Iterator<WorkbenchCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            WorkbenchCard card = iterator.next();
            List<SourceTable> userCreatedTables = card.getUserCreated();
            matchTable(questionTextCharSet, userCreatedTables, false);
            if (CollectionUtils.isNotEmpty(tables)) {
                continue;
            }
            if (CollectionUtils.isNotEmpty(userCreatedTables)) {
                continue;
            }
            if (match(questionTextCharSet, card.getName())) {
                continue;
            }
            if (card.getId().equals(currentCardId)) {
                continue;
            }
            iterator.remove();
        }
    }


    /**
     * Prunes fields first. A table with a surviving field stays; one with none stays only when
     * matchTableName is set and its alias shares a character with the question. Data-source tables
     * are matched with true, card tables with false.
     */
    private void matchTable(Set<Character> questionTextCharSet, List<SourceTable> tables, boolean matchTableName) {
        if (CollectionUtils.isEmpty(tables)) {
            return;
        }
        Iterator<SourceTable> iterator = tables.iterator();
        while (iterator.hasNext()) {
            SourceTable table = iterator.next();
            List<Field> fields = table.getFields();
            matchField(questionTextCharSet, fields);
            if (CollectionUtils.isNotEmpty(fields)) {
                continue;
            }
            if (matchTableName && match(questionTextCharSet, table.getAlias())) {
                continue;
            }
            iterator.remove();
        }
    }

    /**
     * Removes from the list itself every field whose alias shares no character with the question,
     * which includes fields with an empty alias.
     */
    private void matchField(Set<Character> questionTextCharSet, List<Field> fields) {
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        Iterator<Field> iterator = fields.iterator();
        while (iterator.hasNext()) {
            Field field = iterator.next();
            if (!match(questionTextCharSet, field.getAlias())) {
                iterator.remove();
            }
        }
    }

    /**
     * True when text contains at least one character of the set. Example: the set from "ab"
     * matches "cab" but not "xyz", and a question containing a space matches any text with a
     * space. An empty set or empty text gives false.
     */
    private boolean match(Set<Character> charSet, String text) {
        if (CollectionUtils.isEmpty(charSet) || StringUtils.isEmpty(text)) {
            return false;
        }
        for (Character character : charSet) {
            if (text.contains(String.valueOf(character))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取子数据源，适用token 限制
     *
     * @param dataSources
     * @return
     */
    private List<WorkbenchDataSource> getSubDataSources(List<WorkbenchDataSource> dataSources) {
        if (CollectionUtils.isEmpty(dataSources)) {
            return Collections.emptyList();
        }
        // Counts accumulate in list order and stop at the first data source that pushes the total
        // past getFieldMaxSize. Example with a limit of 800: counts 300, 400 and 200 reach 900 at
        // index 2, so the first two are kept.
        int fieldSizes = 0;
        int dataSourceIndex;
        for (dataSourceIndex = 0; dataSourceIndex < dataSources.size(); dataSourceIndex++) {
            WorkbenchDataSource dataSource = dataSources.get(dataSourceIndex);
            fieldSizes += countField(dataSource);
            if (fieldSizes > getFieldMaxSize()) {
                break;
            }
        }
        // A first data source that alone exceeds the limit is still returned by itself, so a
        // non-empty input never yields an empty prefix.
        if (dataSourceIndex == 0 && fieldSizes > getFieldMaxSize()) {
            return dataSources.subList(0, 1);
        }

        // Returned as a view backed by dataSources, not a copy.
        return dataSources.subList(0, dataSourceIndex);
    }


    /**
     * Counts the data source's table fields plus the fields of every card's userCreated tables; a
     * data source with no tables counts zero even if its cards have tables.
     */
    private int countField(WorkbenchDataSource dataSource) {
        List<SourceTable> tables = dataSource.getTables();
        if (CollectionUtils.isEmpty(tables)) {
            return 0;
        }
        int fieldSizes = 0;
        fieldSizes += countTableField(tables);
        List<WorkbenchCard> cards = dataSource.getCards();
        if (CollectionUtils.isNotEmpty(cards)) {
            for (WorkbenchCard card : cards) {
                List<SourceTable> userCreatedTables = card.getUserCreated();
                fieldSizes += countTableField(userCreatedTables);
            }
        }
        return fieldSizes;
    }

    /**
     * Sums field list sizes; null or empty table lists and field lists add nothing.
     */
    private int countTableField(List<SourceTable> tables) {
        if (CollectionUtils.isEmpty(tables)) {
            return 0;
        }
        int fieldSizes = 0;
        for (SourceTable table : tables) {
            List<Field> fields = table.getFields();
            if (CollectionUtils.isEmpty(fields)) {
                continue;
            }
            fieldSizes += fields.size();
        }

        return fieldSizes;
    }


    /**
     * The only place the field budget is read; getSubDataSources calls it at each step.
     */
    private int getFieldMaxSize() {
        return BAIDU_ERNIE_BOT_PRO_MAX_FIELD_SIZE;
    }

    /**
     * Removes invalid items from the decoded list itself.
     */
    private void filterInvalidRecommendItems(List<RecommendItem> recommendItems,
                                             List<WorkbenchDataSource> dataSources) {
        Iterator<RecommendItem> iterator = recommendItems.iterator();
        while (iterator.hasNext()) {
            if (!isValidRecommendItem(iterator.next(), dataSources)) {
                iterator.remove();
            }
        }
    }

    /**
     * Valid only when id, name and type are all non-empty and equal one card's id, name and
     * CardType.toString() in the given data sources. Cards without a type never match, and the
     * comparison is exact and case-sensitive.
     */
    private boolean isValidRecommendItem(RecommendItem recommendItem,
                                         List<WorkbenchDataSource> dataSources) {
        String recommendCardId = recommendItem.getCardId();
        String recommendCardName = recommendItem.getCardName();
        String recommendCardType = recommendItem.getCardType();
        if (StringUtils.isEmpty(recommendCardId) || StringUtils.isEmpty(recommendCardName)
                || StringUtils.isEmpty(recommendCardType)) {
            return false;
        }
        if (CollectionUtils.isEmpty(dataSources)) {
            return false;
        }
        for (WorkbenchDataSource workbenchDataSource : dataSources) {
            List<WorkbenchCard> cards = workbenchDataSource.getCards();
            if (CollectionUtils.isEmpty(cards)) {
                continue;
            }
            for (WorkbenchCard workbenchCard : cards) {
                CardType cardType = workbenchCard.getCardType();
                if (cardType == null) {
                    continue;
                }
                if (!recommendCardId.equals(workbenchCard.getId())
                        || !recommendCardName.equals(workbenchCard.getName())
                        || !recommendCardType.equals(cardType.toString())) {
                    continue;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Builds log text with one toString per data source, each followed by a newline.
     */
    private StringBuilder collectNeedDataSourcesInfo(List<WorkbenchDataSource> dataSources) {
        StringBuilder sb = new StringBuilder();
        for (WorkbenchDataSource dataSource : dataSources) {
            sb.append(dataSource.toString()).append("\n");
        }
        return sb;
    }

    /**
     * 字段精简算法：
     * 提取有维度+度量的 为理想表
     *
     * @param cards
     */
    private void reduceFields(List<WorkbenchCard> cards) {
        for (WorkbenchCard card : cards) {
            List<SourceTable> userCreated = card.getUserCreated();
            if (CollectionUtils.isEmpty(userCreated)) {
                continue;
            }
            // Shuffling reorders the card's own list in place and changes which table is examined
            // first, so the table kept can differ between calls.
            Collections.shuffle(userCreated);
            List<SourceTable> idealTables = new ArrayList<>(1);
            List<SourceTable> acceptTables = new ArrayList<>(1);
            List<SourceTable> bottomTable = new ArrayList<>(2);
            for (SourceTable sourceTable : userCreated) {
                List<Field> dimensionFields = new ArrayList<>(10);
                List<Field> measureFields = new ArrayList<>(10);
                List<Field> fields = sourceTable.getFields();
                // Every non-NUMBER field, whatever its type, counts as a dimension here.
                for (Field field : fields) {
                    if (field.getDataType() == DataType.NUMBER) {
                        measureFields.add(field);
                    } else {
                        dimensionFields.add(field);
                    }
                }
                // 理想表 表中包含最基本的场景维度 >= 3，以及一个指标
                if (dimensionFields.size() >= 3 && !measureFields.isEmpty()) {
                    fillIdealTables(idealTables, dimensionFields, measureFields, sourceTable);
                    // The first ideal table ends the scan for this card; the tables after it are
                    // not examined.
                    break;
                } else if (acceptTables.isEmpty()) {
                    fillAcceptAndBottomTables(acceptTables, bottomTable, dimensionFields, measureFields, sourceTable);
                }
            }

            // Precedence is ideal, then accept, then bottom. Tables put into bottomTable already
            // had their fields cut even if an accept or ideal table is chosen later. If no table
            // had any field, the card ends with an empty table list.
            if (!idealTables.isEmpty()) {
                card.setUserCreated(idealTables);
            } else if (!acceptTables.isEmpty()) {
                card.setUserCreated(acceptTables);
            } else {
                card.setUserCreated(bottomTable);
            }
        }
    }

    /**
     * Keeps the first 20 dimension fields and then the first 10 measure fields, replacing the list
     * on the table object itself. Example: 25 dimensions and 12 measures leave 30 fields, while 5
     * and 2 keep all 7.
     */
    private void fillIdealTables(List<SourceTable> idealTables, List<Field> dimensionFields,
                                 List<Field> measureFields, SourceTable sourceTable) {
        List<Field> newFields = new ArrayList<>(10);
        if (dimensionFields.size() <= 20) {
            newFields.addAll(dimensionFields);
        } else {
            newFields.addAll(dimensionFields.subList(0, 20));
        }
        if (measureFields.size() <= 10) {
            newFields.addAll(measureFields);
        } else {
            newFields.addAll(measureFields.subList(0, 10));
        }
        sourceTable.setFields(newFields);
        idealTables.add(sourceTable);
    }

    /**
     * A table with both kinds is cut to its first dimension and first measure and becomes the
     * acceptable table. Otherwise the first table with any field keeps one field, a dimension if
     * it has one. A later table is added only if it supplies the opposite kind, so bottomTable
     * ends with at most two single-field tables.
     */
    private void fillAcceptAndBottomTables(List<SourceTable> acceptTables, List<SourceTable> bottomTable,
                                           List<Field> dimensionFields, List<Field> measureFields,
                                           SourceTable sourceTable) {
        // 理想表不满足的情况 选取单个维度 一个 或者 单个指标
        if (!dimensionFields.isEmpty() && !measureFields.isEmpty()) {
            List<Field> acceptFields = new ArrayList<>(2);
            acceptFields.add(dimensionFields.get(0));
            acceptFields.add(measureFields.get(0));
            sourceTable.setFields(acceptFields);
            acceptTables.add(sourceTable);
        } else if (bottomTable.isEmpty() && (!dimensionFields.isEmpty() || !measureFields.isEmpty())) {
            // top1
            List<Field> bottomFields = new ArrayList<>(1);
            if (!dimensionFields.isEmpty()) {
                bottomFields.add(dimensionFields.get(0));
            } else {
                bottomFields.add(measureFields.get(0));
            }
            sourceTable.setFields(bottomFields);
            bottomTable.add(sourceTable);
        } else if (bottomTable.size() == 1) {
            // top2
            // top1 是指标，选择一个维度
            if (bottomTable.get(0).getFields().get(0).getDataType() == DataType.NUMBER) {
                if (!dimensionFields.isEmpty()) {
                    List<Field> bottomFields = new ArrayList<>(1);
                    bottomFields.add(dimensionFields.get(0));
                    sourceTable.setFields(bottomFields);
                    bottomTable.add(sourceTable);
                }
            } else if (!measureFields.isEmpty()) {
                // top1 是维度，选择一个指标
                List<Field> bottomFields = new ArrayList<>(1);
                bottomFields.add(measureFields.get(0));
                sourceTable.setFields(bottomFields);
                bottomTable.add(sourceTable);
            }
        }
    }

    /**
     * Sets cardType to the enum name and cardName from the card with the same id. Items naming
     * other ids keep the model's values, and with duplicate card ids the last card wins.
     */
    private void fixRecommendItem(List<RecommendItem> list, List<WorkbenchCard> cards) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (RecommendItem recommendItem : list) {
            for (WorkbenchCard card : cards) {
                if (card.getId().equals(recommendItem.getCardId())) {
                    recommendItem.setCardType(card.getCardType().name());
                    recommendItem.setCardName(card.getName());
                }
            }
        }
    }

    /**
     * Any exception, checked or not, is logged and turned into null, so generateMatchedCardInfo
     * falls back to prompt matching.
     */
    private List<RecommendItem> getEmbeddingRecommendItems(String workbenchId, String questionText, ReferenceMap currentRef) {
        try {
            return new EmbeddingGPTDomain(tx, dbExecutor, userContext)
                    .generateMatchedCardInfo(questionText, workbenchId, currentRef);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return null;
    }
}
