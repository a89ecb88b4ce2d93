// Stand-in for the host's XML element.
package com.kingdee.abi.common.xml;

import java.util.List;

/**
 * An XML element: a tag with attributes and child elements.
 */
public interface IXmlElement {

    /** The direct children with this tag, in document order. */
    List<IXmlElement> searchChildren(String tagName);

    /** The attribute's value, or null. */
    String getAttribute(String name);

    void setAttribute(String name, String value);

    void addChild(IXmlElement child);
}
