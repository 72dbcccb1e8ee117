/*
 * Works out the web application's root directory from the place this class was loaded from.
 */
package com.quaralia.sso.client.util;

import java.net.URL;

/**
 * 功能描述:类路径工具类
 */
public class ClassPathUtil {

    /**
     * 部署的web应用根目录（含WEB-INF/的目录），以"/"结尾：由本库所在的WEB-INF/lib或应用的WEB-INF/classes得出；
     * 不在web应用中时为类路径根目录
     */
    public static String getDeployWarPath() {
        String path = ClassPathUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        if (path.indexOf("/WEB-INF/") == -1) {
            URL root = Thread.currentThread().getContextClassLoader().getResource("");
            if (root != null) {
                path = root.getPath();
            }
        }
        int index = path.indexOf("/WEB-INF/");
        if (index != -1) {
            // For example, "/srv/app/WEB-INF/lib/x.jar" gives "/srv/app/".
            return path.substring(0, index + 1);
        }
        // Cuts after the last slash, so a directory path ending in "/" stays whole and a jar path
        // loses its file name.
        return path.substring(0, path.lastIndexOf("/") + 1);
    }
}
