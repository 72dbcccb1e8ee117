/*
 * Checks which fields each OAuth2ParamsBuilder build method places in the URL, the form body and
 * the Authorization header, and which keys buildMap keeps. Every request is built from one fully
 * filled builder.
 */
package com.quaralia.sso.client.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.junit.Test;

public class OAuth2ParamsBuilderTest {

    /**
     * Every field is set, so each assertion shows what a build method leaves out as well as what
     * it uses.
     */
    private static OAuth2ParamsBuilder builder(GrantType grantType) {
        return OAuth2ParamsBuilder.oauth2Params().setTargetUrl("http://sso/t").setClientId("c").setClientSecret("s")
                .setCode("k").setRedirectUrl("http://a/b?x=1").setGrantType(grantType).setScope("sc")
                .setUsername("u").setPassword("p").setDisplay("d").setRefreshToken("r").setToken("T")
                .setRequestUrl("/api");
    }

    /**
     * Compares forms as sets of "name=value" pairs, so pair order does not matter and repeated
     * pairs collapse into one.
     */
    private static Set<String> pairs(String formOrQuery) {
        return new HashSet<String>(Arrays.asList(formOrQuery.split("&")));
    }

    private static void assertRequest(OAuthClientRequest request, String url, String body, String authorization) {
        assertEquals(url, request.getLocationUri());
        // A null expected body means the request must have no body at all.
        assertEquals(body == null ? null : pairs(body), request.getBody() == null ? null : pairs(request.getBody()));
        assertEquals(authorization, request.getHeader("Authorization"));
    }

    @Test
    public void tokenRequestsCarryOnlyTheirGrantFieldsInTheBody() throws Exception {
        // The code grant sends redirect_uri encoded, but no scope, username or token.
        assertRequest(builder(GrantType.AUTHORIZATION_CODE).buildCodeParams(), "http://sso/t",
                "grant_type=authorization_code&client_id=c&client_secret=s&code=k&redirect_uri=http%3A%2F%2Fa%2Fb%3Fx%3D1",
                null);
        assertRequest(builder(GrantType.CLIENT_CREDENTIALS).buildClientParams(), "http://sso/t",
                "grant_type=client_credentials&client_id=c&client_secret=s", null);
        assertRequest(builder(GrantType.PASSWORD).buildPasswordParams(), "http://sso/t",
                "grant_type=password&client_id=c&client_secret=s&username=u&password=p&display=d&scope=sc", null);
        // The refresh request carries neither client id nor secret.
        assertRequest(builder(GrantType.REFRESH_TOKEN).buildRefreshTokenParams(), "http://sso/t",
                "grant_type=refresh_token&scope=sc&refresh_token=r", null);
    }

    @Test
    public void resourceRequestsPlaceTheTokenByStyle() throws Exception {
        // Query style puts access_token and the extra parameters in the URL; body style puts them
        // in the form.
        assertRequest(builder(null).putParameters("a", "1").buildQueryResourceParams(), "http://sso/t?"
                + "access_token=T&a=1", null, null);
        assertRequest(builder(null).putParameters("a", "1").buildBodyResourceParams(), "http://sso/t",
                "access_token=T&a=1", null);
        // Get style sends the token as "Bearer T" and only the extra parameters in the query. They
        // are joined with "&" when the target already has a query.
        assertRequest(builder(null).putParameters("a", "1").buildGetResourceParams(), "http://sso/t?a=1", null,
                "Bearer T");
        assertRequest(builder(null).setTargetUrl("http://sso/t?x=2").putParameters("a", "1").buildGetResourceParams(),
                "http://sso/t?x=2&a=1", null, "Bearer T");
        // Post style sends the extra parameters as a form and the token in the header; the cancel
        // request sends the header alone.
        assertRequest(builder(null).putParameters("a", "1").buildPostResourceParams(), "http://sso/t", "a=1",
                "Bearer T");
        assertRequest(builder(null).buildCancelAuthorizationParams(), "http://sso/t", null, "Bearer T");
    }

    @Test
    public void logoutAndCheckTokenRequests() throws Exception {
        // Logout keeps only the encoded redirect_uri. Check-token posts the token and requesturl,
        // with "/api" encoded as "%2Fapi".
        assertRequest(builder(null).buildLogoutParams(), "http://sso/t?redirect_uri=http%3A%2F%2Fa%2Fb%3Fx%3D1", null,
                null);
        assertRequest(builder(null).buildCheckTokenParams(), "http://sso/t", "access_token=T&requesturl=%2Fapi", null);
    }

    @Test
    public void buildMapKeepsOnlyNonBlankFields() {
        // The blank display is dropped. The count of 10 pins the exact key set, so any new key in
        // buildMap breaks this test.
        Map<String, String> map = builder(GrantType.PASSWORD).setDisplay(" ").buildMap();
        assertEquals("password", map.get("grant_type"));
        // The token appears under the key oauth_token.
        assertEquals("T", map.get("oauth_token"));
        assertEquals("http://a/b?x=1", map.get("redirect_uri"));
        assertEquals(10, map.size());
        assertFalse(map.containsKey("display"));
        // No response type was set, so none appears.
        assertNull(map.get("response_type"));
    }
}
