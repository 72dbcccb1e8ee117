/*
 * Holds user-facing messages for an expired token and a missing service right.
 */
package com.quaralia.sso.client;

/**
 * 常量类
 */
public class Constants
{
    
    public static String TOKEN_INVALID_EXCEPTION_MESSAGE = "您的授权令牌已失效，请重新获取！";
    
    public static String NO_RIGHT_EXCEPTION_MESSAGE = "应用没有调用该服务的权限，请联系示例统一认证平台管理员为该应用订阅服务！";
    
}
