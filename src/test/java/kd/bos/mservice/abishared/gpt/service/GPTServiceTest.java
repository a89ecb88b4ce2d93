/*
 * Calls GPTService endpoints over the workbench data from test-data-workbench.sql. The text in
 * gai.reply is what the services parse as the model's answer, and gai.max.prompt.chars limits
 * prompt length; each test sets what it needs and the After method clears them. Responses are
 * UTF-8 JSON bytes, either a success wrapper around data or an errorCode with a message. GPTUtil,
 * PromptUtil and LanguageModel are also checked directly. newService is public because
 * EmbeddingGPTDomainTest builds its service the same way.
 */
package kd.bos.mservice.abishared.gpt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.workbench.model.gpt.CardType;
import com.kingdee.abi.workbench.model.gpt.DataType;
import com.kingdee.abi.workbench.model.gpt.Field;
import com.kingdee.abi.workbench.model.gpt.SourceTable;
import com.kingdee.abi.workbench.model.gpt.WorkbenchCard;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.gpt.exception.AIAnalysisException;
import kd.bos.mservice.abishared.gpt.model.LanguageModel;
import kd.bos.mservice.abishared.gpt.model.PromptRecordName;
import kd.bos.mservice.abishared.gpt.util.GPTUtil;
import kd.bos.mservice.abishared.gpt.util.PromptUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GPTServiceTest {

    /**
     * Each placeholder takes raw JSON text. For example, "Column" with CITY and AMOUNT gives
     * {"type":"Column","dimensions":[{"field":"T_SALES.CITY"}],"measures":[{"field":"T_SALES.AMOUNT","aggregation":"SUM"}]}.
     */
    private static final String VIEW = "{\"type\":\"%s\",\"dimensions\":[%s],\"measures\":[%s]}";
    private static final String CITY = "{\"field\":\"T_SALES.CITY\"}";
    private static final String AMOUNT = "{\"field\":\"T_SALES.AMOUNT\",\"aggregation\":\"SUM\"}";

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-workbench.sql");
    }

    @After
    public void clearSettings() {
        for (String key : new String[]{"gai.reply", "gai.max.prompt.chars", "gai.privacy.user",
                "host.ai.unsupportedSourceTypes"}) {
            System.clearProperty(key);
        }
    }

    /** Joins the service as the start does: user context, executor and transactions. */
    public static GPTService newService() {
        GPTService service = new GPTService();
        service.setUserContext(new IntegratedUserContext());
        service.setDBExecutor(DBExecutorImpl.getInstance());
        service.setTx(TransactionManagementImpl.getInstance());
        return service;
    }

    static String call(byte[] response) {
        return new String(response, StandardCharsets.UTF_8);
    }

    /**
     * Pairs keys with the values that follow them; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    static JSONObject data(byte[] response) {
        return JSON.parseObject(call(response)).getJSONObject("data");
    }

    static String view(String type, String dimensions, String measures) {
        return JSON.toJSONString(String.format(VIEW, type, dimensions, measures));
    }

    @Test
    public void userInfoNamesTheRequestUser() {
        JSONObject user = data(newService().loadUserInfo(params()));
        assertEquals("Test Admin", user.getString("name"));
        assertEquals("http://localhost:8080/a/1001.png", user.getString("avatar"));
    }

    @Test
    public void privacyInfoHasConsentAdminAndRefusedLicences() {
        // Setting this property turns userAgree true, while tenant consent stays false.
        System.setProperty("gai.privacy.user", "true");
        JSONObject info = data(newService().loadGaiPrivacyInfo(params()));
        assertEquals(Boolean.FALSE, info.getBoolean("tenantAgree"));
        assertEquals(Boolean.TRUE, info.getBoolean("userAgree"));
        assertEquals(Boolean.TRUE, info.getBoolean("adminUser"));
        assertEquals(Boolean.FALSE, info.getBoolean("hasQingLicense"));
        // A refused licence carries a nonzero code, so only codes other than 0 are accepted.
        assertNotEquals(0, info.getIntValue("qingLicenseCode"));
        assertEquals(Boolean.FALSE, info.getBoolean("hasQingGPTLicense"));
        assertNotEquals(0, info.getIntValue("qingGPTLicenseCode"));
    }

    @Test
    public void gptLicenceIsRefused() {
        JSONObject info = data(newService().loadQingGPTLicense(params()));
        assertEquals(Boolean.FALSE, info.getBoolean("hasQingGPTLicense"));
        assertNotEquals(0, info.getIntValue("qingGPTLicenseCode"));
    }

    @Test
    public void recommendQuestionsNeededOnlyWithDimensionAndMeasure() {
        GPTService service = newService();
        // wb_sales has a card with both a dimension and a measure; wb_names has none, so it
        // answers false.
        assertEquals("{\"success\":true,\"data\":true}",
                call(service.checkNeedRecommendQuestions(Collections.singletonMap("workbenchId", "wb_sales"))));
        assertEquals("{\"success\":true,\"data\":false}",
                call(service.checkNeedRecommendQuestions(Collections.singletonMap("workbenchId", "wb_names"))));
    }

    /** Five cards qualify: one metric, one other and three square, of which card_zone has most fields. */
    @Test
    public void recommendQuestionsTakeCardsInTurnAndTheirNames() {
        // The reply has text before its array, and only that array is used. In the expected answer
        // the known cards take their names and types from the workbench, card_total keeps its
        // question text, and card_city is returned exactly as in the reply.
        System.setProperty("gai.reply", "Questions: [{\"cardId\":\"card_total\",\"cardType\":\"x\",\"questionText\":"
                + "\"q1\"},{\"cardId\":\"card_city\",\"cardType\":\"x\"},{\"cardId\":\"card_zone\",\"cardType\":\"x\"},"
                + "{\"cardId\":\"card_share\",\"cardType\":\"x\"}]");
        String answer = call(newService().loadRecommendQuestions(params("workbenchId", "wb_sales")));
        assertEquals("{\"success\":true,\"data\":[{\"cardId\":\"card_total\",\"cardName\":\"Total sales\","
                + "\"cardType\":\"metric\",\"questionText\":\"q1\"},{\"cardId\":\"card_city\",\"cardType\":\"x\"},"
                + "{\"cardId\":\"card_zone\",\"cardName\":\"Sales by zone\",\"cardType\":\"square\"},"
                + "{\"cardId\":\"card_share\",\"cardName\":\"Sales share\",\"cardType\":\"other\"}]}", answer);
    }

    @Test
    public void singleCardQuestionsAtMostThreeAndNeedDimensionAndMeasure() {
        // Four questions are cut to the first three.
        System.setProperty("gai.reply", "Sure: [\"q1\", \"q2\", \"q3\", \"q4\"]");
        GPTService service = newService();
        assertEquals("{\"success\":true,\"data\":[\"q1\",\"q2\",\"q3\"]}",
                call(service.loadSingleCardRecommendQuestions(params("workbenchId", "wb_sales",
                        "referenceMap", "{\"uid\":\"card_city\"}", "chartInfo",
                        "{\"title\":\"t\",\"viewType\":\"Column\",\"dimensions\":[\"T_SALES.CITY\"]}"))));
        // wb_names has no dimension and measure, so the request fails with an errorCode instead of
        // a list.
        assertEquals(5100010, JSON.parseObject(call(service.loadSingleCardRecommendQuestions(params(
                "workbenchId", "wb_names", "referenceMap", "{\"uid\":\"card_names\"}")))).getIntValue("errorCode"));
    }

    /**
     * wb_wide: src_a has 768 fields D1..D21, M1..M11, src_b 32 of them and src_c the City, Sale date and
     * Amount of T_SALES. "DMC" keeps City and all D and M fields: 801 fields.
     */
    @Test
    public void matchedCardsComeFromTheCurrentSourceFirstAndCroppedSources() {
        System.setProperty("gai.reply", "[{\"cardId\":\"card_b\",\"cardName\":\"Ideal\",\"cardType\":\"square\"},"
                + "{\"cardId\":\"card_c\",\"cardName\":\"Cities\",\"cardType\":\"square\"},"
                + "{\"cardId\":\"card_a\",\"cardName\":\"Wide\",\"cardType\":\"metric\"}]");
        GPTService service = newService();
        // The reply names cards b, c and a, but with card_c as the current card only card_c comes
        // back.
        assertEquals("{\"success\":true,\"data\":[{\"cardId\":\"card_c\",\"cardName\":\"Cities\",\"cardType\":"
                + "\"square\"}]}", call(service.loadMatchedCardInfo(params("workbenchId", "wb_wide",
                "questionText", "DMC", "currentRef", "{\"uid\":\"card_c\"}"))));
        System.setProperty("gai.reply", "[{\"cardId\":\"card_c\",\"cardName\":\"Cities\",\"cardType\":\"square\"}]");
        // Without a current card, a reply of card_c alone ends in the cropped error, since no card
        // is hit.
        assertEquals("{\"success\":false,\"errorCode\":5100009,\"message\":\"not hit card and data source has been "
                + "cropped\"}", call(service.loadMatchedCardInfo(params("workbenchId", "wb_wide",
                "questionText", "DMC"))));
    }

    /**
     * "Cty" shares characters with src_c's fields only, so src_a and src_b are dropped. With "DM", src_c is
     * dropped and src_a and src_b have 800 fields, which are not cropped.
     */
    @Test
    public void matchingKeepsSharedCharactersAndCropsOver800Fields() {
        System.setProperty("gai.reply", "[{\"cardId\":\"card_b\",\"cardName\":\"Ideal\",\"cardType\":\"square\"},"
                + "{\"cardId\":\"card_c\",\"cardName\":\"Cities\",\"cardType\":\"square\"}]");
        GPTService service = newService();
        // The reply names b and c, but only cards whose sources survive matching are returned:
        // card_c for "Cty" and card_b for "DM".
        assertEquals("{\"success\":true,\"data\":[{\"cardId\":\"card_c\",\"cardName\":\"Cities\",\"cardType\":"
                + "\"square\"}]}", call(service.loadMatchedCardInfo(params("workbenchId", "wb_wide",
                "questionText", "Cty"))));
        assertEquals("{\"success\":true,\"data\":[{\"cardId\":\"card_b\",\"cardName\":\"Ideal\",\"cardType\":"
                + "\"square\"}]}", call(service.loadMatchedCardInfo(params("workbenchId", "wb_wide",
                "questionText", "DM"))));
    }

    @Test
    public void viewsAreTheUsableObjectsOfTheAnswer() {
        Map<String, String> params = params("workbenchId", "wb_sales", "referenceMap", "{\"uid\":\"card_city\"}",
                "questionText", "Amount by city");
        // Of the reply's three array items only the full view is kept; the string "x" and the
        // empty object are dropped.
        System.setProperty("gai.reply", "Views: [" + String.format(VIEW, "Column", CITY, AMOUNT) + ", \"x\", {}]");
        JSONArray views = JSON.parseObject(call(newService().loadView(params))).getJSONArray("data");
        assertEquals(1, views.size());
        assertEquals(JSON.parseObject(String.format(VIEW, "Column", CITY, AMOUNT)),
                JSON.parseObject(views.getString(0)));
        System.setProperty("gai.reply", "none: [{\"type\":\"Kpi\"}]");
        // A reply whose only view is unusable gives 5100002, the same code fixAnswerText uses for
        // text with no JSON.
        assertEquals(5100002, JSON.parseObject(call(newService().loadView(params))).getIntValue("errorCode"));
    }

    /** The first prompt has 428 characters; the retry without T_SALES.SALE_DATE 378. */
    @Test
    public void tooLongViewPromptIsRetriedOnceWithTrimmedFields() {
        Map<String, String> params = params("workbenchId", "wb_sales", "referenceMap", "{\"uid\":\"card_city\"}",
                "questionText", "Amount by city");
        System.setProperty("gai.reply", "[" + String.format(VIEW, "Column", CITY, AMOUNT) + "]");
        // With a limit of 400, the 428-character prompt is too long, but the 378-character retry
        // fits, so one view comes back.
        System.setProperty("gai.max.prompt.chars", "400");
        assertEquals(1, JSON.parseObject(call(newService().loadView(params))).getJSONArray("data").size());
        // With a limit of 377, even the 378-character retry is too long, and there is no third
        // attempt.
        System.setProperty("gai.max.prompt.chars", "377");
        assertTrue(call(newService().loadView(params)).contains("\"errorCode\":5100009"));
    }

    @Test
    public void schemaOfTheFirstFittingViewWithUnknownTypeFixed() {
        GPTService service = newService();
        // The data source creator for src_sales lets the schema resolve T_SALES fields.
        service.setDataSourceCreator(DataSourceCreatorFactory.getDataSourceCreator(null, "src_sales"));
        String pie = view("Pie", CITY, AMOUNT);
        // The Kpi view comes first but is skipped, and the Pie view is used. Its chart viewType
        // comes out as Column, and the measure is written as the aggregation wrapped around the
        // field.
        JSONObject schema = data(service.loadSchema(params("viewInfos", "[" + view("Kpi", CITY, AMOUNT) + ","
                + pie + "]")));
        assertEquals(JSON.parse(pie), schema.getString("view"));
        assertEquals("Column", schema.getJSONObject("chartInfo").getString("viewType"));
        assertEquals("[\"SUM(T_SALES.AMOUNT)\"]", schema.getJSONObject("schemaContent").getString("measures"));
        // T_NAMES.NAME is not part of src_sales, so no view fits and an error code comes back.
        assertEquals(5100008, JSON.parseObject(call(service.loadSchema(params("viewInfos", "["
                + view("Kpi", "", "{\"field\":\"T_NAMES.NAME\"}") + "]")))).getIntValue("errorCode"));
    }

    @Test
    public void unknownViewTypeChosenFromCounts() {
        GPTService service = newService();
        service.setDataSourceCreator(DataSourceCreatorFactory.getDataSourceCreator(null, "src_sales"));
        // With the unknown type "?", the counts decide: no dimension and two measures give Kpi,
        // one dimension and two measures give SeriesColumn, and two dimensions with no measure
        // give Grid.
        String[][] cases = {{"Kpi", "", AMOUNT + "," + AMOUNT}, {"SeriesColumn", CITY, AMOUNT + "," + AMOUNT},
                {"Grid", CITY + "," + CITY, ""}};
        for (String[] c : cases) {
            JSONObject schema = data(service.loadSchema(params("viewInfos", "[" + view("?", c[1], c[2]) + "]")));
            assertEquals(c[0], schema.getJSONObject("chartInfo").getString("viewType"));
        }
    }

    @Test
    public void unsupportedSourceTypesOfTheReferencedSources() {
        // Because "bill" is unsupported, the source named in sourceIds makes the card unsupported,
        // and its type is listed.
        System.setProperty("host.ai.unsupportedSourceTypes", "bill");
        JSONObject result = data(newService().checkSupportAIAnalysis(params("workbenchId", "wb_sales",
                "referenceMap", "{\"uid\":\"card_city\",\"sourceIds\":[\"src_names\"]}")));
        assertEquals("[\"bill\"]", result.getString("unSupportSourceType"));
        assertEquals(Boolean.FALSE, result.getBoolean("isSupportAIAnalysis"));
    }

    @Test
    public void answerTextIsCutToItsFirstObjectOrArray() throws AIAnalysisException {
        // A lone object is wrapped in an array, an array is kept as it is, and text around either
        // is dropped.
        assertEquals("[{\"a\":[1]}]", GPTUtil.fixAnswerText("Result: {\"a\":[1]} ok"));
        assertEquals("[1,{\"b\":2}]", GPTUtil.fixAnswerText("x [1,{\"b\":2}] y"));
        // Text with no brackets, or with a closing bracket before an opening one, has to fail with
        // code 5100002.
        for (String text : new String[]{"no json", "} {", "] ["}) {
            try {
                GPTUtil.fixAnswerText(text);
                fail(text);
            } catch (AIAnalysisException e) {
                assertEquals(5100002, e.getErrorCode());
            }
        }
    }

    @Test
    public void answerCodesForMissingPromptModelErrorAndTooLongPrompt() {
        // The metric prompt fails with 5100004 caused by 5100003, and the chart prompt with
        // 5100004 alone. Once a reply exists and the limit is 1 character, the chart prompt gives
        // 5100009.
        assertEquals("5100004<5100003", answerCodes(PromptRecordName.GENERATE_METRIC));
        assertEquals("5100004", answerCodes(PromptRecordName.GENERATE_CHART));
        System.setProperty("gai.reply", "[]");
        System.setProperty("gai.max.prompt.chars", "1");
        assertEquals("5100009", answerCodes(PromptRecordName.GENERATE_CHART));
    }

    /** The error code, and that of the cause after "<". */
    static String answerCodes(PromptRecordName name) {
        try {
            return GPTUtil.getGPTAnswer("question", Collections.singletonMap("tableInfo", "t"), name);
        } catch (AIAnalysisException e) {
            Throwable cause = e.getCause();
            return e.getErrorCode() + (cause instanceof AIAnalysisException
                    ? "<" + ((AIAnalysisException) cause).getErrorCode() : "");
        }
    }

    @Test
    public void unknownLanguageModelFallsBack() {
        assertEquals(LanguageModel.AZURE_GPT_40, LanguageModel.fromPersistance("AZURE_GPT_40"));
        // An unknown name falls back to the same constant as null, instead of throwing.
        assertEquals(LanguageModel.BAIDU_ERNIE_BOT_PRO, LanguageModel.fromPersistance("GPT_5"));
        assertEquals(LanguageModel.BAIDU_ERNIE_BOT_PRO, LanguageModel.fromPersistance(null));
    }

    /**
     * A table with 3 or more dimensions and a measure is kept alone with at most 20 and 10 of them;
     * else one with both keeps its first of each; else the first field of one table and one of the
     * other kind. The prompt length the model reports shows what was kept.
     */
    @Test
    public void singleCardTablesTrimmedToIdealAcceptedOrBottom() {
        // A limit of 1 makes every prompt too long, so each answer reports the prompt's real
        // length, which assertPromptLength compares.
        System.setProperty("gai.max.prompt.chars", "1");
        String[] ideal = new String[30];
        // Indexes 0 to 19 become D1 to D20, and 20 to 29 become M1 to M10, since 20 minus 19 is 1:
        // 20 dimensions and 10 measures.
        for (int i = 0; i < 30; i++) {
            ideal[i] = i < 20 ? "D" + (i + 1) : "M" + (i - 19);
        }
        assertPromptLength("card_ideal", "Ideal", table("T_IDEAL", ideal));
        assertPromptLength("card_acc", "Accepted", table("T_ACC", "A", "X"));
        // Two tables, each with only one kind of field, fall to the bottom case.
        assertPromptLength("card_bottom", "Bottom", table("T_STR", "S"), table("T_NUM", "N"));
        // a table without fields is none of them: the card is left without a measure
        String answer = call(newService().loadSingleCardRecommendQuestions(params("workbenchId", "wb_trim",
                "referenceMap", "{\"uid\":\"card_void\"}")));
        // card_void has a table with no fields, so the request fails with this code instead of
        // reporting a length.
        assertTrue(answer, answer.contains("\"errorCode\":5100010"));
    }

    /**
     * Builds the card in memory from the given tables. The expected length is the table-info text
     * plus the prompt text, so the stored card on wb_trim must be trimmed the same way for the
     * reported length to match.
     */
    static void assertPromptLength(String cardId, String cardName, SourceTable... tables) {
        WorkbenchCard card = new WorkbenchCard(cardId, cardName, CardType.square);
        for (SourceTable table : tables) {
            card.getUserCreated().add(table);
        }
        List<WorkbenchCard> cards = Collections.singletonList(card);
        int length = PromptUtil.getRecommendQuestionTableInfos(cards, null).length()
                + PromptUtil.getSingleCardRecommendedQuestionsPrompt(cards, null).length();
        String answer = call(newService().loadSingleCardRecommendQuestions(params("workbenchId", "wb_trim",
                "referenceMap", "{\"uid\":\"" + cardId + "\"}")));
        assertTrue(answer, answer.contains("too long: " + length + " characters"));
    }

    /** Fields starting with M, N or X are measures, the others dimensions. */
    static SourceTable table(String name, String... fields) {
        SourceTable table = new SourceTable(name, name);
        for (String field : fields) {
            // The first letter decides the type: "A" gives STRING and "X" gives NUMBER. An empty
            // field name would throw StringIndexOutOfBoundsException.
            table.getFields().add(new Field(field, field, "MNX".indexOf(field.charAt(0)) < 0 ? DataType.STRING
                    : DataType.NUMBER, false));
        }
        return table;
    }
}
