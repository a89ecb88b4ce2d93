// Stand-in for the core's tree node.
package com.kingdee.abi.data.model.vo;

/**
 * The root of a tree; it holds the cloud nodes.
 */
public class RootNode extends AbstractNode {

    public RootNode(String id, String name) {
        super(id, name);
    }

    @Override
    public String getNodeType() {
        return "root";
    }
}
