/*
 * Sends OAuth2 requests through one shared Oltu client: token requests, protected-resource calls
 * by GET or POST, and token checks. Resource calls come in layers. Overloads taking the servlet
 * request pull the access token from the session via AssertionUtil, and overloads taking a token
 * string build the request with OAuth2ParamsBuilder. Both end in postResource(Object) or
 * getResource(Object), which cast the request and pass it to queryResource with the HTTP method.
 * queryResource maps Oltu exceptions to the Paas exception types, while queryToken and checkToken
 * pass Oltu's exceptions straight to the caller.
 */
package com.quaralia.sso.client.util;

import com.quaralia.sso.client.Constants;
import com.quaralia.sso.client.exception.PaasNoRightException;
import com.quaralia.sso.client.exception.PaasSystemException;
import com.quaralia.sso.client.request.OAuth2ParamsBuilder;
import com.quaralia.sso.client.validation.OAuthCheckTokenInfo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthAccessTokenResponse;
import org.apache.oltu.oauth2.client.response.OAuthResourceResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * 功能描述:CLIENT请求工具类
 */
public class ClientUtils {

    /**
     * Shared by every call in this class and created once, when the class loads.
     */
    private static OAuthClient oAuthClient = new OAuthClient(
            new URLConnectionClient());

    /**
     * 
     * 功能描述:请求token
     *
     * @param clientRequest
     * @return
     * @throws OAuthSystemException
     * @throws OAuthProblemException
     */
    public static OAuthAccessTokenResponse queryToken(Object clientRequest)
            throws OAuthSystemException, OAuthProblemException {
        // The argument must be an OAuthClientRequest, such as the object built by
        // OAuth2ParamsBuilder.buildClientParams; any other type fails the cast with
        // ClassCastException.
        return oAuthClient.accessToken((OAuthClientRequest) clientRequest,
                "POST");
    }

    /**
     * 
     * 功能描述:请求资源
     *
     * @param request
     * @param targetUrl
     * @return
     * @throws PaasSystemException
     * @throws PaasNoRightException
     */
    public static Object postResource(HttpServletRequest request,
            String targetUrl) throws PaasSystemException, PaasNoRightException {
        // A null parameter map is passed on to the builder.
        return postResource(request, targetUrl, null);
    }

    public static Object postResource(HttpServletRequest request,
            String targetUrl, Map<String, Object> params)
            throws PaasSystemException, PaasNoRightException {
        // If the session holds no assertion, the token is an empty string and the request is still
        // sent.
        String accessToken = AssertionUtil.getAccessToken(request);
        // The POST path uses the same buildGetResourceParams builder as the GET path; only the
        // method handed to queryResource differs.
        return postResource(OAuth2ParamsBuilder.oauth2Params()
                .setToken(accessToken).setTargetUrl(targetUrl)
                .setParameters(params).buildGetResourceParams());
    }

    public static Object postResource(String accessToken, String targetUrl)
            throws PaasSystemException, PaasNoRightException {
        return postResource(accessToken, targetUrl, null);
    }

    public static Object postResource(String accessToken, String targetUrl,
            Map<String, Object> params)
            throws PaasSystemException, PaasNoRightException {
        return postResource(OAuth2ParamsBuilder.oauth2Params()
                .setToken(accessToken).setTargetUrl(targetUrl)
                .setParameters(params).buildGetResourceParams());
    }

    public static Object getResource(HttpServletRequest request,
            String targetUrl) throws PaasSystemException, PaasNoRightException {
        return getResource(request, targetUrl, null);
    }

    public static Object getResource(HttpServletRequest request,
            String targetUrl, Map<String, Object> params)
            throws PaasSystemException, PaasNoRightException {
        String accessToken = AssertionUtil.getAccessToken(request);
        return getResource(OAuth2ParamsBuilder.oauth2Params()
                .setToken(accessToken).setTargetUrl(targetUrl)
                .setParameters(params).buildGetResourceParams());
    }

    public static Object getResource(String accessToken, String targetUrl)
            throws PaasSystemException, PaasNoRightException {
        return getResource(accessToken, targetUrl, null);
    }

    public static Object getResource(String accessToken, String targetUrl,
            Map<String, Object> params)
            throws PaasSystemException, PaasNoRightException {
        return getResource(OAuth2ParamsBuilder.oauth2Params()
                .setToken(accessToken).setTargetUrl(targetUrl)
                .setParameters(params).buildGetResourceParams());
    }

    public static Object postResource(Object clientRequest)
            throws PaasSystemException, PaasNoRightException {
        return queryResource((OAuthClientRequest) clientRequest, "POST");
    }

    public static Object getResource(Object clientRequest)
            throws PaasSystemException, PaasNoRightException {
        return queryResource((OAuthClientRequest) clientRequest, "GET");
    }

    public static Object queryResource(OAuthClientRequest clientRequest,
            String method) throws PaasSystemException, PaasNoRightException {
        OAuthResourceResponse resourceResponse = null;
        try {
            resourceResponse = oAuthClient.resource(clientRequest, method,
                    OAuthResourceResponse.class);
        }
        catch (OAuthSystemException e) {
            // A system error whose message contains "403" is reported as a missing-permission
            // error; every other system error, and every OAuth problem, becomes
            // PaasSystemException.
            if (e.getMessage().contains("403")) {
                throw new PaasNoRightException(
                        Constants.NO_RIGHT_EXCEPTION_MESSAGE);
            }
            else {
                throw new PaasSystemException(e);
            }
        }
        catch (OAuthProblemException e) {
            throw new PaasSystemException(e);
        }
        // Reached only when the call succeeded, so resourceResponse is set; the raw response body
        // is returned.
        return resourceResponse.getBody();
    }

    /**
     * 
     * 功能描述:校验token
     *
     * @param clientRequest
     * @return
     * @throws OAuthSystemException
     * @throws OAuthProblemException
     */
    public static OAuthCheckTokenInfo checkToken(Object clientRequest)
            throws OAuthSystemException, OAuthProblemException {
        // Unlike in queryResource, failures here reach the caller as Oltu exceptions and are not
        // mapped.
        OAuthResourceResponse resourceResponse = oAuthClient.resource(
                (OAuthClientRequest) clientRequest, "POST",
                OAuthResourceResponse.class);
        // The whole response is handed to OAuthCheckTokenInfo's builder, which turns it into token
        // details.
        return OAuthCheckTokenInfo.ResponseInfoBuilder.responseInfo()
                .init(resourceResponse).build();
    }
}
