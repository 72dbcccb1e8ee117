/*
 * Names the SSO server endpoints; toString returns each constant's path segment, for example
 * LOGOUT gives "logout", so a constant can be used directly wherever that string is expected.
 */
package com.quaralia.sso.client.request;

/**
 * OAUTH2.0接口存储类
 */
public enum OAuth2RestConnector {

    /**
     * 获取认证码的URL
     */
    authorize("authorize"),
    /**
     * 获取token的URL
     */
    token("token"),
    /**
     * 获取当前登录用户的loginID
     */
    LOGINID("loginid"),
    /**
     * 注销的URL
     */
    LOGOUT("logout"),
    /**
     * 根据userguid取用户信息
     */
    USERGUID("userguid"),
    /**
     * 复查用户token
     */
    CHECKTOKEN("checktoken"),
    /**
     * 取消授权通知
     */
    CANCELAUTHORIZE("cancelauthorize");

    private String type;

    private OAuth2RestConnector(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.type;
    }

}
