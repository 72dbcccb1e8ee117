/*
 * STAND-IN, not the real platform: the organization service at <organUrl>/rest/organization/<op>.
 * The directory (OUs, users, roles, modules, the app) comes from stubs/platform.json; user changes,
 * passwords and images live in memory, and each change is recorded as an increment that clients
 * read since their own snapshot.
 */
package platformstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OrganService implements PlatformStub.Handler {

    private final PlatformStub stub;
    private final List<JSONObject> increments = new ArrayList<JSONObject>();
    private final Map<String, Integer> snapshots = new HashMap<String, Integer>();
    private final Map<String, String> images = new HashMap<String, String>();

    OrganService(PlatformStub stub) {
        this.stub = stub;
    }

    @Override
    public synchronized void handle(PlatformStub.Call call) throws IOException {
        PlatformStub.Grant grant = stub.authorized(call);
        if (grant == null) {
            return;
        }
        JSONObject user = grant.loginId == null ? null : stub.users.get(grant.loginId);
        JSONObject client = stub.clients.get(grant.clientId);
        switch (call.op) {
            case "getAllOu":
                call.json(200, stub.data.getJSONArray("ous"));
                break;
            case "getAllSecondOu": {
                JSONArray second = new JSONArray();
                for (Object ou : stub.data.getJSONArray("ous")) {
                    JSONObject parent = find("ous", "ouGuid", ((JSONObject) ou).getString("parentOuGuid"));
                    if (parent != null && parent.getString("parentOuGuid").isEmpty()) {
                        second.add(ou);
                    }
                }
                call.json(200, second);
                break;
            }
            case "getAllUser": {
                JSONArray users = new JSONArray();
                for (JSONObject each : stub.users.values()) {
                    users.add(withoutPassword(each));
                }
                call.json(200, users);
                break;
            }
            case "getAllRoleType":
                call.json(200, stub.data.getJSONArray("roleTypes"));
                break;
            case "getAllRole":
                call.json(200, stub.data.getJSONArray("roles"));
                break;
            case "getAllUserRole":
                call.json(200, stub.data.getJSONArray("userRoles"));
                break;
            case "getApp": {
                JSONObject app = (JSONObject) client.clone();
                app.remove("clientSecret");
                call.json(200, app);
                break;
            }
            case "getAppSyncFlag":
                call.send(200, "text/plain;charset=UTF-8", client.getString("syncFlag"));
                break;
            case "getModuleHasRight": {
                JSONObject parent = find("modules", "moduleCode", call.params.get("parentModuleCode"));
                String level = call.params.get("level");
                call.json(200, parent == null || !allowed(parent, user) ? new JSONObject()
                        : tree(parent, user, level == null ? 1 : Integer.parseInt(level)));
                break;
            }
            case "updateFrameUser":
                updateFrameUser(call);
                break;
            case "updateUserPassWord":
                if (user == null || call.params.get("newPwd") == null) {
                    call.error(400, "invalid_request");
                    return;
                }
                user.put("password", call.params.get("newPwd"));
                record("password", user.getString("userGuid"), withoutPassword(user));
                call.json(200, withoutPassword(user));
                break;
            case "uploadUserImage":
            case "uploadUserSignImage":
            case "getUserImage":
            case "getUserSignImage":
            case "deleteUserImage":
            case "deleteUserSignImage":
                image(call, user);
                break;
            case "getAllIncrement":
            case "getAllIncrementNotUpdate":
                call.json(200, since(client));
                if ("getAllIncrement".equals(call.op)) {
                    snapshots.put(grant.clientId, increments.size());
                }
                break;
            case "updateIncrementSnapShot": {
                JSONObject counts = new JSONObject();
                JSONArray changes = since(client);
                for (Object change : changes) {
                    String type = ((JSONObject) change).getString("type");
                    counts.put(type, counts.getIntValue(type) + 1);
                }
                counts.put("total", changes.size());
                snapshots.put(grant.clientId, increments.size());
                call.json(200, counts);
                break;
            }
            default:
                call.error(404, "not_found");
        }
    }

    /** Changes the user named by userGuid or loginId in userJsonStr; userExtendJsonStr goes to its "extend". */
    private void updateFrameUser(PlatformStub.Call call) throws IOException {
        JSONObject changes = JSON.parseObject(String.valueOf(call.params.get("userJsonStr")));
        JSONObject target = null;
        for (JSONObject each : stub.users.values()) {
            if (each.getString("userGuid").equals(changes.getString("userGuid"))
                    || each.getString("loginId").equals(changes.getString("loginId"))) {
                target = each;
            }
        }
        if (target == null) {
            call.error(400, "invalid_user");
            return;
        }
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (!change.getKey().matches("loginId|userGuid|password")) {
                target.put(change.getKey(), change.getValue());
            }
        }
        if (call.params.get("userExtendJsonStr") != null) {
            JSONObject extend = target.containsKey("extend") ? target.getJSONObject("extend") : new JSONObject();
            extend.putAll(JSON.parseObject(call.params.get("userExtendJsonStr")));
            target.put("extend", extend);
        }
        record("user", target.getString("userGuid"), withoutPassword(target));
        call.json(200, withoutPassword(target));
    }

    /** The token user's head image or sign image: upload keeps the request body, get gives it, delete drops it. */
    private void image(PlatformStub.Call call, JSONObject user) throws IOException {
        if (user == null) {
            call.error(400, "invalid_request");
            return;
        }
        String kind = call.op.contains("Sign") ? "signImage" : "image";
        String key = kind + ":" + user.getString("userGuid");
        JSONObject answer = new JSONObject();
        answer.put("userGuid", user.getString("userGuid"));
        if (call.op.startsWith("upload")) {
            images.put(key, Base64.getEncoder().encodeToString(call.body));
            record(kind, user.getString("userGuid"), withoutPassword(user));
        }
        else if (call.op.startsWith("delete")) {
            answer.put("deleted", images.remove(key) != null);
            record(kind, user.getString("userGuid"), withoutPassword(user));
        }
        answer.put(kind, images.get(key));
        call.json(200, answer);
    }

    private void record(String type, String guid, JSONObject data) {
        JSONObject change = new JSONObject(true);
        change.put("seq", increments.size() + 1);
        change.put("type", type);
        change.put("guid", guid);
        change.put("data", data);
        increments.add(change);
    }

    /** The changes after the client's snapshot. */
    private JSONArray since(JSONObject client) {
        Integer snapshot = snapshots.get(client.getString("clientId"));
        return new JSONArray(new ArrayList<Object>(increments.subList(snapshot == null ? 0 : snapshot,
                increments.size())));
    }

    private JSONObject tree(JSONObject module, JSONObject user, int level) {
        JSONObject node = (JSONObject) module.clone();
        JSONArray children = new JSONArray();
        for (Object child : stub.data.getJSONArray("modules")) {
            if (level > 0 && module.getString("moduleCode").equals(((JSONObject) child).getString("parentModuleCode"))
                    && allowed((JSONObject) child, user)) {
                children.add(tree((JSONObject) child, user, level - 1));
            }
        }
        node.put("children", children);
        return node;
    }

    /** A client's own token sees every module; a user's sees those that one of the user's roles opens. */
    private boolean allowed(JSONObject module, JSONObject user) {
        if (user == null) {
            return true;
        }
        for (Object userRole : stub.data.getJSONArray("userRoles")) {
            JSONObject link = (JSONObject) userRole;
            if (link.getString("userGuid").equals(user.getString("userGuid"))
                    && module.getJSONArray("roles").contains(link.getString("roleGuid"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject find(String list, String key, String value) {
        for (Object each : stub.data.getJSONArray(list)) {
            if (((JSONObject) each).getString(key).equals(value)) {
                return (JSONObject) each;
            }
        }
        return null;
    }

    private static JSONObject withoutPassword(JSONObject user) {
        JSONObject copy = JSON.parseObject(user.toJSONString());
        copy.remove("password");
        return copy;
    }
}
