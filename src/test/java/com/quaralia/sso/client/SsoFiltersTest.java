package com.quaralia.sso.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.sso.client.authentication.AuthenticationFilter;
import com.quaralia.sso.client.exception.PaasNoRightException;
import com.quaralia.sso.client.session.SSoSingleSignOutFilter;
import com.quaralia.sso.client.util.AssertionUtil;
import com.quaralia.sso.client.util.ClientUtils;
import com.quaralia.sso.client.util.ConfigUtil;
import com.quaralia.sso.client.util.ServiceUtil;
import com.quaralia.sso.client.validation.Assertion;
import com.quaralia.sso.client.validation.AuthorizingFilter;
import com.quaralia.sso.client.validation.SSoReceivingTicketValidationFilter;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.oltu.oauth2.common.utils.OAuthUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import platformstub.PlatformStub;

/** The four filters in Jetty, wired as in the example's web.xml, against the platform stand-in. */
public class SsoFiltersTest {

    /**
     * Shared by every test and set once in start; app is the context URL with a trailing slash.
     */
    static PlatformStub stub;
    static Server jetty;
    static String app;

    /** The page: the session's login id, and the login id that ClientUtils fetches with the session's token. */
    public static class PageServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Any URI ending in /fail throws, so tests can see how the filters answer a failing
            // page.
            if (request.getRequestURI().endsWith("/fail")) {
                throw new IOException("page failed");
            }
            // An absent assertion prints "nobody", which is how tests see that a skipped path got
            // no login. Any failure of the resource call is rethrown as IOException, so the
            // container answers with an error status.
            Assertion assertion = AssertionUtil.getAssertion(request);
            try {
                response.getWriter().print(assertion == null ? "nobody" : assertion.getLoginId() + " "
                        + ClientUtils.getResource(request, ServiceUtil.constructLoginIdUrl(stub.url("/sso/"))));
            }
            catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Posts run the same code, so form-posted API calls reach the page too.
            doGet(request, response);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Started before Jetty because its URL goes into the context's init parameters.
        stub = new PlatformStub(0, 3600, "stubs/platform.json");
        // Port 0 lets Jetty pick a free port; the real port is read after start.
        jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/app");
        context.setInitParameter("clientID", "demo-app");
        context.setInitParameter("clientSecret", "demo-secret");
        context.setInitParameter("serviceUrl", stub.url("/sso/"));
        context.setInitParameter("serviceUrlOuter", stub.url("/sso/").replace("localhost", "127.0.0.1"));
        // Filters run in the order they are added: sign-out, then authentication, then ticket
        // validation, each given the same ssoSkip list.
        for (Filter filter : new Filter[] { new SSoSingleSignOutFilter(), new AuthenticationFilter(),
                new SSoReceivingTicketValidationFilter() }) {
            FilterHolder holder = new FilterHolder(filter);
            holder.setInitParameter("ssoSkip", "/api/;/public/");
            context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
        }
        context.addFilter(AuthorizingFilter.class, "/api/*", EnumSet.of(DispatcherType.REQUEST));
        FilterHolder deadServer = new FilterHolder(new AuthorizingFilter());
        // The socket takes a free port and is closed when the try block ends, so in the usual case
        // nothing listens on the port in this URL.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadServer.setInitParameter("serviceUrl", "http://localhost:" + socket.getLocalPort() + "/sso/");
        }
        context.addFilter(deadServer, "/api/dead/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new PageServlet()), "/*");
        jetty.setHandler(context);
        jetty.start();
        app = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/app/";
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        stub.stop();
    }

    /** A browser: keeps cookies, records where it was sent. */
    static class Browser {
        final Map<String, String> cookies = new HashMap<String, String>();
        int status;
        String location;
        String body;

        Browser send(String url, String form, String... headers) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so each test sees every Location header the filters
            // send.
            connection.setInstanceFollowRedirects(false);
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                cookie.append(entry.getKey()).append('=').append(entry.getValue()).append("; ");
            }
            connection.setRequestProperty("Cookie", cookie.toString());
            // headers holds name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (form != null) {
                // Writing to the output stream turns the request into a POST with the form as its
                // body.
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes("UTF-8"));
            }
            // getResponseCode sends the request; status, location and body then all describe this
            // latest response.
            status = connection.getResponseCode();
            location = connection.getHeaderField("Location");
            for (Map.Entry<String, java.util.List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String set : header.getValue()) {
                        // Keeps only the "name=value" part before the first ";" and splits it at
                        // the first "=", so "JSESSIONID=a=b; Path=/app" stores JSESSIONID as
                        // "a=b". A cookie carrying Max-Age=0 is removed instead.
                        String[] pair = set.split(";")[0].split("=", 2);
                        if (set.contains("Max-Age=0")) {
                            cookies.remove(pair[0]);
                        }
                        else {
                            cookies.put(pair[0], pair[1]);
                        }
                    }
                }
            }
            // For status 400 and up the body is on the error stream; a null stream becomes "".
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : OAuthUtils.saveStreamAsString(in);
            return this;
        }

        Browser get(String url, String... headers) throws IOException {
            return send(url, null, headers);
        }

        /** Opens a page, signs in at the stand-in's form and follows the redirects back to the page. */
        Browser login(String page, String loginId, String password) throws Exception {
            String authorize = get(page).location;
            // The first visit must redirect to the authorize endpoint of the serviceUrl base, with
            // this client id.
            assertTrue(authorize, authorize.startsWith(stub.url("/sso/authorize?response_type=code&client_id=demo-app")));
            // Captures the redirect_uri value up to the next "&" and decodes it; it must be the
            // page itself, query included.
            String redirectUri = URLDecoder.decode(authorize.replaceAll(".*redirect_uri=([^&]*).*", "$1"), "UTF-8");
            assertEquals(page, redirectUri);
            // Before credentials are posted, the authorize page must show a login form.
            assertTrue(get(authorize).body.contains("<form"));
            send(stub.url("/sso/authorize"), "client_id=demo-app&redirect_uri=" + java.net.URLEncoder.encode(page,
                    "UTF-8") + "&loginid=" + loginId + "&password=" + password);
            // The PlatformStub sends the browser back to the page with the code appended after "?"
            // or "&", as in "…/page?x=1&code=abc".
            assertTrue(location, location.matches(java.util.regex.Pattern.quote(page) + "[?&]code=\\w+"));
            get(location);
            // Visiting the page with the code lets the filters exchange it and redirect to the
            // page with the code removed. The final get loads the page in the new session.
            assertEquals(302, status);
            assertEquals(page, location);
            return get(location);
        }
    }

    @Test
    public void loginExchangesTheCodeAndReturnsToThePageWithoutIt() throws Exception {
        // The page has its own query, so this also checks that x=1 survives the round trip while
        // code is stripped.
        Browser browser = new Browser().login(app + "page?x=1", "alice", "alice-pass");
        assertEquals(200, browser.status);
        assertEquals("alice alice", browser.body);
        // Another page with the same cookie needs no new login.
        assertEquals("alice alice", browser.get(app + "other").body);

        // With the Extranet header, the redirect goes to serviceUrlOuter rather than serviceUrl.
        String outer = new Browser().get(app + "page", "Extranet", "yes").location;
        assertTrue(outer, outer.startsWith(stub.url("/sso/authorize").replace("localhost", "127.0.0.1")));
        // Under a skipped prefix nobody signs in, so the page prints "nobody".
        assertEquals("nobody", new Browser().get(app + "public/info").body);
        // None of these next three paths skips login: a path parameter, a ".." that leaves
        // /public/, or /public/ deeper in the path. Each of them still redirects.
        assertEquals(302, new Browser().get(app + "page;.css").status);
        assertEquals(302, new Browser().get(app + "public/../page").status);
        assertEquals(302, new Browser().get(app + "x/public/page").status);
        Browser granted = new Browser();
        // A first request carrying grantticket answers 200 instead of redirecting.
        assertEquals(200, granted.get(app + "page?grantticket=GT").status);
        // A browser that never sent a grantticket gets none in its authorize redirect.
        assertFalse(new Browser().get(app + "page").location.contains("grantticket"));
        // The same browser's next redirect carries the remembered ticket as "&grantticket=GT", and
        // only once: the redirect after it has none.
        assertTrue(granted.get(app + "page").location.endsWith("&grantticket=GT"));
        assertFalse(granted.get(app + "page").location.contains("grantticket"));
    }

    @Test
    public void logoutAtTheSsoServerEndsTheAppSession() throws Exception {
        Browser browser = new Browser().login(app + "page", "bob", "bob-pass");
        assertEquals("bob bob", browser.body);
        // Signing out at the SSO server sends the browser back to the page given in redirect_uri.
        browser.get(stub.url("/sso/logout?redirect_uri=") + app + "page");
        assertEquals(app + "page", browser.location);

        // The app session is gone, so the page redirects to authorize again.
        String authorize = browser.get(app + "page").location;
        assertTrue(authorize, authorize.startsWith(stub.url("/sso/authorize")));
        // The SSO side shows the login form again instead of issuing a code straight away.
        assertTrue(browser.get(authorize).body.contains("<form"));
    }

    @Test
    public void apiCallsAreCheckedAtTheSsoServer() throws Exception {
        // The base URL here has no trailing slash, unlike the other tests.
        String token = AssertionUtil.getAssertionStateless("demo-app", "demo-secret", stub.url("/sso")).getAccessToken();
        // A bearer header is accepted, and so is an access_token posted as a form field.
        Browser browser = new Browser().get(app + "api/list", "Authorization", "Bearer " + token);
        assertEquals(200, browser.status);
        assertEquals(200, browser.send(app + "api/list", "access_token=" + token).status);

        // Without any token the answer is 401 with this exact JSON body, whose error field is the
        // string "null".
        browser.get(app + "api/list");
        assertEquals(401, browser.status);
        assertEquals("{\"error\":\"null\",\"errorDescription\":\"Missing authorization header\"}", browser.body);
        // An unknown token in the query is refused with expired_token.
        browser.get(app + "api/list?access_token=forged");
        assertEquals(401, browser.status);
        assertTrue(browser.body, browser.body.startsWith("{\"error\":\"expired_token\""));
        // A failure in the page itself gives 500, but not the filter's unExceped error body.
        browser.get(app + "api/fail", "Authorization", "Bearer " + token);
        assertEquals(500, browser.status);
        assertFalse(browser.body, browser.body.contains("unExceped"));
        // When the SSO server cannot be reached, the filter answers 500 with unExceped.
        browser.get(app + "api/dead/list", "Authorization", "Bearer " + token);
        assertEquals(500, browser.status);
        assertTrue(browser.body, browser.body.startsWith("{\"error\":\"unExceped\""));
    }

    @Test
    public void statelessAssertionFromArgumentsOrWebXml() {
        // ConfigUtil.params is static, so this setting stays in place for later tests in the same
        // JVM.
        ConfigUtil.params.put("tokenUrl", stub.url("/sso/"));
        Assertion assertion = AssertionUtil.getAssertionStateless();
        assertNotNull(assertion.getAccessToken());
        // The login id is the empty string, not null.
        assertEquals("", assertion.getLoginId());
        try {
            // A whitespace-only secret counts as blank and is refused with the message checked
            // below.
            AssertionUtil.getAssertionStateless("demo-app", " ", stub.url("/sso/"));
            throw new AssertionError("blank secret accepted");
        }
        catch (RuntimeException expected) {
            assertEquals("参数不能为空！", expected.getMessage());
        }
    }

    @Test(expected = PaasNoRightException.class)
    public void forbiddenResourceRaisesNoRight() throws Exception {
        // Port 0 picks a free port. Every request gets 403 with no body, since a length of -1
        // means none.
        HttpServer forbidding = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        forbidding.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        forbidding.start();
        try {
            // A 403 from a resource server must surface as PaasNoRightException; the token value
            // does not matter here.
            ClientUtils.getResource("t", "http://localhost:" + forbidding.getAddress().getPort() + "/rest/x");
        }
        finally {
            // stop(0) in finally shuts the server down even though the call is expected to throw.
            forbidding.stop(0);
        }
    }
}
