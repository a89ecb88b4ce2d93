// Stand-in for the core's tree node.
package com.kingdee.abi.data.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree: id, display name, kind and child nodes.
 */
public abstract class AbstractNode {

    private final String id;
    private final String name;
    private final List<AbstractNode> children = new ArrayList<AbstractNode>();

    protected AbstractNode(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The kind of node, e.g. "cloud". */
    public abstract String getNodeType();

    public List<AbstractNode> getChildren() {
        return children;
    }

    public void addChild(AbstractNode child) {
        children.add(child);
    }
}
