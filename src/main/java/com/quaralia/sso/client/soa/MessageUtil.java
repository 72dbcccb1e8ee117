/*
 * Client for the message-reminder REST service. Most public methods gather their arguments into a
 * map, serialize it with JsonUtil.objectToJson and post it through HttpClientUtil.postBody to an
 * operation path under a base URL. updateUsers instead posts a caller-supplied JSON string as it
 * is. Every method returns the response body text unparsed. The base URL comes from getRestPrefix,
 * which builds it from ConfigUtil's message URL and caches it in the instance, so the
 * configuration is read again on each call only until a non-blank URL is found. The access token
 * goes both in the access_token query parameter and in the Authorization header, with a Bearer
 * prefix in every method except updateUser and updateUsers.
 */
package com.quaralia.sso.client.soa;

import com.quaralia.sso.client.util.ConfigUtil;
import com.quaralia.sso.client.util.HttpClientUtil;
import com.quaralia.sso.client.util.JsonUtil;
import com.quaralia.sso.client.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 消息提醒平台SDK工具类
 * 
 */
public class MessageUtil {
    
    /**
     * Base URL ending in "/rest/message/", to which each method appends its operation name. It
     * stays null until getRestPrefix reads a non-blank configured message URL. Because it is an
     * instance field, each MessageUtil instance builds and caches its own copy.
     */
    private String restPrefix;
    
    /**
     * 发送消息接口
     * 
     * @param accessToken
     * @param title
     * @param targetUserID
     * @param fromUserID
     * @param typeID
     * @param linkUrl
     * @param isTiming
     * @param subContent
     * @param urgencyLevel
     * @param sendTime
     * @param clientIdentifier
     * @param clientIdentifier2
     * @param clientIdentifier3
     * @param appKey
     * @param channelMap
     * @return
     */
    public String sendMessage(String accessToken, String title, String targetUserID, String fromUserID, String typeID, String linkUrl, String isTiming, String subContent,
            String urgencyLevel, Date sendTime, String clientIdentifier, String clientIdentifier2, String clientIdentifier3, String appKey, Map<String, String> channelMap) {
        // Each blank string argument becomes "" so its key is always present with a string value.
        // sendTime and channelMap are stored as given, so a null reaches JsonUtil unchanged and
        // the channel map keeps the keys the caller chose.
        Map<String, Object> param = new HashMap<>();
        param.put("title", StringUtil.isNotBlank(title) ? title : "");
        param.put("targetUserID", StringUtil.isNotBlank(targetUserID) ? targetUserID : "");
        param.put("fromUserID", StringUtil.isNotBlank(fromUserID) ? fromUserID : "");
        param.put("typeID", StringUtil.isNotBlank(typeID) ? typeID : "");
        param.put("linkUrl", StringUtil.isNotBlank(linkUrl) ? linkUrl : "");
        param.put("isTiming", StringUtil.isNotBlank(isTiming) ? isTiming : "");
        param.put("subContent", StringUtil.isNotBlank(subContent) ? subContent : "");
        param.put("urgencyLevel", StringUtil.isNotBlank(urgencyLevel) ? urgencyLevel : "");
        param.put("sendTime", sendTime);
        param.put("clientIdentifier", StringUtil.isNotBlank(clientIdentifier) ? clientIdentifier : "");
        param.put("clientIdentifier2", StringUtil.isNotBlank(clientIdentifier2) ? clientIdentifier2 : "");
        param.put("clientIdentifier3", StringUtil.isNotBlank(clientIdentifier3) ? clientIdentifier3 : "");
        param.put("appKey", StringUtil.isNotBlank(appKey) ? appKey : "");
        param.put("channelMap", channelMap);
        // The same token is sent twice: as a Bearer credential in this header and as the
        // access_token query parameter appended below.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        // For a configured message URL <messageUrl> and token T, this posts to
        // <messageUrl>/rest/message/sendmessage?access_token=T, with the JSON map as the body.
        return HttpClientUtil.postBody(getRestPrefix() + "sendmessage?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * 修改状态
     * 
     * @param accessToken
     * @param targetUserID
     * @param typeID
     * @param clientIdentifier
     * @param clientIdentifier2
     * @param clientIdentifier3
     * @param appKey
     * @param updateType
     * @return
     */
    public String updateMessage(String accessToken, String targetUserID, String typeID, String clientIdentifier, String clientIdentifier2, String clientIdentifier3, String appKey,
            String updateType) {
        // Unlike sendMessage, only appKey is normalized here. The other arguments, updateType
        // included, are stored as given, so a null or blank value is sent as such.
        Map<String, Object> param = new HashMap<>();
        param.put("targetUserID", targetUserID);
        param.put("typeID", typeID);
        param.put("clientIdentifier", clientIdentifier);
        param.put("clientIdentifier2", clientIdentifier2);
        param.put("clientIdentifier3", clientIdentifier3);
        param.put("appKey", StringUtil.isNotBlank(appKey) ? appKey : "");
        param.put("updateType", updateType);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "updatemessage?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * 更新用户信息
     * 
     * @param userID
     * @param userName
     * @param channelID
     * @param userChannelData
     * @return
     */
    public String updateUser(String accessToken, String userID, String userName, String channelID, String userChannelData) {
        // All four values are stored unnormalized. userChannelData is put as a String, so it is
        // serialized as a JSON string value rather than as a nested object.
        Map<String, Object> param = new HashMap<>();
        param.put("userID", userID);
        param.put("userName", userName);
        param.put("channelID", channelID);
        param.put("userChannelData", userChannelData);
        Map<String, String> headerMap = new HashMap<>();
        // The header carries the bare token, without the "Bearer " prefix the message methods add;
        // updateUsers does the same.
        headerMap.put("Authorization", accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "updateuser?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * 批量同步用户接口
     * 
     * @param userJson
     * @return
     */
    public String updateUsers(String accessToken, String userJson) {
        // No map and no serialization here: userJson becomes the request body exactly as given, so
        // the caller must supply the complete JSON text for the updateusers operation.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "updateusers?access_token=" + accessToken, headerMap, userJson);
    }
    
    /**
     * 查询代办或已办消息列表
     * 
     * @param accessToken
     * @param scope
     * @param fromDate
     * @param toDate
     * @param userID
     * @param typeID
     * @param urgencyLevel
     * @param keyword
     * @param status
     * @param clientIdentifier
     * @param clientIdentifier2
     * @param clientIdentifier3
     * @param appKey
     * @param first
     * @param pageSize
     * @return
     */
    public String paginatorPortalMessage(String accessToken, String scope, Date fromDate, Date toDate, String userID, String typeID, String urgencyLevel, String keyword, String status,
            String clientIdentifier, String clientIdentifier2, String clientIdentifier3, String appKey, int first, int pageSize) {
        // Builds the same filter set as countPortalMessage plus the two paging fields, so a page
        // and its total can be requested with matching criteria.
        Map<String, Object> param = new HashMap<>();
        param.put("scope", StringUtil.isNotBlank(scope) ? scope : "");
        // Dates are stored as Date objects, so their wire format is whatever JsonUtil.objectToJson
        // produces for them. A null date is passed through.
        param.put("fromDate", fromDate);
        param.put("toDate", toDate);
        param.put("userID", StringUtil.isNotBlank(userID) ? userID : "");
        param.put("typeID", StringUtil.isNotBlank(typeID) ? typeID : "");
        param.put("urgencyLevel", StringUtil.isNotBlank(urgencyLevel) ? urgencyLevel : "");
        param.put("keyword", StringUtil.isNotBlank(keyword) ? keyword : "");
        param.put("status", StringUtil.isNotBlank(status) ? status : "");
        param.put("clientIdentifier", StringUtil.isNotBlank(clientIdentifier) ? clientIdentifier : "");
        param.put("clientIdentifier2", StringUtil.isNotBlank(clientIdentifier2) ? clientIdentifier2 : "");
        param.put("clientIdentifier3", StringUtil.isNotBlank(clientIdentifier3) ? clientIdentifier3 : "");
        param.put("appKey", StringUtil.isNotBlank(appKey) ? appKey : "");
        // Paging numbers are sent as strings by concatenation; for example, first 20 and pageSize
        // 10 give "20" and "10". No range check is made, so zero or negative values go out
        // unchanged.
        param.put("first", first + "");
        param.put("pageSize", pageSize + "");
        
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "paginatorPortalMessage?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * 统计代办或已办数量
     * 
     * @param accessToken
     * @param scope
     * @param fromDate
     * @param toDate
     * @param userID
     * @param typeID
     * @param urgencyLevel
     * @param keyword
     * @param status
     * @param clientIdentifier
     * @param clientIdentifier2
     * @param clientIdentifier3
     * @param appKey
     * @return
     */
    public String countPortalMessage(String accessToken, String scope, Date fromDate, Date toDate, String userID, String typeID, String urgencyLevel, String keyword, String status,
            String clientIdentifier, String clientIdentifier2, String clientIdentifier3, String appKey) {
        // Same filters as paginatorPortalMessage without first and pageSize; keep the two key sets
        // in step when adding a filter.
        Map<String, Object> param = new HashMap<>();
        param.put("scope", StringUtil.isNotBlank(scope) ? scope : "");
        param.put("fromDate", fromDate);
        param.put("toDate", toDate);
        param.put("userID", StringUtil.isNotBlank(userID) ? userID : "");
        param.put("typeID", StringUtil.isNotBlank(typeID) ? typeID : "");
        param.put("urgencyLevel", StringUtil.isNotBlank(urgencyLevel) ? urgencyLevel : "");
        param.put("keyword", StringUtil.isNotBlank(keyword) ? keyword : "");
        param.put("status", StringUtil.isNotBlank(status) ? status : "");
        param.put("clientIdentifier", StringUtil.isNotBlank(clientIdentifier) ? clientIdentifier : "");
        param.put("clientIdentifier2", StringUtil.isNotBlank(clientIdentifier2) ? clientIdentifier2 : "");
        param.put("clientIdentifier3", StringUtil.isNotBlank(clientIdentifier3) ? clientIdentifier3 : "");
        param.put("appKey", StringUtil.isNotBlank(appKey) ? appKey : "");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "countPortalMessage?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * 根据消息guid查询消息
     * 
     * @param accessToken
     * @param messageGuid
     * @return
     */
    public String getPortalMessageByGuid(String accessToken, String messageGuid) {
        Map<String, Object> param = new HashMap<>();
        // A blank guid is sent as "" rather than omitted, so the request still reaches the service
        // and its response decides the outcome.
        param.put("messageGuid", StringUtil.isNotBlank(messageGuid) ? messageGuid : "");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "getPortalMessageByGuid?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * 根据消息guid删除或者更新消息，更新是将消息转为已办
     * 
     * @param accessToken
     * @param messageGuid
     * @param appKey
     * @param updateType
     * @return
     */
    public String updatePortalMessage(String accessToken, String messageGuid, String typeID, String userID, String clientIdentifier, String clientIdentifier2, String clientIdentifier3,
            String appKey, Integer updateType) {
        Map<String, Object> param = new HashMap<>();
        param.put("messageGuid", StringUtil.isNotBlank(messageGuid) ? messageGuid : "");
        param.put("userID", StringUtil.isNotBlank(userID) ? userID : "");
        param.put("typeID", StringUtil.isNotBlank(typeID) ? typeID : "");
        param.put("clientIdentifier", StringUtil.isNotBlank(clientIdentifier) ? clientIdentifier : "");
        param.put("clientIdentifier2", StringUtil.isNotBlank(clientIdentifier2) ? clientIdentifier2 : "");
        param.put("clientIdentifier3", StringUtil.isNotBlank(clientIdentifier3) ? clientIdentifier3 : "");
        param.put("appKey", StringUtil.isNotBlank(appKey) ? appKey : "");
        // updateType is boxed so callers can leave it out. null becomes "", and any other value
        // becomes its decimal text; for example, 1 gives "1". The service interprets the code.
        param.put("updateType", updateType != null ? updateType + "" : "");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "updatePortalMessage?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * 查询用户拥有的消息类型
     * 
     * @param accessToken
     * @param userID
     * @param appKey
     * @return
     */
    public String listPortalMessagesTypesUsed(String accessToken, String userID, String appKey) {
        // Only the user and the app key are sent, each defaulting to "" when blank.
        Map<String, Object> param = new HashMap<>();
        param.put("userID", StringUtil.isNotBlank(userID) ? userID : "");
        param.put("appKey", StringUtil.isNotBlank(appKey) ? appKey : "");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + accessToken);
        return HttpClientUtil.postBody(getRestPrefix() + "listPortalMessagesTypesUsed?access_token=" + accessToken, headerMap, JsonUtil.objectToJson(param));
    }
    
    /**
     * The prefix is built lazily and cached once the message URL is set. While it is blank it is
     * rebuilt on every call, so a configuration value that arrives later is still picked up. The
     * check-then-set is not synchronized.
     */
    private String getRestPrefix() {
        // Once set, the field is never cleared, so a later change to the configured message URL is
        // not seen by this instance.
        if (StringUtil.isBlank(this.restPrefix)) {
            // Because "/rest/" is always appended, this string always ends in "/". So the first
            // branch runs and the prefix is "<messageUrl>/rest/message/". If the message URL
            // itself ends in "/", a double slash results.
            String messageRemindRestUri = ConfigUtil.getMessageUrl() + "/" + "rest/";
            // The test is on the configured URL, not on the built string, which is never blank.
            // With a blank URL nothing is stored, and the next call repeats the lookup.
            if (StringUtil.isNotBlank(ConfigUtil.getMessageUrl())) {
                if (messageRemindRestUri.endsWith("/")) {
                    this.restPrefix = messageRemindRestUri + "message/";
                }
                else {
                    this.restPrefix = messageRemindRestUri + "/message/";
                }
            }
        }
        // Returns null until a non-blank message URL has been read, since the field starts null
        // and is only assigned inside the check above.
        return this.restPrefix;
    }
    
    private static String getConfigValue(String fileName, String configname) {
        String result = null;
        try {
            ResourceBundle resBundle = ResourceBundle.getBundle(fileName);
            if (resBundle.containsKey(configname)) {
                result = resBundle.getString(configname);
                if (StringUtil.isNotBlank(result)) {
                    result = result.trim();
                }
            }
        }
        catch (Exception e) {
        }
        return result;
    }
    
    private static String getConfigValue(String configname) {
        return getConfigValue("epointframe", configname);
    }
    
}
