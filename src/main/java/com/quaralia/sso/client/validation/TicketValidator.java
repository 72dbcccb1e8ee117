package com.quaralia.sso.client.validation;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;

/**
 *
 * 票据验证接口
 */
public interface TicketValidator {

    /**
     * 验证票据并返回{@link Assertion}对象含有属性信息
     *
     * @param ticket  授权码
     * @param service 回调地址
     * @return 含属性具体信息的assertion对象
     * @throws OAuthProblemException
     */
    Assertion validate(final String ticket, final String service) throws OAuthProblemException;
}
