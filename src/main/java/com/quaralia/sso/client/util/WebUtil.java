/*
 * Offers two ways to read a request path: raw from the URI, or as the container mapped it.
 */
package com.quaralia.sso.client.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 功能描述:请求工具类
 */
public class WebUtil {

    /**
     * 应用内的请求路径：去掉上下文路径和开头的"/"
     */
    public static String getRequestURI(HttpServletRequest request) {
        // The result is raw and undecoded, with path parameters kept: context "/app" and URI
        // "/app/page;x" give "page;x".
        String uri = request.getRequestURI().substring(request.getContextPath().length());
        return uri.startsWith("/") ? uri.substring(1) : uri;
    }

    /**
     * 容器解析后的请求路径：上下文路径 + servletPath + pathInfo，不含路径参数，"/../"已消解
     */
    public static String getRequestPath(HttpServletRequest request) {
        String pathInfo = request.getPathInfo();
        return request.getContextPath() + request.getServletPath() + (pathInfo == null ? "" : pathInfo);
    }
}
