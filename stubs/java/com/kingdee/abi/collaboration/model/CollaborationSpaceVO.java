// Stand-in for the host's collaboration space view.
package com.kingdee.abi.collaboration.model;

/**
 * A collaboration space as shown to a user.
 */
public class CollaborationSpaceVO {
    private final String name;

    public CollaborationSpaceVO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
