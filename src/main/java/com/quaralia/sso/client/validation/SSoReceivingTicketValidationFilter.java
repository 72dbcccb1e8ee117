/*
 * Servlet filter that turns an authorization code in the artifact parameter into a logged-in
 * assertion. Skip paths and static files pass through first. For any other request carrying a
 * code, the filter exchanges the code for tokens at the service's token URL and fetches the login
 * id with the new access token. It then stores an AssertionImpl under CONST_SSO_ASSERTION on both
 * the request and the session, and answers with a redirect instead of continuing the chain.
 * Requests without a code simply continue down the chain.
 */
package com.quaralia.sso.client.validation;

import com.quaralia.sso.client.authentication.AbstractSSOFilter;
import com.quaralia.sso.client.request.OAuth2ParamsBuilder;
import com.quaralia.sso.client.util.ClientUtils;
import com.quaralia.sso.client.util.IgnoreUtil;
import com.quaralia.sso.client.util.ServiceUtil;
import com.quaralia.sso.client.util.StringUtil;
import com.quaralia.sso.client.util.WebUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.client.response.OAuthAccessTokenResponse;
import org.apache.oltu.oauth2.common.message.types.GrantType;

/**
 * <p>
 * 授权码接收过滤器
 * </p>
 * <p>
 * 请求带有授权码时,用授权码换取令牌和登录信息,保存断言后重定向到去掉授权码的地址<br>
 * 免登接口访问<br>
 * 请求静态文件无需认证<br>
 */
public class SSoReceivingTicketValidationFilter extends AbstractSSOFilter {
    /**
     * Skip-path setting from the ssoSkip init parameter, passed to IgnoreUtil.isSkip together with
     * the request path and context; it is null when the parameter is absent.
     */
    private String ssoSkip;

    /**
     * 初始化过滤器属性
     *
     * @param filterConfig 过滤器配置
     * @throws ServletException ServletException
     */
    protected void initInternal(final FilterConfig filterConfig) throws ServletException {
        super.initInternal(filterConfig);
        setSsoSkip(getPropertyFromInitParams(filterConfig, "ssoSkip", null));
        log.trace("Loaded SSOSkip parameter: " + this.ssoSkip);
    }

    /**
     * 过滤器方法
     *
     * @param servletRequest  请求req
     * @param servletResponse 响应rep
     * @param filterChain     处理链
     * @throws IOException      IOException
     * @throws ServletException ServletException
     */
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse,
            FilterChain filterChain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final HttpServletResponse response = (HttpServletResponse) servletResponse;
        boolean isOuter = request.getAttribute("isOuter") == null ? false
                : (boolean) request.getAttribute("isOuter");
        String uri = WebUtil.getRequestPath(request);
        String context = request.getContextPath();

        boolean isIgnore = IgnoreUtil.isSkip(uri, context, this.ssoSkip);
        boolean isStaticFile = IgnoreUtil.shouldFilter(request);

        // Unlike in AuthorizingFilter, the skip test runs before the code test, so a code sent to
        // a skipped path or a static file is never exchanged.
        if (isIgnore || isStaticFile) {
            filterChain.doFilter(request, response);
            return;
        }

        final String ticket = request.getParameter(getArtifactParameterName());

        if (StringUtil.isNotBlank(ticket)) {
            if (log.isDebugEnabled()) {
                log.debug("Attempting to validate code.");
            }

            try {
                final String accessTokenUrl = ServiceUtil.constructTokenUrl(getServiceUrl());
                final String loginIdUrl = ServiceUtil.constructLoginIdUrl(getServiceUrl());
                // The redirect URL sent with the code exchange comes from the same call as the
                // final redirect, but with the last flag false. It is passed to the exchange
                // through setRedirectUrl.
                final String serviceUrl = ServiceUtil.constructRedirectUrl(request, response, null, getServerUrl(),
                        getArtifactParameterName(), false);
                OAuthAccessTokenResponse oauthAccessTokenResponse = ClientUtils.queryToken(OAuth2ParamsBuilder
                        .oauth2Params().setTargetUrl(accessTokenUrl).setCode(ticket).setClientId(getClientID())
                        .setClientSecret(getClientSecret()).setRedirectUrl(serviceUrl)
                        .setGrantType(GrantType.AUTHORIZATION_CODE).buildCodeParams());
                Object loginIdObj = ClientUtils.getResource(OAuth2ParamsBuilder.oauth2Params()
                        .setToken(oauthAccessTokenResponse.getAccessToken()).setTargetUrl(loginIdUrl)
                        .buildGetResourceParams());
                // The resource result is converted with toString. A null result throws here and,
                // like every other failure in this block, reaches the catch.
                String loginId = loginIdObj.toString();
                final Assertion assertion = new AssertionImpl(loginId, oauthAccessTokenResponse.getAccessToken(),
                        oauthAccessTokenResponse.getRefreshToken(), ticket, oauthAccessTokenResponse.getExpiresIn());
                if (log.isDebugEnabled()) {
                    log.debug("Successfully authenticated user: " + assertion.getLoginId());
                }
                // The request copy serves the rest of this request, and the session copy outlives
                // it. getSession() creates a session when none exists.
                request.setAttribute(AbstractSSOFilter.CONST_SSO_ASSERTION, assertion);
                request.getSession().setAttribute(AbstractSSOFilter.CONST_SSO_ASSERTION, assertion);

            } catch (final Exception e) {
                // Any failure in the exchange or lookup is rethrown unchecked, so no redirect is
                // sent and the chain is not continued.
                throw new RuntimeException(e);
            }

            log.debug("Redirecting after successful ticket validation.");
            // After success the response is a redirect built with the final flag true, and this
            // request does not continue down the chain.
            response.sendRedirect(ServiceUtil.constructRedirectUrl(request, response, null, getServerUrl(),
                    getArtifactParameterName(), true));
            return;
        }
        filterChain.doFilter(request, response);
    }

    public String getSsoSkip() {
        return ssoSkip;
    }

    public void setSsoSkip(String ssoSkip) {
        this.ssoSkip = ssoSkip;
    }

}
