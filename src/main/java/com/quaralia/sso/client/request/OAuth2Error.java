/*
 * Holds OAuth2 error codes as string constants, grouped into nested classes by kind of response:
 * authorization code, token, resource, login and general server errors. Most codes sit beside a
 * matching _DESCRIPTION constant holding the Chinese text to show. The CodeResponse codes and
 * ResourceResponse.INVALID_REQUEST have none. The classes hold no state or behavior, so codes are
 * compared as plain strings, and the same string can appear in more than one group.
 */
package com.quaralia.sso.client.request;

/**
 * 此类只罗列OAuth2协议相关的错误编码、错误提示，业务功能的错误编码请在对应服务提供方或者服务使用方的Constant里面定义，
 * 建议使用模块前缀来定义错误编码，或者在业务系统返回给浏览器/客户端时加上错误来源字段，以方便区分错误是来自OAuth2服务器还是来自业务系统本身，
 * 比如："后台更改的用户ID/密码不合法！"与"输入的用户名/密码不正确！" "用户已被锁定"与"此用户登录错误次数太多，已被禁止登录！"
 * 解析OAuth2.0错误信息，请参照RFC6749定义
 */
public class OAuth2Error {
	/**
	 * Codes from the authorization-code step; none has a paired description, so only the code
	 * string is available here.
	 */
	public final static class CodeResponse {
		/**
		 * "invalid_request" 无效请求，请求缺失参数、请求方式错误、重复参数或包含无效参数值及其他失败信息. <br/>
		 * 此时，请您检查请求是否符合指定的获取授权码api描述中的要求.
		 */
		public final static String INVALID_REQUEST = "invalid_request";

		/**
		 * "unauthorized_client" 无权限申请授权码
		 */
		public final static String UNAUTHORIZED_CLIENT = "unauthorized_client";

		/**
		 * "access_denied" 无授权权限
		 */
		public final static String ACCESS_DENIED = "access_denied";

		/**
		 * "unsupported_response_type" 不支持的response_type
		 */
		public final static String UNSUPPORTED_RESPONSE_TYPE = "unsupported_response_type";

		/**
		 * "invalid_scope" 不合法的scope
		 */
		public final static String INVALID_SCOPE = "invalid_scope";

		/**
		 * "server_error" 认证服务平台内部启动错误
		 */
		public final static String SERVER_ERROR = "server_error";

		/**
		 * "temporarily_unavailable" 服务器忙
		 */
		public final static String TEMPORARILY_UNAVAILABLE = "temporarily_unavailable";
	}

	/**
	 * Token-step codes. "unauthorized_client" equals CodeResponse.UNAUTHORIZED_CLIENT, so the
	 * string alone does not show which step failed.
	 */
	public static final class TokenResponse {

		/**
		 * "invalid_redirect_url" "非法的redirect_url！"
		 */
		public final static String INVALID_REDIRECT_URL = "invalid_redirect_url";

		public final static String INVALID_REDIRECT_URL_DESCRIPTION = "非法的redirect_url！";

		/**
		 * "invalid_client" "非法的ClientID！"
		 */
		public final static String INVALID_CLIENT = "invalid_client";

		public final static String INVALID_CLIENT_DESCRIPTION = "非法的ClientID！";

		/**
		 * "invalid_grant" "错误的授权码！"
		 */
		public final static String INVALID_GRANT = "invalid_grant";

		public final static String INVALID_GRANT_DESCRIPTION = "错误的授权码！";

		/**
		 * "sso_logouted" "服务端已登出！"
		 */
		public final static String SSO_LOGOUTED = "sso_logouted";

		public final static String SSO_LOGOUTED_DESCRIPTION = "服务端已登出！";

		/**
		 * "unauthorized_client" "未验证通过的客户端身份！"
		 */
		public final static String UNAUTHORIZED_CLIENT = "unauthorized_client";

		public final static String UNAUTHORIZED_CLIENT_DESCRIPTION = "未验证通过的客户端身份！";

		/**
		 * "offlimit_scope" "本次scope超出上一次次授权范围！"
		 */
		public final static String OFFLIMIT_SCOPE = "offlimit_scope";

		public final static String OFFLIMIT_SCOPE_DESCRIPTION = "本次scope超出上一次次授权范围！";
	}

	/**
	 * Codes for resource and API calls. "invalid_request" here equals CodeResponse.INVALID_REQUEST
	 * and has no description of its own. "sso_logout" differs from TokenResponse's "sso_logouted",
	 * so matching one will not catch the other.
	 */
	public final static class ResourceResponse {

		/**
		 * "invalid_request" 非法的请求
		 */
		public final static String INVALID_REQUEST = "invalid_request";

		/**
		 * "expired_refreshtoken" "过期的RfershToken！"
		 */
		public final static String EXPIRED_REFRESHTOKEN = "expired_refreshtoken";

		public final static String EXPIRED_REFRESHTOKEN_DESCRIPTION = "过期的RfershToken！";

		/**
		 * "expired_token" "过期的Token！"
		 */
		public final static String EXPIRED_TOKEN = "expired_token";

		public final static String EXPIRED_TOKEN_DESCRIPTION = "过期的Token！";

		/**
		 * "sso_logout" "已经单点登出"
		 */
		public final static String SSO_LOGOUT = "sso_logout";

		public final static String SSO_LOGOUT_DESCRIPTION = "已经单点登出";

		/**
		 * "invalid_checktoken_type" "不对的鉴权类型参数！"
		 */
		public final static String INVALID_CHECKTOKEN_TYPE = "invalid_checktoken_type";

		public final static String INVALID_CHECKTOKEN_TYPE_DESCRIPTION = "不对的鉴权类型参数！";

		/**
		 * "missing_checktoken_type" "鉴权类型参数缺失！"
		 */
		public final static String MISSING_CHECKTOKEN_TYPE = "missing_checktoken_type";

		/**
		 * Kept apart from the invalid_checktoken_type pair, so a caller can tell an absent type
		 * parameter from a wrong one.
		 */
		public final static String MISSING_CHECKTOKEN_TYPE_DESCRIPTION = "鉴权类型参数缺失！";

		/**
		 * "unauthorized_intercall" "没有权限的接口调用！"
		 */
		public final static String UNAUTHORIZED_INTERCALL = "unauthorized_intercall";

		public final static String UNAUTHORIZED_INTERCALL_DESCRIPTION = "没有权限的接口调用！";

		/**
		 * "unsubscribed_api" "无法调用未订阅的API！"
		 */
		public final static String UNSUBSCRIBED_API = "unsubscribed_api";

		public final static String UNSUBSCRIBED_API_DESCRIPTION = "无法调用未订阅的API！";

		/**
		 * "unregister_interface" “该面向应用的接口尚未在支撑平台中注册，请联系服务提供商！”
		 */
		public final static String UNREGISTER_INTERFACE = "unregister_interface";

		public final static String UNREGISTER_INTERFACE_DESCRIPTION = "该面向应用的接口尚未在支撑平台中注册，请联系服务提供商！";

		/**
		 * "invalid_from" 非法的来源
		 */
		public final static String INVALID_FROM = "invalid_from";

		public final static String INVALID_FROM_DESCRIPTION = "非法的来源！";

		/**
		 * null token call "logout" 
		 */
		public final static String NULL_TOKEN_LOGOUT = "null_token_logout";
		
		/**
		 * Paired with the "null_token_logout" code: the token was missing on a call to an
		 * interface without authentication protection.
		 */
		public final static String NULL_TOKEN_LOGOUT_DESCRIPTION = "客户端调用未受鉴权保护接口时没有传token参数";
		

		/**
		 * null token call serviceimpl API
		 */
		public final static String NULL_TOKEN_SERVER = "null_token_server";

		/**
		 * The counterpart for interfaces that are protected by authentication.
		 */
		public final static String NULL_TOKEN_SERVER_DESCRIPTION = "客户端调用受鉴权保护接口时没有传token参数";

	}

	/**
	 * Login outcomes; wrong credentials and a general login failure each have their own code and
	 * text.
	 */
	public final static class LoginResponse {
		/**
		 * "un_logged" "未登录！"
		 */
		public final static String UN_LOGGED = "un_logged";

		/**
		 * This and UN_AUTHORIZED_DESCRIPTION end in an ASCII "!", unlike the full-width "！" shown
		 * in their comments and used in most other descriptions.
		 */
		public final static String UN_LOGGED_DESCRIPTION = "未登录!";

		/**
		 * "un_authorized" "未授权！"
		 */
		public final static String UN_AUTHORIZED = "un_authorized";

		public final static String UN_AUTHORIZED_DESCRIPTION = "未授权!";

		/**
		 * "invalid_usernameorpassword" "您的用户名或密码错误！"
		 */
		public final static String INVALID_USERNAMEORPASSWORD = "invalid_usernameorpassword";

		public final static String INVALID_USERNAMEORPASSWORD_DESCRIPTION = "您的用户名或密码错误！";

		/**
		 * “login_fail”
		 */
		public final static String LOGIN_FAIL = "login_fail";

		public final static String LOGIN_FAIL_DESCRIPTION = "登录失败！";

	}

	/**
	 * Catch-all group holding only the generic internal-server-error code and its text.
	 */
	public final static class Response {

		/**
		 * "internal_server_error"
		 */
		public final static String INTERNAL_SERVER_ERROR = "internal_server_error";

		public final static String INTERNAL_SERVER_ERROR_DESCRIPTION = "服务提供方内部产生异常！";

	}

}
