/*
 * Servlet filter that lets a request continue only when its access token passes a remote check, or
 * when the request needs no check. doFilter takes the first exit that applies. A request passes if
 * it carries the artifact parameter, is a skip path or static file, or has already been marked as
 * checked. Otherwise the filter extracts a token and calls the service's check-token URL. A 200
 * with a blank error, or the null_token_logout error, continues the chain. Every other outcome is
 * rejected by renderResponse with a JSON body built from OAuthCheckTokenInfo and the status that
 * the check returned.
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
import java.io.PrintWriter;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.common.message.types.ParameterStyle;
import org.apache.oltu.oauth2.rs.request.OAuthAccessResourceRequest;

/**
 * <p>
 * 请求过滤器
 * </p>
 * <p>
 * 对所有请求进行拦截判断是否请求是否需要登录认证,拦截所有请求通过验证token认证是否有请求权限
 * 心跳判断接口访问<br>
 * 免登接口访问<br>
 * 请求静态文件无需认证<br>
 */
public class AuthorizingFilter extends AbstractSSOFilter {
    /**
     * SSO SSoSkip URL
     */
    private String ssoSkip;

    /**
     * 初始化过滤器属性
     *
     * @param filterConfig 过滤器配置
     * @throws ServletException ServletException
     */
    protected void initInternal(FilterConfig filterConfig) throws ServletException {
        // Runs the parent initialisation first, then reads this filter's own ssoSkip init
        // parameter, which stays null when it is absent.
        super.initInternal(filterConfig);

        setSsoSkip(getPropertyFromInitParams(filterConfig, "ssoSkip", null));
        log.trace("Loaded SSOSkip parameter: " + this.ssoSkip);
    }

    /**
     * 过滤器方法
     *
     * @param servletRequest  请求req
     * @param servletResponse 响应rep
     * @param chain           处理链
     * @throws IOException      IOException
     * @throws ServletException ServletException
     */
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse,
            final FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final HttpServletResponse response = (HttpServletResponse) servletResponse;

        final String ticket = request.getParameter(getArtifactParameterName());
        // A request carrying the artifact parameter, the code that
        // SSoReceivingTicketValidationFilter exchanges, passes untouched. This test comes before
        // the skip test, so even a protected path is not token-checked while a code is present.
        if (StringUtil.isNotBlank(ticket)) {
            chain.doFilter(request, response);

            return;
        }
        String uri = WebUtil.getRequestPath(request);
        String context = request.getContextPath();

        boolean isIgnore = IgnoreUtil.isSkip(uri, context, this.ssoSkip);
        boolean isStaticFile = IgnoreUtil.shouldFilter(request);

        if (isIgnore || isStaticFile) {
            chain.doFilter(request, response);
            return;
        }

        // The request skips the check when this attribute's string form parses as true,
        // case-insensitively. A missing attribute or any other value leads to a fresh check.
        if (request.getAttribute(AbstractSSOFilter.CONST_SSO_HASCHECKTOKEN) != null && Boolean
                .parseBoolean(request.getAttribute(AbstractSSOFilter.CONST_SSO_HASCHECKTOKEN).toString())) {
            chain.doFilter(request, response);
            return;
        }
        OAuthCheckTokenInfo info = null;
        String token = "";
        OAuthAccessResourceRequest oauthRequest = null;
        // HEADER,BODY,QUERY三种方式传递 token信息,一一尝试,失败时从请求参数获取
        for (ParameterStyle style : new ParameterStyle[] { ParameterStyle.HEADER, ParameterStyle.BODY,
                ParameterStyle.QUERY }) {
            // The styles are tried in order, and the first one that parses wins. After a failure
            // the token is read from the access_token request parameter, so if all three fail the
            // token is that parameter's value, possibly null, not the initial empty string.
            try {
                oauthRequest = new OAuthAccessResourceRequest(request, style);
                // 获取Access Token
                token = oauthRequest.getAccessToken();
                break;
            } catch (Exception e) {
                token = request.getParameter("access_token");
            }
        }

        // Any failure while building the URL or calling the check becomes a 500 JSON reply with
        // error unExceped, and the chain is not continued.
        try {
            // 尝试检查token合法性
            String url = ServiceUtil.constructCheckTokenUrl(this.getServiceUrl());
            info = ClientUtils.checkToken(OAuth2ParamsBuilder.oauth2Params().setTargetUrl(url).setToken(token)
                    .setRequestUrl("/" + WebUtil.getRequestURI(request)).buildCheckTokenParams());
        } catch (Exception e) {
            info = new OAuthCheckTokenInfo();
            build500ErrorResponse(info, e);
            this.renderResponse(info.buildJsonErrorResponse(), response, info.getStatus());
            return;
        }

        //正常处理token返回body
        if (info.getStatus() == HttpServletResponse.SC_OK && StringUtil.isBlank(info.getError())) {
            //返回下一个过滤器链
            chain.doFilter(request, response);
            return;
        }

        // 判断错误值是否为已登出
        if ("null_token_logout".equals(info.getError())) {
            //返回下一个过滤器链
            chain.doFilter(request, response);
            return;
        }

        // Here the error is cleared before rendering, and String.valueOf turns it into the text
        // null. The body becomes {"error":"null","errorDescription":"Missing authorization
        // header"}, sent with the check's status.
        if ("null_token_server".equals(info.getError())) {
            // 更改错误信息和描述
            info.setError(null);
            info.setErrorDescription("Missing authorization header");
            this.renderResponse(info.buildJsonErrorResponse(), response, info.getStatus());
            return;
        }

        // This branch and expired_token produce the same reply as the default case at the end: the
        // check's own error, description and status.
        if ("unauthorized_intercall".equals(info.getError())) {
            this.renderResponse(info.buildJsonErrorResponse(), response, info.getStatus());
            return;
        }

        if ("expired_token".equals(info.getError())) {
            this.renderResponse(info.buildJsonErrorResponse(), response, info.getStatus());
            return;
        }

        // 其他错误状态码
        this.renderResponse(info.buildJsonErrorResponse(), response, info.getStatus());
    }

    /**
     * 设置响应状态码
     *
     * @param responseString
     * @param response
     * @param status
     */
    protected void renderResponse(String responseString, HttpServletResponse response, int status) {
        // The encoding and status are set before the writer is obtained. The writer is closed
        // after printing. An IOException is only printed, and the status already set stays in
        // place.
        response.setCharacterEncoding("UTF-8");
        response.setStatus(status);
        try {
            PrintWriter out = response.getWriter();
            out.print(responseString);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置500状态码
     *
     * @param checkTokenInfo
     * @param e
     */
    protected void build500ErrorResponse(OAuthCheckTokenInfo checkTokenInfo, Exception e) {
        // A null argument is ignored. Otherwise the error, the description and status 500
        // overwrite whatever the object held.
        if (checkTokenInfo == null) {
            return;
        }
        checkTokenInfo.setError("unExceped");
        checkTokenInfo.setErrorDescription("Server has occured some unExceped Errors.");
        checkTokenInfo.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    /**
     * 设置忽略链接
     *
     * @param ssoSkip
     */
    public void setSsoSkip(String ssoSkip) {
        this.ssoSkip = ssoSkip;
    }
}
