/*
 * Static client for a remote attachment service; each public call returns the service's response
 * as a string. Download, rename, status, finish, part, info and delete send a parameter map
 * through `ClientUtils.postResource` to a resource URL built from `ATTACH_CONTEXT` and the
 * operation name. `upload` and `saveBlocks` instead put their fields in the query string of
 * `ConfigUtil.getAttachUrl()/rest/attach/<op>` and stream the bytes as a multipart body through
 * `dealwithFile` and `postFileToService`. `sliceUpload` chains the others: it queries status under
 * a fresh upload id, cuts the stream into 128 KiB blocks, sends each block the server lacks, then
 * asks the server to merge them. Results pass through `validateResult`, which turns token and
 * subscription errors into checked exceptions.
 */
package com.quaralia.sso.client.soa;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.sso.client.Constants;
import com.quaralia.sso.client.exception.PaasNoRightException;
import com.quaralia.sso.client.exception.PaasSystemException;
import com.quaralia.sso.client.exception.PaasTokenInvalidException;
import com.quaralia.sso.client.util.ClientUtils;
import com.quaralia.sso.client.util.ConfigUtil;
import com.quaralia.sso.client.util.JsonUtil;
import com.quaralia.sso.client.util.MD5Util;
import com.quaralia.sso.client.util.ServiceUtil;
import com.quaralia.sso.client.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 文件对象的具体操作工具类。
 */
public class AttachUtil {

    /**
     * Context segment shared by every operation URL. It goes into
     * `ServiceUtil.constructResourceUrl` for the map-based calls and is appended literally after
     * `rest/` for the streaming calls.
     */
    public static final String ATTACH_CONTEXT = "attach";// Rest服务Context
    /**
     * 具体操作的方法名称
     */
    public static final String DOWNLOAD = "download";
    /**
     * Each constant is the final path segment naming one operation on the attachment service;
     * changing a value changes the endpoint called.
     */
    public static final String RENAME_ATTACH = "renameAttach";
    public static final String UPLOAD = "upload";
    public static final String QUERY_FILE_STATUS = "queryFileStatus";
    public static final String SAVE_BOLCKS = "saveBlocks";
    public static final String FINISH_UPLOAD = "finishUpload";
    public static final String GET_ATTACH_PART = "getAttachPart";
    public static final String GET_ATTACH_INFO = "getAttachInfo";
    public static final String DELETE_ATTACH = "deleteAttach";// 删除附件【实体】

    /**
     * Block size for `sliceUpload`: 128 * 1024 = 131072 bytes. A 300000-byte stream is split into
     * blocks 0 and 1 of 131072 bytes and block 2 of 300000 - 262144 = 37856 bytes.
     */
    private static int sliceSize = 128 * 1024;

    /**
     * 下载
     * 
     * @param accessToken
     * @param attachGuid
     * @return
     */
    public static String download(String accessToken, String attachGuid) throws PaasTokenInvalidException,
            PaasNoRightException, PaasSystemException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("attachGuid", attachGuid);
        // `postResource` sends the map with the access token. `validateResult` runs before
        // `toString`, so token and subscription errors surface as exceptions rather than as
        // returned text.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ATTACH_CONTEXT, DOWNLOAD), params);
        validateResult(result);
        return result.toString();
    }

    /**
     * 重命名附件
     * 
     * @param accessToken
     *            密钥
     * @param attachGuid
     *            附件Guid
     * @param newFileName
     *            新附件名称
     * @return
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String reNameAttach(String accessToken, String attachGuid, String newFileName)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("newFileName", newFileName);
        params.put("attachGuid", attachGuid);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ATTACH_CONTEXT, RENAME_ATTACH), params);
        validateResult(result);
        return result.toString();
    }

    /**
     * 上传
     * 
     * @param accessToken
     * @param params
     * @param in
     * @return
     */
    public static String upload(String accessToken, Map<String, Object> params, InputStream in)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        Object result = null;
        // Streaming operations address the attachment host from `ConfigUtil` directly, not via
        // `ServiceUtil`, because the body carries the file bytes and every field must travel in
        // the query string.
        String soaUrl = new StringBuilder().append(ConfigUtil.getAttachUrl()).append("/").append("rest/")
                .append(ATTACH_CONTEXT).append("/").append(UPLOAD).toString();
        // 参数通过URL查询串传递
        String attachUrl = soaUrl;
        // `fileName`, `fileSize`, `uploadUserGuid` and `uploadUserName` are required; a missing
        // key fails on `toString` with a NullPointerException.
        String fileName = params.get("fileName").toString();
        try {
            attachUrl += "?fileName=" + URLEncoder.encode(fileName, "utf-8");
            // The content type is the extension including the dot: "report.pdf" gives ".pdf". The
            // file name must therefore contain a dot, since `lastIndexOf` returning -1 makes
            // `substring(-1)` throw.
            attachUrl += "&contentType=" + fileName.substring(fileName.lastIndexOf("."));
            attachUrl += "&attachLength=" + params.get("fileSize").toString();
            attachUrl += "&uploadUserGuid=" + params.get("uploadUserGuid").toString();
            attachUrl += "&uploadUserName=" + URLEncoder.encode(params.get("uploadUserName").toString(), "utf-8");
            // The access token travels in the query string here, because this request does not go
            // through `ClientUtils.postResource`.
            attachUrl += "&access_token=" + accessToken;
            // Optional fields are added only when not blank; the free-text ones are URL-encoded
            // like fileName and uploadUserName.
            if (StringUtil.isNotBlank(params.get("cliengTag"))) {
                attachUrl += "&cliengTag=" + URLEncoder.encode(params.get("cliengTag").toString(), "utf-8");
            }
            if (StringUtil.isNotBlank(params.get("cliengInfo"))) {
                attachUrl += "&cliengInfo=" + URLEncoder.encode(params.get("cliengInfo").toString(), "utf-8");
            }
            if (StringUtil.isNotBlank(params.get("cliengGuid"))) {
                attachUrl += "&cliengGuid=" + params.get("cliengGuid").toString();
            }
            if (StringUtil.isNotBlank(params.get("groupGuid"))) {
                attachUrl += "&groupGuid=" + params.get("groupGuid").toString();
            }
            if (StringUtil.isNotBlank(params.get("attachGuid"))) {
                attachUrl += "&attachGuid=" + params.get("attachGuid").toString();
            }
            if (StringUtil.isNotBlank(params.get("note"))) {
                attachUrl += "&note=" + URLEncoder.encode(params.get("note").toString(), "utf-8");
            }
            // `dealwithFile` returns null when the post fails or the service status is not "1";
            // the method then returns "" instead of null.
            result = dealwithFile(attachUrl, in);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        validateResult(result);
        return result == null ? "" : result.toString();
    }

    /**
     * 查询文件上传状态
     * 
     * @param accessToken
     * @param fileName
     * @param fileSize
     * @param fileMD5
     * @param uploadGuid
     * @param fileBlockSqNo
     * @return
     */
    public static String queryFileStatus(String accessToken, String fileName, String fileSize, String fileMD5,
            String uploadGuid, String fileBlockSqNo) throws PaasTokenInvalidException, PaasNoRightException,
            PaasSystemException {
        // The server replies with the blocks it already holds for this file; `sliceUpload` reads
        // `existFileParts` from that reply.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileName", fileName);
        params.put("fileSize", fileSize);
        params.put("uploadGuid", uploadGuid);
        params.put("fileMD5", fileMD5);
        params.put("fileBlockSqNo", fileBlockSqNo);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ATTACH_CONTEXT, QUERY_FILE_STATUS), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }

    /**
     * 上传附件文件块
     * 
     * @param accessToken
     *            密钥
     * @param params
     * @param in
     * @return
     */
    public static String saveBlocks(String accessToken, Map<String, Object> params, InputStream in)
            throws PaasTokenInvalidException, PaasNoRightException {
        Object result = null;
        String soaUrl = new StringBuilder().append(ConfigUtil.getAttachUrl()).append("/").append("rest/")
                .append(ATTACH_CONTEXT).append("/").append(SAVE_BOLCKS).toString();
        // 参数通过URL查询串传递
        String attachUrl = soaUrl;
        try {
            // Only `fileName` is URL-encoded here. The MD5, sequence number, upload id and size
            // are expected to be URL-safe text, and each of these five keys must be present or
            // `toString` throws.
            attachUrl += "?fileName=" + URLEncoder.encode(params.get("fileName").toString(), "utf-8");
            attachUrl += "&fileMD5=" + params.get("fileMD5").toString();
            attachUrl += "&fileBlockSqNo=" + params.get("fileBlockSqNo").toString();
            attachUrl += "&uploadGuid=" + params.get("uploadGuid").toString();
            attachUrl += "&fileSize=" + params.get("fileSize").toString();
            attachUrl += "&access_token=" + accessToken;
            // The body is the block's bytes. A blank return from this method is what `sliceUpload`
            // treats as a failed block.
            result = dealwithFile(attachUrl, in);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        validateResult(result);
        return result == null ? "" : result.toString();
    }

    /**
     * 完成上传，合并已上传的文件块
     * 
     * @param accessToken
     * @param params
     * @return
     */
    public static String finishUpload(String accessToken, Map<String, Object> params) throws PaasTokenInvalidException,
            PaasNoRightException, PaasSystemException {
        // The map must carry the `uploadGuid`, `fileName`, `fileMD5` and size used for the blocks,
        // so the server can find and merge them. `sliceUpload` builds exactly such a map.
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ATTACH_CONTEXT, FINISH_UPLOAD), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }

    /**
     * 获取附件部分内容
     * 
     * @param accessToken
     *            密钥
     * @param attachGuid
     *            附件Guid
     * @param start
     *            开始位置
     * @param end
     *            结束位置
     * @return
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String getAttachPart(String accessToken, String attachGuid, String start, String end)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("attachGuid", attachGuid);
        params.put("start", start);
        params.put("end", end);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ATTACH_CONTEXT, GET_ATTACH_PART), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }

    /**
     * 获取附件文件信息
     * 
     * @param accessToken
     * @param attachGuid
     * @return
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */

    public static String getAttachInfo(String accessToken, String attachGuid) throws PaasTokenInvalidException,
            PaasNoRightException, PaasSystemException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("attachGuid", attachGuid);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ATTACH_CONTEXT, GET_ATTACH_INFO), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }

    /**
     * 删除附件
     * 
     * @param accessToken
     * @param attachGuid
     * @return
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     */
    public static String deleteAttach(String accessToken, String attachGuid) throws PaasTokenInvalidException,
            PaasNoRightException, PaasSystemException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("attachGuid", attachGuid);
        Object result = ClientUtils.postResource(accessToken,
                ServiceUtil.constructResourceUrl(ATTACH_CONTEXT, DELETE_ATTACH), params);
        validateResult(result);
        return result == null ? "" : result.toString();
    }

    /**
     * 验证返回结果是否有效
     * 
     * @param result
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     */
    private static void validateResult(Object result) throws PaasTokenInvalidException, PaasNoRightException {
        // Acts only when "error" appears after position 0 and a description key is also present; a
        // result without both is returned to the caller unchanged. Example:
        // {"error":"invalid_token","error_description":"..."} has "error" at index 2, parses, and
        // throws `PaasTokenInvalidException`.
        if (result != null && result.toString().indexOf("error") > 0) {
            if (result.toString().indexOf("errorDescription") > 0 || result.toString().indexOf("error_description") > 0) {
                JSONObject object = JSONObject.parseObject(result.toString());
                // Only these three error codes raise exceptions. Any other error code, or a null
                // result, passes silently and the caller returns the raw text.
                if ("expired_token".equals(object.getString("error")) || "invalid_token".equals(object.getString("error"))) {
                    throw new PaasTokenInvalidException(Constants.TOKEN_INVALID_EXCEPTION_MESSAGE);
                }
                else if ("unsubscribed_api".equals(object.getString("error"))) {
                    throw new PaasNoRightException(Constants.NO_RIGHT_EXCEPTION_MESSAGE);
                }
            }
        }
    }

    /**
     * 分批上传附件(当能自动打开文件监测控件的时候再用)
     * 
     * @param accessToken
     * @param param
     * @param in
     * @return
     * @throws PaasTokenInvalidException
     * @throws PaasNoRightException
     * @throws PaasSystemException
     * @throws IOException
     */
    public static String sliceUpload(String accessToken, Map<String, Object> param, InputStream in)
            throws PaasTokenInvalidException, PaasNoRightException, PaasSystemException, IOException {
        // A fresh random id per call groups this upload's blocks on the server and is reused for
        // the status query, every block and the final merge.
        String uploadGuid = UUID.randomUUID().toString();
        String fileName = param.get("fileName").toString();
        // Keeps only the part after the last backslash, so "C:\docs\a.txt" becomes "a.txt";
        // forward slashes are not stripped.
        int index = fileName.lastIndexOf("\\");
        if (index != -1) {
            fileName = fileName.substring(index + 1);
        }
        // The file's MD5 goes with the status query, every block and the merge, so the server can
        // tell the blocks belong to one file.
        String md5 = MD5Util.getMD5(in);
        String fileSize = param.get("fileSize").toString();
        // 1.查询文件上传状态
        String status = queryFileStatus(accessToken, fileName, fileSize, md5, uploadGuid, "0");
        ByteArrayOutputStream swapStream = null;
        Map<Integer, byte[]> contentMap = new HashMap<Integer, byte[]>();
        try {
            swapStream = new ByteArrayOutputStream();
            // A new buffer is allocated after each read, so every map entry owns its own array
            // instead of sharing one that the next read would overwrite.
            byte[] buff = new byte[sliceSize]; // buff用于存放循环读取的临时数据
            int rc = 0;
            int sqNo = 0;
            // Each read becomes one block keyed by a sequence number counting from 0. A shorter
            // read is copied into an exact-length array, so the last block carries no stale bytes.
            while ((rc = in.read(buff, 0, sliceSize)) > 0) {
                if (rc != sliceSize) {
                    byte[] kbuff = new byte[rc];
                    for (int i = 0; i < rc; i++) {
                        kbuff[i] = buff[i];
                    }
                    buff = kbuff;
                }
                swapStream.write(buff, 0, rc);
                // 将文件按文件大小切片存入Map中
                contentMap.put(sqNo, buff);
                buff = new byte[sliceSize];
                sqNo++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // The error is rethrown after printing. The finally block still closes both the input
            // stream and the swap stream.
            throw e;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (swapStream != null) {
                try {
                    swapStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 将查询状态转成map对象
        Map<String, Object> jMap = JsonUtil.jsonToMap(status);
        String resultStr = jMap.get("result").toString();
        jMap = JsonUtil.jsonToMap(resultStr);
        Object exObj = jMap.get("existFileParts");
        String existFileParts = "";
        if (exObj != null) {
            existFileParts = jMap.get("existFileParts").toString();
        }
        String[] existParts = new String[0];
        ArrayList<Integer> tList = new ArrayList<Integer>();
        // `existFileParts` is a comma-separated list of block numbers; "0,2" yields [0, 2], and
        // blocks 0 and 2 are then skipped. A blank or missing list means every block is sent.
        if (StringUtil.isNotBlank(existFileParts)) {
            // 已经存在服务上的文件块
            existParts = existFileParts.split(",");
            List<String> partList = Arrays.asList(existParts);
            for (String s : partList) {
                tList.add(Integer.parseInt(s));
            }
        }
        // 循环进行上传
        for (Map.Entry<Integer, byte[]> entry : contentMap.entrySet()) {
            Integer sqNo = entry.getKey();
            // 如果文件块存在,则跳过
            if (tList.contains(sqNo)) {
                continue;
            }
            byte[] fileByte = entry.getValue();
            InputStream blockIn = new ByteArrayInputStream(fileByte);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fileName", fileName);
            params.put("fileMD5", md5);
            params.put("fileSize", param.get("fileSize"));
            params.put("fileBlockSqNo", sqNo + "");
            params.put("uploadGuid", uploadGuid);
            // 文件块上传失败时不再合成，返回空字符串
            if (StringUtil.isBlank(saveBlocks(accessToken, params, blockIn))) {
                return "";
            }
        }
        // 当文件块上传完成后，调用文件合成接口，参数中含有uploadGuid，fileName,fileMD5，文件大小信息
        Map<String, Object> pMap = new HashMap<String, Object>();
        pMap.put("fileName", fileName);
        pMap.put("fileSize", param.get("fileSize") + "");
        pMap.put("fileMD5", md5);
        pMap.put("uploadGuid", uploadGuid);
        // Same extension rule as `upload`: the name must contain a dot, or `substring(-1)` throws.
        pMap.put("contentType", fileName.substring(fileName.lastIndexOf(".")));
        pMap.put("uploadUserGuid", param.get("uploadUserGuid"));
        pMap.put("uploadUserName", param.get("uploadUserName"));
        // Optional fields reach the merge call only when non-blank, mirroring how `upload` adds
        // them to its query string. `appKey` is passed only on this path.
        if (StringUtil.isNotBlank(param.get("attachGuid"))) {
            pMap.put("attachGuid", param.get("attachGuid"));
        }
        if (StringUtil.isNotBlank(param.get("cliengTag"))) {
            pMap.put("cliengTag", param.get("cliengTag"));
        }
        if (StringUtil.isNotBlank(param.get("cliengInfo"))) {
            pMap.put("cliengInfo", param.get("cliengInfo"));
        }
        if (StringUtil.isNotBlank(param.get("cliengGuid"))) {
            pMap.put("cliengGuid", param.get("cliengGuid"));
        }
        if (StringUtil.isNotBlank(param.get("groupGuid"))) {
            pMap.put("groupGuid", param.get("groupGuid"));
        }
        if (StringUtil.isNotBlank(param.get("appKey"))) {
            pMap.put("appKey", param.get("appKey"));
        }
        return AttachUtil.finishUpload(accessToken, pMap);
    }

    /**
     * @param url
     * @param fis
     * @return
     */
    public static String dealwithFile(String url, InputStream fis) {
        String rst = null;
        // `postFileToService` returns the fixed text "connection timed out" both for a non-200
        // answer and for any exception; that sentinel is what this check looks for.
        String json = postFileToService(fis, url);
        if (!"connection timed out".equals(json)) {
            // The reply must be JSON with a `status` field. Status "1" with a non-blank `result`
            // yields that result decoded as a string; every other case returns null.
            Map<String, Object> msg = jsonToMap(json);
            String result = msg.get("status").toString();
            if ("1".equals(result)) {
                String strjson = msg.get("result").toString();
                if (StringUtil.isNotBlank(strjson)) {
                    rst = JsonUtil.jsonToObject(strjson, String.class);
                }
            }
        }
        return rst;
    }

    /**
     * json 转 map 方法
     * 
     * @param json
     *            要转换的参数
     * @return
     */
    protected static Map<String, Object> jsonToMap(String json) {
        return jsonToMap(JSONObject.parseObject(json));
    }

    /**
     * json 转 map 方法（此方法用于递归无值时新建map对象）
     * 
     * @param json
     *            要转换的参数
     * @return
     */
    private static Map<String, Object> jsonToMap(JSONObject json) {
        // Nested JSON objects become nested HashMaps through recursion; arrays and scalar values
        // are stored as parsed.
        Map<String, Object> columnValMap = new HashMap<String, Object>();
        Set<String> jsonKeys = json.keySet();
        for (String key : jsonKeys) {
            Object JsonValObj = json.get(key);
            // 如果值是json 递归
            if (JsonValObj instanceof JSONObject) {
                columnValMap.put(key, jsonToMap((JSONObject) JsonValObj));
            }
            else {
                columnValMap.put(key, JsonValObj);
            }
        }
        return columnValMap;
    }

    /**
     * 上传文件
     * 
     * @param fis
     * @param urlstr
     * @return
     */
    private static String postFileToService(InputStream fis, String urlstr) {
        String responseStr = null;
        HttpURLConnection httpURLConnection = null;
        try {
            // 设置各个参数
            URL url = new URL(urlstr);
            // The request is a single POST whose body is one multipart part named "file" with an
            // empty filename. The `boundary` field ties the `Content-Type` header to the markers
            // written into the body.
            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            httpURLConnection.setRequestProperty("enctype", "multipart/form-data");
            // 实例化DataOutputStream对象
            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            // Part opening: "--", the boundary and CRLF, then the disposition header and a blank
            // line, before the file bytes.
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition:form-data;" + "name=\"file\";" + " filename=\"" + "" + "\"" + end);
            dos.writeBytes(end);
            byte[] buffer = new byte[8192]; // 8k
            // 循环读取文件，并将文件写入到输出流中
            int count = 0;
            if (fis != null) {
                // The stream is copied in 8 KiB chunks and closed here. A null stream sends an
                // empty part.
                while ((count = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, count);
                }
                // 关闭文件输入流
                fis.close();
            }
            // 添加结尾数据
            if (dos != null) {
                // The closing marker is "--", the boundary and "--", which tells the server the
                // multipart body has ended.
                dos.writeBytes(end);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                dos.flush();
                dos.close();
            }
            // Only HTTP 200 reads the body. The whole response is buffered and decoded as UTF-8.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = httpURLConnection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer1 = new byte[256];
                int n;
                while ((n = in.read(buffer1)) >= 0) {
                    out.write(buffer1, 0, n);
                }
                // 转成二进制文件流
                byte[] b = out.toByteArray();
                in.close();
                // 获取最终的响应字符串
                responseStr = new String(b, "UTF-8");
            }
            else {
                // Any non-200 status is reported as the same sentinel text as a network failure,
                // so `dealwithFile` treats both the same way.
                responseStr = "connection timed out";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            responseStr = "connection timed out";
        }
        finally {
            // 关闭连接
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return responseStr;
    }

    /**
     * multipart 请求体分隔标记
     */
    private static String twoHyphens = "--";
    /**
     * Boundary text used in both the `Content-Type` header and the body markers; the two uses must
     * stay identical.
     */
    private static String boundary = "******";
    /**
     * CRLF line end, as the multipart format requires between its headers and markers.
     */
    private static String end = "\r\n";
}
