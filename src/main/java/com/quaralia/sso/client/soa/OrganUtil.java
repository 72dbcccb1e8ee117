/*
 * Exposes the platform's organization service calls as static methods. Each method posts to a URL
 * that ServiceUtil.constructResourceUrl builds from the fixed "organization" context and one
 * operation-name constant. Every method sends the access token through ClientUtils.postResource, a
 * few of them with a parameter map, then hands the raw response to validateResult, which turns
 * token-expiry and unsubscribed-API error bodies into checked exceptions. Responses that pass are
 * returned as their toString text with null mapped to "", except in the two image getters, which
 * return the response object untouched. No state is kept between calls, so the methods impose no
 * call order of their own.
 */
package com.quaralia.sso.client.soa;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.sso.client.Constants;
import com.quaralia.sso.client.exception.PaasNoRightException;
import com.quaralia.sso.client.exception.PaasSystemException;
import com.quaralia.sso.client.exception.PaasTokenInvalidException;
import com.quaralia.sso.client.util.ClientUtils;
import com.quaralia.sso.client.util.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 组织工具类
 * 
 */
public class OrganUtil {
    
    /**
     * Context segment shared by every call in this class. ServiceUtil.constructResourceUrl
     * combines it with one of the operation names below to form the resource URL.
     */
    public static final String ORGANIZATION_CONTEXT = "organization";
    /**
     * Operation names for the full-data fetches. Each is passed verbatim as the second argument of
     * constructResourceUrl, so changing a value changes the URL that is called.
     */
    public static final String GET_ALL_OU = "getAllOu";
    public static final String GET_ALL_USER = "getAllUser";
    public static final String GET_ALL_ROLETYPE = "getAllRoleType";
    public static final String GET_ALL_ROLE = "getAllRole";
    public static final String GET_ALL_USERROLE = "getAllUserRole";
    public static final String GET_ALL_SECONDOU = "getAllSecondOu";
    public static final String GET_SYNC_FLAG = "getAppSyncFlag";
    
    /**
     * Incremental-sync operations. The client sends each in the same way and they differ only in
     * the name, so whether a fetch advances the snapshot is decided by the service according to
     * the operation chosen.
     */
    public static final String GET_ALL_INCREMENT = "getAllIncrement";
    public static final String GET_ALL_INCREMENT_NOTUPDATE = "getAllIncrementNotUpdate";
    public static final String UPDATE_INCREMENT_SNAPSHOT = "updateIncrementSnapShot";
    /**
     * Operation names for user data, images, module rights, app info and passwords. They are
     * public, so code outside this class can build the same URLs from them.
     */
    public static final String UPDATE_FRAME_USER = "updateFrameUser";
    public static final String GET_USER_IMAGE = "getUserImage";
    public static final String DELETE_USER_IMAGE = "deleteUserImage";
    public static final String UPLOAD_USER_IMAGE = "uploadUserImage";
    public static final String UPLOAD_USER_SIGNIMAGE = "uploadUserSignImage";
    public static final String DELETE_USER_SIGNIMAGE = "deleteUserSignImage";
    public static final String GET_USER_SIGNIMAGE = "getUserSignImage";
    public static final String GET_MODULE_HASRIGHT = "getModuleHasRight";
    public static final String GET_APP = "getApp";
    public static final String UPDATE_USER_PASSWORD = "updateUserPassWord";
    
    /**
     * 获取接入平台的所有机构信息
     * 
     * @param accessToken
     * @return 所有机构信息封装的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllOu(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Posts with only the token, then lets validateResult throw on a token or subscription
        // error before any text is returned. A null response yields "" instead of null.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_OU));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取接入平台的所有用户信息
     * 
     * @param accessToken
     * @return 所有用户信息封装的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllUser(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same flow as getAllOu with the getAllUser operation. Since a null response becomes "",
        // callers cannot tell an empty string from a missing response.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_USER));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取接入平台的所有角色分类信息
     * 
     * @param accessToken
     * @return 所有角色分类信息封装的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllRoleType(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same token-only post, check and null-to-empty mapping as getAllOu, here for role types.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_ROLETYPE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取接入平台的所有角色信息
     * 
     * @param accessToken
     * @return 所有角色信息封装的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllRole(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same flow for roles; an error code other than the handled ones comes back as ordinary
        // text.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_ROLE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取接入平台的所有用户角色信息
     * 
     * @param accessToken
     * @return 所有用户角色信息封装的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllUserRole(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same flow for user-role links; the JSON text is returned unparsed.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_USERROLE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取接入平台的所有二级机构信息
     * 
     * @param accessToken
     * @return 所有二级机构信息封装的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllSecondOu(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same flow for second-level units; the JSON text is returned unparsed.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_SECONDOU));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取应用授权同步标识
     * 
     * @param accessToken
     * @return 是否可执行授权同步
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAppSyncFlag(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Returns the flag as raw response text. No boolean parsing happens here, so callers must
        // interpret the string themselves.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_SYNC_FLAG));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取所有增量同步的数据
     * 
     * @param accessToken
     * @return 所有增量同步的数据的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllIncrement(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // The response text is returned as it is. Snapshot handling is left to the service,
        // selected only by this operation name.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_INCREMENT));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取所有增量同步的数据，但不更新快照
     * 
     * @param accessToken
     * @return 所有增量同步的数据的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAllIncrementNotUpdate(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // The client enforces no order among this call, getAllIncrement and
        // updateIncrementSnapShot, so any sequencing between fetching and recording the snapshot
        // is up to the caller.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_ALL_INCREMENT_NOTUPDATE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 更新同步数据后更新快照
     * 
     * @param accessToken
     * @return 增量变化累计数量统计数据的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String updateIncrementSnapShot(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Sends only the token. Per its doc, the reply text carries counts of accumulated changes,
        // which are returned unparsed.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, UPDATE_INCREMENT_SNAPSHOT));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 更新框架用户数据
     * 
     * @param accessToken
     * @param userJsonStr
     *            更新的用户信息json字符串
     * @param userExtendJsonStr
     *            更新的用户扩展信息json字符串
     * @return 更新响应msg的json字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String updateFrameUser(String accessToken, String userJsonStr, String userExtendJsonStr)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Both JSON strings go into the parameter map unparsed and are handed to the postResource
        // overload that takes parameters. Null values are placed as given.
        Map<String, Object> params = new HashMap<>();
        params.put("userJsonStr", userJsonStr);
        params.put("userExtendJsonStr", userExtendJsonStr);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, UPDATE_FRAME_USER), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取用户头像
     * 
     * @param accessToken
     * @return 图片结果
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static Object getUserImage(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_USER_IMAGE));
        validateResult(result);
        // Unlike the string methods, the response object is returned untouched, null included, so
        // image data keeps whatever type postResource produced. validateResult has still run
        // toString on it to scan for error markers.
        return result;
    }
    
    /**
     * 删除用户头像
     * 
     * @param accessToken
     * @return 结果响应msg的json字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String deleteUserImage(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same token-only flow as the fetch methods; the msg JSON comes back as text.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, DELETE_USER_IMAGE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 上传用户头像
     * 
     * @param accessToken
     * @return 结果响应msg的json字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String uploadUserImage(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Posts only the token, with no parameter map, like the fetch methods, then validates and
        // maps null to "".
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, UPLOAD_USER_IMAGE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 上传用户签名
     * 
     * @param accessToken
     * @return 结果响应msg的json字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String uploadUserSignImage(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same token-only flow for the signature image; the reply comes back as text.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, UPLOAD_USER_SIGNIMAGE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 删除用户签名
     * 
     * @param accessToken
     * @return 结果响应msg的json字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String deleteUserSignImage(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same token-only flow; a null reply becomes "".
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, DELETE_USER_SIGNIMAGE));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取用户签名
     * 
     * @param accessToken
     * @return 图片结果
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static Object getUserSignImage(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_USER_SIGNIMAGE));
        validateResult(result);
        // Image getter like getUserImage: validated, then returned without toString or null
        // mapping.
        return result;
    }
    
    /**
     * 包括父级在内的父模块及父模块下的子模块为一级的模块级联树
     * 
     * @param accessToken
     * @param parentModuleCode
     *            传入想查询的模块code
     * @param level
     *            查询的级别
     * @return 级联树模块数据的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getModuleHasRight(String accessToken, String parentModuleCode, String level)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // parentModuleCode and level are sent exactly as passed. level stays a string and is
        // neither parsed nor range-checked here.
        Map<String, Object> params = new HashMap<>();
        params.put("parentModuleCode", parentModuleCode);
        params.put("level", level);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_MODULE_HASRIGHT), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 获取应用信息
     * 
     * @param accessToken
     * @return 应用信息的JSON字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getApp(String accessToken)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        // Same token-only flow as getAllOu; the app info JSON is returned as text.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, GET_APP));
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 修改用户密码
     * 
     * @param accessToken
     * @param newPwd
     * @return 结果响应msg的json字符串
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String updateUserPassWord(String accessToken, String newPwd)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        Map<String, Object> params = new HashMap<>();
        // The new password goes into the parameter map as it is, with no checks here, so any
        // format rule comes only from the service's reply.
        params.put("newPwd", newPwd);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ORGANIZATION_CONTEXT, UPDATE_USER_PASSWORD), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }
    
    /**
     * 校验是否需要抛出异常
     * 
     * @param result
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     */
    private static void validateResult(Object result)
            throws PaasTokenInvalidException, PaasNoRightException {
        // A null response skips every check, so each caller decides how to present it.
        if (result != null) {
            // Cheap text scan before any parsing: the body must contain "error" after index 0 and
            // one of the two description keys. For
            // {"error":"invalid_token","error_description":"x"}, indexOf("error") is 2, so the
            // body qualifies. A success payload without these words is never parsed.
            if (result.toString().indexOf("error") > 0 && (result.toString().indexOf("errorDescription") > 0
                    || result.toString().indexOf("error_description") > 0)) {
                // Text that passes the scan but is not a JSON object makes fastjson's parseObject
                // throw its unchecked JSONException, which propagates outside the declared
                // exceptions.
                JSONObject object = JSONObject.parseObject(result.toString());
                // A missing "error" key gives null, which matches none of the codes.
                if ("expired_token".equals(object.getString("error"))
                        || "invalid_token".equals(object.getString("error"))) {
                    throw new PaasTokenInvalidException(Constants.TOKEN_INVALID_EXCEPTION_MESSAGE);
                }
                // Any error code other than these three falls through, and the caller then returns
                // the error body as a normal result.
                if ("unsubscribed_api".equals(object.getString("error"))) {
                    throw new PaasNoRightException(Constants.NO_RIGHT_EXCEPTION_MESSAGE);
                }
            }
        }
    }
    
}
