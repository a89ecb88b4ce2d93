/*
 * Tests the collaboration-space check of CollaborationSpacePermissionInjector against spaces
 * loaded once from a SQL script. The check helper wraps each call and turns its outcome into one
 * string, so each expectation is a single comparison: "passes", or the error code and message. The
 * second test breaks the member lookup by renaming its table. It restores the table in a finally
 * block, because both tests share the loaded data and JUnit runs them in no fixed order.
 */
package kd.bos.mservice.abishared.injector;

import static org.junit.Assert.*;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.SpacePermissionInjectorException;

import java.util.Collections;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class CollaborationSpacePermissionInjectorTest {

    /**
     * Runs once for the class, so both tests read the same rows; neither test inserts or deletes
     * rows.
     */
    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-schedule-space.sql");
    }

    /** "passes", or the error code and message that block the call. */
    private static String check(String userId, Map<String, String> params) {
        IntegratedUserContext user = new IntegratedUserContext();
        user.setUserId(userId);
        try {
            // Only the user and the params are supplied and the other three arguments are null, so
            // the checks exercised here must not need them.
            new CollaborationSpacePermissionInjector().injector(user, null, null, null, params);
            return "passes";
        } catch (AbstractException e) {
            return e.getErrorCode() + " " + e.getMessage();
        }
    }

    /**
     * The spaceFacadeSpaceId key carries the space to check; a map without it is expected to pass
     * unchecked.
     */
    private static Map<String, String> space(String spaceId) {
        return Collections.singletonMap("spaceFacadeSpaceId", spaceId);
    }

    @Test
    public void membersAndDefaultSpacesPassOthersAreBlocked() {
        assertEquals("passes", check("u1", Collections.<String, String>emptyMap()));
        assertEquals("passes", check("u1", space("sp1")));
        assertEquals("passes", check("u1", space("sp0")));
        // sp2 exists and is named "Finance", but u1 is not a member, so code 3371003 names both
        // the current space and u1's default space "Home".
        assertEquals("3371003 No permission in space \"Finance\". Your default space is \"Home\".", check("u1", space("sp2")));
        // sp9 is not in the table, so code 3371002 can name only the default space.
        assertEquals("3371002 No permission in this space. Your default space is \"Home\".", check("u1", space("sp9")));
        // -3 is the value CollaborationSpaceDomain.checkSpacePermission returns when there is no
        // user id; here it comes with the generic message.
        assertEquals("-3 The collaboration space permission check failed.", check(null, space("sp1")));
    }

    @Test
    public void failingLookupThrowsTheSharedCheckException() throws Exception {
        // The domain's queries join T_ABI_COLLAB_SPACE_MEMBER, so renaming it makes the lookup
        // throw SQLException.
        DBExecutorImpl.getInstance().execute("ALTER TABLE T_ABI_COLLAB_SPACE_MEMBER RENAME TO T_MEMBER_AWAY", null);
        try {
            new CollaborationSpacePermissionInjector().injector(new IntegratedUserContext(), null, null, null, space("sp1"));
            fail();
        } catch (SpacePermissionInjectorException e) {
            // assertSame requires the injector to rethrow the shared static instance rather than
            // build a new exception.
            assertSame(SpacePermissionInjectorException.CHECK_SPACE_PERMISSION_EXCEPTION, e);
        } finally {
            DBExecutorImpl.getInstance().execute("ALTER TABLE T_MEMBER_AWAY RENAME TO T_ABI_COLLAB_SPACE_MEMBER", null);
        }
    }
}
