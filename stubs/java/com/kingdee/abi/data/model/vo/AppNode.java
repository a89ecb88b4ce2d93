// Stand-in for the core's tree node.
package com.kingdee.abi.data.model.vo;

/**
 * An app; it holds its entity nodes.
 */
public class AppNode extends AbstractNode {

    public AppNode(String id, String name) {
        super(id, name);
    }

    @Override
    public String getNodeType() {
        return "app";
    }
}
