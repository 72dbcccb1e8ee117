/*
 * Builds the URLs this client calls: the token, login-id and token-check endpoints under the SSO
 * server address, the authorize redirect with its query, the callback address the SSO server sends
 * the browser back to, and REST resource addresses. Every SSO endpoint path goes through joinUrl.
 * Every value that constructPollAuthoUrl adds to its query is URL-encoded as UTF-8.
 */
package com.quaralia.sso.client.util;

import com.quaralia.sso.client.request.OAuth2RestConnector;
import com.quaralia.sso.client.soa.AttachUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 功能描述:认证服务器及资源服务地址拼接工具类
 */
public class ServiceUtil {

    public static String constructTokenUrl(String serviceUrl) {
        return joinUrl(serviceUrl, OAuth2RestConnector.token.toString());
    }

    public static String constructLoginIdUrl(String serviceUrl) {
        return joinUrl(serviceUrl, OAuth2RestConnector.LOGINID.toString());
    }

    public static String constructCheckTokenUrl(String serviceUrl) {
        return joinUrl(serviceUrl, OAuth2RestConnector.CHECKTOKEN.toString());
    }

    /**
     * 拼接获取授权码的地址，scope、display、grantticket为空时不拼接
     */
    public static String constructPollAuthoUrl(String serviceUrl, String clientID, String clientSecret,
            String redirectUrl, String scope, String display, String grantTicket) {
        StringBuilder url = new StringBuilder(joinUrl(serviceUrl, OAuth2RestConnector.authorize.toString()));
        url.append("?response_type=code&client_id=").append(encode(clientID));
        url.append("&redirect_uri=").append(encode(redirectUrl));
        if (StringUtil.isNotBlank(scope)) {
            url.append("&scope=").append(encode(scope));
        }
        if (StringUtil.isNotBlank(display)) {
            url.append("&display=").append(encode(display));
        }
        if (StringUtil.isNotBlank(grantTicket)) {
            url.append("&grantticket=").append(encode(grantTicket));
        }
        return url.toString();
    }

    /**
     * 认证服务器回调的地址：有service时用service，否则为serverUrl（为空时取请求本身的协议、主机和端口）
     * 加请求URI和去掉授权码参数的查询串
     */
    public static String constructRedirectUrl(HttpServletRequest request, HttpServletResponse response,
            String service, String serverUrl, String artifactParameterName, boolean encode) {
        // A non-blank service is returned as it is, with no query filtering.
        String url = service;
        if (StringUtil.isBlank(url)) {
            StringBuilder buffer = new StringBuilder();
            if (StringUtil.isBlank(serverUrl)) {
                // Without serverUrl the address comes from the request. The port is always
                // written, so a default port shows as ":80" or ":443".
                buffer.append(request.getScheme()).append("://").append(request.getServerName()).append(":")
                        .append(request.getServerPort());
            }
            else {
                buffer.append(serverUrl);
            }
            buffer.append(request.getRequestURI());
            StringBuilder query = new StringBuilder();
            if (StringUtil.isNotBlank(request.getQueryString())) {
                for (String pair : request.getQueryString().split("&")) {
                    // Drops both the bare form and the "name=..." form of the artifact parameter
                    // but keeps look-alikes. With the name "code", "x=1&code=abc&codex=2" becomes
                    // "?x=1&codex=2". Kept pairs are copied undecoded.
                    if (!pair.equals(artifactParameterName) && !pair.startsWith(artifactParameterName + "=")) {
                        query.append(query.length() == 0 ? "?" : "&").append(pair);
                    }
                }
            }
            url = buffer.append(query).toString();
        }
        // encodeURL may append the session id when the container tracks sessions without cookies.
        return encode ? response.encodeURL(url) : url;
    }

    /**
     * 资源服务地址：&lt;服务地址&gt;/rest/&lt;context&gt;/&lt;method&gt;
     */
    public static String constructResourceUrl(String context, String method) {
        // Only the attach context uses the attach base; every other context goes to the organ
        // base. For context "c" and method "m" the result is base + "/rest/c/m".
        String baseUrl = AttachUtil.ATTACH_CONTEXT.equals(context) ? ConfigUtil.getAttachUrl()
                : ConfigUtil.getOrganUrl();
        return baseUrl + "/" + "rest/" + context + "/" + method;
    }

    private static String joinUrl(String serviceUrl, String path) {
        return serviceUrl.endsWith("/") ? serviceUrl + path : serviceUrl + "/" + path;
    }

    private static String encode(String value) {
        try {
            // Uses form encoding, so a space becomes "+". UTF-8 is always available, so the catch
            // is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
