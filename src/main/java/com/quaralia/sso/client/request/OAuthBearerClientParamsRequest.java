/*
 * Extends the library's bearer request builder with arbitrary parameters and two builders that put
 * the access token in an Authorization Bearer header instead of a parameter. The setters fill the
 * inherited parameters map; each of the two builders reads access_token from that map and then
 * removes it, so the token must be set before building and is gone after the first build on the
 * same object.
 */
package com.quaralia.sso.client.request;

import org.apache.oltu.oauth2.client.request.OAuthBearerClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.utils.OAuthUtils;

/**
 * 带有Bearer参数的请求帮助
 */
public class OAuthBearerClientParamsRequest extends OAuthBearerClientRequest {

    public OAuthBearerClientParamsRequest(String url) {
        super(url);
    }

    /**
     * 设置参数
     * 
     * @param paramName 参数名称
     * @param paramValue 参数值
     */
    public OAuthBearerClientParamsRequest setParameter(String paramName, String paramValue) {
        // A later call with the same name overwrites the earlier value.
        parameters.put(paramName, paramValue);
        return this;
    }

    /**
     * 设置token
     */
    @Override
    public OAuthBearerClientParamsRequest setAccessToken(String accessToken) {
        parameters.put("access_token", accessToken);
        return this;
    }

    /**
     * 创建资源请求
     */
    public OAuthClientRequest buildGetResourceParams() {

        OAuthClientAsRequest request = new OAuthClientAsRequest(this.url);

        StringBuffer sb = new StringBuffer();
        // Without a token the Authorization header is still added, with an empty value.
        if (parameters.get("access_token") != null) {
            String accessToken = parameters.get("access_token").toString();
            sb.append("Bearer").append(" ");
            sb.append(accessToken);
            // Removed so the token travels only in the header and is not repeated in the query
            // string or body.
            parameters.remove("access_token");
        }
        request.addHeader("Authorization", sb.toString());

        String messageUrl = request.getLocationUri();
        if (null != messageUrl) {
            boolean containsQuestionMark = messageUrl.contains("?");
            StringBuffer url = new StringBuffer(messageUrl);
            StringBuffer query = new StringBuffer(OAuthUtils.format(parameters.entrySet(), "UTF-8"));
            if (!OAuthUtils.isEmpty(query.toString())) {
                // Example: location /api?a=1 with b=2 left in the map gives /api?a=1&b=2; a
                // location of /api would give /api?b=2.
                if (containsQuestionMark) {
                    url.append("&").append(query);
                } else {
                    url.append("?").append(query);
                }
            }
            request.setLocationUri(url.toString());
        }
        return request;
    }

    /**
     * 创建资源请求
     */
    public OAuthClientRequest buildPostResourceParams() {

        OAuthClientAsRequest request = new OAuthClientAsRequest(url);

        StringBuffer sb = new StringBuffer();
        if (parameters.get("access_token") != null) {
            String accessToken = parameters.get("access_token").toString();
            sb.append("Bearer").append(" ");
            sb.append(accessToken);
            parameters.remove("access_token");
        }
        request.addHeader("Authorization", sb.toString());
        request.setBody(OAuthUtils.format(parameters.entrySet(), "UTF-8"));
        return request;
    }
}
