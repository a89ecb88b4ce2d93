// Stand-in for the host's stored collaboration space.
package com.kingdee.abi.collaboration.model;

/**
 * A collaboration space as stored.
 */
public class CollaborationSpacePO {
    private final String name;

    public CollaborationSpacePO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
