/*
 * Checks how ServiceUtil builds URLs: the SSO endpoint URLs, the authorize URL with its optional
 * parameters, and resource URLs whose base comes from ConfigUtil. It also checks that ReadXML
 * copes with a missing file.
 */
package com.quaralia.sso.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.sso.client.xml.ReadXML;

import org.junit.Test;

public class ServiceUtilTest {

    @Test
    public void ssoUrlsJoinTheBaseWithOneSlash() {
        // A base without a trailing slash gets one added, and a base that already ends in one does
        // not get a second.
        assertEquals("http://sso/s/token", ServiceUtil.constructTokenUrl("http://sso/s"));
        assertEquals("http://sso/s/loginid", ServiceUtil.constructLoginIdUrl("http://sso/s/"));
        assertEquals("http://sso/s/checktoken", ServiceUtil.constructCheckTokenUrl("http://sso/s/"));
    }

    @Test
    public void authorizeUrlEncodesTheRedirectAndSkipsBlankOptions() {
        // The redirect is URL-encoded and the client secret never appears. The blank scope, the
        // null display and the empty grantticket are all left out.
        assertEquals("http://sso/authorize?response_type=code&client_id=app&redirect_uri=http%3A%2F%2Fa%2Fp%3Fx%3D1",
                ServiceUtil.constructPollAuthoUrl("http://sso/", "app", "secret", "http://a/p?x=1", " ", null, ""));
        // With every option set, they follow in the order scope, display, grantticket, and stay
        // unencoded here because they hold no reserved characters.
        assertEquals("http://sso/authorize?response_type=code&client_id=app&redirect_uri=r&scope=s&display=d"
                + "&grantticket=g", ServiceUtil.constructPollAuthoUrl("http://sso", "app", "secret", "r", "s", "d", "g"));
    }

    @Test
    public void resourceUrlTakesTheBaseOfItsContext() {
        // The resource context picks the base: organization uses organUrl and attach uses
        // attachUrl, each followed by /rest/, the context and the operation.
        ConfigUtil.params.put("organUrl", "http://organ");
        ConfigUtil.params.put("attachUrl", "http://attach");
        assertEquals("http://organ/rest/organization/getAllOu", ServiceUtil.constructResourceUrl("organization",
                "getAllOu"));
        assertEquals("http://attach/rest/attach/download", ServiceUtil.constructResourceUrl("attach", "download"));
    }

    @Test
    public void missingXmlFileGivesNoNodes() {
        // A path that does not exist gives an empty node list instead of an exception.
        assertTrue(new ReadXML("no/such/web.xml").getXMLNodeListByTag("context-param").isEmpty());
    }
}
