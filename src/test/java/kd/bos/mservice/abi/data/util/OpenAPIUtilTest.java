/*
 * Checks OpenAPIUtil's date and date-time parsing and its empty-property check. codeOf turns a
 * parse into 0 on success or the OpenAPIException code on failure, so rejected inputs can be
 * compared by their code.
 */
package kd.bos.mservice.abi.data.util;

import static org.junit.Assert.*;

import com.kingdee.abi.data.exception.api.OpenAPIException;
import com.kingdee.abi.schedule.model.ScheduleExecuteVO;

import java.util.Collections;
import java.util.GregorianCalendar;

import kd.bos.mservice.abishared.common.schedule.model.QuartzMessageVO;

import org.junit.Test;

public class OpenAPIUtilTest {

    /**
     * dateTime picks parseDateTime over parseDate; the parsed value itself is dropped.
     */
    private static int codeOf(String text, boolean dateTime) {
        try {
            if (dateTime) {
                OpenAPIUtil.parseDateTime(text);
            } else {
                OpenAPIUtil.parseDate(text);
            }
            return 0;
        } catch (OpenAPIException e) {
            return e.getCode();
        }
    }

    @Test
    public void parsesDatesAndRejectsBadInput() throws OpenAPIException {
        // GregorianCalendar months count from zero, so month 1 matches the "-02-" in the text.
        assertEquals(new GregorianCalendar(2024, 1, 29).getTime(), OpenAPIUtil.parseDate("2024-02-29"));
        assertEquals(new GregorianCalendar(2024, 1, 29, 13, 5, 9).getTime(), OpenAPIUtil.parseDateTime("2024-02-29 13:05:09"));
        // Blank text gives null from the date-time parser, while an empty string fails the date
        // parser with the same code as a wrong format.
        assertNull(OpenAPIUtil.parseDateTime("  "));
        assertEquals(2061102, codeOf("", false));
        assertEquals(2061102, codeOf("29/02/2024", false));
        // A date without a time is refused by the date-time parser.
        assertEquals(2061102, codeOf("2024-02-29", true));
    }

    @Test
    public void findsAnEmptyProperty() throws OpenAPIException {
        QuartzMessageVO vo = new QuartzMessageVO();
        vo.setResultInfo(Collections.<String, Object>singletonMap("rows", 3));
        // With only resultInfo set, the check reports an empty property; once the schedule VO is
        // also set it reports none, and a null object counts as empty.
        assertTrue(OpenAPIUtil.checkPropertyValueIsNull(vo));
        vo.setScheduleExecuteVO(new ScheduleExecuteVO("se1", "m", null, null));
        assertFalse(OpenAPIUtil.checkPropertyValueIsNull(vo));
        assertTrue(OpenAPIUtil.checkPropertyValueIsNull(null));
    }
}
