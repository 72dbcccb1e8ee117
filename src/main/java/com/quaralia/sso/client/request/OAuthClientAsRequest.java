/*
 * Exposes the library request's protected constructor inside this package, so bare requests can be
 * created and filled in directly.
 */
package com.quaralia.sso.client.request;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;

/**
 * OAuthClientRequest类不允许得重写类，模拟为子类
 */
public class OAuthClientAsRequest extends OAuthClientRequest {

    /**
     * 构造方法
     * 
     * @param url 访问地址
     */
    protected OAuthClientAsRequest(String url) {
        super(url);

    }

}
