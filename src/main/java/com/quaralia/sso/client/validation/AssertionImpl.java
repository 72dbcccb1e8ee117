/*
 * Immutable holder for one login's access token, refresh token, login id and authorization code,
 * plus a validity window that is computed once, at construction, from a lifetime given in seconds.
 */
package com.quaralia.sso.client.validation;

import java.util.Calendar;
import java.util.Date;

/**
 *
 * 属性断言数据接口实现类,收集属性信息
 */
public final class AssertionImpl implements Assertion {

	private static final long serialVersionUID = -7767943925833639221L;

    /**
     * 令牌有效期开始时间
     */
    private final Date validFromDate;
    /**
     * 令牌有效期结束时间
     */
    private final Date validUntilDate;
    /**
     * 令牌
     */
    private final String accessToken;
    /**
     * 刷新令牌
     */
    private final String refreshToken;
    /**
     * 登录Id信息
     */
    private final String loginId;
    /**
     * 授权码
     */
    private final String code;

    public AssertionImpl(final String loginId, final String accessToken, final String refreshToken, final String code,
            long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.loginId = loginId;
        this.code = code;
        // The window starts when the object is created and ends expiresIn seconds later. If it is
        // created at 10:00:00 with 3600, validUntilDate is 11:00:00; with 0, both dates are equal.
        // The long is narrowed to int before Calendar adds it.
        this.validFromDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.validFromDate);
        calendar.add(Calendar.SECOND, (int) expiresIn);
        this.validUntilDate = calendar.getTime();
    }

    public Date getValidFromDate() {
        return this.validFromDate;
    }

    public Date getValidUntilDate() {
        return this.validUntilDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getCode() {
        return code;
    }

}
