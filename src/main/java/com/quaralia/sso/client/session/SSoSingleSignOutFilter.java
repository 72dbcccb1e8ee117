/*
 * Tracks which HTTP session belongs to each SSO login code, and invalidates that session once the
 * SSO server reports its access token as logged out or expired. A GET request that carries a
 * non-blank artifact parameter stores a code-to-session mapping in one static storage and is
 * passed on. Any later request whose session holds an `Assertion` has its access token checked
 * against the check-token URL. A clean 200 answer marks the request as checked. An `expired_token`
 * or `sso_logout` error removes the mapping stored under the assertion's code and invalidates that
 * session. Skipped requests, failures and all other errors reach the rest of the chain unchanged.
 */
package com.quaralia.sso.client.session;

import com.quaralia.sso.client.authentication.AbstractSSOFilter;
import com.quaralia.sso.client.request.OAuth2ParamsBuilder;
import com.quaralia.sso.client.util.ClientUtils;
import com.quaralia.sso.client.util.IgnoreUtil;
import com.quaralia.sso.client.util.ServiceUtil;
import com.quaralia.sso.client.util.StringUtil;
import com.quaralia.sso.client.util.WebUtil;
import com.quaralia.sso.client.validation.Assertion;
import com.quaralia.sso.client.validation.OAuthCheckTokenInfo;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * @function：为防止单点退出的监听不能正常工作的问题。这里1个filter用来保证退出的时候，token被删除。
 *                                          新增一个字段，记录登录时每个session和token的映射关系，当该session下token退出时，就把该session也删除。
 * 
 */
public class SSoSingleSignOutFilter extends AbstractSSOFilter {
    /**
     * Raw `ssoSkip` init parameter, passed as-is to `IgnoreUtil.isSkip` on every request; it stays
     * null when the parameter is not configured.
     */
    private String ssoSkip;

    /**
     * Static, so every instance of this filter in the class loader reads and writes the same
     * mappings. A code stored by one instance can then be found by another when the token is later
     * checked.
     */
    private static SessionMappingStorage SESSION_MAPPING_STORAGE = new HashMapBackedSessionMappingStorage();

    @Override
    protected void initInternal(FilterConfig filterConfig)
            throws ServletException {
        // The superclass initialisation runs first, so its properties (such as the artifact
        // parameter name and the service URL) are loaded before this filter reads its own
        // parameter.
        super.initInternal(filterConfig);
        setSsoSkip(getPropertyFromInitParams(filterConfig, "ssoSkip", null));
        log.trace("Loaded SSOSkip parameter: " + this.ssoSkip);
    }

    @Override
    public void doFilter(ServletRequest servletRequest,
            ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String requestURI = WebUtil.getRequestPath(request);
        String contextPath = request.getContextPath();
        // 跳过配置在ssoSkip中或无需过滤的请求
        if (IgnoreUtil.isSkip(requestURI, contextPath, ssoSkip)
                || IgnoreUtil.shouldFilter(request)) {
            filterChain.doFilter(request, response);
            return;
        }
        // This is the login callback case: a GET with a non-blank artifact parameter. The mapping
        // from code to session is stored and the request is passed on at once, with no token check
        // on this request.
        if ("GET".equals(request.getMethod())) {
            final String code = request
                    .getParameter(super.getArtifactParameterName());
            if (StringUtil.isNotBlank(code)) {
                // `getSession()` creates a session when none exists, so the mapping is stored
                // against a live session.
                final HttpSession session = request.getSession();
                if (log.isDebugEnabled() && session != null) {
                    log.debug("Storing session identifier for "
                            + session.getId());
                }
                SSoSingleSignOutFilter.SESSION_MAPPING_STORAGE
                        .addSessionById(code, session);
                filterChain.doFilter(request, response);
                return;
            }
        }

        // The check-token step below runs only when the session already holds an assertion,
        // meaning the user came in through SSO.
        OAuthCheckTokenInfo checkTokenInfo = null;
        // 在session里面能拿到assertion，确定该客户端是单点登录过来的
        Assertion assertion = (Assertion) request.getSession()
                .getAttribute(AbstractSSOFilter.CONST_SSO_ASSERTION);
        // When there is no assertion, control falls to the final `doFilter` with nothing checked
        // or invalidated.
        if (assertion != null) {
            try {
                // 直接用checktoken接口就验证了token
                String checkTokenUrl = ServiceUtil
                        .constructCheckTokenUrl(getServiceUrl());
                checkTokenInfo = ClientUtils.checkToken(OAuth2ParamsBuilder.oauth2Params()
                        .setTargetUrl(checkTokenUrl)
                        .setToken(assertion.getAccessToken())
                        .buildCheckTokenParams());
                // 如果不成功，可能是service没有权限，不是退出，放行
                if (checkTokenInfo.getStatus() == HttpServletResponse.SC_OK && StringUtil.isBlank(checkTokenInfo.getError())) {
                    // Marks the request as already token-checked, so later code in the chain can
                    // read the attribute instead of calling the check-token service again.
                    request.setAttribute(AbstractSSOFilter.CONST_SSO_HASCHECKTOKEN, true);
                    filterChain.doFilter(request, response);
                    return;
                }
                // Only these two error codes end the session. Any other error, such as a service
                // without rights, passes through without invalidation. The session is looked up by
                // the assertion's code, which is the key stored in the GET branch. If that mapping
                // is already gone, `removeSessionByMappingId` returns null and nothing is
                // invalidated.
                if ("expired_token".equals(checkTokenInfo.getError()) || "sso_logout".equals(checkTokenInfo.getError())) {
                    // 从storage中删除这个session
                    final HttpSession session = SESSION_MAPPING_STORAGE.removeSessionByMappingId(assertion.getCode());
                    // 执行session.invalidate();保证session已经下线。
                    if (session != null) {
                        String sessionID = session.getId();
                        if (log.isDebugEnabled()) {
                            log.debug("Invalidating session [" + sessionID + "] for AccessToken [" + assertion.getAccessToken() + "]");
                        }
                        try {
                            // Per the servlet API, `invalidate` throws `IllegalStateException` on
                            // a session that is already invalid. That case is only logged, so a
                            // logout that raced another invalidation does not fail the request.
                            session.invalidate();
                        } catch (IllegalStateException e) {
                            log.debug(e, e);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure while checking the token is printed, and the request still continues
                // through the chain below.
                e.printStackTrace();
            }
        }
        // Reached when there is no assertion, when the error is not a logout, after a logout
        // invalidation, or after an exception.
        filterChain.doFilter(request, response);
    }

    public String getSsoSkip() {
        return ssoSkip;
    }

    public void setSsoSkip(String ssoSkip) {
        this.ssoSkip = ssoSkip;
    }

    /**
     * Exposes the shared static storage, so other code can use the same code-to-session mappings
     * this filter fills and empties.
     */
    public static SessionMappingStorage getSessionMappingStorage() {
        return SESSION_MAPPING_STORAGE;
    }
}
