/*
 * Sends one JSON POST over HttpURLConnection and returns the response text, turning any failure
 * into a null result.
 */
package com.quaralia.sso.client.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.oltu.oauth2.common.utils.OAuthUtils;

/**
 * 功能描述:HTTP请求工具类
 */
public class HttpClientUtil {

    /**
     * 以UTF-8 JSON请求体POST，返回响应文本（错误状态时为错误响应的文本），请求失败时返回null
     */
    public static String postBody(String url, Map<String, String> headers, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            if (body != null) {
                out.write(body.getBytes("UTF-8"));
            }
            out.close();
            // HttpURLConnection throws from getInputStream for status 400 and above, so the error
            // stream is read instead and callers still see error bodies.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            // getErrorStream can be null when the server sent no body. That case yields "" rather
            // than null, so null means only that the request itself failed.
            return in == null ? "" : OAuthUtils.saveStreamAsString(in);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success and on failure
                // alike.
                connection.disconnect();
            }
        }
    }
}
