/*
 * Asks the message domain for the detail of a message whose business id names a schedule execution
 * record. The returned value object must join that record, the record's result info and the
 * message's own fields. The data comes from a script loaded once for the class, and both tests
 * only read it.
 */
package kd.bos.mservice.abishared.common.schedule.domain;

import static org.junit.Assert.*;

import com.kingdee.abi.message.model.po.MessagePO;

import kd.bos.db.DB;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.common.schedule.model.QuartzMessageVO;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuartzMessageDomainTest {

    @BeforeClass
    public static void loadData() {
        // The script must provide the execution records se1 and se2. Neither test writes, so
        // loading once per class is enough.
        DB.runScript("test-data-schedule-space.sql");
    }

    /**
     * Builds the message from the business id: its id is "m-" plus the id and its title is "Run "
     * plus the id. User u1 is passed both in the context and as the argument. The cast requires
     * the domain to return a QuartzMessageVO.
     */
    private static QuartzMessageVO detail(String bizId) throws Exception {
        IntegratedUserContext user = new IntegratedUserContext();
        user.setUserId("u1");
        MessagePO message = new MessagePO();
        message.setId("m-" + bizId);
        message.setBizId(bizId);
        message.setTitle("Run " + bizId);
        QuartzMessageDomain domain = new QuartzMessageDomain(user, DBExecutorImpl.getInstance(), TransactionManagementImpl.getInstance());
        return (QuartzMessageVO) domain.queryMessageDetailById(message, "u1");
    }

    @Test
    public void showsTheRecordItsResultAndTheMessage() throws Exception {
        QuartzMessageVO vo = detail("se1");
        assertEquals("emailPublish", vo.getScheduleExecuteVO().getMethodName());
        assertTrue(vo.getScheduleExecuteVO().isSpaceAdmin());
        // The expected value boxes to Integer, so the "rows" entry must hold an Integer 3, not a
        // Long or a string.
        assertEquals(3, vo.getResultInfo().get("rows"));
        // For se1 the four fields joined with spaces read "m-se1 se1 Run se1 u1", so each comes
        // straight from the message or the user.
        assertEquals("m-se1 se1 Run se1 u1", vo.getMessageId() + " " + vo.getBizId() + " " + vo.getTitle() + " " + vo.getUserId());
    }

    @Test
    public void recordOutsideASpaceHasNoAdminFlagAndEmptyResult() throws Exception {
        QuartzMessageVO vo = detail("se2");
        assertEquals("se2", vo.getScheduleExecuteVO().getId());
        assertFalse(vo.getScheduleExecuteVO().isSpaceAdmin());
        // A record outside a space still yields a result map, but an empty one rather than null.
        assertTrue(vo.getResultInfo().isEmpty());
    }
}
