/*
 * Carries the values an OAuth2 call may need (client credentials, grant or response type, code,
 * user credentials, tokens, target and request URLs) plus a free-form map of extra resource
 * parameters. It holds no logic beyond creating that map lazily. All fields start null, and
 * setters store whatever they are given without checks or copies, so whichever code fills an
 * instance decides which fields a request uses. Instances are plain mutable objects with no
 * synchronization, meant to be filled and read on one thread.
 */
package com.quaralia.sso.client.request;

import java.util.HashMap;
import java.util.Map;

import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.common.message.types.ResponseType;

/**
 * OAuth2请求参数，由OAuth2ParamsBuilder填充和读取
 */
public class OAuth2Params {

    private GrantType grantType;

    private ResponseType responseType;

    private String clientId;

    private String clientSecret;

    private String redirectUrl;

    private String scope;

    private String code;

    private String username;

    private String password;

    private String refreshToken;

    private String token;

    private String display;

    private String targetUrl;

    private String requestUrl;

    private String serverUrl;

    /**
     * 资源请求的附加参数
     */
    private Map<String, Object> parameters;

    /**
     * Creates the map on the first call, so getParameters returns null until this method or
     * setParameters has run. A repeated key replaces the earlier value, and HashMap accepts null
     * keys and values.
     */
    public void putParameters(String key, Object value) {
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        parameters.put(key, value);
    }

    public GrantType getGrantType() {
        return grantType;
    }

    public void setGrantType(GrantType grantType) {
        this.grantType = grantType;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * May return null; the returned map is the live field, so changes made through it show up
     * here.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Keeps the caller's map by reference and drops any entries added earlier. Later putParameters
     * calls write into that same map, and passing null returns to the lazy state.
     */
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
}
