// Stand-in for the core's tree node.
package com.kingdee.abi.data.model.vo;

/**
 * A cloud; it holds its app nodes.
 */
public class CloudNode extends AbstractNode {

    public CloudNode(String id, String name) {
        super(id, name);
    }

    @Override
    public String getNodeType() {
        return "cloud";
    }
}
