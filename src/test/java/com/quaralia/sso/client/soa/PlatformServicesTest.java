/*
 * Exercises the organization, message and attachment client utilities against a PlatformStub
 * server. start points ConfigUtil's service URLs at the PlatformStub and takes one client token
 * that the tests share. userToken logs a user in through the authorize form and trades the code
 * for a user token. The tests change data held by the PlatformStub, such as user records, a
 * password, messages and attachments.
 */
package com.quaralia.sso.client.soa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.sso.client.exception.PaasTokenInvalidException;
import com.quaralia.sso.client.request.OAuth2ParamsBuilder;
import com.quaralia.sso.client.util.AssertionUtil;
import com.quaralia.sso.client.util.ClientUtils;
import com.quaralia.sso.client.util.ConfigUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import platformstub.PlatformStub;

/** OrganUtil, MessageUtil and AttachUtil against the platform stand-in. */
public class PlatformServicesTest {

    static PlatformStub stub;
    static String token;

    @BeforeClass
    public static void start() throws Exception {
        stub = new PlatformStub(0, 3600, "stubs/platform.json");
        // ConfigUtil.params is static, so these base URLs are shared with any other test in the
        // same JVM.
        ConfigUtil.params.put("organUrl", stub.url("/organ"));
        ConfigUtil.params.put("messageUrl", stub.url("/message"));
        ConfigUtil.params.put("attachUrl", stub.url("/attach"));
        // One token serves the whole class and is obtained without a user login.
        token = AssertionUtil.getAssertionStateless("demo-app", "demo-secret", stub.url("/sso/")).getAccessToken();
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    /** Signs in at the stand-in's login form and exchanges the code; null when the password is refused. */
    static String userToken(String loginId, String password) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(stub.url("/sso/authorize")).openConnection();
        // Not following redirects lets the Location header, which carries the code, be read
        // directly.
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        login.getOutputStream().write(("client_id=demo-app&redirect_uri=http%3A%2F%2Fapp%2F&loginid=" + loginId
                + "&password=" + password).getBytes("UTF-8"));
        String location = login.getHeaderField("Location");
        // No redirect means the PlatformStub refused the credentials.
        if (location == null) {
            return null;
        }
        // The code runs from just after "code=" to the end of Location. The redirect URL must
        // match the one posted, "http%3A%2F%2Fapp%2F" decoded.
        return ClientUtils.queryToken(OAuth2ParamsBuilder.oauth2Params().setTargetUrl(stub.url("/sso/token"))
                .setGrantType(GrantType.AUTHORIZATION_CODE).setClientId("demo-app").setClientSecret("demo-secret")
                .setCode(location.substring(location.indexOf("code=") + 5)).setRedirectUrl("http://app/")
                .buildCodeParams()).getAccessToken();
    }

    static JSONObject result(String answer) {
        // The answer's result field holds JSON as a string, so it is parsed a second time.
        return JSON.parseObject(JSON.parseObject(answer).getString("result"));
    }

    @Test
    public void organizationDirectoryAndIncrements() throws Exception {
        // The PlatformStub data holds two second-level units.
        assertEquals(2, JSON.parseArray(OrganUtil.getAllSecondOu(token)).size());
        // Taking a snapshot first means the pending increments below come only from this test's
        // update.
        OrganUtil.updateIncrementSnapShot(token);
        // The returned user carries the extend JSON under extend.
        String updated = OrganUtil.updateFrameUser(token, "{\"userGuid\":\"u-bob\",\"displayName\":\"Bob C.\"}",
                "{\"phone\":\"123\"}");
        assertEquals("123", JSON.parseObject(updated).getJSONObject("extend").getString("phone"));
        assertTrue(OrganUtil.getAllUser(token).contains("Bob C."));

        // There is exactly one pending change, for the edited user.
        JSONArray pending = JSON.parseArray(OrganUtil.getAllIncrementNotUpdate(token));
        assertEquals(1, pending.size());
        assertEquals("u-bob", pending.getJSONObject(0).getString("guid"));
        // getAllIncrement returns the same list, and afterwards nothing is pending, so reading all
        // increments also clears the pending list.
        assertEquals(pending, JSON.parseArray(OrganUtil.getAllIncrement(token)));
        assertEquals(0, JSON.parseArray(OrganUtil.getAllIncrementNotUpdate(token)).size());
        // A user can also be addressed by loginId. The snapshot that follows counts that one
        // change and clears it too.
        OrganUtil.updateFrameUser(token, "{\"loginId\":\"alice\",\"displayName\":\"A. Liu\"}", "{}");
        assertEquals(1, JSON.parseObject(OrganUtil.updateIncrementSnapShot(token)).getIntValue("total"));
        assertEquals(0, JSON.parseArray(OrganUtil.getAllIncrementNotUpdate(token)).size());
    }

    @Test
    public void passwordChangeHoldsAtTheNextLogin() throws Exception {
        // The change needs a token of the user whose password changes, not the client token.
        OrganUtil.updateUserPassWord(userToken("alice", "alice-pass"), "alice-new");
        // At the next login the old password is refused and the new one is accepted.
        assertNull(userToken("alice", "alice-pass"));
        assertTrue(userToken("alice", "alice-new") != null);
    }

    @Test(expected = PaasTokenInvalidException.class)
    public void unknownTokenIsInvalid() throws Exception {
        // An unknown token surfaces as PaasTokenInvalidException.
        OrganUtil.getAllOu("forged");
    }

    @Test
    public void messagesAreSentListedUpdatedAndRead() throws Exception {
        MessageUtil messages = new MessageUtil();
        // Sends two messages to the same recipient in the same app, differing in title and type.
        messages.sendMessage(token, "Review report", "u-bob", "u-alice", "todo", "", "0", "please", "1", null, "c1",
                null, null, "app1", null);
        messages.sendMessage(token, "Lunch", "u-bob", "u-alice", "notice", "", "0", "at noon", "2", null, "c2", null,
                null, "app1", null);
        // Searching for "report" with page 0 of size 10 finds only the first message; counting
        // without the search finds both.
        JSONObject page = JSON.parseObject(messages.paginatorPortalMessage(token, null, null, null, "u-bob", null, null,
                "report", "0", null, null, null, "app1", 0, 10));
        assertEquals(1, page.getIntValue("total"));
        String guid = page.getJSONArray("list").getJSONObject(0).getString("messageGuid");
        assertEquals(2, JSON.parseObject(messages.countPortalMessage(token, null, null, null, "u-bob", null, null, null,
                "0", null, null, null, "app1")).getIntValue("count"));

        // The last argument 1 is read back as status "1", and the count for status "0" drops to
        // one.
        messages.updatePortalMessage(token, guid, null, null, null, null, null, null, 1);
        assertEquals("1", JSON.parseObject(messages.getPortalMessageByGuid(token, guid)).getString("status"));
        assertEquals(1, JSON.parseObject(messages.countPortalMessage(token, null, null, null, "u-bob", null, null, null,
                "0", null, null, null, "app1")).getIntValue("count"));
    }

    @Test
    public void attachmentLifecycle() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileName", "notes.txt");
        params.put("fileSize", 11);
        params.put("uploadUserGuid", "u-bob");
        params.put("uploadUserName", "Bob Chen");
        // The note holds "&", a comma and a non-ASCII letter, so it must survive the upload
        // encoding unchanged.
        params.put("note", "Q3 report & notes, café");
        String guid = JSON.parseObject(AttachUtil.upload(token, params, new ByteArrayInputStream("hello world"
                .getBytes("UTF-8")))).getString("attachGuid");
        JSONObject attached = result(AttachUtil.getAttachInfo(token, guid));
        // attachLength is the byte count of "hello world".
        assertEquals(11, attached.getIntValue("attachLength"));
        assertEquals("Q3 report & notes, café", attached.getString("note"));
        assertEquals("greeting.txt", result(AttachUtil.reNameAttach(token, guid, "greeting.txt")).getString("fileName"));
        // The part from 6 to 11 returns the last five bytes, "world", Base64-encoded in content.
        assertEquals("world", new String(Base64.getDecoder().decode(result(AttachUtil.getAttachPart(token, guid, "6",
                "11")).getString("content")), "UTF-8"));
        // download returns the whole content Base64-encoded.
        assertEquals("aGVsbG8gd29ybGQ=", result(AttachUtil.download(token, guid)).getString("content"));
        AttachUtil.deleteAttach(token, guid);
        // After deletion, the info call reports invalid_attach in its answer rather than throwing.
        assertTrue(AttachUtil.getAttachInfo(token, guid).contains("invalid_attach"));
    }

    @Test
    public void sliceUploadJoinsTheBlocks() throws Exception {
        // 300000 random bytes come from a fixed seed, so the data is the same on each run.
        byte[] content = new byte[300000];
        new Random(7).nextBytes(content);
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the last part of a Windows path is kept, "big.bin".
        params.put("fileName", "C:\\data\\big.bin");
        params.put("fileSize", content.length);
        params.put("uploadUserGuid", "u-bob");
        params.put("uploadUserName", "Bob Chen");
        JSONObject info = result(AttachUtil.sliceUpload(token, params, new ByteArrayInputStream(content)));
        assertEquals("big.bin", info.getString("fileName"));
        // Getting back equal bytes after download shows the slices were joined in order.
        assertArrayEquals(content, Base64.getDecoder().decode(result(AttachUtil.download(token,
                info.getString("attachGuid"))).getString("content")));

        // Reads normally until reset is first called. After that, reads fail once more than 200000
        // bytes have been requested, so the failure comes partway through a second pass over the
        // content.
        InputStream failing = new BufferedInputStream(new ByteArrayInputStream(content)) {
            int reread = -1;

            @Override
            public synchronized void reset() throws IOException {
                super.reset();
                reread = 0;
            }

            @Override
            public synchronized int read(byte[] b, int off, int len) throws IOException {
                if (reread >= 0 && (reread += len) > 200000) {
                    throw new IOException("read error");
                }
                return super.read(b, off, len);
            }
        };
        try {
            // The read error must reach the caller as the same IOException, neither swallowed nor
            // wrapped.
            AttachUtil.sliceUpload(token, params, failing);
            throw new AssertionError("a failed read was uploaded");
        }
        catch (IOException expected) {
            assertEquals("read error", expected.getMessage());
        }
    }
}
