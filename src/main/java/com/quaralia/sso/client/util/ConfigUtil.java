/*
 * Loads every context-param of the deployed application's WEB-INF/web.xml into a static
 * name-to-value map, once, when the class is first used. The getters expose named entries from
 * that map and return null for names that are absent.
 */
package com.quaralia.sso.client.util;

import com.quaralia.sso.client.xml.ReadXML;
import com.quaralia.sso.client.xml.XMLNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:配置工具类
 */
public class ConfigUtil {

    /**
     * Filled by the static block below; the getters read from it by exact, case-sensitive name.
     */
    public static Map<String, String> params = new HashMap<>();

    static {
        String path = ClassPathUtil.getDeployWarPath();

        // A path containing "%" is URL-decoded as UTF-8, so "%20" becomes a space; if decoding
        // fails, the undecoded path is used.
        if (path.indexOf("%") != -1) {
            try {
                path = URLDecoder.decode(path, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ReadXML read = new ReadXML(path + "WEB-INF/web.xml");
        List<XMLNode> nodes = read.getXMLNodeListByTag("context-param");
        String key = "";
        String value = "";
        if (nodes != null && nodes.size() > 0) {
            for (int i = 0; i < nodes.size(); i++) {
                XMLNode node = nodes.get(i);
                List<XMLNode> subNodes = node.getChildren();
                if (subNodes != null && subNodes.size() > 0) {
                    for (int k = 0; k < subNodes.size(); k++) {
                        XMLNode subNode = subNodes.get(k);
                        if ("param-name".equalsIgnoreCase(subNode.getTagName())) {
                            key = subNode.getTextValue();
                        }
                        if ("param-value".equalsIgnoreCase(subNode.getTagName())) {
                            value = subNode.getTextValue();
                        }
                    }
                    // Stores one entry for each context-param that has children; a repeated
                    // param-name overwrites the earlier value.
                    params.put(key, value);
                }
            }
        }
    }

    public static String getClientId() {
        // Null when web.xml has no clientID entry.
        return params.get("clientID");
    }

    public static String getClientSecret() {
        return params.get("clientSecret");
    }

    public static String getTokenUrl() {
        return params.get("tokenUrl");
    }

    public static String getOrganUrl() {
        return params.get("organUrl");
    }

    public static String getMessageUrl() {
        return params.get("messageUrl");
    }

    public static String getAttachUrl() {
        return params.get("attachUrl");
    }
}
