// Stand-in for the host's collaboration space domain (reads the host tables T_ABI_COLLAB_SPACE and T_ABI_COLLAB_SPACE_MEMBER).
package com.kingdee.abi.collaboration.domain;

import com.kingdee.abi.collaboration.model.CollaborationSpacePO;
import com.kingdee.abi.collaboration.model.CollaborationSpaceVO;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;

import kd.bos.context.RequestContext;

/**
 * Spaces and their members for the current user. A default space is open to every user; any other
 * space only to its members.
 */
public class CollaborationSpaceDomain {
    private static final int ALLOWED = 0;
    private static final int NOT_MEMBER = -1;
    private static final int NO_SUCH_SPACE = -2;
    private static final int NO_USER = -3;

    private final IDBExecutor dbExecutor;
    private final UserContext userContext;

    /** Spaces are read only, so the transaction is not kept. */
    public CollaborationSpaceDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
        this.dbExecutor = dbExecutor;
        this.userContext = userContext;
    }

    private String currentUserId() {
        return userContext != null ? userContext.getUserId() : RequestContext.get().getUserId();
    }

    /**
     * 0 when the current user may enter the space, -1 when the space exists but the user is not a
     * member, -2 when there is no such space, -3 when there is no current user.
     */
    public int checkSpacePermission(String spaceId) throws SQLException {
        String userId = currentUserId();
        if (StringUtils.isEmpty(userId)) {
            return NO_USER;
        }
        String sql = "SELECT S.FISDEFAULT, M.FUSERID FROM T_ABI_COLLAB_SPACE S"
            + " LEFT JOIN T_ABI_COLLAB_SPACE_MEMBER M ON M.FSPACEID = S.FID AND M.FUSERID = ? WHERE S.FID = ?";
        return dbExecutor.query(sql, new Object[] {userId, spaceId}, rs -> {
            if (!rs.next()) {
                return NO_SUCH_SPACE;
            }
            return rs.getBoolean(1) || rs.getString(2) != null ? ALLOWED : NOT_MEMBER;
        });
    }

    /**
     * The user's default space: a default space first, else the user's first space by id; preset
     * spaces are skipped when userDefaultSpaceCannotBePreset. Null when the user has none.
     */
    public CollaborationSpaceVO queryUserDefaultSpace(String userId, boolean userDefaultSpaceCannotBePreset) throws SQLException {
        String sql = "SELECT S.FNAME FROM T_ABI_COLLAB_SPACE S WHERE (S.FISDEFAULT = TRUE OR EXISTS (SELECT 1 FROM"
            + " T_ABI_COLLAB_SPACE_MEMBER M WHERE M.FSPACEID = S.FID AND M.FUSERID = ?)) AND (? = FALSE OR S.FISPRESET = FALSE)"
            + " ORDER BY S.FISDEFAULT DESC, S.FID";
        return dbExecutor.query(sql, new Object[] {userId, userDefaultSpaceCannotBePreset},
            rs -> rs.next() ? new CollaborationSpaceVO(rs.getString(1)) : null);
    }

    /** The space with this id, or null. */
    public CollaborationSpacePO queryCollaborationSpace(String spaceId) throws SQLException {
        return dbExecutor.query("SELECT FNAME FROM T_ABI_COLLAB_SPACE WHERE FID = ?", new Object[] {spaceId},
            rs -> rs.next() ? new CollaborationSpacePO(rs.getString(1)) : null);
    }

    /** Whether the current user is an admin member of the space. */
    public boolean hasSpaceAdminPermission(String spaceId) throws SQLException {
        String sql = "SELECT COUNT(*) FROM T_ABI_COLLAB_SPACE_MEMBER WHERE FSPACEID = ? AND FUSERID = ? AND FISADMIN = TRUE";
        return dbExecutor.query(sql, new Object[] {spaceId, currentUserId()}, rs -> rs.next() && rs.getInt(1) > 0);
    }
}
