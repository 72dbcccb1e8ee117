/*
 * Wraps a DOM element to expose its tag, its trimmed text and its element children.
 */
package com.quaralia.sso.client.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML元素节点
 */
public class XMLNode {

    private final Element element;

    public XMLNode(Element element) {
        this.element = element;
    }

    public String getTagName() {
        return element.getTagName();
    }

    public String getTextValue() {
        // getTextContent joins the text of all descendants, so a parent's value includes its
        // children's text; only the two ends are trimmed.
        return element.getTextContent().trim();
    }

    /**
     * 子元素节点
     */
    public List<XMLNode> getChildren() {
        List<XMLNode> children = new ArrayList<XMLNode>();
        // Text, comment and other non-element nodes are skipped.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add(new XMLNode((Element) child));
            }
        }
        return children;
    }
}
