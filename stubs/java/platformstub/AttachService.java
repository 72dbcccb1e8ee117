/*
 * STAND-IN, not the real platform: the attachment service at <attachUrl>/rest/attach/<op>. Files and
 * the blocks of sliced uploads (kept per file MD5 until finishUpload joins them) live in memory.
 * Answers are {"status":"1","result":"<JSON text>"} as AttachUtil reads them; file content travels as
 * Base64.
 */
package platformstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.sso.client.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class AttachService implements PlatformStub.Handler {

    /** Query parameters of upload and finishUpload kept with the file as its information. */
    private static final String[] INFO_FIELDS = { "fileName", "contentType", "uploadUserGuid", "uploadUserName",
            "cliengTag", "cliengInfo", "cliengGuid", "groupGuid", "note", "appKey" };

    private final PlatformStub stub;
    private final Map<String, JSONObject> infos = new HashMap<String, JSONObject>();
    private final Map<String, byte[]> contents = new HashMap<String, byte[]>();
    private final Map<String, TreeMap<Integer, byte[]>> blocks = new HashMap<String, TreeMap<Integer, byte[]>>();

    AttachService(PlatformStub stub) {
        this.stub = stub;
    }

    @Override
    public synchronized void handle(PlatformStub.Call call) throws IOException {
        if (stub.authorized(call) == null) {
            return;
        }
        Map<String, String> params = call.params;
        JSONObject info = infos.get(String.valueOf(params.get("attachGuid")));
        switch (call.op) {
            case "upload":
                store(call, filePart(call));
                break;
            case "saveBlocks": {
                TreeMap<Integer, byte[]> parts = blocks.get(params.get("fileMD5"));
                if (parts == null) {
                    parts = new TreeMap<Integer, byte[]>();
                    blocks.put(params.get("fileMD5"), parts);
                }
                parts.put(Integer.parseInt(params.get("fileBlockSqNo")), filePart(call));
                JSONObject saved = new JSONObject();
                saved.put("fileBlockSqNo", params.get("fileBlockSqNo"));
                ok(call, saved);
                break;
            }
            case "queryFileStatus": {
                StringBuilder exist = new StringBuilder();
                if (blocks.containsKey(params.get("fileMD5"))) {
                    for (Integer number : blocks.get(params.get("fileMD5")).keySet()) {
                        exist.append(exist.length() == 0 ? "" : ",").append(number);
                    }
                }
                JSONObject status = new JSONObject();
                status.put("existFileParts", exist.toString());
                ok(call, status);
                break;
            }
            case "finishUpload": {
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                TreeMap<Integer, byte[]> parts = blocks.get(params.get("fileMD5"));
                for (int number = 0; parts != null && parts.containsKey(number); number++) {
                    joined.write(parts.get(number));
                }
                byte[] content = joined.toByteArray();
                if (!String.valueOf(content.length).equals(params.get("fileSize"))
                        || !MD5Util.getMD5(new ByteArrayInputStream(content)).equals(params.get("fileMD5"))) {
                    fail(call, "invalid_file", "the joined blocks do not match fileSize and fileMD5");
                    return;
                }
                blocks.remove(params.get("fileMD5"));
                store(call, content);
                break;
            }
            default:
                if (info == null) {
                    fail(call, "invalid_attach", "no attachment " + params.get("attachGuid"));
                    return;
                }
                attachment(call, info);
        }
    }

    /** download, getAttachInfo, getAttachPart, renameAttach and deleteAttach on a stored attachment. */
    private void attachment(PlatformStub.Call call, JSONObject info) throws IOException {
        String guid = info.getString("attachGuid");
        switch (call.op) {
            case "download":
            case "getAttachPart": {
                byte[] content = contents.get(guid);
                int start = 0;
                int end = content.length;
                if ("getAttachPart".equals(call.op)) {
                    start = Math.min(Integer.parseInt(call.params.get("start")), end);
                    end = Math.max(start, Math.min(Integer.parseInt(call.params.get("end")), end));
                }
                JSONObject file = new JSONObject(true);
                file.put("attachGuid", guid);
                file.put("fileName", info.getString("fileName"));
                file.put("start", start);
                file.put("end", end);
                file.put("content", Base64.getEncoder().encodeToString(Arrays.copyOfRange(content, start, end)));
                ok(call, file);
                break;
            }
            case "getAttachInfo":
                ok(call, info);
                break;
            case "renameAttach":
                info.put("fileName", call.params.get("newFileName"));
                ok(call, info);
                break;
            case "deleteAttach":
                infos.remove(guid);
                contents.remove(guid);
                ok(call, info);
                break;
            default:
                call.error(404, "not_found");
        }
    }

    /** Keeps a new attachment (or replaces the one named by attachGuid) and answers its information. */
    private void store(PlatformStub.Call call, byte[] content) throws IOException {
        JSONObject info = new JSONObject(true);
        String guid = call.params.get("attachGuid");
        info.put("attachGuid", guid == null || guid.isEmpty() ? UUID.randomUUID().toString() : guid);
        for (String field : INFO_FIELDS) {
            if (call.params.get(field) != null) {
                info.put(field, call.params.get(field));
            }
        }
        info.put("attachLength", content.length);
        info.put("md5", MD5Util.getMD5(new ByteArrayInputStream(content)));
        info.put("uploadTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        infos.put(info.getString("attachGuid"), info);
        contents.put(info.getString("attachGuid"), content);
        ok(call, info);
    }

    /** The content of the multipart body's first part. */
    private static byte[] filePart(PlatformStub.Call call) {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] end = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9) + "--").getBytes(StandardCharsets.UTF_8);
        int start = indexOf(call.body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0) + 4;
        return Arrays.copyOfRange(call.body, start, indexOf(call.body, end, start));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        throw new IllegalArgumentException("not a multipart body");
    }

    private static void ok(PlatformStub.Call call, Object result) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("status", "1");
        answer.put("result", JSON.toJSONString(result));
        call.json(200, answer);
    }

    private static void fail(PlatformStub.Call call, String error, String description) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("status", "0");
        answer.put("error", error);
        answer.put("error_description", description);
        call.json(400, answer);
    }
}
