// Stand-in for the host's marker of service methods that check collaboration-space permission.
package com.kingdee.abi.space;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method whose call is checked against the space named in its parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollaborationSpacePermission {
}
