/*
 * STAND-IN, not the real platform. A small in-memory server on loopback that plays the SSO server
 * (authorize, token, loginid, checktoken, logout) and the organization, message and attachment
 * services (OrganService, MessageService, AttachService) for the tests and the example app. Its users,
 * clients and directory come from stubs/platform.json; nothing is kept after it stops.
 *
 * Start: PlatformStub [port [tokenSeconds [dataFile]]], defaults 8180, 3600, stubs/platform.json.
 */
package platformstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.sso.client.request.OAuth2Error;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PlatformStub {

    static final String COOKIE = "SSOSTUB";

    /** One login at the stand-in, shared by the browser's cookie and the tokens issued through it. */
    static class SsoSession {
        final String loginId;
        volatile boolean loggedOut;

        SsoSession(String loginId) {
            this.loginId = loginId;
        }
    }

    /** An authorization code or an access token: who it was given to and for how long. */
    static class Grant {
        String clientId;
        String loginId;
        String redirectUri;
        SsoSession session;
        long expiresAt;
    }

    final JSONObject data;
    final long tokenSeconds;
    final HttpServer server;
    final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> clients = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, SsoSession> ssoSessions = new ConcurrentHashMap<String, SsoSession>();
    final Map<String, Grant> codes = new ConcurrentHashMap<String, Grant>();
    final Map<String, Grant> tokens = new ConcurrentHashMap<String, Grant>();

    public PlatformStub(int port, long tokenSeconds, String dataFile) throws IOException {
        this.data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        this.tokenSeconds = tokenSeconds;
        for (Object user : data.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("loginId"), (JSONObject) user);
        }
        for (Object client : data.getJSONArray("clients")) {
            clients.put(((JSONObject) client).getString("clientId"), (JSONObject) client);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/sso/", exchange -> handle(exchange, this::sso));
        Handler organ = new OrganService(this);
        Handler message = new MessageService(this);
        Handler attach = new AttachService(this);
        server.createContext("/organ/rest/organization/", exchange -> handle(exchange, organ));
        server.createContext("/message/rest/message/", exchange -> handle(exchange, message));
        server.createContext("/attach/rest/attach/", exchange -> handle(exchange, attach));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformStub stub = new PlatformStub(args.length > 0 ? Integer.parseInt(args[0]) : 8180,
                args.length > 1 ? Long.parseLong(args[1]) : 3600, args.length > 2 ? args[2] : "stubs/platform.json");
        System.out.println("Platform stand-in listening on " + stub.url("/sso/"));
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- the SSO server

    void sso(Call call) throws IOException {
        switch (call.op) {
            case "authorize":
                authorize(call);
                break;
            case "token":
                token(call);
                break;
            case "loginid": {
                Grant grant = tokens.get(call.token());
                String error = tokenError(call.token(), OAuth2Error.ResourceResponse.EXPIRED_TOKEN);
                if (error != null) {
                    call.error(401, error);
                }
                else {
                    call.send(200, "text/plain;charset=UTF-8", grant.loginId == null ? "" : grant.loginId);
                }
                break;
            }
            case "checktoken":
                checkToken(call);
                break;
            case "logout": {
                SsoSession session = ssoSessions.remove(call.cookie(COOKIE));
                if (session != null) {
                    session.loggedOut = true;
                }
                call.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/sso; Max-Age=0");
                String back = call.params.get("redirect_uri");
                if (back == null) {
                    call.send(200, "text/plain;charset=UTF-8", "logged out");
                }
                else {
                    call.redirect(back);
                }
                break;
            }
            default:
                call.error(404, "not_found");
        }
    }

    void authorize(Call call) throws IOException {
        JSONObject client = clients.get(String.valueOf(call.params.get("client_id")));
        String redirectUri = call.params.get("redirect_uri");
        if (client == null) {
            call.error(400, OAuth2Error.TokenResponse.INVALID_CLIENT);
            return;
        }
        if (redirectUri == null) {
            call.error(400, OAuth2Error.TokenResponse.INVALID_REDIRECT_URL);
            return;
        }
        SsoSession session = ssoSessions.get(String.valueOf(call.cookie(COOKIE)));
        if ("POST".equals(call.exchange.getRequestMethod())) {
            JSONObject user = users.get(String.valueOf(call.params.get("loginid")));
            if (user == null || !user.getString("password").equals(call.params.get("password"))) {
                loginForm(call, OAuth2Error.LoginResponse.INVALID_USERNAMEORPASSWORD_DESCRIPTION);
                return;
            }
            String id = UUID.randomUUID().toString();
            session = new SsoSession(user.getString("loginId"));
            ssoSessions.put(id, session);
            call.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/sso; HttpOnly");
        }
        if (session == null) {
            loginForm(call, "");
            return;
        }
        Grant code = new Grant();
        code.clientId = client.getString("clientId");
        code.loginId = session.loginId;
        code.redirectUri = redirectUri;
        code.session = session;
        String value = UUID.randomUUID().toString().replace("-", "");
        codes.put(value, code);
        call.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + value);
    }

    void loginForm(Call call, String message) throws IOException {
        call.send(200, "text/html;charset=UTF-8", "<html><body><h3>Sign in (platform stand-in)</h3><p>"
                + html(message) + "</p><form method=\"post\" action=\"authorize\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + html(call.params.get("client_id")) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(call.params.get("redirect_uri"))
                + "\">Login id <input name=\"loginid\"> Password <input type=\"password\" name=\"password\">"
                + " <button type=\"submit\">Sign in</button></form></body></html>");
    }

    void token(Call call) throws IOException {
        JSONObject client = clients.get(String.valueOf(call.params.get("client_id")));
        if (client == null) {
            call.error(400, OAuth2Error.TokenResponse.INVALID_CLIENT);
            return;
        }
        if (!client.getString("clientSecret").equals(call.params.get("client_secret"))) {
            call.error(400, OAuth2Error.TokenResponse.UNAUTHORIZED_CLIENT);
            return;
        }
        Grant token = new Grant();
        token.clientId = client.getString("clientId");
        String grantType = String.valueOf(call.params.get("grant_type"));
        if ("authorization_code".equals(grantType)) {
            Grant code = codes.remove(String.valueOf(call.params.get("code")));
            if (code == null || !code.clientId.equals(token.clientId)) {
                call.error(400, OAuth2Error.TokenResponse.INVALID_GRANT);
                return;
            }
            if (!code.redirectUri.equals(call.params.get("redirect_uri"))) {
                call.error(400, OAuth2Error.TokenResponse.INVALID_REDIRECT_URL);
                return;
            }
            token.loginId = code.loginId;
            token.session = code.session;
        }
        else if (!"client_credentials".equals(grantType)) {
            call.error(400, OAuth2Error.TokenResponse.INVALID_GRANT);
            return;
        }
        token.expiresAt = System.currentTimeMillis() + tokenSeconds * 1000;
        String value = UUID.randomUUID().toString();
        tokens.put(value, token);
        JSONObject answer = new JSONObject();
        answer.put("access_token", value);
        // The refresh token is random and never stored, and this method takes only
        // authorization_code and client_credentials grants, so a refresh_token grant gets
        // invalid_grant here. An OAuth2 server that hands out refresh tokens instead accepts one
        // back under grant_type refresh_token for a new access token.
        answer.put("refresh_token", UUID.randomUUID().toString());
        answer.put("token_type", "bearer");
        answer.put("expires_in", tokenSeconds);
        call.json(200, answer);
    }

    void checkToken(Call call) throws IOException {
        String token = call.params.get("access_token");
        String error;
        if (token == null) {
            String requestUrl = String.valueOf(call.params.get("requesturl"));
            error = OAuth2Error.ResourceResponse.NULL_TOKEN_LOGOUT;
            for (Object path : data.getJSONArray("protectedPaths")) {
                if (requestUrl.startsWith(path.toString())) {
                    error = OAuth2Error.ResourceResponse.NULL_TOKEN_SERVER;
                }
            }
        }
        else {
            error = tokenError(token, OAuth2Error.ResourceResponse.EXPIRED_TOKEN);
        }
        if (error != null) {
            call.error(401, error);
            return;
        }
        Grant grant = tokens.get(token);
        JSONObject answer = new JSONObject();
        answer.put(grant.loginId == null ? "clientid" : "loginid", grant.loginId == null ? grant.clientId : grant.loginId);
        call.json(200, answer);
    }

    /**
     * Why a token is refused, or null when it is good: an unknown one gets the given error, an expired
     * one expired_token, one whose SSO login has ended sso_logout.
     */
    String tokenError(String token, String unknownError) {
        Grant grant = token == null ? null : tokens.get(token);
        if (grant == null) {
            return unknownError;
        }
        if (grant.expiresAt < System.currentTimeMillis()) {
            return OAuth2Error.ResourceResponse.EXPIRED_TOKEN;
        }
        if (grant.session != null && grant.session.loggedOut) {
            return OAuth2Error.ResourceResponse.SSO_LOGOUT;
        }
        return null;
    }

    /**
     * The grant of a service call's token; when it is refused, answers 401 (invalid_token for an unknown
     * token) and gives null.
     */
    Grant authorized(Call call) throws IOException {
        String error = tokenError(call.token(), "invalid_token");
        if (error != null) {
            call.error(401, error);
            return null;
        }
        return tokens.get(call.token());
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Handler {
        void handle(Call call) throws IOException;
    }

    static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            handler.handle(new Call(exchange));
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            new Call(exchange).error(500, OAuth2Error.Response.INTERNAL_SERVER_ERROR);
        }
        finally {
            exchange.close();
        }
    }

    /** One request: its operation (the last path segment), its parameters and body. */
    static class Call {
        final HttpExchange exchange;
        final String op;
        final byte[] body;
        final Map<String, String> params = new HashMap<String, String>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String path = exchange.getRequestURI().getPath();
            this.op = path.substring(path.lastIndexOf('/') + 1);
            this.body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        /** The access_token parameter, else the Authorization header with or without "Bearer ". */
        String token() {
            String token = params.get("access_token");
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (token == null && header != null && !header.trim().isEmpty()) {
                token = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
            }
            return token;
        }

        String cookie(String name) {
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            if (header != null) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(name)) {
                        return pair[1];
                    }
                }
            }
            return null;
        }

        void send(int status, String contentType, byte[] content) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.close();
        }

        void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        void json(int status, Object answer) throws IOException {
            send(status, "application/json;charset=UTF-8", JSON.toJSONString(answer));
        }

        /** An OAuth2 error answer; the description is OAuth2Error's text for that code where it has one. */
        void error(int status, String error) throws IOException {
            JSONObject answer = new JSONObject();
            answer.put("error", error);
            answer.put("error_description", description(error));
            json(status, answer);
        }

        void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
        }
    }

    static String description(String error) {
        for (Class<?> type : OAuth2Error.class.getClasses()) {
            for (java.lang.reflect.Field field : type.getFields()) {
                try {
                    if (error.equals(field.get(null))) {
                        return (String) type.getField(field.getName() + "_DESCRIPTION").get(null);
                    }
                }
                catch (ReflectiveOperationException e) {
                    // no description under this name; look on
                }
            }
        }
        return error;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
