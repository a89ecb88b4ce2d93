// Stand-in for the host's menu kinds used by permission checks.
package com.kingdee.abi.common.permission;

/**
 * Menus whose permission guards service methods.
 */
public enum MenuTypeEnum {
    MACRO
}
