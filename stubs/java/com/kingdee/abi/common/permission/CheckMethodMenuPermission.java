// Stand-in for the host's menu permission and licence check on service methods.
package com.kingdee.abi.common.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The caller must pass the permission check of the menu, and the licence check when checkLicence is set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckMethodMenuPermission {
    MenuTypeEnum type();

    boolean checkLicence() default false;
}
