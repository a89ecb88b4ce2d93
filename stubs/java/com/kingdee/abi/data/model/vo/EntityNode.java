// Stand-in for the core's tree node.
package com.kingdee.abi.data.model.vo;

/**
 * An entity (a leaf); the id is its number and the path locates it (cloud, app, entity joined by (char) 1).
 */
public class EntityNode extends AbstractNode {

    private final String entityPath;

    public EntityNode(String id, String name, String entityPath) {
        super(id, name);
        this.entityPath = entityPath;
    }

    public String getEntityPath() {
        return entityPath;
    }

    @Override
    public String getNodeType() {
        return "entity";
    }
}
