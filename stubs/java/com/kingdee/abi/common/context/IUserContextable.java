// Stand-in for the host's hook that hands a service its user context.
package com.kingdee.abi.common.context;

/**
 * A service that receives the caller's user context before it runs.
 */
public interface IUserContextable {
    void setUserContext(UserContext userContext);
}
