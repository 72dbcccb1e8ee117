/*
 * STAND-IN, not the real platform: the message service at <messageUrl>/rest/message/<op>, taking the
 * JSON bodies MessageUtil posts. Messages and users' channel data live in memory. A sent message is
 * to do (status "0"); updateType 1 makes the matching messages done (status "1"), 2 deletes them.
 */
package platformstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.sso.client.util.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class MessageService implements PlatformStub.Handler {

    /** Fields that, when given, a message must hold the same value in. */
    private static final String[] EQUAL_FIELDS = { "messageGuid", "targetUserID", "typeID", "urgencyLevel", "status",
            "clientIdentifier", "clientIdentifier2", "clientIdentifier3", "appKey" };

    private final PlatformStub stub;
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> channelUsers = new HashMap<String, JSONObject>();

    MessageService(PlatformStub stub) {
        this.stub = stub;
    }

    @Override
    public synchronized void handle(PlatformStub.Call call) throws IOException {
        if (stub.authorized(call) == null) {
            return;
        }
        String body = new String(call.body, StandardCharsets.UTF_8);
        switch (call.op) {
            case "sendmessage": {
                JSONObject message = JSON.parseObject(body);
                message.put("messageGuid", UUID.randomUUID().toString());
                message.put("status", "0");
                if (message.getString("sendTime") == null) {
                    message.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
                messages.add(message);
                call.json(200, message);
                break;
            }
            case "paginatorPortalMessage": {
                JSONObject filter = JSON.parseObject(body);
                List<JSONObject> found = find(filter);
                int first = Math.min(filter.getIntValue("first"), found.size());
                JSONObject page = new JSONObject(true);
                page.put("total", found.size());
                page.put("list", found.subList(first, Math.min(first + filter.getIntValue("pageSize"), found.size())));
                call.json(200, page);
                break;
            }
            case "countPortalMessage": {
                JSONObject count = new JSONObject();
                count.put("count", find(JSON.parseObject(body)).size());
                call.json(200, count);
                break;
            }
            case "getPortalMessageByGuid": {
                List<JSONObject> found = find(JSON.parseObject(body));
                if (found.size() == 1) {
                    call.json(200, found.get(0));
                }
                else {
                    call.error(400, "invalid_message");
                }
                break;
            }
            case "updatemessage":
            case "updatePortalMessage":
                update(call, JSON.parseObject(body));
                break;
            case "updateuser":
                call.json(200, channelUser(JSON.parseObject(body)));
                break;
            case "updateusers": {
                JSONArray users = JSON.parseArray(body);
                for (Object user : users) {
                    channelUser((JSONObject) user);
                }
                JSONObject count = new JSONObject();
                count.put("count", users.size());
                call.json(200, count);
                break;
            }
            case "listPortalMessagesTypesUsed": {
                Set<String> types = new LinkedHashSet<String>();
                for (JSONObject message : find(JSON.parseObject(body))) {
                    types.add(message.getString("typeID"));
                }
                call.json(200, types);
                break;
            }
            default:
                call.error(404, "not_found");
        }
    }

    private void update(PlatformStub.Call call, JSONObject filter) throws IOException {
        String updateType = filter.getString("updateType");
        if (!"1".equals(updateType) && !"2".equals(updateType)) {
            call.error(400, "invalid_request");
            return;
        }
        int count = 0;
        for (Iterator<JSONObject> each = messages.iterator(); each.hasNext();) {
            JSONObject message = each.next();
            if (matches(message, filter)) {
                if ("1".equals(updateType)) {
                    message.put("status", "1");
                }
                else {
                    each.remove();
                }
                count++;
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("count", count);
        call.json(200, answer);
    }

    /** Stores a user's channel data: userID, userName and, per channelID, userChannelData. */
    private JSONObject channelUser(JSONObject update) {
        String userID = update.getString("userID");
        JSONObject user = channelUsers.containsKey(userID) ? channelUsers.get(userID) : new JSONObject(true);
        user.put("userID", userID);
        user.put("userName", update.getString("userName"));
        JSONObject channels = user.containsKey("channels") ? user.getJSONObject("channels") : new JSONObject();
        channels.put(update.getString("channelID"), update.getString("userChannelData"));
        user.put("channels", channels);
        channelUsers.put(userID, user);
        return user;
    }

    private List<JSONObject> find(JSONObject filter) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject message : messages) {
            if (matches(message, filter)) {
                found.add(message);
            }
        }
        return found;
    }

    /**
     * Every filter field given must agree: the equal fields, userID as the target user, keyword within
     * title or subContent, sendTime within fromDate and toDate (both "yyyy-MM-dd HH:mm:ss").
     */
    private static boolean matches(JSONObject message, JSONObject filter) {
        for (String field : EQUAL_FIELDS) {
            if (given(filter, field) && !filter.getString(field).equals(message.getString(field))) {
                return false;
            }
        }
        if (given(filter, "userID") && !filter.getString("userID").equals(message.getString("targetUserID"))) {
            return false;
        }
        if (given(filter, "keyword") && !(message.getString("title") + " " + message.getString("subContent"))
                .contains(filter.getString("keyword"))) {
            return false;
        }
        String sendTime = message.getString("sendTime");
        return !(given(filter, "fromDate") && sendTime.compareTo(filter.getString("fromDate")) < 0)
                && !(given(filter, "toDate") && sendTime.compareTo(filter.getString("toDate")) > 0);
    }

    private static boolean given(JSONObject filter, String field) {
        return StringUtil.isNotBlank(filter.getString(field));
    }
}
