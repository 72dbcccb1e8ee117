/*
 * Parses an XML file once, at construction, and lets callers pull elements by tag name as XMLNode
 * wrappers. A missing or broken file gives an empty result instead of an exception.
 */
package com.quaralia.sso.client.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取XML文件
 */
public class ReadXML {

    private static final Logger log = Logger.getLogger(ReadXML.class);

    /**
     * 文件不存在或无法解析时为null
     */
    private Document document;

    public ReadXML(String path) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 不加载外部DTD（如Servlet 2.3的DOCTYPE），无网络时也能读取
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The file is parsed eagerly, so later edits to it are not seen by this instance.
            document = factory.newDocumentBuilder().parse(new File(path));
        }
        catch (Exception e) {
            // Only a warning is logged; document stays null, and every lookup then returns an
            // empty list.
            log.warn("Cannot read xml file " + path + ": " + e);
        }
    }

    /**
     * 按标签名取所有元素，文件不可读时为空列表
     */
    public List<XMLNode> getXMLNodeListByTag(String tag) {
        List<XMLNode> nodes = new ArrayList<XMLNode>();
        if (document != null) {
            NodeList list = document.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
                // getElementsByTagName returns only elements, in document order, so the cast
                // holds.
                nodes.add(new XMLNode((Element) list.item(i)));
            }
        }
        return nodes;
    }
}
