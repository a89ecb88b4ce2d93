// Stand-in for the host's marker of service methods that do long I/O work.
package com.kingdee.abi.common.framework.server.annotation.iotask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method that does long I/O work.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IOTaskServiceMethodAnnotation {
}
