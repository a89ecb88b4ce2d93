// Stand-in for the host's user service object handed to list queries.
package kd.bos.servicehelper.user;

import kd.bos.service.IUserService;

/**
 * The user service a list query carries; the queries of the code use no member of it.
 * User data itself is read through UserServiceHelper (host table T_SEC_USER).
 */
public class UserService implements IUserService {
}
