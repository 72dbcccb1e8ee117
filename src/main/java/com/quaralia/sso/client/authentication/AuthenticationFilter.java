/*
 * Sends unauthenticated requests to the authorization service. Each doFilter call first stores any
 * grantticket parameter in the session and stops. It then lets skipped paths through, marks
 * whether the request came from the extranet, and lets through any request that carries a code
 * parameter or whose session already holds an Assertion. Otherwise it builds the callback URL and
 * redirects the browser to the inner or outer service URL, passing the client credentials, scope,
 * display and the session's grant ticket, which is removed once used. Besides the base settings,
 * initInternal reads ssoSkip, scope and display, each null if unset.
 */
package com.quaralia.sso.client.authentication;

import com.quaralia.sso.client.util.IgnoreUtil;
import com.quaralia.sso.client.util.ServiceUtil;
import com.quaralia.sso.client.util.StringUtil;
import com.quaralia.sso.client.util.WebUtil;
import com.quaralia.sso.client.validation.Assertion;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthenticationFilter extends AbstractSSOFilter {
    
    private String ssoSkip;
    
    private String scope;
    
    private String display;
    
    private static Map<String, Object> GrantTicket = new HashMap<String, Object>();
    
    protected void initInternal(final FilterConfig filterConfig) throws ServletException {
        super.initInternal(filterConfig);
        
        setSsoSkip(getPropertyFromInitParams(filterConfig, "ssoSkip", null));
        this.log.trace("Loaded SSOSkip parameter: " + this.ssoSkip);
        
        setScope(getPropertyFromInitParams(filterConfig, "scope", null));
        this.log.trace("Loaded scope parameter: " + this.scope);
        
        setDisplay(getPropertyFromInitParams(filterConfig, "display", null));
        this.log.trace("Loaded display parameter: " + this.display);
    }
    
    public void doFilter(final ServletRequest servletRequest,
            final ServletResponse servletResponse,
            final FilterChain filterChain)
            throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final HttpServletResponse response = (HttpServletResponse) servletResponse;
        // false avoids creating a session for requests that pass through; the grant-ticket lookup
        // later copes with null.
        final HttpSession session = request.getSession(false);
        // Set before any getParameter call, since the container decodes parameters on first read.
        request.setCharacterEncoding("UTF-8");
        
        final String requestURI = WebUtil.getRequestPath(request);
        final String contextPath = request.getContextPath();
        
        // 收到grantticket时将其缓存在该用户的会话中，拼接认证重定向地址时再将其回传
        if (StringUtil.isNotBlank(request.getParameter("grantticket"))) {
            // This call creates a session if needed. The request then ends with an empty response,
            // neither passed on nor redirected.
            request.getSession().setAttribute("grantticket", request.getParameter("grantticket"));
            return;
        }
        // 判断是否有配忽略URL
        if (IgnoreUtil.isSkip(requestURI, contextPath, this.ssoSkip)
                || IgnoreUtil.shouldFilter(request)) {
            filterChain.doFilter(request, response);
            return;
        }
        // 判断来源是否外网
        boolean isOuter = false;
        String extranet = request.getHeader("Extranet");
        this.log.debug("Nginx Extranet Header Parameter : " + extranet);
        // Only the exact, case-sensitive value "yes" counts; "Yes" or "true" leave isOuter false.
        if (StringUtil.isNotBlank(extranet) && "yes".equals(extranet)) {
            isOuter = true;
        }
        // Stored as a Boolean so later filters and the application can read the decision.
        request.setAttribute("isOuter", isOuter);
        // code--->assertion
        final String code = request.getParameter(getArtifactParameterName());
        Assertion assertion = null;
        if (session != null) {
            assertion = (Assertion) session.getAttribute(AbstractSSOFilter.CONST_SSO_ASSERTION);
        }
        // A code, or an Assertion already under CONST_SSO_ASSERTION, lets the request continue;
        // this filter does not check either one itself, and a request without a session can never
        // have an Assertion here.
        if (StringUtil.isNotBlank(code) || assertion != null) {
            filterChain.doFilter(request, response);
            return;
        }
        this.log.debug("no code and no assertion found");
        if (this.log.isDebugEnabled()) {
            this.log.debug("Constructed redirect url: " + getServerUrl());
        }
        // The callback URL handed to the authorization service, built from serverUrl and the
        // artifact parameter name.
        final String redirectUrl = ServiceUtil.constructRedirectUrl(request, response, null,
                getServerUrl(), getArtifactParameterName(), false);
        String urlToRedirectTo = "";
        if (isOuter) {
            // 使用外网域名进行认证
            urlToRedirectTo = ServiceUtil.constructPollAuthoUrl(getServiceUrlOuter(), getClientID(),
                    getClientSecret(), redirectUrl, this.scope, this.display, getAndClearGrantTicket(session));
        }
        else {
            // 使用内网域名进行认证
            urlToRedirectTo = ServiceUtil.constructPollAuthoUrl(getServiceUrl(), getClientID(), getClientSecret(),
                    redirectUrl, this.scope, this.display, getAndClearGrantTicket(session));
        }
        if (this.log.isDebugEnabled()) {
            this.log.debug("redirecting to \"" + urlToRedirectTo + "\"");
        }
        // No filterChain call follows, so the protected resource is not reached on this request.
        response.sendRedirect(urlToRedirectTo);
    }
    
    public String getSsoSkip() {
        return this.ssoSkip;
    }
    
    public void setSsoSkip(String ssoSkip) {
        this.ssoSkip = ssoSkip;
    }
    
    public String getScope() {
        return this.scope;
    }
    
    public void setScope(String scope) {
        this.scope = scope;
    }
    
    public String getDisplay() {
        return this.display;
    }
    
    public void setDisplay(String display) {
        this.display = display;
    }
    
    /**
     * <p>
     * 取出并清除会话中缓存的grantTicket，没有时返回空字符串.
     * </p>
     * 
     * @return
     */
    private String getAndClearGrantTicket(HttpSession session) {
        // A null session or a missing or blank ticket gives an empty string. For example, a stored
        // "abc" is returned once, and the next call returns "".
        Object ticket = session == null ? null : session.getAttribute("grantticket");
        if (StringUtil.isNotBlank(ticket)) {
            session.removeAttribute("grantticket");
            return ticket.toString();
        }
        else {
            return "";
        }
    }
    
    /**
     * 清空全局缓存的grantTicket（grantTicket现按会话保存，此缓存不再写入）
     */
    public static void clearGrantTicket() {
        GrantTicket.clear();
    }
}
