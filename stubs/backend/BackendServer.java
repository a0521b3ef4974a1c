// Stand-in for the login/pay SDK's backend (the server its utils.ApiClient talks to), which cannot be had.
// State is in memory. Billing is not stood in: every order stays unpaid unless a runner calls markPaid. SMS goes to stdout.
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Each ApiClient op is a POST of a JSON body to /op (login also carries ?login_type=); the answer is JSON with status
 * ("ok" on success) and errmsg. GET /center, /pay, /offer and /service are the small pages the answers point at. A request
 * names its account by a token this server issued (the common "token" field). Passwords are kept as the client sends
 * them (the MD5 hex of the typed password); a password the server generates is sent once, in plain.
 */
public class BackendServer {
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{15}(\\d{2}[0-9xX])?");
    private static final String SERVICE_PHONE = "400-000-0000";
    // SMS scenes and login types as the SDK's string resources name them.
    private static final String SCENE_LOGIN = "login", SCENE_BIND = "bind_phone", SCENE_RESET = "forget_pwd";
    private static final String LOGIN_NEW = "0", LOGIN_VISITOR = "1", LOGIN_TOKEN = "2", LOGIN_ACCOUNT = "3",
            LOGIN_PHONE = "4", LOGIN_WX = "5", LOGIN_BOX = "6", LOGIN_ONE_CLICK = "7";

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final int port;
    private final String base;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<JsonObject> roleReports = new ArrayList<>();
    private final Map<String, Function<JsonObject, JsonObject>> ops = new HashMap<>();
    private int nextUid = 100001;
    private boolean payPopup;

    private static class Account {
        String uid, name, password = "", phone = "", realName = "", idCard = "", oauthUid = "";
    }

    private static class Order {
        String id, amount;
        boolean paid;
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + this.port;
        ops.put("init", req -> init());
        ops.put("login", this::login);
        ops.put("queryAccount", this::register);
        ops.put("sendSmsCode", this::sendSms);
        ops.put("bindPhone", authed(this::bindPhone));
        ops.put("resetPwd", this::resetPwd);
        ops.put("changePwd", authed(this::changePwd));
        ops.put("reportRealName", authed(this::realName));
        ops.put("send", authed((a, req) -> {
            roleReports.add(req.deepCopy());
            return ok();
        }));
        ops.put("createOrder", authed(this::createOrder));
        ops.put("notifyServer", req -> orders.containsKey(str(req, "order_id")) ? ok() : error("no such order"));
        ops.put("getOrderExtra", this::orderExtra);
        ops.put("checkOrder", this::checkOrder);
        ops.put("accountRemove", authed(this::removeAccount));
        ops.put("getLbServerUrl", authed((a, req) -> ok("url", base + "/service?uid=" + a.uid)));
        ops.put("getLbVipServerUrl", authed((a, req) -> ok("url", base + "/service?uid=" + a.uid + "&vip=1")));
        for (String report : new String[]{"fusionIdReport", "hwReport", "vivoReport", "testReport", "adView", "openCloseApp"}) {
            ops.put(report, req -> ok());
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port), or returns the one this JVM already runs there.
     */
    public static synchronized BackendServer start(int port) {
        BackendServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            BackendServer started = new BackendServer(port);
            RUNNING.put(started.port, started);
            return started;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public static void main(String[] args) {
        System.out.println("backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 17021).base);
    }

    public void stop() {
        synchronized (BackendServer.class) {
            RUNNING.remove(port);
        }
        server.stop(0);
    }

    public int port() {
        return port;
    }

    /**
     * The billing stand-in: the order counts as paid from now on.
     */
    public synchronized void markPaid(String orderId) {
        if (!orders.containsKey(orderId)) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        orders.get(orderId).paid = true;
    }

    /**
     * The ids of the orders created so far.
     */
    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    /**
     * From now on each order's extra (getOrderExtra) carries a popup: the /offer page, whose links go on to pay or cancel.
     */
    public synchronized void offerPopupBeforePay() {
        payPopup = true;
    }

    /**
     * The last SMS code sent to this phone (any scene), or null.
     */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /**
     * Copies of the role reports (the "send" bodies) in the order they came.
     */
    public synchronized List<JsonObject> roleReports() {
        List<JsonObject> copy = new ArrayList<>();
        roleReports.forEach(report -> copy.add(report.deepCopy()));
        return copy;
    }

    /**
     * An account as stored: id, name, password, phone, real_name, id_card, oauth_uid; null when there is none.
     */
    public synchronized JsonObject account(String uid) {
        Account a = accounts.get(uid);
        return a == null ? null : json("id", a.uid, "name", a.name, "password", a.password, "phone", a.phone,
                "real_name", a.realName, "id_card", a.idCard, "oauth_uid", a.oauthUid);
    }

    /**
     * Creates the account a TapTap (oauth) login with this unionId reaches; with a phone and a real name given, its
     * logins ask for neither. Returns its uid.
     */
    public synchronized String seedTapAccount(String unionId, String phone, String realName) {
        Account a = byOauth(unionId) != null ? byOauth(unionId) : newAccount();
        a.oauthUid = unionId;
        a.phone = phone == null ? "" : phone;
        a.realName = realName == null ? "" : realName;
        return a.uid;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if ("GET".equals(ex.getRequestMethod())) {
            String page = page(path, query);
            send(ex, page == null ? 404 : 200, "text/html", page == null ? "not found" : page);
        } else if (!ops.containsKey(path)) {
            send(ex, 404, "text/plain", "no such op: " + path);
        } else {
            JsonObject req = null;
            try {
                JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                req = body.isJsonObject() ? body.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                // answered below as malformed
            }
            if (req != null && query.containsKey("login_type")) {
                req.addProperty("login_type", query.get("login_type"));
            }
            try {
                send(ex, 200, "application/json", new GsonBuilder().disableHtmlEscaping().create().toJson(req == null ? error("malformed JSON body") : ops.get(path).apply(req)));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e));
            }
        }
    }

    /**
     * config keys are base.SdkConfig field names (InitUtil sets each by name); skin.login lists the login methods.
     */
    private JsonObject init() {
        JsonObject config = json("centerH5Url", base + "/center", "centerUrlWithToken", "1",
                "baseUrlAccountRemove", base + "/accountRemove", "baseUrlTestReport", base + "/testReport",
                "customerServiceUrl", base + "/service", "servicesUrl", base + "/service",
                "miniGameConfig", json("g1", base + "/service?game=g1"), "servicePhone", SERVICE_PHONE, "customerPhone", SERVICE_PHONE,
                "showContactCustomer", true, "useSwitchAccount", true, "quickLoginEnabled", true, "oneKeyLoginConfig", "carrier",
                "csjAppId", "5000001", "rewardAdId", "900000001", "fullScreenAdId", "900000002");
        JsonObject methods = json("register", json("type", "register", "text", "账号登录"),
                "guest", json("type", "guest", "text", "游客登录"), "mobile", json("type", "mobile", "text", "手机登录"),
                "weixin", json("type", "weixin", "text", "微信登录"));
        return ok("config", config, "skin", json("login", json("config", methods)));
    }

    /**
     * The login type is the query's login_type (copied into the body's).
     */
    private JsonObject login(JsonObject req) {
        String type = str(req, "login_type");
        if (req.get("oauth") instanceof JsonObject && (LOGIN_NEW.equals(type) || LOGIN_BOX.equals(type))) {
            JsonObject user = obj(obj(req, "oauth"), "user");
            String oauthUid = str(user, "uid");
            if (oauthUid.isEmpty()) {
                return error("oauth user id missing");
            }
            Account a = byOauth(oauthUid);
            boolean created = a == null;
            if (created) {
                a = newAccount();
                a.oauthUid = oauthUid;
            }
            JsonObject answer = loginAnswer(a, created, null);
            answer.getAsJsonObject("user").add("oauth", json("user", json("uid", oauthUid, "token", str(user, "token"))));
            return answer;
        }
        switch (type) {
            case LOGIN_NEW:
            case LOGIN_VISITOR:
                return loginAnswer(newAccount(), true, randomString(8));
            case LOGIN_TOKEN: {
                Account a = auth(req);
                return a != null ? loginAnswer(a, false, null) : json("status", "relogin", "errmsg", "login expired, please log in again");
            }
            case LOGIN_ACCOUNT: {
                Account a = byName(str(req, "account"));
                if (a == null || a.password.isEmpty() || !a.password.equals(str(req, "password"))) {
                    return error("wrong account or password");
                }
                return loginAnswer(a, false, null);
            }
            case LOGIN_PHONE: {
                String phone = str(req, "phone");
                if (!takeCode(phone, SCENE_LOGIN, str(req, "sms_code"))) {
                    return error("wrong or expired SMS code");
                }
                Account a = byPhone(phone);
                if (a != null) {
                    return loginAnswer(a, false, null);
                }
                a = newAccount();
                a.phone = phone;
                return loginAnswer(a, true, randomString(8));
            }
            case LOGIN_BOX:
                return error("oauth data missing");
            case LOGIN_WX:
                return error("WeChat login is not available");
            case LOGIN_ONE_CLICK:
                return error("one-click login is not available");
            default:
                return error("unknown login type: " + type);
        }
    }

    /**
     * A new token for the account; a new plain password (generated) is stored as its MD5 and sent. The actions ask
     * for a phone and a real name while the account has none.
     */
    private JsonObject loginAnswer(Account a, boolean created, String plainPassword) {
        String token = randomString(32);
        tokens.put(token, a.uid);
        JsonObject user = json("id", a.uid, "token", token, "name", a.name, "created", created ? "1" : "0",
                "report", created ? "1" : "0");
        if (plainPassword != null) {
            a.password = md5(plainPassword);
            user.addProperty("password", plainPassword);
        }
        JsonArray actions = new JsonArray();
        if (a.phone.isEmpty()) {
            actions.add(json("type", "mobile", "force", "0"));
        }
        if (a.realName.isEmpty()) {
            actions.add(json("type", "real_name", "force", "0"));
        }
        return ok("user", user, "actions", actions);
    }

    private JsonObject register(JsonObject req) {
        String name = str(req, "account");
        if (!name.matches("[A-Za-z0-9]{6,16}") || str(req, "password").isEmpty()) {
            return error("the account must be 6-16 letters or digits, and a password is needed");
        }
        if (byName(name) != null) {
            return error("account already registered");
        }
        Account a = newAccount();
        a.name = name;
        a.password = str(req, "password");
        return loginAnswer(a, true, null);
    }

    private JsonObject sendSms(JsonObject req) {
        String phone = str(req, "phone");
        String scene = str(req, "scene");
        if (!PHONE.matcher(phone).matches()) {
            return error("invalid phone number");
        }
        if (!List.of(SCENE_LOGIN, SCENE_BIND, SCENE_RESET).contains(scene)) {
            return error("unknown SMS scene: " + scene);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + scene, code);
        lastSms.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok();
    }

    /**
     * A code is good once, for the phone and scene it was sent for.
     */
    private boolean takeCode(String phone, String scene, String code) {
        return !code.isEmpty() && smsCodes.remove(phone + "|" + scene, code);
    }

    private JsonObject bindPhone(Account a, JsonObject req) {
        String phone = str(req, "phone");
        Account owner = byPhone(phone);
        if (owner != null && owner != a) {
            return error("this phone is bound to another account");
        }
        if (!takeCode(phone, SCENE_BIND, str(req, "code"))) {
            return error("wrong or expired SMS code");
        }
        a.phone = phone;
        return ok();
    }

    private JsonObject resetPwd(JsonObject req) {
        String phone = str(req, "phone");
        Account a = byPhone(phone);
        if (a == null) {
            return error("no account is bound to this phone");
        }
        if (str(req, "password").isEmpty()) {
            return error("a new password is needed");
        }
        if (!takeCode(phone, SCENE_RESET, str(req, "code"))) {
            return error("wrong or expired SMS code");
        }
        a.password = str(req, "password");
        return ok("user", json("name", a.name));
    }

    private JsonObject changePwd(Account a, JsonObject req) {
        if (a.password.isEmpty() || !a.password.equals(str(req, "old_password"))) {
            return error("the old password is wrong");
        }
        if (str(req, "new_password").isEmpty()) {
            return error("a new password is needed");
        }
        a.password = str(req, "new_password");
        return ok();
    }

    private JsonObject realName(Account a, JsonObject req) {
        if (str(req, "real_name").isEmpty() || !ID_CARD.matcher(str(req, "id_card")).matches()) {
            return error("a name and a valid ID card number are needed");
        }
        a.realName = str(req, "real_name");
        a.idCard = str(req, "id_card");
        return ok();
    }

    private JsonObject createOrder(Account a, JsonObject req) {
        String owner = str(obj(req, "user"), "id");
        if (!owner.isEmpty() && !owner.equals(a.uid)) {
            return error("the order's user is not the logged-in account");
        }
        String amountText = str(obj(req, "order"), "amount");
        BigDecimal amount = amountText.matches("\\d+(\\.\\d+)?") ? new BigDecimal(amountText) : BigDecimal.ZERO;
        if (amount.signum() <= 0) {
            return error("invalid amount: " + amountText);
        }
        Order o = new Order();
        o.id = "WY" + System.currentTimeMillis() + String.format("%04d", orders.size() % 10000);
        o.amount = amount.toPlainString();
        orders.put(o.id, o);
        String url = base + "/pay?order_id=" + o.id;
        JsonArray methods = new JsonArray();
        // type contains "h5" (a web payment, page shown); popup "1" opens order_url in the browser instead
        methods.add(json("name", "网页支付", "logo", "", "note", "", "type", "web_h5", "order_url", url, "popup", "0"));
        methods.add(json("name", "浏览器支付", "logo", "", "note", "", "type", "web_h5", "order_url", url, "popup", "1"));
        return ok("order", json("id", o.id, "amount", o.amount, "amount_text", "¥" + o.amount, "discount_text", "",
                "pay_method", methods));
    }

    private JsonObject orderExtra(JsonObject req) {
        String id = str(req, "order_id");
        if (!orders.containsKey(id)) {
            return error("no such order");
        }
        return !payPopup ? ok() : ok("popup", json("url", URLEncoder.encode(base + "/offer?order_id=" + id, StandardCharsets.UTF_8),
                "is_alpha", "0", "close_button", "1", "shade_close", "0", "is_can_back", "1",
                "style", json("width", "320", "height", "240", "landscape", "0")));
    }

    private JsonObject checkOrder(JsonObject req) {
        Order o = orders.get(str(req, "order_id"));
        if (o == null) {
            return error("no such order");
        }
        String paid = o.paid ? "1" : "0";
        return ok("order", json("id", o.id, "amount", o.amount, "pay_status", paid, "report", paid));
    }

    private JsonObject removeAccount(Account a, JsonObject req) {
        accounts.remove(a.uid);
        tokens.values().removeIf(a.uid::equals);
        return ok("uid", a.uid);
    }

    /**
     * An op that needs the account of the request's token.
     */
    private Function<JsonObject, JsonObject> authed(BiFunction<Account, JsonObject, JsonObject> op) {
        return req -> {
            Account a = auth(req);
            return a == null ? error("please log in first") : op.apply(a, req);
        };
    }

    private String page(String path, Map<String, String> query) {
        if (path.equals("center")) {
            String uid = tokens.get(query.getOrDefault("token", ""));
            Account a = uid == null ? null : accounts.get(uid);
            return html("User centre", a == null ? "<p>Not logged in.</p>" : "<p>Account: " + esc(a.name) + " (uid " + a.uid
                    + ")</p><p>Phone: " + (a.phone.isEmpty() ? "not bound" : esc(a.phone)) + "</p><p>Real name: "
                    + (a.realName.isEmpty() ? "not verified" : "verified") + "</p><ul>"
                    + link("wyapp://switch_account", "Switch account") + link("wyapp://bind_phone", "Bind phone")
                    + link("wyapp://change_password", "Change password") + link("wyapp://open_real_name", "Real name")
                    + link("wyapp://account_remove", "Remove account") + link("wyapp://app_close", "Close") + "</ul>");
        } else if (path.equals("pay")) {
            Order o = orders.get(query.getOrDefault("order_id", ""));
            return html("Payment", o == null ? "<p>No such order.</p>" : "<p>Order " + o.id + ": " + o.amount + "</p><p>Status: "
                    + (o.paid ? "paid" : "unpaid") + " (this stand-in takes no payment)</p><ul>"
                    + link("wyapp://return_game", "Return to game") + "</ul>");
        } else if (path.equals("offer")) {
            Order o = orders.get(query.getOrDefault("order_id", ""));
            return html("Offer", o == null ? "<p>No such order.</p>" : "<p>Order " + o.id + ": " + o.amount + "</p><ul>"
                    + link("wyapp://pay_continue", "Continue to pay") + link("wyapp://pay_cancel", "Cancel the payment") + "</ul>");
        } else if (path.equals("service")) {
            return html("Customer service", "<p>Phone: " + SERVICE_PHONE + "</p><p>" + ("1".equals(query.get("vip")) ? "VIP " : "")
                    + "service for uid " + esc(query.getOrDefault("uid", "")) + "</p>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<li><a href=\"" + href + "\">" + text + "</a></li>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The account of the request's token; a uid in the request must be that account's.
     */
    private Account auth(JsonObject req) {
        String uid = tokens.get(str(req, "token"));
        Account a = uid == null ? null : accounts.get(uid);
        return a != null && (str(req, "uid").isEmpty() || str(req, "uid").equals(a.uid)) ? a : null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = "wy" + a.uid;
        accounts.put(a.uid, a);
        return a;
    }

    private Account byName(String name) {
        return accounts.values().stream().filter(a -> a.name.equals(name)).findFirst().orElse(null);
    }

    private Account byOauth(String oauthUid) {
        return accounts.values().stream().filter(a -> a.oauthUid.equals(oauthUid)).findFirst().orElse(null);
    }

    private Account byPhone(String phone) {
        return accounts.values().stream().filter(a -> !phone.isEmpty() && a.phone.equals(phone)).findFirst().orElse(null);
    }

    private String randomString(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    /**
     * A JSON object from key/value pairs; a value is a String, a Boolean or a JsonElement.
     */
    private static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject ok(Object... keyValues) {
        JsonObject o = json(keyValues);
        o.addProperty("status", "ok");
        o.addProperty("errmsg", "");
        return o;
    }

    private static JsonObject error(String msg) {
        return json("status", "error", "errmsg", msg);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
