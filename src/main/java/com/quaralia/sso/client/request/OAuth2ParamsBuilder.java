/*
 * Collects OAuth2 settings into one shared OAuth2Params object through chained setters, then turns
 * them into library OAuthClientRequest objects for each kind of call: token exchanges with code,
 * client credentials, password or refresh token; bearer resource calls; logout, token check and
 * cancel authorization; or into a plain map. Every build method only reads the same shared object,
 * so all setters must run before the build call, and one builder can feed several builds. The
 * grant type is never fixed by a build method; it is always the one given to setGrantType.
 */
package com.quaralia.sso.client.request;

import com.quaralia.sso.client.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.common.message.types.ResponseType;

public class OAuth2ParamsBuilder {

    /**
     * Single mutable holder that every setter writes into and every build method reads; it is
     * created with the builder and never replaced, so settings accumulate across chained calls.
     */
    private OAuth2Params oauth2Params = new OAuth2Params();

    private OAuth2ParamsBuilder() {
    }

    /**
     * Starts a chain with an empty OAuth2Params; the constructor is private, so this is the only
     * way to get a builder.
     */
    public static OAuth2ParamsBuilder oauth2Params() {
        return new OAuth2ParamsBuilder();
    }

    /**
     * Returns the internal object itself rather than a new one, so setters called afterwards still
     * change what the caller holds.
     */
    public OAuth2Params build() {
        return oauth2Params;
    }

    /*
     * 存入map帮助初始化存储用户数据
     */
    public Map<String, String> buildMap() {

        // Copies only non-blank fields under their OAuth2 form names; unset or blank fields are
        // left out rather than sent empty, and target URL, request URL, server URL and the extra
        // parameters never appear in this map.
        Map<String, String> params = new HashMap<String, String>();

        // Grant and response types are enums passed through the same blank test and then stored by
        // their toString value.
        if (StringUtil.isNotBlank(oauth2Params.getGrantType())) {
            params.put("grant_type", oauth2Params.getGrantType().toString());
        }

        if (StringUtil.isNotBlank(oauth2Params.getResponseType())) {
            params.put("response_type", oauth2Params.getResponseType().toString());
        }

        if (StringUtil.isNotBlank(oauth2Params.getClientId())) {
            params.put("client_id", oauth2Params.getClientId());
        }

        if (StringUtil.isNotBlank(oauth2Params.getClientSecret())) {
            params.put("client_secret", oauth2Params.getClientSecret());
        }

        if (StringUtil.isNotBlank(oauth2Params.getRedirectUrl())) {
            params.put("redirect_uri", oauth2Params.getRedirectUrl());
        }

        if (StringUtil.isNotBlank(oauth2Params.getScope())) {
            params.put("scope", oauth2Params.getScope());
        }

        if (StringUtil.isNotBlank(oauth2Params.getCode())) {
            params.put("code", oauth2Params.getCode());
        }

        if (StringUtil.isNotBlank(oauth2Params.getUsername())) {
            params.put("username", oauth2Params.getUsername());
        }

        if (StringUtil.isNotBlank(oauth2Params.getPassword())) {
            params.put("password", oauth2Params.getPassword());
        }

        if (StringUtil.isNotBlank(oauth2Params.getRefreshToken())) {
            params.put("refresh_token", oauth2Params.getRefreshToken());
        }

        // The token goes under oauth_token here, while the bearer resource builders send it as
        // access_token.
        if (StringUtil.isNotBlank(oauth2Params.getToken())) {
            params.put("oauth_token", oauth2Params.getToken());
        }

        if (StringUtil.isNotBlank(oauth2Params.getDisplay())) {
            params.put("display", oauth2Params.getDisplay());
        }

        return params;
    }

    /**
     * code参数
     */
    public OAuthClientRequest buildCodeParams() throws OAuthSystemException {

        // Token request for a code exchange: every field is form-encoded into the body of a
        // request to the target URL, with the grant type taken from whatever the caller set.
        return OAuthClientRequest.tokenLocation(oauth2Params.getTargetUrl()).setGrantType(oauth2Params.getGrantType())
                .setClientId(oauth2Params.getClientId()).setClientSecret(oauth2Params.getClientSecret())
                .setCode(oauth2Params.getCode()).setRedirectURI(oauth2Params.getRedirectUrl()).buildBodyMessage();

    }

    /**
     * 客户端参数
     */
    public OAuthClientRequest buildClientParams() throws OAuthSystemException {
        // Same body request as the code exchange, but carrying only grant type and client
        // credentials, with no code or redirect URI.
        return OAuthClientRequest.tokenLocation(oauth2Params.getTargetUrl()).setGrantType(oauth2Params.getGrantType())
                .setClientId(oauth2Params.getClientId()).setClientSecret(oauth2Params.getClientSecret())
                .buildBodyMessage();
    }

    /**
     * 密码参数
     */
    public OAuthClientRequest buildPasswordParams() throws OAuthSystemException {
        // Adds username, password, scope and a display value to the client credentials; display
        // goes in as a raw parameter because the library's token builder has no dedicated setter
        // for it.
        return OAuthClientRequest.tokenLocation(oauth2Params.getTargetUrl()).setGrantType(oauth2Params.getGrantType())
                .setClientId(oauth2Params.getClientId()).setClientSecret(oauth2Params.getClientSecret())
                .setUsername(oauth2Params.getUsername()).setPassword(oauth2Params.getPassword())
                .setParameter("display", oauth2Params.getDisplay()).setScope(oauth2Params.getScope())
                .buildBodyMessage();
    }

    /**
     * 获取刷新参数
     */
    public OAuthClientRequest buildRefreshTokenParams() throws OAuthSystemException {
        // Sends only grant type, scope and refresh token; no client id or secret is added here.
        return OAuthClientRequest.tokenLocation(oauth2Params.getTargetUrl()).setGrantType(oauth2Params.getGrantType())
                .setScope(oauth2Params.getScope()).setRefreshToken(oauth2Params.getRefreshToken()).buildBodyMessage();
    }

    public OAuthClientRequest buildQueryResourceParams() throws OAuthSystemException {

        // Each extra parameter is copied as a string, so every value must be non-null; the token
        // is then added as access_token and everything is appended to the target URL as a query
        // string.
        OAuthBearerClientParamsRequest request = new OAuthBearerClientParamsRequest(oauth2Params.getTargetUrl());
        if (oauth2Params.getParameters() != null && !oauth2Params.getParameters().isEmpty()) {
            for (Map.Entry<String, Object> parameter : oauth2Params.getParameters().entrySet()) {
                request.setParameter(parameter.getKey(), parameter.getValue().toString());
            }
        }
        return request.setAccessToken(oauth2Params.getToken()).buildQueryMessage();
    }

    public OAuthClientRequest buildBodyResourceParams() throws OAuthSystemException {
        // Same as the query variant, but the library places all parameters, token included,
        // form-encoded in the request body.
        OAuthBearerClientParamsRequest request = new OAuthBearerClientParamsRequest(oauth2Params.getTargetUrl());
        if (oauth2Params.getParameters() != null && !oauth2Params.getParameters().isEmpty()) {
            for (Map.Entry<String, Object> parameter : oauth2Params.getParameters().entrySet()) {
                request.setParameter(parameter.getKey(), parameter.getValue().toString());
            }
        }
        return request.setAccessToken(oauth2Params.getToken()).buildBodyMessage();
    }

    /**
     * 查询接口参数
     */
    public OAuthClientRequest buildGetResourceParams() {
        // The token is moved into an Authorization Bearer header and the remaining parameters are
        // appended to the URL by the subclass builder.
        OAuthBearerClientParamsRequest request = new OAuthBearerClientParamsRequest(oauth2Params.getTargetUrl());
        if (oauth2Params.getParameters() != null && !oauth2Params.getParameters().isEmpty()) {
            for (Map.Entry<String, Object> parameter : oauth2Params.getParameters().entrySet()) {
                request.setParameter(parameter.getKey(), parameter.getValue().toString());
            }
        }
        return request.setAccessToken(oauth2Params.getToken()).buildGetResourceParams();
    }

    /**
     * 新增接口参数
     */
    public OAuthClientRequest buildPostResourceParams() {

        // Same header handling as the GET variant, but the remaining parameters become a
        // form-encoded body instead of a query string.
        OAuthBearerClientParamsRequest request = new OAuthBearerClientParamsRequest(oauth2Params.getTargetUrl());
        if (oauth2Params.getParameters() != null && !oauth2Params.getParameters().isEmpty()) {
            for (Map.Entry<String, Object> parameter : oauth2Params.getParameters().entrySet()) {
                request.setParameter(parameter.getKey(), parameter.getValue().toString());
            }
        }
        return request.setAccessToken(oauth2Params.getToken()).buildPostResourceParams();
    }

    /**
     * 取消授权参数
     */
    public OAuthClientRequest buildCancelAuthorizationParams() throws OAuthSystemException {
        // No extra parameters are copied; only the token is set, and the library builds the
        // Authorization header from it.
        OAuthBearerClientParamsRequest request = new OAuthBearerClientParamsRequest(oauth2Params.getTargetUrl());
        request.setAccessToken(oauth2Params.getToken());
        return request.buildHeaderMessage();
    }

    /**
     * 注销参数
     */
    public OAuthClientRequest buildLogoutParams() throws OAuthSystemException {

        // Logout sends only redirect_uri as a query parameter on the target URL; no grant type,
        // client credentials or token are included.
        return OAuthClientRequest.tokenLocation(oauth2Params.getTargetUrl())
                .setParameter("redirect_uri", oauth2Params.getRedirectUrl()).buildQueryMessage();
    }

    /**
     * 校验token的用户接口参数
     */
    public OAuthClientRequest buildCheckTokenParams() throws OAuthSystemException {
        // Posts the token and the URL set through setRequestUrl, under the name requesturl, in the
        // form body.
        return OAuthClientRequest.tokenLocation(oauth2Params.getTargetUrl())
                .setParameter("access_token", oauth2Params.getToken())
                .setParameter("requesturl", oauth2Params.getRequestUrl()).buildBodyMessage();
    }

    public OAuth2ParamsBuilder setClientId(String clientId) {
        oauth2Params.setClientId(clientId);
        return this;
    }

    public OAuth2ParamsBuilder setClientSecret(String clientSecret) {
        oauth2Params.setClientSecret(clientSecret);
        return this;
    }

    public OAuth2ParamsBuilder setScope(String scope) {
        oauth2Params.setScope(scope);
        return this;
    }

    public OAuth2ParamsBuilder setRedirectUrl(String redirectUrl) {
        oauth2Params.setRedirectUrl(redirectUrl);
        return this;
    }

    public OAuth2ParamsBuilder setGrantType(GrantType grantType) {
        oauth2Params.setGrantType(grantType);
        return this;
    }

    public OAuth2ParamsBuilder setResponseType(ResponseType responseType) {
        oauth2Params.setResponseType(responseType);
        return this;
    }

    public OAuth2ParamsBuilder setDisplay(String display) {
        oauth2Params.setDisplay(display);
        return this;
    }

    public OAuth2ParamsBuilder setCode(String code) {
        oauth2Params.setCode(code);
        return this;
    }

    public OAuth2ParamsBuilder setUsername(String username) {
        oauth2Params.setUsername(username);
        return this;
    }

    public OAuth2ParamsBuilder setPassword(String password) {
        oauth2Params.setPassword(password);
        return this;
    }

    public OAuth2ParamsBuilder setRefreshToken(String refreshToken) {
        oauth2Params.setRefreshToken(refreshToken);
        return this;
    }

    public OAuth2ParamsBuilder setToken(String token) {
        oauth2Params.setToken(token);
        return this;
    }

    public OAuth2ParamsBuilder setTargetUrl(String targetUrl) {
        oauth2Params.setTargetUrl(targetUrl);
        return this;
    }

    public OAuth2ParamsBuilder setRequestUrl(String requesturl) {
        oauth2Params.setRequestUrl(requesturl);
        return this;
    }

    public OAuth2ParamsBuilder setServerUrl(String serverurl) {
        oauth2Params.setServerUrl(serverurl);
        return this;
    }

    /**
     * Adds one entry to the extra parameters that the resource builders copy; setParameters
     * instead hands over a whole map at once.
     */
    public OAuth2ParamsBuilder putParameters(String key, Object value) {
        oauth2Params.putParameters(key, value);
        return this;
    }

    public OAuth2ParamsBuilder setParameters(Map<String, Object> parameters) {
        oauth2Params.setParameters(parameters);
        return this;
    }
}
