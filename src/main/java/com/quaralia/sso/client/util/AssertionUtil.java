/*
 * Reads the user's OAuth assertion that an SSO filter keeps in the HTTP session, and also fetches
 * an assertion without a session through the client-credentials grant. getAccessToken builds on
 * getAssertion. The no-argument getAssertionStateless reads clientID, clientSecret and tokenUrl
 * from ConfigUtil, then passes them to the three-argument form, which calls
 * ClientUtils.queryToken.
 */
package com.quaralia.sso.client.util;

import com.quaralia.sso.client.authentication.AbstractSSOFilter;
import com.quaralia.sso.client.request.OAuth2ParamsBuilder;
import com.quaralia.sso.client.validation.Assertion;
import com.quaralia.sso.client.validation.AssertionImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.oltu.oauth2.client.response.OAuthAccessTokenResponse;
import org.apache.oltu.oauth2.common.message.types.GrantType;

/**
 * 功能描述:单点登录工具类
 */
public class AssertionUtil {
    /**
     * 
     * 功能描述:从session里获取Assertion
     *
     * @param request
     */
    public static Assertion getAssertion(HttpServletRequest request) {
        // Passing false means the lookup never creates a session, so a request without one yields
        // null.
        HttpSession session = request.getSession(false);
        if (null != session) {
            Object obj = session.getAttribute(AbstractSSOFilter.CONST_SSO_ASSERTION);
            if (null != obj) {
                // The cast throws ClassCastException if something other than an Assertion was
                // stored under this key.
                return (Assertion) obj;
            }
        }
        return null;
    }

    /**
     * 
     * 功能描述:从session里获取Assertion并获取accessToken
     *
     * @param request
     */
    public static String getAccessToken(HttpServletRequest request) {
        // Starts as an empty string, so callers get "" rather than null when the session holds no
        // assertion.
        String accessToken = "";
        Assertion assertion = getAssertion(request);
        if (assertion != null) {
            accessToken = assertion.getAccessToken();
        }
        return accessToken;
    }

    /**
     * 
     * 功能描述:使用clientCredentials方式无状态获取Assertion<br>
     * 该方式需要返回前端的结果不包含token或者统一用scope方式处理权限
     * 
     * @return
     */
    public static Assertion getAssertionStateless() {
        String clientID = ConfigUtil.getClientId();
        String clientSecret = ConfigUtil.getClientSecret();
        String serviceUrl = ConfigUtil.getTokenUrl();
        // All three settings must be non-blank; a missing web.xml entry gives null from ConfigUtil
        // and ends in the exception branch.
        if (StringUtil.isNotBlank(clientID)
                && StringUtil.isNotBlank(clientSecret) && StringUtil.isNotBlank(serviceUrl))
            return getAssertionStateless(clientID, clientSecret, serviceUrl);
        else {
            throw new RuntimeException("你没有在web.xml中配置clietnID或clientSecret或serviceUrl，请配置或者通过参数传入！");
        }
    }

    /**
     * 
     * 功能描述:使用clientCredentials方式无状态获取Assertion<br>
     * 该方式需要返回前端的结果不包含token或者统一用scope方式处理权限
     * 
     * @return
     */
    public static Assertion getAssertionStateless(String clientID,
            String clientSecret, String serviceUrl) {
        if (StringUtil.isNotBlank(clientID)
                && StringUtil.isNotBlank(clientSecret)
                && StringUtil.isNotBlank(serviceUrl)) {
            OAuth2ParamsBuilder builder = OAuth2ParamsBuilder.oauth2Params();
            builder.setClientId(clientID).setClientSecret(clientSecret)
                    .setGrantType(GrantType.CLIENT_CREDENTIALS)
                    .setTargetUrl(ServiceUtil.constructTokenUrl(serviceUrl));
            try {
                OAuthAccessTokenResponse response = ClientUtils
                        .queryToken(builder.buildClientParams());
                // Only the access token, refresh token and expiry come from the token response;
                // the first and fourth constructor arguments are empty strings.
                return new AssertionImpl("",
                        response.getAccessToken(), response.getRefreshToken(),
                        "", response.getExpiresIn());
            }
            catch (Exception e) {
                // Any failure of the token call, whether a network or an OAuth error, is printed
                // and becomes a null result, so callers must check for null.
                e.printStackTrace();
                return null;
            }
        }
        else {
            throw new RuntimeException("参数不能为空！");
        }
    }
}
