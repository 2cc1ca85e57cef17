// Stand-in for the app's back end (a server that can't be had here): in memory, on a loopback MockWebServer.
package com.yk2020.rbtuser.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's back end (accounts, family groups, robots, doctors, VIP services, orders, health readings,
 * push messages and SMS codes), in memory on a loopback MockWebServer, starting from a JSON data file.
 * Requests are told apart by their path only (the app's hosts are rerouted here by the rbtuser.server setting).
 * WebSocket upgrades go to {@link #signal}, the SignalServer.
 */
public class BackendServer {

    /**
     * Every request is answered under this object's lock. The query string and any form body are
     * decoded into one map, and body values replace query values of the same name. Paths outside
     * OPEN need an access_token handed out by /accessMobileToken, or they get a 401 envelope.
     * Routes read and change the JSON tree in db directly, so data() shows each change at once.
     * Answers are envelopes of code, success, message and result, except the SMS routes' own Code
     * and Msg shape and an unknown path's plain-text 404; a RuntimeException thrown in a route
     * becomes a 500 envelope.
     */
    public volatile SignalServer signal;

    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/authorize", "/accessMobileToken",
            "/streamServer/checkAccount", "/user/isSystemUser", "/user/mobile/reg", "/user/resetPass",
            "/sms/sendCode", "/sms/checkCode"));
    private static final String NO_USER = "该用户不存在";

    private static final java.util.logging.Logger MOCK_LOG =
            java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer web = new MockWebServer();
    private final JsonObject db;
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int seq;

    private BackendServer(JsonObject db) {
        this.db = db;
        for (String k : new String[]{"users", "groups", "doctors", "services", "orders", "messages",
                "blood", "oxygen", "ecg", "urine"}) {
            if (!db.has(k)) db.add(k, new JsonArray());
        }
    }

    public static BackendServer start(Path data) throws IOException {
        BackendServer s = new BackendServer(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
        s.signal = new SignalServer();
        MOCK_LOG.setLevel(java.util.logging.Level.WARNING); // its request lines would show the tokens
        s.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        s.web.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return s;
    }

    /** "http://127.0.0.1:PORT", the value for the rbtuser.server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + web.getPort();
    }

    public void shutdown() throws IOException {
        web.shutdown();
    }

    /** The code last "sent" by SMS to this number (what the user reads on the phone), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The live data, in the data file's format (read it under synchronized(server) while requests run). */
    public JsonObject data() {
        return db;
    }

    /** True when the number and password are those of a user or of a bound robot account. */
    public synchronized boolean checkPassword(String account, String password) {
        JsonObject u = user(account);
        if (u != null) return password != null && password.equals(s(u, "password"));
        for (JsonElement g : db.getAsJsonArray("groups")) {
            JsonObject r = g.getAsJsonObject().getAsJsonObject("robot");
            if (r != null && account != null && account.equals(s(r, "account")))
                return password != null && password.equals(s(r, "password"));
        }
        return false;
    }

    /** The phone number of the user a token was handed out to, or null. */
    public synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    /** Answers one request (called on the web server's threads). */
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return signal.upgrade(request, this);
        }
        String target = request.getPath() == null ? "/" : request.getPath();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> p = new HashMap<>();
        if (q >= 0) parseForm(target.substring(q + 1), p);
        if (request.getBodySize() > 0) parseForm(request.getBody().readUtf8(), p);
        JsonObject me = null;
        if (!OPEN.contains(path)) {
            String phone = tokens.get(p.get("access_token"));
            me = phone == null ? null : user(phone);
            if (me == null) return envelope("401", false, "access_token无效或已过期", JsonNull.INSTANCE);
        }
        try {
            return route(path, p, me);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope("500", false, "参数错误", JsonNull.INSTANCE);
        }
    }

    private MockResponse route(String path, Map<String, String> p, JsonObject me) {
        switch (path) {
            // ---- accounts
            case "/authorize": {
                JsonObject u = user(p.get("username"));
                if (u == null) return fail(NO_USER);
                if (!s(u, "password").equals(p.get("password"))) return fail("登录密码错误");
                String code = newSecret();
                authCodes.put(code, s(u, "phone"));
                JsonObject r = new JsonObject();
                r.addProperty("authorization_code", code);
                return ok(r);
            }
            case "/accessMobileToken": {
                String phone = authCodes.remove(p.get("code"));
                if (phone == null) return fail("授权码无效");
                String token = newSecret();
                tokens.put(token, phone);
                JsonObject r = new JsonObject();
                r.addProperty("access_token", token);
                // The 7200 seconds are only reported: here a token, like authorization and SMS
                // codes, stays valid in memory until the server stops, and none of them survives a
                // restart.
                r.addProperty("expires_in", 7200);
                r.addProperty("isUserInfoCompletion", user(phone).has("name") ? "1" : "0");
                return ok(r);
            }
            case "/streamServer/checkAccount":
                return checkPassword(p.get("account"), p.get("token")) ? ok(JsonNull.INSTANCE) : fail("登录密码错误");
            case "/user/isSystemUser":
                return user(p.get("mobile")) != null ? envelope("200", true, "该用户已注册", gson.toJsonTree("1"))
                        : envelope("200", false, NO_USER, gson.toJsonTree("0"));
            case "/sms/sendCode": {
                String phone = p.get("mobile");
                JsonObject r = new JsonObject();
                if (phone == null || !phone.matches("1\\d{10}")) {
                    r.addProperty("Code", "9001");
                    r.addProperty("Msg", "手机号码格式错误");
                    return json(r);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                // The code is printed to standard output instead of being sent as a text message;
                // lastSmsCode hands the same code to a caller that needs to enter it.
                System.out.println("[短信] 发往 " + phone + " 的验证码: " + code);
                r.addProperty("Code", "9000");
                r.addProperty("Msg", "发送成功");
                r.addProperty("Request", phone);
                r.addProperty("SMSState", "1");
                return json(r);
            }
            case "/sms/checkCode": {
                String code = smsCodes.get(p.get("Phone"));
                boolean good = code != null && code.equals(p.get("PhoneCode"));
                JsonObject r = new JsonObject();
                r.addProperty("Code", good ? "9000" : "9001");
                r.addProperty("Msg", good ? "验证成功" : "验证码错误");
                return json(r);
            }
            case "/user/mobile/reg": {
                String phone = p.get("mobile");
                if (user(phone) != null) return fail("该手机号已被注册");
                if (!smsMatches(phone, p.get("code"))) return fail("验证码错误");
                if (empty(p.get("pass"))) return fail("密码不能为空");
                long id = 0;
                for (JsonElement e : arr("users")) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
                JsonObject u = new JsonObject();
                u.addProperty("id", id + 1);
                u.addProperty("phone", phone);
                u.addProperty("password", p.get("pass"));
                arr("users").add(u);
                smsCodes.remove(phone);
                return envelope("200", true, "注册成功", JsonNull.INSTANCE);
            }
            case "/user/resetPass": {
                JsonObject u = user(p.get("mobile"));
                if (u == null) return fail(NO_USER);
                if (!smsMatches(p.get("mobile"), p.get("code"))) return fail("验证码错误");
                if (empty(p.get("pass"))) return fail("密码不能为空");
                u.addProperty("password", p.get("pass"));
                smsCodes.remove(p.get("mobile"));
                return ok(JsonNull.INSTANCE);
            }
            case "/user/getUserByMobile": {
                JsonObject u = user(p.get("mobile"));
                return u == null ? fail(NO_USER) : ok(userInfo(u));
            }
            case "/user/getRobotByMobile": {
                JsonObject u = user(p.get("mobile"));
                if (u == null) return fail(NO_USER);
                JsonObject info = userInfo(u), g = groupOf(id(u)), r = new JsonObject();
                JsonObject robot = g == null ? null : g.getAsJsonObject("robot");
                r.addProperty("id", id(u));
                r.addProperty("robotName", n(info, "robotName"));
                r.addProperty("phone", robot == null ? null : n(robot, "account"));
                r.addProperty("vipMobile", n(info, "vipMobile"));
                r.addProperty("vipId", n(info, "vipId"));
                return ok(r);
            }
            case "/user/modPass": {
                JsonObject u = userById(p.get("ruserId"));
                if (u == null) return fail(NO_USER);
                if (!s(u, "password").equals(p.get("pass"))) return fail("登录密码错误");
                if (empty(p.get("newPass"))) return fail("密码不能为空");
                u.addProperty("password", p.get("newPass"));
                return ok(JsonNull.INSTANCE);
            }
            case "/user/updateRuser": {
                JsonObject u = userById(p.get("ruserId"));
                if (u == null) return fail(NO_USER);
                for (String f : new String[]{"name", "sex", "email", "password", "certificate", "certificateNumber"})
                    if (p.containsKey(f)) u.addProperty(f, p.get(f));
                if (p.containsKey("role")) {
                    JsonObject g = p.get("groupSn") != null ? group(p.get("groupSn")) : groupOf(id(u));
                    JsonObject m = g == null ? null : member(g, id(u));
                    if (m == null) return fail("该用户不在家庭组中");
                    m.addProperty("role", p.get("role"));
                }
                return ok(userInfo(u));
            }
            // ---- family group
            case "/familiy/getRobotAccount": {
                JsonObject g = groupOfId(p.get("ruserId"));
                JsonObject robot = g == null ? null : g.getAsJsonObject("robot");
                if (robot == null) return fail(NO_USER);
                JsonObject r = new JsonObject();
                r.addProperty("account", s(robot, "account"));
                return ok(r);
            }
            case "/familiy/findFamiliyVipMobile": {
                JsonObject g = groupOfId(p.get("ruserId"));
                JsonObject vip = g == null || !g.has("vip") ? null : userById(s(g, "vip"));
                if (vip == null) return fail(NO_USER);
                JsonObject r = new JsonObject();
                r.addProperty("mobile", s(vip, "phone"));
                return ok(r);
            }
            case "/familiy/setSOS": {
                JsonObject g = groupOfId(p.get("ruserId"));
                if (g == null) return fail("您尚未加入任何家庭组");
                g.addProperty("sos", "1".equals(p.get("stat")) ? 1 : 0);
                JsonObject r = new JsonObject();
                r.addProperty("isUrgent", g.get("sos").getAsInt());
                return ok(r);
            }
            case "/familiy/getFamilyMember":
            case "/familiy/getVisitor": {
                JsonObject u = user(p.get("mobile"));
                if (u == null) return fail(NO_USER);
                JsonObject g = groupOf(id(u));
                JsonArray out = new JsonArray();
                if (g != null) {
                    boolean visitors = path.endsWith("getVisitor") && g.has("visitors");
                    for (JsonElement e : g.getAsJsonArray("members")) {
                        JsonObject m = e.getAsJsonObject();
                        if (!visitors || contains(g.getAsJsonArray("visitors"), s(m, "ruserId")))
                            out.add(memberInfo(g, m));
                    }
                }
                return ok(out);
            }
            case "/familiy/getFamilyMedical": {
                JsonObject u = user(p.get("mobile"));
                if (u == null) return fail(NO_USER);
                JsonObject g = groupOf(id(u));
                JsonArray out = new JsonArray();
                if (g != null && g.has("doctors")) for (JsonElement e : g.getAsJsonArray("doctors")) {
                    JsonObject d = find("doctors", "id", e.getAsString());
                    if (d == null) continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("familyGroupSn", s(g, "groupSn"));
                    r.addProperty("type", d.has("type") ? d.get("type").getAsInt() : 1);
                    r.add("medicalData", d.deepCopy());
                    out.add(r);
                }
                return ok(out);
            }
            case "/familiy/setAdmin": {
                JsonObject g = groupOfId(p.get("fromRuserId"));
                if (g == null || !s(g, "admin").equals(p.get("fromRuserId"))) return fail("您不是管理员");
                if (member(g, p.get("toRuserId")) == null) return fail(NO_USER);
                g.addProperty("admin", Long.parseLong(p.get("toRuserId")));
                return ok(JsonNull.INSTANCE);
            }
            case "/familiy/addRegMember": {
                JsonObject u = user(p.get("mobile"));
                if (u == null) return fail(NO_USER);
                JsonObject g = group(p.get("groupSn"));
                if (g == null) return fail("家庭组不存在");
                if (groupOf(id(u)) != null) return fail("该用户已加入家庭组");
                JsonObject m = new JsonObject();
                m.addProperty("ruserId", u.get("id").getAsLong());
                m.addProperty("role", "8");
                g.getAsJsonArray("members").add(m);
                return ok(memberInfo(g, m));
            }
            case "/familiy/addMember": {
                String phone = p.get("mobile");
                if (empty(phone) || user(phone) != null) return fail("该手机号已被注册");
                JsonObject g = group(p.get("groupSn"));
                if (g == null) return fail("家庭组不存在");
                if (empty(p.get("password"))) return fail("密码不能为空");
                long id = 0;
                for (JsonElement e : arr("users")) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
                JsonObject u = new JsonObject();
                u.addProperty("id", id + 1);
                u.addProperty("phone", phone);
                for (String f : new String[]{"password", "name", "sex", "certificate", "certificateNumber"})
                    u.addProperty(f, p.get(f));
                arr("users").add(u);
                JsonObject m = new JsonObject();
                m.addProperty("ruserId", id + 1);
                m.addProperty("role", empty(p.get("role")) ? "8" : p.get("role"));
                g.getAsJsonArray("members").add(m);
                return ok(memberInfo(g, m));
            }
            case "/familiy/deleteMember": {
                String id = p.get("ruserId");
                JsonObject g = groupOfId(id);
                if (g == null) return fail(NO_USER);
                if (s(g, "admin").equals(id)) return fail("不能删除管理员");
                removeIf(g.getAsJsonArray("members"), m -> s(m.getAsJsonObject(), "ruserId").equals(id));
                if (g.has("visitors")) removeIf(g.getAsJsonArray("visitors"), e -> e.getAsString().equals(id));
                if (id.equals(s(g, "vip"))) g.remove("vip");
                return ok(JsonNull.INSTANCE);
            }
            // ---- orders
            case "/order/getVipService": {
                JsonObject u = user(p.get("mobile"));
                if (u == null) return fail(NO_USER);
                JsonObject g = groupOf(id(u));
                JsonArray out = new JsonArray();
                if (g != null) for (JsonElement e : arr("services"))
                    if (!g.has("services") || contains(g.getAsJsonArray("services"), s(e.getAsJsonObject(), "id")))
                        out.add(e.deepCopy());
                return ok(out);
            }
            case "/order/submitOrder": {
                JsonObject service = find("services", "id", p.get("serviceId"));
                if (service == null) return fail("服务不存在");
                JsonObject patient = userById(p.get("userId"));
                if (patient == null) return fail(NO_USER);
                JsonObject g = groupOf(id(patient));
                JsonObject o = new JsonObject();
                o.addProperty("orderSn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq));
                o.addProperty("mobile", s(me, "phone"));
                o.addProperty("userId", patient.get("id").getAsLong());
                o.addProperty("groupSn", g == null ? null : s(g, "groupSn"));
                o.addProperty("serviceId", s(service, "id"));
                o.addProperty("descContent", p.get("desc"));
                o.addProperty("applyDate", now());
                o.addProperty("visiteDate", day(p.get("datatime")));
                o.addProperty("orderStat", 0);
                o.addProperty("visiteStat", 0);
                arr("orders").add(o);
                return ok(orderInfo(o));
            }
            case "/order/getOrdersByMobile": {
                JsonObject u = user(p.get("mobile"));
                if (u == null) return fail(NO_USER);
                String phone = s(u, "phone");
                JsonObject g = groupOf(id(u));
                boolean vip = g != null && id(u).equals(s(g, "vip"));
                String type = p.get("type") == null ? "0" : p.get("type");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : arr("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    JsonObject patient = userById(s(o, "userId"));
                    boolean mine = phone.equals(s(o, "mobile")) || (patient != null && phone.equals(s(patient, "phone")))
                            || (vip && s(g, "groupSn").equals(s(o, "groupSn")));
                    int os = o.get("orderStat").getAsInt(), vs = o.get("visiteStat").getAsInt();
                    boolean kind = "1".equals(type) ? os == 0 : "2".equals(type) ? os == 3
                            : "3".equals(type) ? os == 1 && vs == 1 : true;
                    if (mine && kind) rows.add(orderInfo(o));
                }
                rows.sort((a, b) -> s(b, "applyDate").compareTo(s(a, "applyDate")));
                return ok(page(rows, p.get("pageNumber"), p.get("pageSize")));
            }
            case "/order/cancel": {
                JsonObject o = find("orders", "orderSn", p.get("orderSn"));
                if (o == null) return fail("该预约不存在");
                int os = o.get("orderStat").getAsInt();
                if (os == 0 || os == 3) o.addProperty("orderStat", 4);
                else if (os == 1 && o.get("visiteStat").getAsInt() == 1) o.addProperty("visiteStat", 2);
                else return fail("该预约无法取消");
                o.addProperty("operateDate", now());
                return ok(orderInfo(o));
            }
            case "/order/deleteOrder": {
                String sn = p.get("orderSn");
                if (find("orders", "orderSn", sn) == null) return fail("该预约不存在");
                removeIf(arr("orders"), o -> s(o.getAsJsonObject(), "orderSn").equals(sn));
                return ok(JsonNull.INSTANCE);
            }
            // ---- push messages and robot state
            case "/push/getPushList": {
                Map<String, JsonObject> latest = new HashMap<>();
                Map<String, Integer> unread = new HashMap<>();
                for (JsonObject m : messagesOf(s(me, "phone"), null)) {
                    String t = s(m, "msgType");
                    if (!latest.containsKey(t)) latest.put(t, m);
                    if ("0".equals(s(m, "readStat"))) unread.merge(t, 1, Integer::sum);
                }
                JsonArray out = new JsonArray();
                latest.keySet().stream().sorted().forEach(t -> {
                    JsonObject m = latest.get(t), r = new JsonObject();
                    r.add("id", m.get("id"));
                    r.addProperty("msgType", n(m, "msgType"));
                    r.addProperty("title", n(m, "title"));
                    r.addProperty("sendDate", n(m, "sendDate"));
                    r.addProperty("readNum", unread.getOrDefault(t, 0));
                    out.add(r);
                });
                return ok(out);
            }
            case "/push/getMessageByType": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : messagesOf(s(me, "phone"), p.get("msgType"))) rows.add(m.deepCopy());
                return ok(page(rows, p.get("pageNum"), p.get("pageSize")));
            }
            case "/push/getPushMessage": {
                JsonObject m = find("messages", "id", p.get("id"));
                if (m == null || !s(me, "phone").equals(s(m, "mobile"))) return fail("该消息不存在");
                m.addProperty("readStat", "1");
                if ("4".equals(s(m, "msgType"))) {
                    JsonObject o = find("orders", "orderSn", s(m, "orderSn"));
                    return o == null ? fail("该预约不存在") : ok(orderInfo(o));
                }
                return ok(m.deepCopy());
            }
            case "/push/pushPhone": {
                JsonObject u = user(p.get("mobile"));
                JsonObject g = u == null ? null : groupOf(id(u));
                JsonObject robot = g == null ? null : g.getAsJsonObject("robot");
                if (robot == null) return fail(NO_USER);
                JsonObject r = new JsonObject();
                r.addProperty("power", n(robot, "power"));
                r.addProperty("volume", n(robot, "volume"));
                return ok(r);
            }
            // ---- health readings
            case "/blood/getList":
            case "/oxygen/getList":
            case "/ecg/getList":
            case "/urine/getList": {
                String id = p.get("ruserId");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : arr(path.substring(1, path.indexOf('/', 1))))
                    if (s(e.getAsJsonObject(), "ruserId").equals(id)) rows.add(e.getAsJsonObject().deepCopy());
                rows.sort((a, b) -> s(b, "createDateStr").compareTo(s(a, "createDateStr")));
                if (rows.isEmpty()) return fail("暂无数据");
                return ok(page(rows, p.get("pageNumber"), p.get("pageSize")));
            }
            default:
                return new MockResponse().setResponseCode(404).setBody("no such path: " + path);
        }
    }

    // ---- views of the stored data as the app's beans read them

    private JsonObject userInfo(JsonObject u) {
        JsonObject r = u.deepCopy();
        r.remove("password");
        JsonObject g = groupOf(id(u));
        JsonObject m = g == null ? null : member(g, id(u));
        int authority = g == null ? 3 : id(u).equals(s(g, "admin")) ? 0 : id(u).equals(s(g, "vip")) ? 1 : 2;
        int sos = g != null && g.has("sos") ? g.get("sos").getAsInt() : 0;
        JsonObject robot = g == null ? null : g.getAsJsonObject("robot");
        JsonObject vip = g == null || !g.has("vip") ? null : userById(s(g, "vip"));
        r.addProperty("authority", authority);
        r.addProperty("role", m == null ? null : s(m, "role"));
        r.addProperty("isUgent", String.valueOf(sos));
        r.addProperty("familyGroupMark", g == null ? null : s(g, "groupSn"));
        r.addProperty("robotName", robot == null ? null : n(robot, "name"));
        r.addProperty("vipMobile", vip == null ? null : s(vip, "phone"));
        r.addProperty("vipId", vip == null ? null : id(vip));
        return r;
    }

    private JsonObject memberInfo(JsonObject g, JsonObject m) {
        JsonObject u = userById(s(m, "ruserId"));
        JsonObject r = new JsonObject();
        r.addProperty("ruserId", s(m, "ruserId"));
        r.addProperty("role", s(m, "role"));
        r.addProperty("isSosMark", m.has("isSosMark") ? m.get("isSosMark").getAsInt() : 0);
        r.addProperty("groupSn", s(g, "groupSn"));
        r.addProperty("isAdmin", s(m, "ruserId").equals(s(g, "admin")) ? 1 : 0);
        r.addProperty("isUrgent", g.has("sos") ? g.get("sos").getAsInt() : 0);
        r.addProperty("username", u == null ? null : n(u, "name"));
        r.addProperty("mobile", u == null ? null : n(u, "phone"));
        r.addProperty("pic", u == null ? null : n(u, "pic"));
        return r;
    }

    private JsonObject orderInfo(JsonObject o) {
        JsonObject r = o.deepCopy();
        JsonObject patient = userById(s(o, "userId"));
        JsonObject service = find("services", "id", s(o, "serviceId"));
        r.addProperty("name", patient == null ? null : n(patient, "name"));
        r.addProperty("serviceName", service == null ? null : n(service, "name"));
        return r;
    }

    private List<JsonObject> messagesOf(String phone, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (phone.equals(s(m, "mobile")) && (type == null || type.equals(s(m, "msgType")))) out.add(m);
        }
        out.sort((a, b) -> {
            int c = s(b, "sendDate").compareTo(s(a, "sendDate"));
            return c != 0 ? c : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
        });
        return out;
    }

    /** {"rows": one page, "total": all}; page numbers count from 1 (0 is taken as the first page too). */
    private static JsonObject page(List<JsonObject> all, String pageNum, String pageSize) {
        int size = empty(pageSize) ? all.size() : Integer.parseInt(pageSize);
        int num = empty(pageNum) ? 1 : Math.max(1, Integer.parseInt(pageNum));
        JsonArray rows = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) rows.add(all.get(i));
        JsonObject r = new JsonObject();
        r.add("rows", rows);
        r.addProperty("total", all.size());
        return r;
    }

    // ---- look-ups

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : arr(list))
            if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject user(String phone) {
        return find("users", "phone", phone);
    }

    private JsonObject userById(String id) {
        return find("users", "id", id);
    }

    private JsonObject group(String groupSn) {
        return find("groups", "groupSn", groupSn);
    }

    private JsonObject groupOf(String userId) {
        for (JsonElement e : arr("groups"))
            if (member(e.getAsJsonObject(), userId) != null) return e.getAsJsonObject();
        return null;
    }

    private JsonObject groupOfId(String userId) {
        return userId == null ? null : groupOf(userId);
    }

    private static JsonObject member(JsonObject g, String userId) {
        for (JsonElement e : g.getAsJsonArray("members"))
            if (s(e.getAsJsonObject(), "ruserId").equals(userId)) return e.getAsJsonObject();
        return null;
    }

    private static String id(JsonObject u) {
        return s(u, "id");
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static void removeIf(JsonArray a, Predicate<JsonElement> p) {
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i))) a.remove(i);
    }

    /** A member as text ("" when absent or null); numbers give their plain form (12, not 12.0). */
    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A member as text, or null when absent. */
    private static String n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private boolean smsMatches(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    private String newSecret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A picked date such as "2024-5-3" as "2024-05-03"; other texts are kept. */
    private static String day(String v) {
        Matcher m = v == null ? null : Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(v);
        return m != null && m.find() ? String.format("%s-%02d-%02d", m.group(1),
                Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : v;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- answers

    private MockResponse ok(JsonElement result) {
        return envelope("200", true, "操作成功", result);
    }

    private MockResponse fail(String message) {
        return envelope("500", false, message, JsonNull.INSTANCE);
    }

    private MockResponse envelope(String code, boolean success, String message, JsonElement result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("success", success);
        r.addProperty("message", message);
        r.add("result", result);
        return json(r);
    }

    private MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8")
                .setBody(gson.toJson(body));
    }
}
