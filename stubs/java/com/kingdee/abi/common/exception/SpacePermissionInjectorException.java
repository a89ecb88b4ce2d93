// Stand-in for the host's collaboration-space permission failure.
package com.kingdee.abi.common.exception;

/**
 * Blocks a call whose collaboration-space check failed. 3371001 is the generic failure, 3371002
 * names the default space and 3371003 names the default and the current space.
 */
public class SpacePermissionInjectorException extends AbstractException {

    public static final SpacePermissionInjectorException CHECK_SPACE_PERMISSION_EXCEPTION =
            new SpacePermissionInjectorException(getExceptionMsg(3371001, null, null), 3371001);

    public SpacePermissionInjectorException(String message, int errorCode) {
        super(message, errorCode);
    }

    /** The message for a code; a null space name shows as "-". */
    public static String getExceptionMsg(int code, String defaultSpaceName, String currentSpaceName) {
        switch (code) {
            case 3371002:
                return "No permission in this space. Your default space is \"" + orDash(defaultSpaceName) + "\".";
            case 3371003:
                return "No permission in space \"" + orDash(currentSpaceName) + "\". Your default space is \""
                        + orDash(defaultSpaceName) + "\".";
            default:
                return "The collaboration space permission check failed.";
        }
    }

    private static String orDash(String name) {
        return name == null ? "-" : name;
    }
}
