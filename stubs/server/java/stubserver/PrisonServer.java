/*
 * Stands for the app's backend (https://api.example/prison_web/api/v1/..., see util/JsonAction)
 * and, at its token and ID-card paths, for the outside ID-card OCR service (util/baidu/Idcard).
 * A small working replacement: in memory, on a free loopback port, seeded from seed.json on the
 * class path. Requests are the DTOs' JSON; answers are the JSON of the DTO the caller parses, JSON
 * null where the caller handles "nothing", or a non-2xx status with a plain-text message. The
 * token comes raw in the Authorization header; 401 without a valid one where a login is needed.
 * What the prison and the billing service would do is done by the public methods a test or a run
 * calls (approve or reject a meeting, place or withdraw a call, send a short video, mark an order
 * paid); calls reach the user through the IM stand-in (V2TIMManager.deliverC2CTextMessage).
 *
 * OCR image convention: the card's fields travel inside the image file itself, as a trailer after
 * the image data (decoders stop at the image's end and ignore it): a line "IDCARD", then one
 * "label=value" line per field, UTF-8, labels as the OCR service names them (姓名 性别 民族 出生
 * 住址 公民身份号码 on the front, 签发机关 签发日期 失效日期 on the back; dates yyyyMMdd, 失效日期
 * may be 长期). writeCardImage writes such a PNG. An image without the trailer answers
 * image_status "non_idcard", one without this side's fields "reversed_side".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PrisonServer {

    private static final String API = "/prison_web/api/v1";
    private static final Gson GSON = new Gson();
    private static final String[] FRONT = {"姓名", "性别", "民族", "出生", "住址", "公民身份号码"};
    private static final String[] BACK = {"签发机关", "签发日期", "失效日期"};
    /** DUser / DFamily fields kept as sent. */
    private static final String[] CARD = {"name", "nation", "birthday", "sex", "address", "card", "cardStart", "cardStop",
            "cardLong", "cardOffice", "card1image", "card2image", "headimage", "relationType", "relation", "otherimages"};
    private static final List<String> APPROVED = List.of("notify", "distrib", "login", "shenhe", "calling");

    private final HttpServer http;
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();      // purpose + phone -> code
    private final Map<String, String> lastCodes = new HashMap<>();  // phone -> code sent last
    private final Map<String, JsonObject> meetings = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> rooms = new HashMap<>();      // room id -> user id
    private final Set<String> ocrTokens = new HashSet<>();
    private final Random random = new Random();
    private JsonObject version;
    private String lastOrderId;
    private int seq;

    private PrisonServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (Reader r = new InputStreamReader(PrisonServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        pictures(seed);
        version = seed.getAsJsonObject("version");
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- public side: tests and runs ----

    public static PrisonServer start() {
        try {
            return new PrisonServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last "sent" to this phone (none is really sent), or null. */
    public synchronized String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    /** A complete account, as after signup, with the terms accepted and the real-name check passed; returns its id. */
    public synchronized String addUser(String phone, String password) {
        JsonObject p = all(seed.getAsJsonArray("prisoners")).get(0);
        String id = String.valueOf(++seq);
        JsonObject d = o("id", id, "username", phone, "password", password, "pname", s(p, "name"), "pid", s(p, "pid"),
                "aid", s(p, "aid"), "perid", s(p, "perid"), "name", "家属" + phone.substring(phone.length() - 4),
                "nation", "汉", "birthday", "1980-01-01", "sex", "男", "address", "广东省广州市天河区中山大道1号",
                "card", "110101198001" + phone.substring(phone.length() - 6), "cardStart", "2015-01-01",
                "cardStop", "2035-01-01", "cardOffice", "广州市公安局天河分局", "relationType", "父母", "relation", "父亲",
                "card1image", picture("u" + id + "card1.png"), "card2image", picture("u" + id + "card2.png"),
                "headimage", picture("u" + id + "head.png"));
        a(d, "otherimages").add(picture("u" + id + "proof.png"));
        JsonObject u = newUser(d);
        u.addProperty("agreed", true);
        u.addProperty("shiming", true);
        return s(u, "id");
    }

    /** The stored account (live object: fields as in DUser plus pid, aid, agreed, shiming, money, qianfei, family, ...). */
    public synchronized JsonObject user(String phone) {
        return byPhone(phone);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The billing service's word: the order is paid, with what paying it brings. */
    public synchronized void markPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        order.addProperty("paid", true);
        JsonObject u = byId(s(order, "user"));
        switch (s(order, "family")) {
            case "fei":
                if (order.has("cardId")) {
                    JsonObject card = find(seed.getAsJsonArray("cards"), s(order, "cardId"));
                    u.addProperty("money", f(u, "money") + f(card, "money") + f(card, "zeng"));
                } else {
                    u.addProperty("qianfei", Math.max(0, f(u, "qianfei") - f(order, "paycash")));
                }
                break;
            case "image":
                own(u, s(order, "iid"));
                break;
            case "shiming":
                u.addProperty("shimingPaid", i(u, "shimingPaid") + 1);
                break;
            case "svideo":
                u.addProperty("svideoPaid", i(u, "svideoPaid") + 1);
                break;
            case "unsign":
                u.addProperty("qianfei", Math.max(0, f(u, "qianfei") - f(order, "paycash")));
                break;
            case "server":
                if (s(order, "add").equals("people")) u.addProperty("addPeople", i(u, "addPeople") + 1);
                else u.addProperty("server", (s(order, "add").equals("newtime") ? LocalDate.now()
                        : LocalDate.parse(s(u, "server"))).plusYears(1).toString());
                break;
        }
    }

    /** The stored application (live object: fields as in DMeeting plus user, createTime). */
    public synchronized JsonObject meeting(String meetingId) {
        return meetings.get(meetingId);
    }

    public synchronized void approveMeeting(String meetingId) {
        meetings.get(meetingId).addProperty("type", "notify");
    }

    public synchronized void rejectMeeting(String meetingId, String reason) {
        JsonObject m = meetings.get(meetingId);
        m.addProperty("type", "reject");
        m.addProperty("rejectReason", reason);
    }

    /**
     * The prison calls the user: sets lastRoomMessage ("call_{videoQ}_{prison}_{user}_{room}") and a call record,
     * and the IM service sends the user that message; returns the room id.
     */
    public synchronized String placeCall(String phone) {
        JsonObject u = byPhone(phone);
        String room = String.valueOf(++seq);
        rooms.put(room, s(u, "id"));
        u.addProperty("lastRoomMessage", roomMessage("call", u, room));
        a(u, "records").add(o("pname", s(u, "pname"), "money", 0, "connect", false, "createTime", now(), "time", 0));
        V2TIMManager.getInstance().deliverC2CTextMessage(s(u, "lastRoomMessage"), s(u, "id"));
        return room;
    }

    /** The prison withdraws a call: the IM service sends the user the room's message with "hangup" first. */
    public synchronized void withdrawCall(String room) {
        JsonObject u = byId(rooms.get(room));
        V2TIMManager.getInstance().deliverC2CTextMessage(roomMessage("hangup", u, room), s(u, "id"));
    }

    /** "{kind}_{videoQ}_{prison}_{user}_{room}", as the call screen reads it. */
    private static String roomMessage(String kind, JsonObject u, String room) {
        return kind + "_2_" + s(u, "pid") + "_" + s(u, "id") + "_" + room;
    }

    /** The prisoner sends the user a short video; returns its id. */
    public synchronized String sendVideo(String phone, String fileurl, int min) {
        JsonObject u = byPhone(phone);
        String id = String.valueOf(++seq);
        a(u, "received").add(o("id", id, "pname", s(u, "pname"), "fileurl", fileurl, "min", min, "createTime", now(),
                "read", false, "send", false, "lastTime", seed.getAsJsonObject("svideo").get("plays")));
        return id;
    }

    /** The prison's forced message to the user, shown at every start until the user changes the password (or it is set to null). */
    public synchronized void forceMessage(String phone, String message) {
        byPhone(phone).addProperty("qiangzhi", message);
    }

    /** Publishes a newer app version: installed codes below it get it from /version/{code}. */
    public synchronized void setVersion(int code, String versionname, String description, String fileurl) {
        version = o("code", code, "versionname", versionname, "description", description, "fileurl", fileurl);
    }

    /** Writes a plain PNG of this size with the card's fields in its trailer (see the top comment). */
    public static void writeCardImage(File file, int width, int height, Map<String, String> fields) throws IOException {
        StringBuilder text = new StringBuilder("\nIDCARD\n");
        fields.forEach((k, v) -> text.append(k).append('=').append(v).append('\n'));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(png(width, height, 0xD8E6F0));
        out.writeBytes(text.toString().getBytes(UTF_8));
        Files.write(file.toPath(), out.toByteArray());
    }

    // ---- HTTP ----

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static Fail fail(String message) {
        return new Fail(400, message);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object answer = route(ex.getRequestMethod(), path, ex);
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                        : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            } else {
                out = String.valueOf(answer).getBytes(UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            type = "text/plain; charset=utf-8";
            out = f.getMessage().getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            out = "服务器内部错误".getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String verb, String path, HttpExchange ex) throws IOException {
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring(7));
            if (file == null) throw new Fail(404, "文件不存在");
            return file;
        }
        if (path.equals("/oauth/2.0/token")) return ocrToken(form(ex));
        if (path.equals("/rest/2.0/ocr/v1/idcard")) return idcard(form(ex));
        if (!path.startsWith(API)) throw new Fail(404, "接口不存在");
        String p = path.substring(API.length());
        String call = verb + " " + p;
        String base = verb + " " + p.substring(0, p.lastIndexOf('/') + 1);
        String arg = p.substring(p.lastIndexOf('/') + 1);

        // without a login
        switch (call) {
            case "POST /users/login": return login(body(ex));
            case "POST /users/signup/sms": return sms("signup", s(body(ex), "username"), false);
            case "POST /users/forget/sms": return sms("forget", s(body(ex), "username"), true);
            case "POST /users/signup/check": return signupCheck(body(ex));
            case "POST /users/signup": return signup(body(ex));
            case "POST /users/password/reset": return reset(body(ex));
            case "POST /users/signupexit": return signupExit(body(ex));
            case "POST /prisoner/list": return prisoners(body(ex));
            case "GET /prison/list": return tree(all(seed.getAsJsonArray("prisons")), true);
            case "GET /chi/": return o("text", s(seed.getAsJsonObject("texts"), "chi"));
            case "GET /yinsi/": return o("text", s(seed.getAsJsonObject("texts"), "yinsi"));
            case "GET /about/": return o("text", s(seed.getAsJsonObject("texts"), "about"));
            case "POST /file/file": return upload(ex);
        }
        switch (base) {
            case "PUT /feiorderunsign/fei/": {
                JsonObject target = byId(arg);
                if (target == null) throw fail("账户不存在");
                return order(target, "unsign", f(target, "qianfei"), true, new JsonObject());
            }
            case "GET /feiorderunsign/fei/wxpay/": return wxpay("unsign", arg, null);
            case "GET /feiorderunsign/fei/check/": return check("unsign", arg, null);
        }

        JsonObject u = byToken(ex.getRequestHeaders().getFirst("Authorization"));
        if (u == null) throw new Fail(401, "请重新登录");

        switch (call) {
            case "GET /users/main": return main(u);
            case "GET /users/info": return userDto(u);
            case "GET /users/my": return o("nickname", s(u, "name"), "username", s(u, "username"), "money", f(u, "money"),
                    "head", s(u, "headimage"), "pname", s(u, "pname"),
                    "oname", String.join("、", all(a(u, "family")).stream().map(m -> s(m, "name")).toArray(String[]::new)));
            case "GET /users/server": {
                LocalDate end = LocalDate.parse(s(u, "server"));
                JsonObject fei = seed.getAsJsonObject("serverFei");
                return o("server", end.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")),
                        "canadd", !end.isBefore(LocalDate.now()), "prisonPay", !b(prison(u), "payFamily"),
                        "yearPeople", i(fei, "yearPeople") + i(u, "addPeople"), "yearFei", f(fei, "yearFei"), "perpleFei", f(fei, "perpleFei"));
            }
            case "GET /users/video": return video(u);
            case "GET /users/day": return o("area", s(area(u), "name"), "high", s(area(u), "high"));
            case "GET /users/shiminginfo": return o("shiming", b(u, "shiming"), "shimingCi", i(u, "shimingCi"),
                    "shimingFei", f(seed.getAsJsonObject("shiming"), "shimingFei"));
            case "GET /users/shiming": {
                attempt(u);
                verify(u);
                u.addProperty("shiming", true);
                return new JsonObject();
            }
            case "POST /users/shiming":
            case "POST /family/shiming": {
                JsonObject d = body(ex);
                attempt(u);
                verify(d);
                return new JsonObject();
            }
            case "GET /users/checkfei":
                if (!b(u, "shiming")) return o("error", true, "message", "请先完成实名认证");
                // falls through: the meeting fee asked here is the account's arrears
            case "GET /users/checkQianfei":
                return f(u, "qianfei") > 0 ? o("pay", true, "money", f(u, "qianfei"), "message",
                        "您的账户已欠费,欠费金额:" + f(u, "qianfei") + "元") : new JsonObject();
            case "GET /users/checkPrisoner":
                return o("error", s(u, "perid").isEmpty() && matches(s(u, "pname"), s(u, "pid"), s(u, "aid")).size() > 1);
            case "GET /users/checkQiangzhi":
                return s(u, "qiangzhi").isEmpty() ? new JsonObject() : o("error", true, "message", s(u, "qiangzhi"));
            case "POST /users/modify": {
                JsonObject d = body(ex);
                if (!s(d, "oldpass").equals(s(u, "password"))) throw fail("原密码错误");
                if (s(d, "newpass").length() < 6) throw fail("位数太少，请输入6位以上新密码");
                u.addProperty("password", s(d, "newpass"));
                u.remove("qiangzhi");
                u.addProperty("authToken", UUID.randomUUID().toString());
                return o("authToken", s(u, "authToken"));
            }
            case "POST /users/modifyphone": {
                JsonObject d = body(ex);
                checkCode("signup", s(d, "username"), s(d, "code"));
                if (byPhone(s(d, "username")) != null) throw fail("该手机号已注册");
                codes.remove("signup" + s(d, "username"));
                u.addProperty("username", s(d, "username"));
                return new JsonObject();
            }
            case "PUT /users/modifyp":
            case "PUT /users/modifyp2": {
                JsonObject d = body(ex);
                String pid = s(d.getAsJsonObject("prison"), "id"), aid = s(d.getAsJsonObject("area"), "id");
                place(pid, aid);
                u.addProperty("pname", s(d, "pname"));
                u.addProperty("pid", pid);
                u.addProperty("aid", aid);
                if (call.endsWith("modifyp")) u.addProperty("perid", s(d, "perid"));
                return new JsonObject();
            }
            case "PUT /users/modifyu":
                copy(body(ex), u, CARD);
                return new JsonObject();
            case "GET /guli/": return guli(u);
            case "GET /guli/guli": {
                guliDay(u);
                if (i(u, "guliToday") >= i(seed.getAsJsonObject("guli"), "maxCount")) throw fail("今日鼓励次数已用完");
                u.addProperty("guliToday", i(u, "guliToday") + 1);
                u.addProperty("guliAll", i(u, "guliAll") + 1);
                return new JsonObject();
            }
            case "GET /chi/agree":
                u.addProperty("agreed", true);
                return new JsonObject();
            case "PUT /custom/": {
                JsonObject d = body(ex);
                if (s(d, "rcontent").isEmpty()) throw fail("请填写问题描述");
                a(u, "feedback").add(o("rcontent", s(d, "rcontent"), "image", s(d, "image"), "createTime", now()));
                return new JsonObject();
            }
            case "GET /info/list": return o("list", seed.getAsJsonArray("infos"));
            case "GET /chongzhi/list": return o("list", seed.getAsJsonArray("cards"));
            case "GET /sifa/list": return tree(all(seed.getAsJsonArray("sifa")), false);
            case "POST /sifa/list": {
                JsonObject d = body(ex);
                JsonArray list = new JsonArray();
                for (JsonObject x : all(seed.getAsJsonArray("sifa")))
                    if (s(x, "province").equals(s(d, "province")) && s(x, "city").equals(s(d, "city"))) list.add(x);
                return o("listdata", list);
            }
            case "GET /family/list":
            case "GET /family/listfensan": return o("list", a(u, "family"));
            case "POST /family/signup/sms": return sms("family", s(body(ex), "username"), null);
            case "POST /family/signup/check": {
                JsonObject d = body(ex);
                checkCode("family", s(d, "username"), s(d, "code"));
                return new JsonObject();
            }
            case "PUT /family/": {
                JsonObject d = body(ex), member = find(a(u, "family"), s(d, "id"));
                if (member == null) {
                    if (!s(d, "id").isEmpty()) throw fail("家属不存在");
                    member = o("id", String.valueOf(++seq), "phone", s(d, "phone"), "otherimages", new JsonArray());
                    a(u, "family").add(member);
                }
                copy(d, member, CARD);
                return o("id", s(member, "id"));
            }
            case "POST /prisoner/list2": return prisoners(body(ex));
            case "PUT /meeting/": return addMeeting(u, body(ex));
            case "PUT /feiorder/fei/": {
                JsonObject d = body(ex);
                if (s(d, "cardId").isEmpty()) return order(u, "fei", f(u, "qianfei"), true, new JsonObject());
                JsonObject card = find(seed.getAsJsonArray("cards"), s(d, "cardId"));
                if (card == null) throw fail("充值卡不存在");
                // a free card is credited at once (answers id "0")
                if (f(card, "money") <= 0) u.addProperty("money", f(u, "money") + f(card, "zeng"));
                return order(u, "fei", f(card, "money"), true, o("cardId", s(card, "id")));
            }
            case "PUT /imageorder/image/": {
                JsonObject image = find(seed.getAsJsonArray("images"), s(body(ex), "iid"));
                if (image == null) throw fail("图片不存在");
                if (a(u, "owned").contains(image.get("id"))) throw fail("您已购买该图片");
                if (f(image, "price") <= 0) {
                    own(u, s(image, "id"));
                    return o("id", "0");
                }
                return order(u, "image", f(image, "price"), true, o("iid", s(image, "id")));
            }
            case "PUT /shimingorder/fei/":
                return order(u, "shiming", f(seed.getAsJsonObject("shiming"), "shimingFei"), false, new JsonObject());
            case "PUT /svideoorder/fei/": return order(u, "svideo", f(body(ex), "paycash"), false, new JsonObject());
            case "PUT /serverorder/addpeople/": return order(u, "server", f(seed.getAsJsonObject("serverFei"), "perpleFei"), true, o("add", "people"));
            case "PUT /serverorder/addtime/":
            case "PUT /serverorder/newtime/":
                return order(u, "server", f(seed.getAsJsonObject("serverFei"), "yearFei"), true, o("add", p.substring(13, p.length() - 1)));
            case "GET /svideo/list": return o("sendlist", a(u, "sent"), "receivelist", a(u, "received"));
            case "GET /svideo/sendinfo": return seed.getAsJsonObject("svideo").get("send");
            case "GET /svideo/receiveinfo": return seed.getAsJsonObject("svideo").get("receive");
            case "POST /svideo/send": {
                JsonObject d = body(ex);
                if (s(d, "fileurl").isEmpty()) throw fail("文件丢失");
                useCredit(u);
                String id = String.valueOf(++seq);
                a(u, "sent").add(o("id", id, "name", s(d, "name"), "fileurl", s(d, "fileurl"), "min", i(d, "min"),
                        "createTime", now(), "read", false, "send", true));
                return o("id", id);
            }
        }

        switch (base) {
            case "GET /version/":
                return i(version, "code") > Integer.parseInt(arg) ? version : null;
            case "GET /prison/":
                u.addProperty("push", Boolean.parseBoolean(arg));
                return b(u, "agreed") ? prison(u) : null;
            case "GET /info/": {
                JsonObject info = find(seed.getAsJsonArray("infos"), arg);
                return info != null ? info : find(seed.getAsJsonArray("pages"), arg);
            }
            case "GET /image/list/": {
                List<JsonObject> list = all(seed.getAsJsonArray("images"));
                if (arg.equals("hot")) list.sort((x, y) -> Integer.compare(i(y, "hot"), i(x, "hot")));
                if (arg.equals("recent")) java.util.Collections.reverse(list);
                if (arg.equals("free")) list.removeIf(x -> f(x, "price") > 0);
                if (arg.equals("my")) list.removeIf(x -> !a(u, "owned").contains(x.get("id")));
                return o("list", GSON.toJsonTree(list), "useids", a(u, "useids"));
            }
            case "GET /users/useimage/":
                if (!a(u, "owned").contains(GSON.toJsonTree(arg))) throw fail("请先购买该图片");
                if (!a(u, "useids").contains(GSON.toJsonTree(arg))) a(u, "useids").add(arg);
                return new JsonObject();
            case "GET /users/unuseimage/":
                a(u, "useids").remove(GSON.toJsonTree(arg));
                return new JsonObject();
            case "GET /users/card/": {
                if (arg.equals(s(u, "card"))) return o("id", "error", "card", "不能添加自己");
                for (JsonObject x : users) if (s(x, "card").equals(arg)) return userDto(x);
                return null;
            }
            case "DELETE /family/delete/": {
                if (f(u, "qianfei") > 0) throw fail("账户欠费,缴纳欠费后才可以删除此信息");
                JsonObject member = find(a(u, "family"), arg);
                if (member == null) throw fail("家属不存在");
                a(u, "family").remove(member);
                return new JsonObject();
            }
            case "GET /meeting/": {
                JsonObject m = meetings.get(arg);
                return m != null && s(m, "user").equals(s(u, "id")) ? m : null;
            }
            case "GET /meeting/rejectfinish/":
            case "GET /meeting/chexiao/":
            case "GET /meeting/finish/": {
                JsonObject m = meetings.get(arg);
                if (m == null || !s(m, "user").equals(s(u, "id"))) throw fail("申请不存在");
                String type = s(m, "type"), to = base.substring(13, base.length() - 1);
                if (to.equals("rejectfinish") ? !type.equals("reject") : to.equals("chexiao") ? !type.equals("apply")
                        : !APPROVED.contains(type)) throw fail("申请状态已改变");
                m.addProperty("type", to);
                if (arg.equals(s(u, "lastMeetingId"))) u.addProperty("lastMeetingId", "");
                return new JsonObject();
            }
            case "GET /guli/gulistring/": {
                JsonObject x = byId(rooms.get(arg));
                return o("result", x == null ? "" : "亲人已为您鼓励" + i(x, "guliAll") + "次");
            }
            case "GET /feiorder/fei/wxpay/": return wxpay("fei", arg, u);
            case "GET /feiorder/fei/check/": return check("fei", arg, u);
            case "GET /imageorder/image/wxpay/": return wxpay("image", arg, u);
            case "GET /imageorder/image/check/": return check("image", arg, u);
            case "GET /shimingorder/fei/wxpay/": return wxpay("shiming", arg, u);
            case "GET /shimingorder/fei/check/": return check("shiming", arg, u);
            case "GET /svideoorder/fei/wxpay/": return wxpay("svideo", arg, u);
            case "GET /svideoorder/fei/check/": return check("svideo", arg, u);
            case "GET /serverorder/wxpay/": return wxpay("server", arg, u);
            case "GET /serverorder/check/": return check("server", arg, u);
            case "DELETE /svideo/delete/":
                // one already cleared (after it was watched) is gone as asked
                a(u, "sent").remove(find(a(u, "sent"), arg));
                return new JsonObject();
            case "DELETE /svideo/receive/": {
                JsonObject v = find(a(u, "received"), arg);
                if (v == null) throw fail("视频不存在");
                if (!b(v, "read")) useCredit(u);
                // the play that uses the last view makes the video unpaid again, with the paid count
                int left = i(v, "lastTime") - 1;
                v.addProperty("read", left > 0);
                v.addProperty("lastTime", left > 0 ? left : i(seed.getAsJsonObject("svideo"), "plays"));
                return new JsonObject();
            }
        }
        throw new Fail(404, "接口不存在");
    }

    // ---- accounts ----

    private JsonObject sms(String purpose, String phone, Boolean registered) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
        if (Boolean.FALSE.equals(registered) && byPhone(phone) != null) throw fail("该手机号已注册");
        if (Boolean.TRUE.equals(registered) && byPhone(phone) == null) throw fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + phone, code);
        lastCodes.put(phone, code);
        return new JsonObject();
    }

    private void checkCode(String purpose, String phone, String code) {
        String sent = codes.get(purpose + phone);
        if (sent == null) throw fail("请先获取验证码");
        if (!sent.equals(code)) throw fail("验证码错误");
    }

    private JsonObject login(JsonObject d) {
        JsonObject u = byPhone(s(d, "login"));
        if (u == null || !s(u, "password").equals(s(d, "password"))) throw fail("手机号或密码错误");
        u.addProperty("authToken", UUID.randomUUID().toString());
        return o("id", s(u, "id"), "authToken", s(u, "authToken"));
    }

    private JsonObject signupCheck(JsonObject d) {
        checkCode("signup", s(d, "username"), s(d, "code"));
        if (byPhone(s(d, "username")) != null) throw fail("该手机号已注册");
        if (s(d, "password").isEmpty()) throw fail("请输入密码");
        return new JsonObject();
    }

    private JsonObject signupExit(JsonObject d) {
        signupCheck(d);
        for (JsonObject x : users) if (s(x, "card").equals(s(d, "card"))) return o("error", true, "message", "该身份证号已注册");
        JsonObject owner = null;
        for (JsonObject x : users) for (JsonObject m : all(a(x, "family"))) if (s(m, "card").equals(s(d, "card"))) owner = x;
        if (owner == null) return o("exist", false);
        if (f(owner, "qianfei") > 0) return o("exist", true, "pay", true, "money", f(owner, "qianfei"), "uid", s(owner, "id"));
        return o("exist", true, "pay", false);
    }

    private JsonObject signup(JsonObject d) {
        signupCheck(d);
        place(s(d, "pid"), s(d, "aid"));
        for (JsonObject x : users) {
            if (s(x, "card").equals(s(d, "card"))) throw fail("该身份证号已注册");
            for (JsonObject m : all(a(x, "family")))
                if (s(m, "card").equals(s(d, "card")) && f(x, "qianfei") > 0) throw fail("您在其他账户中被设置为\"其他亲人\",请先缴纳该账户的欠费");
        }
        // the new account holder stops being "其他亲人" in other accounts
        for (JsonObject x : users) a(x, "family").asList().removeIf(m -> s(m.getAsJsonObject(), "card").equals(s(d, "card")));
        codes.remove("signup" + s(d, "username"));
        d.addProperty("id", String.valueOf(++seq));
        JsonObject u = newUser(d);
        return o("id", s(u, "id"), "authToken", s(u, "authToken"));
    }

    private JsonObject newUser(JsonObject d) {
        JsonObject u = o("id", s(d, "id"), "username", s(d, "username"),
                "password", s(d, "password"), "authToken", UUID.randomUUID().toString(),
                "pname", s(d, "pname"), "pid", s(d, "pid"), "aid", s(d, "aid"), "perid", s(d, "perid"), "longtime", false,
                "agreed", false, "shiming", false, "shimingCi", i(seed.getAsJsonObject("shiming"), "shimingCi"),
                "money", 0, "qianfei", 0, "server", LocalDate.now().plusDays((long) f(seed, "serverDays")).toString(),
                "lastMeetingId", "", "lastRoomMessage", "");
        for (String k : CARD) u.addProperty(k, "");
        u.addProperty("cardLong", false);
        u.add("otherimages", new JsonArray());
        copy(d, u, CARD);
        if (s(u, "perid").isEmpty()) {
            List<JsonObject> found = matches(s(u, "pname"), s(u, "pid"), s(u, "aid"));
            if (found.size() == 1) u.addProperty("perid", s(found.get(0), "perid"));
        }
        for (String k : new String[]{"family", "records", "feedback", "owned", "useids", "sent", "received"}) u.add(k, new JsonArray());
        users.add(u);
        return u;
    }

    private JsonObject reset(JsonObject d) {
        JsonObject u = byPhone(s(d, "username"));
        if (u == null) throw fail("该手机号未注册");
        checkCode("forget", s(d, "username"), s(d, "captcha"));
        if (s(d, "password").isEmpty()) throw fail("请输入密码");
        codes.remove("forget" + s(d, "username"));
        u.addProperty("password", s(d, "password"));
        return new JsonObject();
    }

    private JsonObject userDto(JsonObject u) {
        JsonObject d = o("id", s(u, "id"), "pname", s(u, "pname"), "perid", s(u, "perid"), "longtime", b(u, "longtime"),
                "prison", prison(u), "area", o("id", s(area(u), "id"), "name", s(area(u), "name")));
        copy(u, d, CARD);
        return d;
    }

    /** A real-name check costs a free attempt, or a paid one when none is left, passed or not. */
    private void attempt(JsonObject u) {
        if (i(u, "shimingCi") > 0) u.addProperty("shimingCi", i(u, "shimingCi") - 1);
        else if (i(u, "shimingPaid") > 0) u.addProperty("shimingPaid", i(u, "shimingPaid") - 1);
        else throw fail("免费实名认证次数已用完,请先缴费");
    }

    /** Passes when the name, a 15/18-character card number and a head photo uploaded here are given. */
    private void verify(JsonObject d) {
        String head = s(d, "headimage");
        if (s(d, "name").isEmpty() || !s(d, "card").matches("\\d{15}|\\d{17}[0-9Xx]")
                || !head.startsWith(url() + "/files/") || !files.containsKey(head.substring(url().length() + 7)))
            throw fail("实名认证失败,身份信息与头像不符");
    }

    // ---- prisons, prisoners, home, meetings ----

    private JsonObject prison(JsonObject u) {
        return find(seed.getAsJsonArray("prisons"), s(u, "pid"));
    }

    private JsonObject area(JsonObject u) {
        return find(prison(u).getAsJsonArray("areas"), s(u, "aid"));
    }

    private void place(String pid, String aid) {
        JsonObject prison = find(seed.getAsJsonArray("prisons"), pid);
        if (prison == null) throw fail("请选择监狱名称");
        if (find(prison.getAsJsonArray("areas"), aid) == null) throw fail("请选择所在区域");
    }

    private List<JsonObject> matches(String name, String pid, String aid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : all(seed.getAsJsonArray("prisoners")))
            if (s(x, "name").equals(name) && s(x, "pid").equals(pid) && s(x, "aid").equals(aid)) list.add(x);
        return list;
    }

    /** DPrisoners: perid when the prisoner is found once, the candidates when several are. */
    private JsonObject prisoners(JsonObject d) {
        List<JsonObject> found = matches(s(d, "pname"), s(d, "pid"), s(d, "aid"));
        JsonArray list = new JsonArray();
        if (found.size() > 1) for (JsonObject x : found) list.add(o("perid", s(x, "perid"), "name", s(x, "name")));
        return o("perid", found.size() == 1 ? s(found.get(0), "perid") : "", "list", list);
    }

    /** DProvinces: province -> city -> (prisons | nothing) of the given items. */
    private JsonObject tree(List<JsonObject> items, boolean withList) {
        Map<String, Map<String, JsonArray>> map = new LinkedHashMap<>();
        for (JsonObject x : items)
            map.computeIfAbsent(s(x, "province"), k -> new LinkedHashMap<>()).computeIfAbsent(s(x, "city"), k -> new JsonArray()).add(x);
        JsonArray provinces = new JsonArray();
        map.forEach((province, cities) -> {
            JsonArray citys = new JsonArray();
            cities.forEach((city, list) -> citys.add(o("citysName", city, "list", withList ? list : new JsonArray())));
            provinces.add(o("provinceName", province, "citys", citys));
        });
        return o("provinces", provinces);
    }

    private JsonObject main(JsonObject u) {
        List<JsonObject> images = all(seed.getAsJsonArray("images"));
        images.sort((x, y) -> Integer.compare(i(y, "hot"), i(x, "hot")));
        int unread = 0;
        for (JsonObject v : all(a(u, "received"))) if (!b(v, "read")) unread++;
        JsonArray infos = new JsonArray();
        for (JsonObject x : all(seed.getAsJsonArray("infos")).subList(0, 3)) infos.add(x);
        return o("svideocount", unread, "canGuli", guliLeft(u) > 0,
                "time", Math.max(0, i(prison(u), "maxMeeting") - meetingsThisMonth(u)),
                "infos", infos, "images", GSON.toJsonTree(images.subList(0, 3)));
    }

    private int meetingsThisMonth(JsonObject u) {
        int n = 0;
        for (JsonObject m : meetings.values())
            if (s(m, "user").equals(s(u, "id")) && s(m, "createTime").startsWith(today().substring(0, 7))
                    && !List.of("chexiao", "reject", "rejectfinish").contains(s(m, "type"))) n++;
        return n;
    }

    private JsonObject video(JsonObject u) {
        JsonObject prison = prison(u);
        int n = meetingsThisMonth(u), max = i(prison, "maxMeeting");
        boolean meetingDay = s(area(u), "high").contains("" + LocalDate.now().getDayOfWeek().getValue());
        return o("records", a(u, "records"), "lastMeetingId", s(u, "lastMeetingId"),
                "line1", "远方亲人:" + s(u, "pname") + "  " + s(area(u), "name"),
                "line1ex", meetingDay ? "今天是会见日" : "今天非会见日",
                "line2", "本月已申请:" + n + "次,每月最多" + max + "次", "line3", n >= max ? "已满" : "未满",
                "lastRoomMessage", s(u, "lastRoomMessage"), "showLine4", b(prison, "payFamily"),
                "pay", !LocalDate.parse(s(u, "server")).isBefore(LocalDate.now()),
                "canApply", b(u, "shiming") && n < max && (!b(prison, "jizhong") || meetingDay));
    }

    private JsonObject addMeeting(JsonObject u, JsonObject d) {
        if (!s(u, "lastMeetingId").isEmpty()) throw fail("您已有正在进行的申请");
        String id = String.valueOf(++seq);
        JsonObject m = o("id", id, "user", s(u, "id"), "type", "apply", "rejectReason", "", "missCount", 0,
                "pname", s(d, "pname").isEmpty() ? s(u, "pname") : s(d, "pname"),
                "aid", s(d, "aid").isEmpty() ? s(u, "aid") : s(d, "aid"), "sifaid", s(d, "sifaid"),
                "fids", a(d, "fids"), "uids", a(d, "uids"), "content", s(d, "content"), "images", a(d, "images"),
                "createTime", now());
        meetings.put(id, m);
        u.addProperty("lastMeetingId", id);
        return o("id", id);
    }

    // ---- encouragement ----

    private void guliDay(JsonObject u) {
        if (!today().equals(s(u, "guliDay"))) {
            u.addProperty("guliDay", today());
            u.addProperty("guliToday", 0);
        }
    }

    private int guliLeft(JsonObject u) {
        guliDay(u);
        return i(seed.getAsJsonObject("guli"), "maxCount") - i(u, "guliToday");
    }

    /** DGuli: counts (current: today's), and the ranking of the prison's families: l by all encouragement, r by today's. */
    private JsonObject guli(JsonObject u) {
        JsonObject g = o("maxCount", i(seed.getAsJsonObject("guli"), "maxCount"),
                "currentCount", i(seed.getAsJsonObject("guli"), "maxCount") - guliLeft(u), "allCount", i(u, "guliAll"));
        for (String key : new String[]{"guliAll", "guliToday"}) {
            String side = key.equals("guliAll") ? "l" : "r";
            List<JsonObject> rank = new ArrayList<>();
            for (JsonObject x : users) if (s(x, "pid").equals(s(u, "pid"))) {
                guliDay(x);
                rank.add(x);
            }
            rank.sort((x, y) -> Integer.compare(i(y, key), i(x, key)));
            for (int i = 0; i < 3; i++)
                g.addProperty(side + (i + 1), i < rank.size() ? (i + 1) + ". " + s(rank.get(i), "name") + " " + i(rank.get(i), key) + "次" : "");
            g.addProperty(side + "my", "我: 第" + (rank.indexOf(u) + 1) + "名 " + i(u, key) + "次");
        }
        return g;
    }

    // ---- orders and pictures ----

    /** Creates an order (answers its id) or, when it costs nothing and the caller takes it, answers id "0". */
    private JsonObject order(JsonObject u, String family, float cash, boolean zeroTaken, JsonObject extra) {
        if (cash <= 0 && zeroTaken) return o("id", "0");
        String id = String.valueOf(++seq);
        extra.addProperty("id", id);
        extra.addProperty("family", family);
        extra.addProperty("user", s(u, "id"));
        extra.addProperty("paycash", cash);
        extra.addProperty("paid", false);
        orders.put(id, extra);
        lastOrderId = id;
        return o("id", id);
    }

    /** DWxPayForApp: prepay fields made up here; WeChat would not take them. */
    private JsonObject wxpay(String family, String id, JsonObject u) {
        JsonObject order = orders.get(id);
        if (order == null || !s(order, "family").equals(family) || (u != null && !s(order, "user").equals(s(u, "id"))))
            throw new Fail(404, "订单不存在");
        if (b(order, "paid")) throw fail("订单已支付");
        JsonObject wx = seed.getAsJsonObject("wxpay");
        String nonce = UUID.randomUUID().toString().replace("-", ""), time = "" + System.currentTimeMillis() / 1000;
        String prepay = "wx" + time + id;
        String sign = md5("appid=" + s(wx, "appId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + s(wx, "partnerId") + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + s(wx, "key"));
        return o("appId", s(wx, "appId"), "partnerId", s(wx, "partnerId"), "prepayId", prepay,
                "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", time, "sign", sign);
    }

    /** DOrder: "pay" only after markPaid; any other id answers unpaid. */
    private JsonObject check(String family, String id, JsonObject u) {
        JsonObject order = orders.get(id);
        boolean paid = order != null && s(order, "family").equals(family) && b(order, "paid")
                && (u == null || s(order, "user").equals(s(u, "id")));
        return o("orderType", paid ? "pay" : "notpay");
    }

    private void useCredit(JsonObject u) {
        if (i(u, "svideoPaid") <= 0) throw fail("请先支付费用");
        u.addProperty("svideoPaid", i(u, "svideoPaid") - 1);
    }

    private void own(JsonObject u, String iid) {
        if (!a(u, "owned").contains(GSON.toJsonTree(iid))) a(u, "owned").add(iid);
        JsonObject image = find(seed.getAsJsonArray("images"), iid);
        image.addProperty("hot", i(image, "hot") + 1);
    }

    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String data = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        if (bm.find()) for (String part : data.split("--" + Pattern.quote(bm.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).matches("(?s).*[^e]name=\"file\".*")) continue;
            Matcher fm = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, head));
            String name = ++seq + (fm.find() && fm.group(1) != null ? fm.group(1).toLowerCase() : "");
            files.put(name, part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
            return o("message", url() + "/files/" + name);
        }
        throw fail("请选择文件");
    }

    /** Seed values "/files/..." become pictures served here. */
    private void pictures(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) pictures(x);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("/files/")) en.setValue(GSON.toJsonTree(picture(v.getAsString().substring(7))));
            else pictures(v);
        }
    }

    private String picture(String name) {
        files.put(name, png(320, 200, name.hashCode() & 0xFFFFFF));
        return url() + "/files/" + name;
    }

    private static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.writeBytes(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- OCR stand-in ----

    private JsonObject ocrToken(Map<String, String> q) {
        if (!"client_credentials".equals(q.get("grant_type")) || q.getOrDefault("client_id", "").isEmpty()
                || q.getOrDefault("client_secret", "").isEmpty()) throw new Fail(401, "client_id或client_secret无效");
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        // Tokens handed out here are kept for the whole run and never lapse, whatever expires_in
        // says. The real OCR service's access tokens stop working once that time has passed.
        ocrTokens.add(token);
        return o("access_token", token, "expires_in", 2592000);
    }

    /** DIdCard: the fields the image carries, one row of the image each, in the OCR service's JSON shape. */
    private JsonObject idcard(Map<String, String> q) {
        if (!ocrTokens.contains(q.get("access_token"))) throw new Fail(401, "access_token无效");
        byte[] image = Base64.getMimeDecoder().decode(q.getOrDefault("image", ""));
        int[] size = imageSize(image);
        String data = new String(image, ISO_8859_1);
        int mark = data.lastIndexOf("\nIDCARD\n");
        Map<String, String> card = new HashMap<>();
        if (size != null && mark >= 0)
            for (String line : new String(image, mark + 8, image.length - mark - 8, UTF_8).split("\n"))
                if (line.contains("=")) card.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        String[] labels = "back".equals(q.get("id_card_side")) ? BACK : FRONT;
        JsonObject words = new JsonObject();
        for (int i = 0; i < labels.length; i++) {
            if (!card.containsKey(labels[i])) continue;
            int row = size[1] / (labels.length + 1);
            words.add(labels[i], o("location", o("left", size[0] / 10, "top", row / 2 + i * row,
                    "width", Math.max(1, size[0] * 8 / 10), "height", Math.max(1, row / 2)), "words", card.get(labels[i])));
        }
        String status = size == null || mark < 0 ? "non_idcard" : words.size() == 0 ? "reversed_side" : "normal";
        return o("log_id", System.nanoTime(), "direction", 0, "image_status", status,
                "risk_type", status.equals("normal") ? "normal" : "unknown", "words_result_num", words.size(), "words_result", words);
    }

    /** {width, height} of a PNG or JPEG, or null. */
    private static int[] imageSize(byte[] b) {
        if (b.length > 24 && b[0] == (byte) 0x89 && b[1] == 'P')
            return new int[]{ByteBuffer.wrap(b, 16, 4).getInt(), ByteBuffer.wrap(b, 20, 4).getInt()};
        for (int i = 2; b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 && i + 9 < b.length; ) {
            int marker = b[i + 1] & 0xFF;
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
                return new int[]{(b[i + 7] & 0xFF) << 8 | b[i + 8] & 0xFF, (b[i + 5] & 0xFF) << 8 | b[i + 6] & 0xFF};
            i += 2 + ((b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF);
        }
        return null;
    }

    // ---- small helpers ----

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonElement e = text.isBlank() ? null : JsonParser.parseString(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Query and form-body parameters. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject u : users) if (s(u, "username").equals(phone)) return u;
        return null;
    }

    private JsonObject byToken(String token) {
        for (JsonObject u : users) if (s(u, "authToken").equals(token)) return u;
        return null;
    }

    private JsonObject byId(String id) {
        for (JsonObject u : users) if (s(u, "id").equals(id)) return u;
        return null;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonObject x : all(array)) if (s(x, "id").equals(id)) return x;
        return null;
    }

    private static List<JsonObject> all(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k).deepCopy());
    }

    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static float f(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsFloat();
    }

    private static int i(JsonObject o, String k) {
        return (int) f(o, k);
    }

    private static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray a(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) o.add(k, e = new JsonArray());
        return e.getAsJsonArray();
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String md5(String text) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
