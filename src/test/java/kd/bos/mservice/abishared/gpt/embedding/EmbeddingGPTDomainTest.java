/*
 * Calls GPTService's embedding endpoints by reflection and checks that card matching and
 * statistics come from similarity over embedded data, with no gai.reply text configured. The data
 * comes from test-data-embedding.sql. The vector store and workbench embedding switches are turned
 * on before each test and cleared after it. Account acc4 is set on the request context once, so
 * work handed to pool threads has to carry the request's account to find its data.
 */
package kd.bos.mservice.abishared.gpt.embedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.ThreadPoolManage;
import com.kingdee.abi.workbench.domain.WorkbenchDataSourceProvider;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.gpt.service.GPTService;
import kd.bos.mservice.abishared.gpt.service.GPTServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EmbeddingGPTDomainTest {
    /**
     * Names card_e_sales. It is sent as a request parameter and also decoded into the ReferenceMap
     * the domain is given.
     */
    private static final String REF = "{\"uid\":\"card_e_sales\"}";

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-embedding.sql");
        // A request of another account than the pool threads' default one.
        RequestContext.get().setAccountId("acc4");
    }

    @Before
    public void enable() {
        System.setProperty("ai.vdb.default", "x");
        System.setProperty("abi.workbench.embedding.enable", "true");
    }

    @After
    public void clearSettings() {
        System.clearProperty("ai.vdb.default");
        System.clearProperty("abi.workbench.embedding.enable");
    }

    /**
     * Takes key and value pairs; an odd count throws ArrayIndexOutOfBoundsException on the missing
     * value. The service method is found by name with a single Map parameter, so only such
     * endpoints can be called.
     */
    static String call(GPTService service, String method, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Called through reflection, so an exception from the endpoint arrives wrapped in
        // InvocationTargetException.
        byte[] response = (byte[]) GPTService.class.getMethod(method, Map.class).invoke(service, params);
        // Waits until the pool is idle, so background embedding started by one call has finished
        // before the next call reads it.
        ThreadPoolManage.awaitIdle();
        return new String(response, StandardCharsets.UTF_8);
    }

    @Test
    public void matchedCardComesFromClosestDescriptionWithoutLanguageModel() throws Exception {
        GPTService service = GPTServiceTest.newService();
        // Embedding the workbench must answer true before any matching can find its cards.
        assertEquals("{\"success\":true,\"data\":true}", call(service, "embedding", "workbenchId", "wb_e"));
        // The salary question picks the staff card, whose description is the closest, with the
        // name and type filled in from the workbench.
        assertEquals("{\"success\":true,\"data\":[{\"cardId\":\"card_e_staff\",\"cardName\":\"Salary by department\","
                        + "\"cardType\":\"metric\"}]}",
                call(service, "loadMatchedCardInfo", "workbenchId", "wb_e", "questionText", "salary of each department"));
        assertEquals("{\"success\":true,\"data\":[{\"cardId\":\"card_e_sales\",\"cardName\":\"Sales amount by city\","
                        + "\"cardType\":\"square\"}]}",
                call(service, "loadMatchedCardInfo", "workbenchId", "wb_e", "questionText", "sales amount by city"));
    }

    @Test
    public void statisticsComeFromEmbeddedFieldValues() throws Exception {
        GPTService service = GPTServiceTest.newService();
        // The source src_e_sales is embedded here, and the statistics below are read from it.
        assertEquals("{\"success\":true,\"data\":true}",
                call(service, "embeddingFieldValue", "workbenchId", "wb_e", "tag", "src_e_sales", "referenceMap", REF));
        IntegratedUserContext user = new IntegratedUserContext();
        ReferenceMap ref = JsonUtil.decodeFromString(REF, ReferenceMap.class);
        // The domain is built directly with the same transaction manager, executor and an empty
        // user context. Its data source is the one the workbench resolves for the reference map.
        StatisticsInfo info = new EmbeddingGPTDomain(TransactionManagementImpl.getInstance(), DBExecutorImpl.getInstance(),
                user).generateStatisticsInfo("wb_e", "Shanghai sales", ref, WorkbenchDataSourceProvider
                .getWorkbenchDataSource(user, null, null).getDataSourceByReferenceMap("wb_e", ref));
        // The three closest of the five cities; the number field has no members.
        Set<Object> cities = info.getDistinctValueMap().get("E_SALES.CITY");
        // The map has only the city key: the number field adds no entry at all, not even an empty
        // one.
        assertEquals(new HashSet<>(Arrays.asList("E_SALES.CITY")), info.getDistinctValueMap().keySet());
        assertEquals(3, cities.size());
        assertTrue(cities.contains("Shanghai"));
    }
}
