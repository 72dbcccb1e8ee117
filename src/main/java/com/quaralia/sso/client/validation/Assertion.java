package com.quaralia.sso.client.validation;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description:属性断言数据接口,收集属性信息
 *
 */
public interface Assertion extends Serializable {

	/**
	 *  token的有效期开始时间
	 */
    Date getValidFromDate();

	/**
	 *  token的有效期结束时间
	 */
    Date getValidUntilDate();

	/**
	 * 获得用户的access token
	 *
	 * @return accessToken
	 */
    String getAccessToken();

	/**
	 * 获得用户的refresh token
	 *
	 * @return refreshToken
	 */
    String getRefreshToken();

	/**
	 * 获得用户的登录信息
	 *
	 * @return loginId
	 */
    String getLoginId();

	/**
	 * 获得用户的授权码
	 *
	 * @return code
	 */
    String getCode();

}
