package kd.bos.mservice.abishared.gpt.service;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import kd.bos.db.DB;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class GPTServiceTest {

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-workbench.sql");
    }

    /** Joins the service as the start does: user context, executor and transactions. */
    static GPTService newService() {
        GPTService service = new GPTService();
        service.setUserContext(new IntegratedUserContext());
        service.setDBExecutor(DBExecutorImpl.getInstance());
        service.setTx(TransactionManagementImpl.getInstance());
        return service;
    }

    static String call(byte[] response) {
        return new String(response, StandardCharsets.UTF_8);
    }

    @Test
    public void recommendQuestionsNeededOnlyWithDimensionAndMeasure() {
        GPTService service = newService();
        assertEquals("{\"success\":true,\"data\":true}",
                call(service.checkNeedRecommendQuestions(Collections.singletonMap("workbenchId", "wb_sales"))));
        assertEquals("{\"success\":true,\"data\":false}",
                call(service.checkNeedRecommendQuestions(Collections.singletonMap("workbenchId", "wb_names"))));
    }
}
