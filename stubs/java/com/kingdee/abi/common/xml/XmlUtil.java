// Stand-in for the host's XML helpers.
package com.kingdee.abi.common.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates XML elements held in memory.
 */
public class XmlUtil {

    public static IXmlElement createNode(String tagName) {
        return new Node(tagName);
    }

    private static class Node implements IXmlElement {
        private final String tagName;
        private final Map<String, String> attributes = new HashMap<String, String>();
        private final List<IXmlElement> children = new ArrayList<IXmlElement>();

        Node(String tagName) {
            this.tagName = tagName;
        }

        @Override
        public List<IXmlElement> searchChildren(String tagName) {
            List<IXmlElement> found = new ArrayList<IXmlElement>();
            for (IXmlElement child : children) {
                if (child instanceof Node && ((Node) child).tagName.equals(tagName)) {
                    found.add(child);
                }
            }
            return found;
        }

        @Override
        public String getAttribute(String name) {
            return attributes.get(name);
        }

        @Override
        public void setAttribute(String name, String value) {
            attributes.put(name, value);
        }

        @Override
        public void addChild(IXmlElement child) {
            children.add(child);
        }
    }
}
