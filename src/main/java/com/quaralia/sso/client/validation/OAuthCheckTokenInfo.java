/*
 * Carries the outcome of a check-token call: the HTTP status, the OAuth error code and
 * description, and, on success, the login id, identity and client id. The nested builder fills one
 * instance, either field by field or from an OAuthResourceResponse. In the second case the body is
 * parsed as JSON twice, once for success fields and once for error fields. AuthorizingFilter reads
 * the status and error to decide whether a request continues. buildJsonErrorResponse turns the
 * error pair back into a two-field JSON string for the client.
 */
package com.quaralia.sso.client.validation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.sso.client.util.StringUtil;

import org.apache.oltu.oauth2.client.response.OAuthResourceResponse;

/**
 * 对资源服务器请求Check Token 的返回结果封装类
 */
public class OAuthCheckTokenInfo {
    /**
     * check_token 请求 header 和 param 区分
     */
    private String method;
    /**
     * check_token 返回的 状态码
     */
    private int status;
    /**
     * check_token 返回的 状态错误
     */
    private String error;
    /**
     * check_token 返回的 错误描述
     */
    private String errorDescription;
    /**
     * check_token 返回的 loginid 请求成功返回不为空
     */
    private String loginid;
    /**
     * check_token 返回的 identity 请求成功返回不为空
     */
    private String identity;
    /**
     * check_token 返回的 client 请求成功返回不为空
     */
    private String clientid;
    /**
     * check_token 返回的 是否定时心跳
     */
    private boolean isServiceCall = false;

    /**
     * 构造错误返回json 字符串信息
     *
     * @return 错误json字符串信息
     */
    public String buildJsonErrorResponse() {
        // Each value goes through String.valueOf and then JSON.toJSONString, so quotes and
        // backslashes are escaped and a null field becomes the string "null". For error
        // expired_token with no description, the result is
        // {"error":"expired_token","errorDescription":"null"}.
        StringBuilder result = new StringBuilder("");
        result.append("{").append("\"error\":").append(JSON.toJSONString(String.valueOf(this.getError()))).append(",")
                .append("\"errorDescription\":").append(JSON.toJSONString(String.valueOf(this.getErrorDescription())))
                .append("}");
        return result.toString();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    /**
     * True only after setSuccessInfo has seen a clientid key or the setter has been called; it
     * defaults to false.
     */
    public boolean isServiceCall() {
        return isServiceCall;
    }

    public void setServiceCall(boolean serviceCall) {
        isServiceCall = serviceCall;
    }

    /**
     * 构造返回信息 init初始化数据
     */
    public static class ResponseInfoBuilder {
        /**
         * Every builder method mutates this single instance, and build returns the same object
         * rather than a copy. Setter calls made after build therefore still change what the caller
         * holds.
         */
        private OAuthCheckTokenInfo responseInfo = new OAuthCheckTokenInfo();

        /**
         * Each builder starts from a fresh, empty OAuthCheckTokenInfo whose status stays 0 until
         * it is set.
         */
        public static ResponseInfoBuilder responseInfo() {
            return new ResponseInfoBuilder();
        }

        /**
         * 初始化返回信息
         *
         * @param response 请求返回信息
         * @return
         */
        public ResponseInfoBuilder init(OAuthResourceResponse response) {
            // The method is fixed to POST and the status is copied from the response code. The
            // body is then read for success fields and then for error fields, so a body holding
            // both kinds sets both. A blank body leaves those fields null, and text that fastjson
            // cannot parse as an object makes it throw.
            this.responseInfo.setMethod("POST");
            this.responseInfo.setStatus(response.getResponseCode());
            setSuccessInfo(response.getBody());
            setErrorInfo(response.getBody());
            return this;
        }

        /**
         * 构造返回信息
         *
         * @return
         */
        public OAuthCheckTokenInfo build() {
            return responseInfo;
        }

        /**
         * 构造返回 方式
         *
         * @param method 请求方式
         */
        public ResponseInfoBuilder setMethod(String method) {
            this.responseInfo.setMethod(method);
            return this;
        }

        /**
         * 构造返回 状态码
         *
         * @param status 状态吗
         */
        public ResponseInfoBuilder setStatus(int status) {
            this.responseInfo.setStatus(status);
            return this;
        }

        /**
         * 构造返回 错误请求json字符串信息
         *
         * @param message 错误请求json字符串信息
         */
        public ResponseInfoBuilder setErrorInfo(String message) {
            // Only keys actually present are copied, so a missing key leaves any earlier value,
            // for example one set by setError, in place. The body
            // {"error":"invalid_token","error_description":"Token was not recognised"} sets both
            // fields.
            if (StringUtil.isNotBlank(message)) {
                JSONObject obj = JSONObject.parseObject(message);
                if (obj.containsKey("error")) {
                    this.responseInfo.setError(obj.getString("error"));
                }

                if (obj.containsKey("error_description")) {
                    this.responseInfo.setErrorDescription(obj.getString("error_description"));
                }
            }
            return this;
        }

        /**
         * 构造返回 成功请求json字符串信息
         *
         * @param message 成功请求json字符串信息
         */
        public ResponseInfoBuilder setSuccessInfo(String message) {
            if (StringUtil.isNotBlank(message)) {
                JSONObject obj = JSONObject.parseObject(message);
                // The presence of clientid alone, whatever its value, marks the result as a
                // service call. loginid and identity are copied independently, so {"loginid":"u1"}
                // sets only loginid and leaves isServiceCall false.
                if (obj.containsKey("clientid")) {
                    this.responseInfo.setClientid(obj.getString("clientid"));
                    this.responseInfo.setServiceCall(true);
                }

                if (obj.containsKey("loginid")) {
                    this.responseInfo.setLoginid(obj.getString("loginid"));
                }

                if (obj.containsKey("identity")) {
                    this.responseInfo.setIdentity(obj.getString("identity"));
                }
            }
            return this;
        }

        /**
         * 构造返回 错误码
         *
         * @param error 错误码
         */
        public ResponseInfoBuilder setError(String error) {
            this.responseInfo.setError(error);
            return this;
        }

        /**
         * 构造返回 错误描述
         *
         * @param errorDescription 错误描述
         */
        public ResponseInfoBuilder setErrorDescription(String errorDescription) {
            this.responseInfo.setErrorDescription(errorDescription);
            return this;
        }

        /**
         * 构造返回 loginid
         *
         * @param loginid loginid
         */
        public ResponseInfoBuilder setLoginid(String loginid) {
            this.responseInfo.setLoginid(loginid);
            return this;
        }

        /**
         * 构造返回 identity
         *
         * @param identity identity
         */
        public ResponseInfoBuilder setIdentity(String identity) {
            this.responseInfo.setIdentity(identity);
            return this;
        }

        /**
         * 构造返回 clientid
         *
         * @param clientid clientid
         */
        public ResponseInfoBuilder setClientid(String clientid) {
            this.responseInfo.setClientid(clientid);
            return this;
        }

        /**
         * 构造返回 是否是心跳
         *
         * @param serviceCall 是否是心跳
         */
        public ResponseInfoBuilder setServiceCall(boolean serviceCall) {
            this.responseInfo.setServiceCall(serviceCall);
            return this;
        }
    }

}
