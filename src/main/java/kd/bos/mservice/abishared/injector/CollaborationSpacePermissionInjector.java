/*
 * Checks, before a method annotated with CollaborationSpacePermission runs, that the current user
 * may use the requested collaboration space. The space id and a default-space flag come from the
 * first call parameter, which must be a string map; an empty id skips the check.
 * checkSpacePermission returns 0 to allow the call. Any other code loads the user's default space,
 * and for -1 also the requested space, so their names can go into the message of the
 * SpacePermissionInjectorException that is thrown. Any failure while reading parameters or
 * querying becomes CHECK_SPACE_PERMISSION_EXCEPTION.
 */
package kd.bos.mservice.abishared.injector;

import com.kingdee.abi.collaboration.domain.CollaborationSpaceDomain;
import com.kingdee.abi.collaboration.model.CollaborationSpacePO;
import com.kingdee.abi.collaboration.model.CollaborationSpaceVO;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.SpacePermissionInjectorException;
import com.kingdee.abi.space.CollaborationSpacePermission;
import com.kingdee.abi.util.MethodInvokeUtil;
import com.kingdee.abi.util.StringUtils;

import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

public class CollaborationSpacePermissionInjector implements MethodInvokeUtil.IMethodAnnotationInjector<CollaborationSpacePermission> {

    /**
     * Keys read from the parameter map.
     */
    private static final String SPACE_ID = "spaceFacadeSpaceId";
    private static final String APP_ID = "spaceFacadeAppId";
    private static final String USER_DEFAULT_SPACE_CANNOT_BE_PRESET = "userDefaultSpaceCannotBePreset";

    @Override
    public void injector(
        UserContext userContext, 
        Object service, 
        Method method,
        CollaborationSpacePermission annotation, 
        Object... parameters)
        throws AbstractException {
        CollaborationSpacePO curSpace = null;
        int result;
        CollaborationSpaceVO defaultSpace;
        try {
            // A missing first parameter or one that is not a map throws here and ends in the
            // generic check exception.
            final Map<String, String> parameterMap = (Map<String, String>)parameters[0];
            final String spaceId = parameterMap.get(SPACE_ID);
            // A missing flag, or any value other than "true" ignoring case, gives false.
            final boolean userDefaultSpaceCannotBePreset = Boolean.parseBoolean(parameterMap.get(USER_DEFAULT_SPACE_CANNOT_BE_PRESET));
            if (StringUtils.isEmpty(spaceId)) {//对于未鉴权情况直接放过
                return;
            }
            IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
            ITransactionManagement transactionManagement = TransactionManagementImpl.getInstance();
            CollaborationSpaceDomain collaborationSpaceDomain = new CollaborationSpaceDomain(transactionManagement, dbExecutor, userContext);
            result = collaborationSpaceDomain.checkSpacePermission(spaceId);
            if (result == 0) {//校验通过
                return;
            }
            // The default space is loaded for every nonzero result, because both named messages
            // below use its name.
            defaultSpace = collaborationSpaceDomain.queryUserDefaultSpace(userContext.getUserId(), userDefaultSpaceCannotBePreset);//校验后默认空间不可能为空
            if (result == -1) {//查询当前空间不可能不存在
                curSpace = collaborationSpaceDomain.queryCollaborationSpace(spaceId);
            }
        } catch (Exception e) {
            // The original exception is not passed on, so every failure in this block looks the
            // same to the caller.
            throw SpacePermissionInjectorException.CHECK_SPACE_PERMISSION_EXCEPTION;
        }
        // -2 reports only the default space (3371002), -1 also names the requested space
        // (3371003), and any other nonzero code uses message 3371001 but keeps that code.
        switch (result) {
            case -2:
                String msg = SpacePermissionInjectorException.getExceptionMsg(3371002, defaultSpace.getName(), null);
                throw new SpacePermissionInjectorException(msg, 3371002);
            case -1:
                msg = SpacePermissionInjectorException.getExceptionMsg(3371003, defaultSpace.getName(), curSpace != null ? curSpace.getName() : null);
                throw new SpacePermissionInjectorException(msg, 3371003);
            default:
                msg = SpacePermissionInjectorException.getExceptionMsg(3371001, null, null);
                // The exception code is the raw check result, not 3371001.
                throw new SpacePermissionInjectorException(msg, result);
        }
    }
}
