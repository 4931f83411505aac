/*
 * Stand-in for the account/payment server behind Domain.HOST (and the analytics upload host), which
 * cannot be reached here. A small HTTP server on 127.0.0.1 that speaks the protocol the client code
 * implies: RSA public key and handshake (token -> 3DES key), 3DES bodies checked against the MD5
 * X-Signature (sign2 for secure posts, sign3 for plain posts), 3DES-encrypted secure replies.
 * Accounts, autokeys, tokens, pay orders and the area and product lists of each app id live in memory;
 * a fresh RSA key pair is made per start.
 * Any POST under /glog/ is an analytics upload: its body is recorded and answered with setUploadStatus.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every handler and public accessor is synchronized on the server, so requests are handled one at
 * a time and a test reading state between requests sees a consistent snapshot.
 */
public final class AccountServer {

    /** Posts whose body is plain "k=v&..." and whose reply data is plain (GHomeRequest.PostNoSign). */
    private static final Set<String> PLAIN = Set.of("/fh/account/active", "/fh/basic/getClientConfig");
    /** Posts with a 3DES body, a sign3 signature and plain reply data (GHomeRequest.Post). */
    private static final Set<String> SIGN3 = Set.of("/fh/basic/loginarea", "/fh/basic/getarealist", "/fh/basic/getProductList");

    /**
     * One account can be stored under several identity keys in accounts (a guest plus each
     * provider bound to it), but under just one userid in byUserId; guestId stays empty and isBind
     * 0 unless a guest login or a bind sets them.
     */
    private static final class Account {
        String userid, guestId = "", autokey, ticket, area;
        int isBind;
    }

    /**
     * A protocol-level failure: handle answers it with HTTP 200 and this code and message in the
     * JSON reply, not with an HTTP error status.
     */
    private static final class Failure extends RuntimeException {
        final String code;
        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final KeyPair keys;
    /**
     * Filled by each handshake and never pruned, so older tokens stay valid; expireTokens empties
     * it, after which every secure post gets code 18 until a new handshake.
     */
    private final Map<String, String> tokens = new HashMap<>();          // token -> 3DES key
    /**
     * Every request path in arrival order, including /glog/ uploads and requests that then failed.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Params of the latest request on each path that got past decoding and the signature check.
     */
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final List<String> uploads = new ArrayList<>();
    /**
     * Each entry is consumed by the next request to that path, after its body was decoded and its
     * signature checked.
     */
    private final Map<String, String[]> failures = new HashMap<>();      // path -> {code, message}
    private final Map<String, Account> accounts = new HashMap<>();       // "guest:<deviceid>", "google:<token>", ... -> account
    private final Map<String, Account> byUserId = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();         // order id -> verified
    private final Map<String, JsonElement> lists = new HashMap<>();      // "<path> <app id>" -> area or product list
    private int uploadStatus = 200;
    /**
     * Each new account takes the next number, so the first one created is 100001.
     */
    private int nextUserId = 100001;
    private String guestPayStatus = "0";
    private String loginType = "1100111";    // from the left: line, twitter, -, -, google, facebook, guest

    /**
     * Port 0 lets the system pick a free port, which url reports; the single "/" context sends
     * every path to handle.
     */
    private AccountServer() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Checked setup errors (key generation, socket binding) are rethrown unchecked, so callers
     * need no try block.
     */
    public static AccountServer start() {
        try {
            AccountServer server = new AccountServer();
            server.http.start();
            return server;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A second call for the same path replaces the first; only one failure is queued per path.
     */
    public synchronized void failNext(String path, String code, String message) {
        failures.put(path, new String[]{code, message});
    }

    public synchronized void expireTokens() {
        tokens.clear();
    }

    /**
     * A copy, so the caller can iterate while the server keeps recording.
     */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /**
     * Null when the path has not yet been reached with readable params.
     */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized void setUploadStatus(int httpStatus) {
        uploadStatus = httpStatus;
    }

    /** The config answered by /fh/basic/getClientConfig. */
    public synchronized void clientConfig(String guestPayStatus, String loginType) {
        this.guestPayStatus = guestPayStatus;
        this.loginType = loginType;
    }

    /** The list (JSON) answered by /fh/basic/getarealist or /fh/basic/getProductList for an app id (X-APP-ID). */
    public synchronized void list(String path, String appId, String json) {
        lists.put(path + " " + appId, JsonParser.parseString(json));
    }

    /**
     * A request is decoded by kind (no params, RSA handshake, plain form, or 3DES with token and
     * signature), recorded, possibly failed on demand, then answered; protocol errors become a 200
     * reply with a code, anything else a 500.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            paths.add(path);
            // Checked before any decoding, so uploads need no token or signature and never reach
            // answer.
            if (path.startsWith("/glog/")) {
                uploads.add(body);
                send(exchange, uploadStatus, "{}");
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                String key = null;
                Map<String, String> params;
                if (path.equals("/fh/basic/publickey")) {
                    params = new TreeMap<>();
                } else if (path.equals("/fh/basic/handshake")) {
                    // An unreadable handshake body fails with code -10869543 through decrypt.
                    params = form(decrypt(body, null, "-10869543"));
                } else if (PLAIN.contains(path)) {
                    params = form(body);
                } else {
                    // Any path not listed above is treated as secure, so an unknown path without a
                    // valid X-TOKEN gets code 18 rather than a 404.
                    key = tokens.get(exchange.getRequestHeaders().getFirst("X-TOKEN"));
                    if (key == null) {
                        throw new Failure("18", "token error");
                    }
                    // An empty body is not decrypted and yields no params, since form("") finds no
                    // pair with '='.
                    params = form(body.isEmpty() ? "" : decrypt(body, key, "-10869545"));
                    String signature = exchange.getRequestHeaders().getFirst("X-Signature");
                    String expected = params.isEmpty() ? null : sign(params, key, !SIGN3.contains(path));
                    // With no params the request must carry no X-Signature or an empty one;
                    // otherwise the header must equal the upper-case hex digest exactly.
                    if (expected == null ? signature != null && !signature.isEmpty() : !expected.equals(signature)) {
                        throw new Failure("-10869545", "signature error");
                    }
                }
                // Stored before the queued failure is applied, so a test can still check what the
                // client sent on a failed call.
                lastParams.put(path, params);
                String[] failure = failures.remove(path);
                if (failure != null) {
                    throw new Failure(failure[0], failure[1]);
                }
                JsonElement data = answer(path, params, exchange.getRequestHeaders().getFirst("X-APP-ID"));
                // An unknown path that passed the token check gets a bare 404 with no code or
                // message.
                if (data == null) {
                    send(exchange, 404, "");
                    return;
                }
                reply.addProperty("code", "0");
                reply.addProperty("message", "success");
                // Only secure posts outside SIGN3 get their data 3DES-encrypted under the session
                // key; the handshake's data is already encrypted by answer, and plain posts have
                // no key.
                if (key != null && !SIGN3.contains(path)) {
                    reply.addProperty("data", des3(Cipher.ENCRYPT_MODE, data.toString(), key));
                } else {
                    reply.add("data", data);
                }
            } catch (Failure f) {
                reply.addProperty("code", f.code);
                reply.addProperty("message", f.getMessage());
            }
            send(exchange, 200, reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "");
        }
    }

    /** The reply data of a path, computed from the params, the app id and the state; null for an unknown path. */
    private JsonElement answer(String path, Map<String, String> p, String appId) throws GeneralSecurityException {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/fh/basic/publickey":
                data.addProperty("key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
                return data;
            case "/fh/basic/handshake": {
                String randkey = p.get("randkey");
                // des3 keys with the first 24 UTF-8 bytes of randkey, so at least 24 characters
                // are demanded; longer keys are cut to 24 bytes.
                if (randkey == null || randkey.length() < 24) {
                    throw new Failure("-10869543", "handshake failed");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, randkey);
                data.addProperty("token", token);
                // The token reply is encrypted with the client's own randkey, so only the sender
                // of that key can read its token.
                return new JsonPrimitive(des3(Cipher.ENCRYPT_MODE, data.toString(), randkey));
            }
            case "/fh/account/active":
                data.addProperty("result", 1);
                data.addProperty("deviceid", p.get("deviceid"));
                return data;
            case "/fh/basic/getClientConfig": {
                JsonObject config = new JsonObject();
                config.addProperty("guestPayStatus", guestPayStatus);
                config.addProperty("login_type", loginType);
                // The config object is nested as a JSON string, so the client must parse
                // data.config a second time.
                data.addProperty("config", config.toString());
                return data;
            }
            case "/nation/account/nationguestlogin":
                // Keyed by device id, so the same device always returns to the same guest account.
                return login("guest:" + p.get("deviceid"), true);
            case "/nation/account/nationlogin":
            case "/nation/account/twitterlogin":
            case "/nation/account/linelogin":
                return login(identity(p), false);
            case "/nation/account/nationfacebookbind":
            case "/nation/account/nationgooglebind":
            case "/nation/account/twitterBind":
            // Adds the provider identity as another key for this device's guest account; binding
            // the same identity to the same guest again succeeds, while one owned by another
            // account fails with -10869514.
            case "/nation/account/lineBind": {
                Account guest = accounts.get("guest:" + p.get("deviceid"));
                if (guest == null) {
                    throw new Failure("-10869513", "no guest account on this device");
                }
                String identity = identity(p);
                Account owner = accounts.get(identity);
                if (owner != null && owner != guest) {
                    throw new Failure("-10869514", "account already bound");
                }
                accounts.put(identity, guest);
                guest.isBind = 1;
                return fields(guest);
            }
            case "/fh/account/loginauto": {
                // Issues a new ticket but keeps the autokey, so the same autokey works for later
                // auto-logins until logout.
                Account a = withAutokey(p.get("user_id"), p.get("autokey"));
                a.ticket = UUID.randomUUID().toString();
                return fields(a);
            }
            case "/fh/account/logout":
                // Clearing the autokey makes any later loginauto or logout with it fail with
                // -10869502.
                withAutokey(p.get("user_id"), p.get("autokey")).autokey = null;
                return data;
            case "/fh/basic/loginarea": {
                // This path reads the param "userid", not "user_id" as the autokey paths do.
                Account a = byUserId.get(p.get("userid"));
                if (a == null) {
                    throw new Failure("-10869544", "unknown user");
                }
                a.area = p.get("area");
                data.addProperty("userid", a.userid);
                data.addProperty("area", a.area);
                return data;
            }
            case "/fh/basic/getarealist":
            case "/fh/basic/getProductList":
                // The key pairs path and X-APP-ID, e.g. "/fh/basic/getarealist app1"; an unset
                // list, or a request without the header, gets an empty JSON array.
                return lists.getOrDefault(path + " " + appId, new JsonArray());
            case "/pay/payprepare": {
                if (p.get("productid") == null) {
                    throw new Failure("-10869510", "no product");
                }
                // Made from the clock and the number of stored orders, e.g. millis 5000 with two
                // orders gives GP50002.
                String orderId = "GP" + System.currentTimeMillis() + orders.size();
                orders.put(orderId, false);
                data.addProperty("orderId", orderId);
                return data;
            }
            case "/pay/googlePayVerify": {
                String orderId = null;
                try {
                    // A missing or non-JSON inapppurchasedata, or one without developerPayload,
                    // throws or yields null and is rejected below.
                    JsonElement payload = JsonParser.parseString(p.get("inapppurchasedata")).getAsJsonObject().get("developerPayload");
                    orderId = payload == null ? null : payload.getAsString();
                } catch (RuntimeException ignored) {
                    // not a purchase: rejected below
                }
                // Only an order that was prepared and not yet verified passes: unknown ids give
                // null and verified ones true, so each order verifies once.
                if (orderId == null || !Boolean.FALSE.equals(orders.get(orderId))) {
                    throw new Failure("-10869510", "order not valid");
                }
                orders.put(orderId, true);
                data.addProperty("orderId", orderId);
                return data;
            }
            default:
                return null;
        }
    }

    /** The account a provider login or bind names: the provider's user id when sent, else its token. */
    private static String identity(Map<String, String> p) {
        // Checked in order facebook, google, twitter, line; the first token found wins.
        if (p.containsKey("facebooktoken")) {
            return "facebook:" + p.get("facebooktoken");
        }
        if (p.containsKey("googletoken")) {
            return "google:" + p.get("googletoken");
        }
        if (p.containsKey("accesstoken")) {
            // Twitter and LINE prefer thirduserid, so a new token for the same user maps to the
            // same account: accesstoken=abc with thirduserid=42 gives "twitter:42", while Facebook
            // and Google are keyed by the token itself.
            return "twitter:" + p.getOrDefault("thirduserid", p.get("accesstoken"));
        }
        if (p.containsKey("linetoken")) {
            return "line:" + p.getOrDefault("thirduserid", p.get("linetoken"));
        }
        throw new Failure("-10869502", "no provider token");
    }

    /**
     * Creates the account on first sight of an identity; every login then issues a fresh autokey
     * (a dash-free UUID, 32 hex characters) and ticket, so the previous autokey stops working.
     */
    private JsonObject login(String identity, boolean guest) {
        Account a = accounts.get(identity);
        if (a == null) {
            a = new Account();
            a.userid = String.valueOf(nextUserId++);
            if (guest) {
                a.guestId = "g" + a.userid;
            }
            accounts.put(identity, a);
            byUserId.put(a.userid, a);
        }
        a.autokey = UUID.randomUUID().toString().replace("-", "");
        a.ticket = UUID.randomUUID().toString();
        return fields(a);
    }

    private Account withAutokey(String userId, String autokey) {
        Account a = byUserId.get(userId);
        // Fails for an unknown user, a logged-out account (autokey null) or a mismatched autokey.
        if (a == null || a.autokey == null || !a.autokey.equals(autokey)) {
            throw new Failure("-10869502", "autokey not valid");
        }
        return a;
    }

    /** The reply fields LoginResponse reads. */
    private static JsonObject fields(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("userid", a.userid);
        data.addProperty("guestId", a.guestId);
        data.addProperty("autokey", a.autokey);
        data.addProperty("ticket", a.ticket);
        data.addProperty("activation", "1");
        data.addProperty("isBind", a.isBind);
        return data;
    }

    /**
     * The TreeMap keeps keys sorted, which sign depends on; values are URL-decoded but keys are
     * not, a pair without '=' or with an empty key is dropped, and a repeated key keeps its last
     * value.
     */
    private static Map<String, String> form(String text) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** SignHelper.sign2 (lower-cased before hashing) or sign3, upper-cased as the client sends it. */
    private static String sign(Map<String, String> params, String key, boolean lowerCase) throws GeneralSecurityException {
        // Joins the sorted, decoded params as k=v pairs with '&', appends the key and hashes it:
        // {a=1, b=2} with key K hashes "a=1&b=2K" for sign3 and "a=1&b=2k" for sign2.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String input = text + key;
        byte[] md5 = MessageDigest.getInstance("MD5").digest((lowerCase ? input.toLowerCase() : input).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            // Masking with 0xff keeps negative bytes to two hex digits, giving 32 upper-case
            // characters.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static String des3(int mode, String text, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are zero-padded or cut to the 24 bytes DESede needs; ECB mode uses
        // no IV.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        // Surrounding whitespace, such as a trailing newline, is trimmed first because the Base64
        // decoder rejects it.
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    /** The 3DES body under key, or with key null the RSA handshake body; unreadable -> failureCode. */
    private String decrypt(String body, String key, String failureCode) {
        try {
            if (key != null) {
                return des3(Cipher.DECRYPT_MODE, body, key);
            }
            // Uses this start's private key, so a client must fetch publickey from the same server
            // instance before the handshake.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure(failureCode, "body not readable");
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // For HttpServer, -1 means no body, while 0 would start a chunked one.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
