// Stand-in for the core's entity permission error.
package com.kingdee.abi.data.exception.entity;

/**
 * The permission service failed while checking a user's view right on an entity. Carries the entity's display path.
 */
public class EntityPermissionServiceException extends Exception {

    private String entityFullPath;

    public EntityPermissionServiceException(String message) {
        super(message);
    }

    public void setEntityFullPath(String entityFullPath) {
        this.entityFullPath = entityFullPath;
    }
}
