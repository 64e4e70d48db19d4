// Stand-in for the SDK's account server (/v1/...) and the game's login server (/apil/a...): in memory, on 127.0.0.1.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String[] ROLE_KEYS = {"roleId", "roleName", "roleLevel", "serverId", "serverName", "vipLevel"};

    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final ExecutorService executor;
    private final Random random = new SecureRandom();
    // State below is guarded by "this".
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uid -> account
    private final Map<String, String> openIds = new HashMap<>();         // "openType|openId" -> uid
    private final Map<String, String> codes = new HashMap<>();           // "email|type" -> code
    private final Map<String, List<JsonObject>> roles = new HashMap<>(); // uid -> roles
    /**
     * Unlike a real account server, nothing here is stored outside these maps, so every new
     * StandInServer starts with no accounts, codes or roles and hands out uids from 10001 again.
     */
    private int nextUid = 10001;

    private static class Account {
        String uid, userName, password, token, openType;
        boolean isGuest;
    }

    /** A refusal; its message goes back to the client. */
    private static class Refused extends Exception {
        Refused(String message) { super(message); }
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new RuntimeException("cannot start stand-in server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer s = start(port);
        System.out.println("[server] listening on http://127.0.0.1:" + s.port());
        // The server's dispatcher thread keeps the JVM running until killed.
    }

    private void record(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p;
        try {
            p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            p = Map.of(); // malformed escapes: treated as no params
        }
        String result = "ok";
        byte[] out;
        String type;
        if (path.startsWith("/apil/a")) {
            JsonObject reply = gameLogin(p.get("data"));
            if (reply.get("code").getAsInt() != 0) result = reply.get("msg").getAsString();
            out = Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
            type = "text/plain; charset=utf-8";
        } else {
            JsonObject reply;
            try {
                synchronized (this) {
                    reply = obj("code", 0, "message", "ok", "data", dispatch(path, p));
                }
            } catch (Refused | RuntimeException e) {
                result = e instanceof Refused ? e.getMessage() : "server error: " + e;
                reply = obj("code", 1, "message", result);
            }
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        record(ex.getRequestMethod() + " " + path + " -> " + result);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private JsonObject dispatch(String path, Map<String, String> p) throws Refused {
        String email = arg(p, "email");
        switch (path) {
            case "/v1/system/init": {
                if (arg(p, "productCode").isEmpty()) throw new Refused("productCode missing");
                return obj("productConfig", obj("regMailVerify", true, "regInvite", obj("open", true)));
            }
            case "/v1/user/sendVerifyCode": {
                String type = arg(p, "type");
                if (!EMAIL.matcher(email).matches()) throw new Refused("invalid email");
                boolean used = byEmail(email) != null;
                if ((type.equals("1") || type.equals("2")) && used) throw new Refused("email already registered");
                if (type.equals("4") && !used) throw new Refused("account not found");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(email + "|" + type, code);
                // Unlike a real mail-verification service, no email is sent: the code only goes
                // into the log list and standard output, so a test client has to read it from
                // there to finish registration, binding or password reset.
                record("code " + email + " " + type + " " + code);
                return new JsonObject();
            }
            case "/v1/user/loginByEmail": {
                Account a = byEmail(email);
                if (a != null) {
                    checkPassword(a, arg(p, "password"));
                    return login(a);
                }
                useCode(email, "1", arg(p, "code"));
                return login(newAccount(false, "1", email, arg(p, "password")));
            }
            case "/v1/user/loginByName": {
                Account a = byEmail(arg(p, "username"));
                if (a == null) throw new Refused("account not found");
                checkPassword(a, arg(p, "password"));
                return login(a);
            }
            case "/v1/user/findPassByEmail": {
                Account a = byEmail(email);
                if (a == null) throw new Refused("account not found");
                useCode(email, "4", arg(p, "code"));
                a.password = arg(p, "newPassword");
                return login(a);
            }
            case "/v1/user/registerVisitor":
                return login(newAccount(true, "0", "", null));
            case "/v1/user/userLoginByOtherSdk": {
                String accessToken = arg(p, "access_token");
                if (accessToken.isEmpty()) throw new Refused("access token missing");
                String openType = arg(p, "openType");
                String openId = arg(p, "userOpenId");
                if (openId.isEmpty() || openId.equals("null")) openId = "token:" + accessToken;
                String key = openType + "|" + openId;
                Account a = accounts.get(openIds.get(key));
                if (a == null) {
                    a = newAccount(false, openType, arg(p, "otherAccountName"), null);
                    openIds.put(key, a.uid);
                }
                return login(a);
            }
            case "/v1/user/loginByToken":
                return userData(byToken(arg(p, "token"))); // token kept
            case "/v1/user/verifyToken":
                return obj("uid", byToken(arg(p, "token")).uid);
            case "/v1/user/logout":
                checkToken(p).token = null;
                return new JsonObject();
            case "/v1/user/changePassword": {
                Account a = checkToken(p);
                checkPassword(a, arg(p, "oldPassword"));
                a.password = arg(p, "newPassword");
                return new JsonObject();
            }
            case "/v1/user/profile":
                return userData(checkToken(p));
            case "/v1/user/bindEmail": {
                Account a = checkToken(p);
                if (!a.isGuest) throw new Refused("account already bound");
                if (byEmail(email) != null) throw new Refused("email already registered");
                useCode(email, "2", arg(p, "code"));
                a.isGuest = false;
                a.openType = "1";
                a.userName = email;
                a.password = arg(p, "password");
                return userData(a);
            }
            case "/v1/role/submit": {
                String uid = arg(p, "uid");
                if (!accounts.containsKey(uid)) throw new Refused("unknown user");
                JsonObject role = new JsonObject();
                for (String k : ROLE_KEYS) role.addProperty(k, arg(p, k));
                List<JsonObject> list = roles.computeIfAbsent(uid, k -> new ArrayList<>());
                list.removeIf(r -> r.get("roleId").getAsString().equals(arg(p, "roleId")));
                list.add(role);
                return new JsonObject();
            }
            default:
                throw new Refused("unknown path");
        }
    }

    /** Game login: data is Base64 of UTF-8 JSON with uid and token; the reply is encoded by the caller. */
    private JsonObject gameLogin(String data) {
        try {
            String json = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
            JsonObject req = JsonParser.parseString(json).getAsJsonObject();
            String uid = req.get("uid").getAsString();
            String token = req.get("token").getAsString();
            synchronized (this) {
                Account a = accounts.get(uid);
                if (a != null && token.equals(a.token)) {
                    return obj("code", 0, "msg", "ok", "uid", a.uid, "isGuest", a.isGuest);
                }
            }
        } catch (RuntimeException ignore) {
            // undecodable data counts as a bad login
        }
        return obj("code", 1, "msg", "invalid token");
    }

    private static String arg(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    private Account newAccount(boolean isGuest, String openType, String userName, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.isGuest = isGuest;
        a.openType = openType;
        a.userName = userName;
        a.password = password;
        accounts.put(a.uid, a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if ("1".equals(a.openType) && a.userName.equals(email)) return a;
        }
        return null;
    }

    private Account byToken(String token) throws Refused {
        for (Account a : accounts.values()) {
            if (a.token != null && a.token.equals(token)) return a;
        }
        throw new Refused("invalid token");
    }

    private Account checkToken(Map<String, String> p) throws Refused {
        Account a = accounts.get(arg(p, "uid"));
        if (a == null || a.token == null || !a.token.equals(arg(p, "token"))) throw new Refused("invalid token");
        return a;
    }

    private static void checkPassword(Account a, String password) throws Refused {
        if (a.password == null || !a.password.equals(password)) throw new Refused("wrong password");
    }

    private void useCode(String email, String type, String code) throws Refused {
        String key = email + "|" + type;
        if (!code.equals(codes.get(key))) throw new Refused("invalid verification code");
        codes.remove(key);
    }

    private JsonObject login(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return userData(a);
    }

    private static JsonObject userData(Account a) {
        return obj("userData", obj("uid", a.uid, "token", a.token, "isGuest", a.isGuest,
                "openType", a.openType, "userName", a.userName));
    }

    /** JSON object from key, value pairs (values: JsonElement, Boolean, Number or String). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else o.addProperty(k, (String) v);
        }
        return o;
    }
}
