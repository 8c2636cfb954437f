/*
 * Stand-in for the app's server. The real server commands a fleet of bikes and is not rebuilt;
 * this small program only answers the paths the app calls, in the shapes of the app's response
 * classes ({"statusCode":..,"message":"..","data":..}). Its state lives in memory, seeded from
 * stubs/server/data.json (or the file named by the system property standin.data), and changes
 * when the app acts: login issues a token, a refund is asked for, reports are kept. A payment is
 * only a pending charge until a test, playing the payment provider, confirms it (confirmCharge).
 * The SMS code a login needs is printed on the console, as the SMS would carry it.
 *
 * Only the path (and query) of a request counts; the host is ignored. Parameters come from the
 * query, an application/x-www-form-urlencoded (or JSON object) body, or multipart/form-data.
 * The auth triple mobileNo / mobiledeviceId / accesstoken (or accessToken) is read from the
 * headers or the parameters.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final String ORDER_INFO_PREFIX = "/v1.0/payment/getOrderInfo/";
    private static final String ORDER_PATH_PREFIX = "/v1.0/payment/getOrderPath/";
    private static final String BIKE_INFO_PREFIX = "/v1.0/ebike/getEBikeInfo/";
    private static final String USER_IMG_PREFIX = "/v1.0/userInfo/userImg/";

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        Headers headers;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Map<String, Object>> files = new ArrayList<>();
        Map<String, Object> user; // set when the auth triple matched

        String param(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }

        String paramOrHeader(String name) {
            String v = param(name);
            if (empty(v)) v = headers.getFirst(name);
            return v == null ? null : v.trim();
        }
    }

    interface Handler {
        Map<String, Object> handle(Req r) throws Exception;
    }

    static final class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    // State, seeded from data.json.
    private final Map<String, Object> config;
    private final Map<String, Object> chargeTiers;
    private final Map<String, Object> rentConfig;
    private final Map<String, Object> defaultUserConfig;
    private final Map<String, Object> area;
    private final List<Map<String, Object>> agentPhones;
    private final List<Map<String, Object>> notices;
    private final List<Map<String, Object>> bikes;
    private final List<Map<String, Object>> stations;
    private final Map<String, Object> aidTypes;
    private final List<Map<String, Object>> rescues;
    private final List<Map<String, Object>> activities;
    private final Map<String, Object> longRentPrices;
    private final List<Map<String, Object>> limitCardConfig;
    private final Map<String, Object> couponCodes;
    private final Map<String, Object> bikeModels;
    private final List<Map<String, Object>> agentAreas;
    private final Map<String, Object> forceFee;
    private final Map<String, Object> wxScore;
    private final List<Map<String, Object>> memberCardOffers;
    private final Map<String, Object> memberCardKill;
    private final List<Map<String, Object>> takeawayPlans;
    private final List<Map<String, Object>> depositCardOffers;
    private final Map<String, Object> campaign;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private final Map<String, Map<String, Object>> charges = new HashMap<>(); // by charge id
    private final Map<String, byte[]> userImages = new HashMap<>(); // avatars by path
    private int counter = 0;
    private final byte[] signKey = new byte[32]; // signs credit authorisations; random per start

    // ------------------------------------------------------------------ public API

    public static StandInServer start(int port) throws IOException {
        String file = System.getProperty("standin.data", "stubs/server/data.json");
        File f = new File(file);
        if (!f.isFile() && System.getProperty("standin.data") == null && new File("data.json").isFile()) {
            f = new File("data.json"); // started from inside stubs/server
        }
        Map<String, Object> data;
        try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            data = asMap(GSON.fromJson(in, Map.class));
        }
        StandInServer s = new StandInServer(port, data);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized String lastSmsCode(String mobileNo) {
        return smsCodes.get(mobileNo);
    }

    public synchronized List<Map<String, Object>> records(String kind) {
        List<Map<String, Object>> list = records.get(kind);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(list);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer s = start(port);
        System.out.println("stand-in server at " + s.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ setup

    private StandInServer(int port, Map<String, Object> data) throws IOException {
        config = asMap(data.get("config"));
        chargeTiers = asMap(data.get("chargeTiers"));
        rentConfig = asMap(data.get("rentConfig"));
        defaultUserConfig = asMap(data.get("userConfig"));
        area = asMap(data.get("area"));
        agentPhones = asList(data.get("agentPhones"));
        notices = asList(data.get("notices"));
        bikes = asList(data.get("bikes"));
        stations = asList(data.get("stations"));
        aidTypes = asMap(data.get("aidTypes"));
        rescues = asList(data.get("rescues"));
        activities = asList(data.get("activities"));
        longRentPrices = asMap(data.get("longRentPrices"));
        limitCardConfig = asList(data.get("limitCardConfig"));
        couponCodes = asMap(data.get("couponCodes"));
        bikeModels = asMap(data.get("bikeModels"));
        agentAreas = asList(data.get("agentAreas"));
        forceFee = asMap(data.get("forceFee"));
        wxScore = asMap(data.get("wxScore"));
        memberCardOffers = asList(data.get("memberCardOffers"));
        memberCardKill = asMap(data.get("memberCardKill"));
        takeawayPlans = asList(data.get("takeawayPlans"));
        depositCardOffers = asList(data.get("depositCardOffers"));
        campaign = asMap(data.get("campaign"));
        for (Map<String, Object> u : asList(data.get("users"))) {
            fillUserDefaults(u);
            users.put(str(u.get("mobileNo")), u);
        }

        // Login.
        route("/v1.0/userInfo/sendSmsCode", false, this::sendSmsCode);
        route("/v1.0/userInfo/login", false, this::login);
        // Profile.
        route("/v1.0/userInfo/getInfo", true, r -> ok(userInfo(r.user)));
        route("/v1.0/userInfo/userAddress", true, this::userAddress);
        route("/v1.0/userInfo/getUserConfig", true, r -> ok(userConfig(r.user)));
        route("/v1.0/userInfo/updateUserConfig", true, this::updateUserConfig);
        // Campaigns: the invite campaign.
        route("/v1.0/ebike/activity/getTotalAmount", true, r -> ok(campaignTotal(r.user)));
        route("/v1.0/ebike/activity/getDrawNum", true, r -> ok(drawsLeft(r.user)));
        route("/v1.0/ebike/activity/getInviteeSuccess", true, r -> ok(invitees(r.user, false)));
        route("/v1.0/ebike/activity/getInviteSuccessNum", true, r -> ok(invitees(r.user, true)));
        route("/v1.0/ebike/activity/getRandomCoupon", true, this::getRandomCoupon);
        // Main map.
        route("/v1.0/ebike/getBikes", false, this::getBikes);
        route("/v1.0/geo/getBikeStations", false, this::getBikeStations);
        route("/v1.0/userInfo/getNotice", false, r -> ok(notices));
        // Payments and orders.
        route("/v1.0/agent/charge/getAgentChargeConfig", false, r -> ok(chargeTiers));
        route("/v1.0/ebike/rentConfig/getAgentRentConfig", false, r -> ok(rentConfig));
        route("/v1.0/payment/getCharge", true, this::getCharge);
        route("/v1.0/payment/getCharges", true, r -> ok(r.user.get("recharges")));
        route(ORDER_INFO_PREFIX, true, this::getOrderInfo); // prefix route: .../{orderId}
        route(ORDER_PATH_PREFIX, true, this::getOrderPath); // prefix route: .../{orderId}
        route("/v1.0/payment/refund", true, this::refund);
        route("/v1.0/userInfo/getAccounts", true, this::getAccounts);
        route("/v1.0/payment/createRideEvaluation", true, this::createRideEvaluation);
        route("/v1.0/ebike/depositCard/depositCardInfo", true, r -> depositCards(r.user, true));
        // Help and reports.
        route("/v1.0/userInfo/feedback", true, this::feedback);
        route("/v1.0/ebike/reportFault/uploadFaultPic", true, this::uploadFaultPic);
        route("/v1.0/ebike/faultReport", true, r -> bikeReport(r, "faultReport"));
        route("/v1.0/ebike/illegalReport", true, r -> bikeReport(r, "illegalReport"));
        route("/v1.0/ebike/uploadLocation", true, r -> {
            keep("location", r);
            return ok(null);
        });
        route("/v1.0/agent/rescue/getPhoneNum", false, r -> ok(agentPhones));
        route("/v1.0/ebike/reportStation", true, this::reportStation);
        // Parking, navigation and rescue (the rescue paths are the back office's, on port 9002).
        route("/v1.0/geo/getBikeStationInfo", false, this::getBikeStationInfo);
        route("/backManage/applyAid", true, this::applyAid);
        route("/backManage/getUserAidOrder", true, this::getUserAidOrder);
        route("/backManage/cancelOrder", true, this::cancelAid);
        route("/backManage/endRescue", true, this::endRescue);
        // Messages, invites, campaigns and credit.
        route("/v1.0/userInfo/getMessage", true, this::getMessage);
        route("/v1.0/userInfo/getUnreadCount", true, this::getUnreadCount);
        route("/v1.0/ebike/coupon/inviteList", true, this::inviteList);
        route("/v1.0/ebike/activity/getAgentActivities", true, r -> ok(activities));
        route("/v1.0/ebike/credit/getCurrentCredit", true, this::getCurrentCredit);
        route("/v1.0/ebike/credit/getCreditHistory", true, r -> ok(r.user.get("credits")));
        // Cards: ride cards (long-rent day/week/month cards and ride-count cards).
        route("/v1.0/ebike/longRent/hasLongRent", true, this::hasLongRent);
        route("/v1.0/ebike/longRent/longRentList", true, r -> ok(longRentPrices));
        route("/v1.0/ebike/longRent/longRentConsume", true, r -> buyLongRent(r.user, r.param("longRentType")));
        route("/v1.0/ebike/limitCard/getUsingLimitCardInfo", true, this::usingLimitCard);
        route("/v1.0/ebike/limitCard/getLimitCardConfigList", true, r -> ok(limitCardConfig));
        route("/v1.0/ebike/limitCard/limitCardConsume", true, r -> buyLimitCard(r.user, r.param("cardId")));
        // Cards: my cards and coupons.
        route("/v1.0/ebike/userMemberCard/getUserMemberCardList", true, r -> ok(r.user.get("memberCards")));
        route("/v1.0/ebike/depositCard/getUserDepositCardList", true, r -> depositCards(r.user, false));
        route("/v1.0/ebike/longRent/userLongRentList", true, this::userLongRents);
        route("/v1.0/ebike/limitCard/getUserLimitCardList", true, r -> ok(r.user.get("limitCards")));
        route("/v1.0/ebike/coupon/couponList", true, this::couponPage);
        route("/v1.0/ebike/coupon/exchangeCoupon", true, this::exchangeCoupon);
        // Cards: the card store, member card and its flash sale, takeaway and deposit-free cards.
        route("/v1.0/ebike/isControl", true, this::isControl);
        route("/v1.0/ebike/userMemberCard/findSuccessValidAndPay", true, this::paidMemberCard);
        route("/v1.0/ebike/memberCard/memberCardList", true, r -> ok(memberCardOffers));
        route("/v1.0/ebike/memberCard/buyMemberCard", true, r -> buyMemberCard(r.user, r.param("memberCardId")));
        route("/v1.0/ebike/memberCard/getMemberCardKillInfo", true, r -> ok(killInfo()));
        route("/v1.0/ebike/memberCard/killMemberCard", true, this::killMemberCard);
        route("/v1.0/ebike/userMemberCard/findSuccessValidAndNotPay", true,
                r -> r.user.get("memberCardNotPay") == null ? resp(400, "没有待支付的会员卡", null) : ok(r.user.get("memberCardNotPay")));
        route("/v1.0/ebike/longRent/takeawayConfig", true, r -> ok(takeawayPlans));
        route("/v1.0/ebike/depositCard/depositCardConfigList", true, r -> ok(depositCardOffers));
        route("/v1.0/ebike/depositCard/depositCardConsume", true, r -> buyDepositCard(r.user, r.param("cardId")));
        // Riding: the bike, its service area, unlock, power and lock, return.
        route(BIKE_INFO_PREFIX, true, this::getEBikeInfo); // prefix route: .../{imei}
        route("/v1.0/geo/getAgentArea", true, r -> ok(agentAreas));
        route("/v1.0/ebike/scanBike", true, this::scanBike);
        route("/v1.0/ebike/startBike", true, r -> controlBike(r, "riding"));
        route("/v1.0/ebike/lockBike", true, r -> controlBike(r, "locked"));
        route("/v1.0/ebike/uploadBcResult", true, this::uploadBcResult);
        route("/v1.0/ebike/getRunningImei", true, r -> ok(r.user.get("ride") == null ? null : asMap(r.user.get("ride")).get("imei")));
        route("/v1.0/ebike/getUnlockInfo", true, this::unlockInfo);
        route("/v1.0/ebike/getForceFee", true, this::getForceFee);
        route("/v1.0/ebike/returnBike", true, this::returnBike);
        route("/v1.0/wxlite/wxScore/wxpayScoreEnable", true, this::wxpayScoreEnable);
        // Verification and wallet: real name, credit authorisation, student verification, riding check, coupon count.
        route("/v1.0/userInfo/addIdentify", true, this::addIdentify);
        route("/v1.0/ebike/credit/getSignAndParam", true, this::signAndParam);
        route("/v1.0/ebike/student/uploadPic", true, this::uploadStudentPic);
        route("/v1.0/ebike/student/studentAuth", true, this::studentAuth);
        route("/v1.0/ebike/coupon/couponSize", true, this::couponSize);
        random.nextBytes(signKey);
        // User centre and profile (the avatars themselves are served under USER_IMG_PREFIX).
        route("/v1.0/userInfo/updateUserName", true, this::updateUserName);
        route("/v1.0/userInfo/uploadUserImg", true, this::uploadUserImg);

        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
    }

    private void route(String path, boolean login, Handler h) {
        routes.put(path, new Route(login, h));
    }

    private void fillUserDefaults(Map<String, Object> u) {
        u.putIfAbsent("accessToken", null);
        u.putIfAbsent("userId", String.valueOf(1000 + users.size() + 1));
        u.putIfAbsent("realName", null);
        u.putIfAbsent("idNo", null);
        u.putIfAbsent("userName", null);
        u.putIfAbsent("userImgurl", null);
        u.putIfAbsent("zmScore", "");
        u.putIfAbsent("studentAuth", "");
        u.putIfAbsent("refundStatus", "");
        u.putIfAbsent("balance", 0L);
        u.putIfAbsent("deposit", 0L);
        u.putIfAbsent("myWallet", 0L);
        u.putIfAbsent("giftBalance", 0L);
        u.putIfAbsent("hasLongRent", false);
        u.putIfAbsent("limitCardEnable", false);
        u.putIfAbsent("userConfig", new LinkedHashMap<>(defaultUserConfig));
        u.putIfAbsent("recharges", new ArrayList<>());
        u.putIfAbsent("orders", new ArrayList<>());
        u.putIfAbsent("depositCards", new ArrayList<>());
        u.putIfAbsent("messages", new ArrayList<>());
        if (!u.containsKey("credits")) { // a new rider starts with the initial score
            Map<String, Object> first = new LinkedHashMap<>();
            first.put("event", "初始信用分");
            first.put("eventTime", now());
            first.put("scoreChange", 100L);
            List<Map<String, Object>> credits = new ArrayList<>();
            credits.add(first);
            u.put("credits", credits);
        }
        u.putIfAbsent("longRents", new ArrayList<>());
        u.putIfAbsent("limitCards", new ArrayList<>());
        u.putIfAbsent("memberCards", new ArrayList<>());
        u.putIfAbsent("coupons", new ArrayList<>());
        u.putIfAbsent("takeawayCards", new ArrayList<>());
        u.putIfAbsent("memberCardNotPay", null);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        int http = 200;
        byte[] bytes;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.headers = ex.getRequestHeaders();
            System.out.println(r.method + " " + r.path);
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.params);
            readBody(ex, r);
            if (r.path.startsWith(USER_IMG_PREFIX)) {
                serveUserImage(ex, r.path);
                return;
            }

            Route route = routes.get(r.path);
            if (route == null && r.path.startsWith(ORDER_INFO_PREFIX)) route = routes.get(ORDER_INFO_PREFIX);
            if (route == null && r.path.startsWith(ORDER_PATH_PREFIX)) route = routes.get(ORDER_PATH_PREFIX);
            if (route == null && r.path.startsWith(BIKE_INFO_PREFIX)) route = routes.get(BIKE_INFO_PREFIX);
            if (route == null) {
                http = 404;
                bytes = json(resp(404, "no such path: " + r.path, null));
            } else {
                synchronized (this) { // one request at a time; the answer is written out under the lock too
                    bytes = json(route.login && !authorise(r)
                            ? resp(401, "登录已失效，请重新登录", null)
                            : route.handler.handle(r));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bytes = json(resp(500, "stand-in error: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(http, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The auth triple may come as headers or parameters; the token must be the user's current one. */
    private boolean authorise(Req r) {
        String mobileNo = r.paramOrHeader("mobileNo");
        String token = r.paramOrHeader("accesstoken");
        if (empty(token)) token = r.paramOrHeader("accessToken");
        Map<String, Object> u = mobileNo == null ? null : users.get(mobileNo);
        if (u == null || empty(token) || !token.equals(u.get("accessToken"))) return false;
        r.user = u;
        return true;
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        if (buf.size() == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(buf.toByteArray(), type, r);
            return;
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) { // a JSON object body is taken as parameters too
            for (Map.Entry<String, Object> e : asMap(GSON.fromJson(body, Map.class)).entrySet()) {
                Object v = e.getValue();
                r.params.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : GSON.toJson(v));
            }
        } else {
            parseUrlEncoded(body, r.params);
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) throws IOException {
        if (empty(s)) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts become parameters; file parts are kept as {name, fileName, size}. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
            if (part.startsWith("--")) break; // closing delimiter
            if (part.startsWith("\r\n")) part = part.substring(2);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerAttr(head, "name");
            String fileName = headerAttr(head, "filename");
            if (name == null) continue;
            if (fileName != null) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("name", name);
                f.put("fileName", new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                f.put("size", (long) content.length());
                f.put("bytes", content.getBytes(StandardCharsets.ISO_8859_1));
                r.files.add(f);
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerAttr(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ------------------------------------------------------------------ handlers: login

    private Map<String, Object> sendSmsCode(Req r) {
        String mobileNo = r.paramOrHeader("mobileNo");
        if (!validMobile(mobileNo)) return resp(400, "手机号格式不正确", null);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobileNo, code);
        System.out.println("SMS to " + mobileNo + ": " + code);
        return resp(200, "验证码已发送", null);
    }

    private Map<String, Object> login(Req r) {
        String mobileNo = r.paramOrHeader("mobileNo");
        String smsCode = r.param("smsCode");
        if (!validMobile(mobileNo)) return resp(400, "手机号格式不正确", null);
        if (empty(smsCode) || !smsCode.equals(smsCodes.get(mobileNo))) return resp(400, "验证码错误", null);
        smsCodes.remove(mobileNo);
        Map<String, Object> u = users.get(mobileNo);
        if (u == null) {
            u = new LinkedHashMap<>();
            u.put("mobileNo", mobileNo);
            fillUserDefaults(u);
            users.put(mobileNo, u);
        }
        u.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mobileNo", mobileNo);
        d.put("accessToken", u.get("accessToken"));
        d.put("realName", u.get("realName"));
        d.put("fullName", u.get("realName"));
        d.put("idNo", u.get("idNo"));
        d.put("deviceIdBound", r.paramOrHeader("mobiledeviceId"));
        d.put("profileImageId", null);
        return resp(200, "登录成功", d);
    }

    private static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    // ------------------------------------------------------------------ handlers: profile

    /** UserInfo with its nested ConfigBean. */
    private Map<String, Object> userInfo(Map<String, Object> u) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "realName", "mobileNo", "idNo", "zmScore", "hasLongRent",
                "studentAuth", "limitCardEnable", "userImgurl", "userName",
                "refundStatus", "myWallet", "giftBalance", "balance", "deposit"}) {
            d.put(k, u.get(k));
        }
        d.put("depositCardEnable", hasDepositCard(u));
        d.put("city", area.get("city"));
        d.put("requireDeposit", config.get("requireDeposit"));
        Map<String, Object> c = new LinkedHashMap<>(config);
        c.putAll(asMap(u.get("config"))); // the user's own display switches, where the agent set some
        d.put("config", c);
        return d;
    }

    private Map<String, Object> userAddress(Req r) {
        Double lat = dbl(r.param("latitude")), lng = dbl(r.param("longitude"));
        if (lat == null || lng == null) return resp(400, "缺少经纬度", null);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("latitude", lat);
        d.put("longitude", lng);
        d.putAll(area);
        d.put("mobileNo", r.user.get("mobileNo"));
        d.put("address", area.get("city") + "" + area.get("district"));
        r.user.put("address", d);
        return ok(d);
    }

    private Map<String, Object> userConfig(Map<String, Object> u) {
        Map<String, Object> c = asMap(u.get("userConfig"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ad", Boolean.TRUE.equals(c.get("ad")));
        d.put("alert", Boolean.TRUE.equals(c.get("alert")));
        return d;
    }

    private Map<String, Object> updateUserConfig(Req r) {
        Map<String, Object> c = asMap(r.user.get("userConfig"));
        for (String k : new String[]{"ad", "alert"}) {
            String v = r.param(k);
            if (v == null) continue;
            if (!"true".equalsIgnoreCase(v) && !"false".equalsIgnoreCase(v)) return resp(400, k + " 应为 true 或 false", null);
            c.put(k, Boolean.parseBoolean(v.toLowerCase()));
        }
        keep("userConfig", r);
        return resp(200, "设置已保存", userConfig(r.user));
    }

    /** The nickname; an empty one is refused. */
    private Map<String, Object> updateUserName(Req r) {
        String name = r.param("userName");
        if (empty(name)) return resp(400, "昵称不能为空", null);
        r.user.put("userName", name);
        keep("userName", r);
        return resp(200, "昵称已保存", null);
    }

    /** Keeps the uploaded picture as the user's avatar; answers its address without the scheme. */
    private Map<String, Object> uploadUserImg(Req r) {
        if (r.files.isEmpty()) return resp(400, "没有收到图片", null);
        String path = USER_IMG_PREFIX + (++counter) + ".jpeg";
        userImages.put(path, (byte[]) r.files.get(0).get("bytes"));
        String address = r.headers.getFirst("Host") + path;
        r.user.put("userImgurl", address);
        return resp(200, "头像已上传", address);
    }

    private void serveUserImage(HttpExchange ex, String path) throws IOException {
        byte[] image;
        synchronized (this) {
            image = userImages.get(path);
        }
        if (image == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, image.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(image);
        }
    }

    // ------------------------------------------------------------------ handlers: main map

    private Map<String, Object> getBikes(Req r) {
        Double lat = dbl(r.param("latitude")), lng = dbl(r.param("longitude"));
        if (lat == null || lng == null) return resp(400, "缺少经纬度", null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : bikes) {
            if (metres(lat, lng, num(b.get("latitude")), num(b.get("longitude"))) > 3000) continue;
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[]{"imei", "latitude", "longitude", "power"}) d.put(k, b.get(k));
            list.add(d);
        }
        return ok(list);
    }

    private Map<String, Object> getBikeStations(Req r) {
        Double lat = dbl(r.param("latitude")), lng = dbl(r.param("longitude"));
        if (lat == null || lng == null) return resp(400, "缺少经纬度", null);
        Double radius = dbl(r.param("radius"));
        double limit = radius == null || radius <= 0 ? 10000 : radius;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : stations) {
            long dist = Math.round(metres(lat, lng, num(s.get("latitude")), num(s.get("longitude"))));
            if (dist > limit) continue;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("stationId", s.get("stationId"));
            d.put("stationName", s.get("stationName"));
            d.put("latitude", s.get("latitude"));
            d.put("longitude", s.get("longitude"));
            d.put("distance", dist);
            d.put("radius", s.get("radius"));
            d.put("points", s.get("points"));
            list.add(d);
        }
        list.sort(Comparator.comparingDouble(m -> num(m.get("distance"))));
        return ok(list);
    }

    // ------------------------------------------------------------------ handlers: payments, orders

    /** Takes the body the payment screens send: data = JSON {channel ("alipay" or "wx"), amount (fen),
     *  type, bizType, extra}. Type 1 pays the deposit, 2 into the balance, 3 a ride order
     *  (extra.orderId, for the order's whole cost). The charge is kept unpaid and changes nothing
     *  until the payment provider confirms it (confirmCharge). */
    private Map<String, Object> getCharge(Req r) {
        Map<String, Object> pay = new LinkedHashMap<>();
        String data = r.param("data");
        if (!empty(data)) {
            try {
                pay.putAll(asMap(GSON.fromJson(data, Map.class)));
            } catch (RuntimeException e) {
                return resp(400, "支付参数格式错误", null);
            }
        } else {
            pay.put("channel", r.param("channel"));
            pay.put("amount", r.param("amount"));
            pay.put("type", r.param("type"));
        }
        String channel = str(pay.get("channel"));
        Double fen = dbl(str(pay.get("amount")));
        String type = str(pay.get("type"));
        if (!"alipay".equals(channel) && !"wx".equals(channel)) return resp(400, "不支持的支付方式", null);
        if (fen == null || fen <= 0 || fen != Math.rint(fen)) return resp(400, "支付金额错误", null);
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) return resp(400, "支付类型错误", null);
        double yuan = fen / 100.0;
        if ("3".equals(type)) {
            Map<String, Object> o = findOrder(r.user, str(asMap(pay.get("extra")).get("orderId")));
            if (o == null) return resp(400, "订单不存在", null);
            if (!Boolean.FALSE.equals(o.get("paid"))) return resp(400, "订单已支付", null);
            if (Math.round(num(o.get("consume")) * 100) != fen.longValue()) return resp(400, "支付金额与订单不符", null);
        }

        String id = "ch_standin_" + (++counter);
        Map<String, Object> rec = keep("charge", r);
        rec.put("payment", pay);
        rec.put("chargeId", id);
        rec.put("paid", false);
        charges.put(id, rec);
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("id", id);
        charge.put("object", "charge");
        charge.put("livemode", false);
        charge.put("paid", false);
        charge.put("channel", channel);
        charge.put("order_no", "C" + System.currentTimeMillis());
        charge.put("amount", fen.longValue());
        charge.put("currency", "cny");
        String subject = "1".equals(type) ? "押金" : "3".equals(type) ? "骑行订单" : "余额充值";
        charge.put("subject", subject);
        charge.put("body", subject + " " + money(yuan) + " 元");
        charge.put("extra", pay.get("extra"));
        // A Ping++ charge carries in credential the channel's data that the client SDK needs to
        // open the payment app. Here that map is always empty.
        charge.put("credential", new LinkedHashMap<>());
        return ok(charge);
    }

    /**
     * Plays the payment provider telling the server that a charge was paid (Ping++ notifies the
     * server itself; the app's answer from the payment app proves nothing). Type 1 adds to the
     * deposit; type 2 adds to the balance as a recharge, with the gift balance of its rent level
     * when bizType is rentSend; type 3 settles the ride order, whose cost the ride left owing in the
     * balance, and pays that cost into the balance. False when there is no such unpaid charge.
     */
    public synchronized boolean confirmCharge(String chargeId) {
        Map<String, Object> rec = charges.get(chargeId);
        if (rec == null || Boolean.TRUE.equals(rec.get("paid"))) return false;
        Map<String, Object> u = users.get(str(rec.get("mobileNo")));
        Map<String, Object> pay = asMap(rec.get("payment"));
        double yuan = num(pay.get("amount")) / 100.0;
        String type = str(pay.get("type"));
        if ("1".equals(type)) {
            u.put("deposit", money(num(u.get("deposit")) + yuan));
        } else if ("3".equals(type)) {
            Map<String, Object> o = findOrder(u, str(asMap(pay.get("extra")).get("orderId")));
            if (o == null || !Boolean.FALSE.equals(o.get("paid"))) return false;
            o.put("paid", true);
            u.put("balance", money(num(u.get("balance")) + yuan));
        } else {
            u.put("balance", money(num(u.get("balance")) + yuan));
            Map<String, Object> recharge = new LinkedHashMap<>();
            recharge.put("channel", pay.get("channel"));
            recharge.put("time", now());
            recharge.put("amount", money(yuan));
            asList(u.get("recharges")).add(recharge);
            // A card purchase the balance fell short of: the paid shortfall lands in the balance,
            // which then buys the card.
            if ("5".equals(str(pay.get("bizType")))) {
                buyLongRent(u, str(asMap(pay.get("extra")).get("longRentType")));
            } else if ("7".equals(str(pay.get("bizType")))) {
                buyLimitCard(u, str(asMap(pay.get("extra")).get("id")));
            } else if ("2".equals(str(pay.get("bizType")))) {
                buyTakeawayCard(u, str(asMap(pay.get("extra")).get("id")), str(asMap(pay.get("extra")).get("deviceId")));
            } else if ("4".equals(str(pay.get("bizType")))) {
                buyMemberCard(u, str(asMap(pay.get("extra")).get("memberCardId")));
            } else if ("6".equals(str(pay.get("bizType")))) {
                buyDepositCard(u, str(asMap(pay.get("extra")).get("depositCardId")));
            }
            String level = str(asMap(pay.get("extra")).get("rentLevelId"));
            if ("rentSend".equals(str(pay.get("bizType"))) && "balance".equals(str(rentConfig.get("type")))) {
                for (Map<String, Object> l : asList(rentConfig.get("list"))) {
                    if (level != null && level.equals(str(money(num(l.get("rentLevelId")))))) {
                        u.put("giftBalance", money(num(u.get("giftBalance")) + num(l.get("giftBalance"))));
                    }
                }
            }
        }
        rec.put("paid", true);
        return true;
    }

    private Map<String, Object> findOrder(Map<String, Object> u, String orderId) {
        for (Map<String, Object> o : asList(u.get("orders"))) {
            if (orderId != null && orderId.equals(str(o.get("orderId")))) return o;
        }
        return null;
    }

    private Map<String, Object> getOrderInfo(Req r) {
        String orderId = r.path.substring(ORDER_INFO_PREFIX.length());
        Map<String, Object> o = findOrder(r.user, orderId);
        if (o == null) return resp(400, "订单不存在", null);
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"actualConsume", "balance", "consume", "consumeNote", "desc", "deviceId",
                "endTime", "minutes", "price", "startTime", "type"}) {
            d.put(k, o.get(k));
        }
        d.put("orderNo", o.get("orderId"));
        d.put("policyNo", o.get("policyNo"));
        return ok(d);
    }

    /** The track of a ride (PathInfo points: the bike, where, when), in the order it was ridden. */
    private Map<String, Object> getOrderPath(Req r) {
        String orderId = r.path.substring(ORDER_PATH_PREFIX.length());
        Map<String, Object> o = findOrder(r.user, orderId);
        if (o == null) return resp(400, "订单不存在", null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : asList(o.get("path"))) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("pgImei", o.get("deviceId"));
            d.put("pgLatitude", p.get("latitude"));
            d.put("pgLongitude", p.get("longitude"));
            d.put("timestamp", p.get("timestamp"));
            list.add(d);
        }
        return ok(list);
    }

    private Map<String, Object> getAccounts(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : asList(r.user.get("orders"))) {
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[]{"orderId", "deviceId", "consume", "actualConsume", "minutes",
                    "startTime", "endTime"}) {
                d.put(k, o.get(k));
            }
            list.add(d);
        }
        return ok(list);
    }

    private Map<String, Object> refund(Req r) {
        Map<String, Object> u = r.user;
        if (num(u.get("deposit")) <= 0) return resp(400, "没有可退的押金", null);
        if ("pending".equalsIgnoreCase(str(u.get("refundStatus")))) return resp(400, "退款申请处理中，请耐心等待", null);
        if (num(u.get("balance")) < 0) return resp(400, "请先支付欠款", null);
        u.put("refundStatus", "pending");
        keep("refund", r).put("deposit", u.get("deposit"));
        return resp(200, "退款申请已提交", null);
    }

    private Map<String, Object> createRideEvaluation(Req r) {
        String orderId = r.param("orderId");
        if (empty(orderId)) return resp(400, "缺少订单号", null);
        Map<String, Object> o = findOrder(r.user, orderId);
        if (o == null) return resp(400, "订单不存在", null);
        if (empty(r.param("content"))) return resp(400, "请选择评价内容", null);
        if (Boolean.TRUE.equals(o.get("evaluated"))) return resp(400, "该订单已评价", null);
        o.put("evaluated", true);
        keep("evaluation", r);
        return resp(200, "评价成功", null);
    }

    /** The rider's deposit-free cards: only the one still running, or every card bought. */
    private Map<String, Object> depositCards(Map<String, Object> u, boolean runningOnly) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : asList(u.get("depositCards"))) {
            if (runningOnly && !depositCardRuns(c)) continue;
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[]{"startTime", "endTime", "consume"}) d.put(k, c.get(k));
            list.add(d);
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ handlers: cards

    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    /** The card still running out of list (valid, and its end not yet reached), or null. */
    private static Map<String, Object> activeCard(List<Map<String, Object>> list) {
        String now = now();
        for (Map<String, Object> c : list) {
            if (Boolean.TRUE.equals(c.get("valid")) && now.compareTo(str(c.get("endTime"))) < 0) return c;
        }
        return null;
    }

    /** 200 when the user has no running long-rent card; 400 with its end time when one runs. */
    private Map<String, Object> hasLongRent(Req r) {
        Map<String, Object> card = activeCard(asList(r.user.get("longRents")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("endTime", card == null ? null : card.get("endTime"));
        return card == null ? resp(200, "暂无长租卡", d) : resp(400, "已有长租卡", d);
    }

    /** Buys a day, week or month card from the balance. */
    private Map<String, Object> buyLongRent(Map<String, Object> u, String type) {
        int days = "day".equals(type) ? 1 : "week".equals(type) ? 7 : "month".equals(type) ? 30 : 0;
        if (days == 0) return resp(404, "长租卡类型错误", null);
        if (activeCard(asList(u.get("longRents"))) != null) return resp(400, "已有生效中的长租卡", null);
        double price = num(longRentPrices.get(type + "Price"));
        if (num(u.get("balance")) < price) return resp(402, "余额不足", null);
        u.put("balance", money(num(u.get("balance")) - price));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("longRentType", type);
        card.put("startTime", now());
        card.put("endTime", time(System.currentTimeMillis() + days * DAY_MILLIS));
        card.put("price", money(price));
        card.put("valid", true);
        asList(u.get("longRents")).add(0, card);
        u.put("hasLongRent", true);
        return resp(200, "购买成功", null);
    }

    /** The ride-count card in use (rides left, not expired): 200 with it, else 400. */
    private Map<String, Object> usingLimitCard(Req r) {
        Map<String, Object> card = activeLimitCard(r.user);
        return card == null ? resp(400, "暂无可用次卡", null) : ok(card);
    }

    private static Map<String, Object> activeLimitCard(Map<String, Object> u) {
        String now = now();
        for (Map<String, Object> c : asList(u.get("limitCards"))) {
            if (num(c.get("count")) > 0 && now.compareTo(str(c.get("endTime"))) < 0) return c;
        }
        return null;
    }

    /** Buys the ride-count card offer cardId from the balance. */
    private Map<String, Object> buyLimitCard(Map<String, Object> u, String cardId) {
        Map<String, Object> offer = null;
        for (Map<String, Object> c : limitCardConfig) {
            if (cardId != null && cardId.equals(str(money(num(c.get("cardId")))))) offer = c;
        }
        if (offer == null) return resp(404, "次卡不存在", null);
        if (activeLimitCard(u) != null) return resp(400, "已有可用次卡", null);
        double price = num(offer.get("actualPrice"));
        if (num(u.get("balance")) < price) return resp(402, "余额不足", null);
        u.put("balance", money(num(u.get("balance")) - price));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("count", offer.get("count"));
        card.put("time", offer.get("time"));
        card.put("startTime", now());
        card.put("endTime", time(System.currentTimeMillis() + (long) num(offer.get("days")) * DAY_MILLIS));
        card.put("consume", money(price));
        asList(u.get("limitCards")).add(card); // kept oldest first
        return resp(200, "购买成功", null);
    }

    /** The user's long-rent cards, newest first; valid until their end. */
    private Map<String, Object> userLongRents(Req r) {
        String now = now();
        for (Map<String, Object> c : asList(r.user.get("longRents"))) {
            c.put("valid", now.compareTo(str(c.get("endTime"))) < 0);
        }
        return ok(r.user.get("longRents"));
    }

    /** One page (from 0, of size) of the user's coupons, newest first, as QuanData. */
    private Map<String, Object> couponPage(Req r) {
        Double page = dbl(r.param("page")), size = dbl(r.param("size"));
        if (page == null || size == null || page < 0 || size < 1) return resp(400, "分页参数错误", null);
        List<Map<String, Object>> all = asList(r.user.get("coupons"));
        int from = (int) Math.min(all.size(), page * size), to = (int) Math.min(all.size(), from + size);
        String now = now();
        List<Map<String, Object>> content = new ArrayList<>();
        for (Map<String, Object> c : all.subList(from, to)) {
            Map<String, Object> d = new LinkedHashMap<>(c);
            d.put("valid", now.compareTo(str(c.get("endTime"))) < 0);
            content.add(d);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("content", content);
        d.put("number", page.intValue());
        d.put("size", size.intValue());
        d.put("numberOfElements", content.size());
        d.put("totalElements", all.size());
        d.put("totalPages", (int) Math.ceil(all.size() / size));
        d.put("first", page == 0);
        d.put("last", to >= all.size());
        return ok(d);
    }

    /** Redeems a coupon code: the coupon it stands for joins the user's, once per user; answers a page. */
    private Map<String, Object> exchangeCoupon(Req r) {
        String code = r.param("code");
        if (empty(code)) return resp(400, "请输入兑换码", null);
        Map<String, Object> offer = asMap(couponCodes.get(code.toUpperCase()));
        if (offer.isEmpty()) return resp(404, "兑换码无效", null);
        for (Map<String, Object> c : asList(r.user.get("coupons"))) {
            if (code.equalsIgnoreCase(str(c.get("code")))) return resp(400, "该兑换码已兑换", null);
        }
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("code", code.toUpperCase());
        coupon.put("name", offer.get("name"));
        coupon.put("type", "amount");
        coupon.put("amountOff", offer.get("amountOff"));
        coupon.put("percentOff", 0);
        coupon.put("dst", offer.get("dst"));
        coupon.put("endTime", time(System.currentTimeMillis() + (long) num(offer.get("days")) * DAY_MILLIS));
        coupon.put("redeemed", false);
        asList(r.user.get("coupons")).add(0, coupon);
        keep("exchangeCoupon", r);
        return couponPage(r);
    }

    // ------------------------------------------------------------------ handlers: card store

    /** IsControl: 200 with the bike while the user rides one; else 400 with no bike. */
    private Map<String, Object> isControl(Req r) {
        Map<String, Object> ride = asMap(r.user.get("ride"));
        if (ride.isEmpty()) return resp(400, "没有进行中的骑行", null);
        Map<String, Object> d = new LinkedHashMap<>();
        Map<String, Object> b = findBike(str(ride.get("imei")));
        d.put("imei", ride.get("imei"));
        d.put("bikeType", b.get("type"));
        d.put("latitude", b.get("latitude"));
        d.put("longitude", b.get("longitude"));
        d.put("scanTime", ride.get("start"));
        d.put("status", "riding".equals(ride.get("state")) ? 1L : 0L);
        return ok(d);
    }

    /** The member card the user has paid for that runs now (CardBean), else 400. */
    private Map<String, Object> paidMemberCard(Req r) {
        String now = now();
        for (Map<String, Object> c : asList(r.user.get("memberCards"))) {
            if (now.compareTo(str(c.get("startTime"))) >= 0 && now.compareTo(str(c.get("endTime"))) < 0) return ok(c);
        }
        return resp(400, "暂无会员卡", null);
    }

    private Map<String, Object> memberCardOffer(String memberCardId) {
        for (Map<String, Object> c : memberCardOffers) {
            if (memberCardId != null && memberCardId.equals(str(money(num(c.get("memberCardId")))))) return c;
        }
        return null;
    }

    /**
     * Buys the member card offer memberCardId from the balance: the one the user won in the flash
     * sale at its sale price, else a valid offer at its price. It runs from now for its days.
     */
    private Map<String, Object> buyMemberCard(Map<String, Object> u, String memberCardId) {
        Map<String, Object> offer = memberCardOffer(memberCardId);
        if (offer == null || !Boolean.TRUE.equals(offer.get("isValid"))) return resp(404, "会员卡不存在", null);
        Map<String, Object> won = asMap(u.get("memberCardNotPay"));
        boolean paysWon = memberCardId.equals(str(money(num(won.get("memberCardId")))));
        double price = num(paysWon ? won.get("price") : offer.get("price"));
        if (num(u.get("balance")) < price) return resp(402, "余额不足", null);
        u.put("balance", money(num(u.get("balance")) - price));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("memberCardId", offer.get("memberCardId"));
        card.put("startTime", now());
        card.put("endTime", time(System.currentTimeMillis() + (long) num(offer.get("validDay")) * DAY_MILLIS));
        card.put("discount", offer.get("discount"));
        card.put("price", money(price));
        asList(u.get("memberCards")).add(card); // kept oldest first
        if (paysWon) u.put("memberCardNotPay", null);
        return resp(200, "购买成功", null);
    }

    /** QiangCard: the flash sale of a member card offer, with the stock left. */
    private Map<String, Object> killInfo() {
        Map<String, Object> offer = memberCardOffer(str(money(num(memberCardKill.get("memberCardId")))));
        Map<String, Object> d = new LinkedHashMap<>();
        long stock = (long) num(memberCardKill.get("stock"));
        d.put("killId", memberCardKill.get("killId"));
        d.put("cardName", offer.get("cardName"));
        d.put("discount", offer.get("discount"));
        d.put("price", offer.get("price"));
        d.put("validDay", offer.get("validDay"));
        d.put("specialPrice", memberCardKill.get("specialPrice"));
        d.put("killMin", memberCardKill.get("killMin"));
        d.put("stock", stock);
        d.put("cankill", stock > 0 ? 1L : 0L);
        return d;
    }

    /**
     * One try to win the flash sale's card, in one of the day's sales (local hours, each lasting
     * killMin minutes): 200 won, and the card waits to be paid at the sale price; 203 the user has
     * won one and not paid it yet; 204 sold out.
     */
    private Map<String, Object> killMemberCard(Req r) {
        if (!str(memberCardKill.get("killId")).equals(str(money(num(dbl(r.param("killId"))))))) {
            return resp(404, "抢购活动不存在", null);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        int minute = cal.get(java.util.Calendar.HOUR_OF_DAY) * 60 + cal.get(java.util.Calendar.MINUTE);
        boolean open = false;
        for (Object h : (List<?>) memberCardKill.get("hours")) {
            open |= minute >= num(h) * 60 && minute < num(h) * 60 + num(memberCardKill.get("killMin"));
        }
        if (!open) return resp(400, "不在抢购时间内", null);
        if (r.user.get("memberCardNotPay") != null) return resp(203, "您已抢到会员卡，请尽快支付", null);
        if (num(memberCardKill.get("stock")) <= 0) return resp(204, "已抢光", null);
        memberCardKill.put("stock", (long) num(memberCardKill.get("stock")) - 1);
        Map<String, Object> offer = memberCardOffer(str(money(num(memberCardKill.get("memberCardId")))));
        Map<String, Object> won = new LinkedHashMap<>();
        won.put("userMemberCardId", (long) ++counter);
        won.put("status", 0L);
        won.put("createdTime", now());
        won.put("startTime", now());
        won.put("endTime", time(System.currentTimeMillis() + (long) num(offer.get("validDay")) * DAY_MILLIS));
        won.put("killId", memberCardKill.get("killId"));
        won.put("memberCardId", offer.get("memberCardId"));
        won.put("price", memberCardKill.get("specialPrice"));
        won.put("discount", offer.get("discount"));
        r.user.put("memberCardNotPay", won);
        return resp(200, "抢购成功", null);
    }

    /** Buys the takeaway plan planId for the bike deviceId from the balance. */
    private Map<String, Object> buyTakeawayCard(Map<String, Object> u, String planId, String deviceId) {
        Map<String, Object> plan = null;
        for (Map<String, Object> p : takeawayPlans) {
            if (planId != null && planId.equals(str(money(num(p.get("id")))))) plan = p;
        }
        if (plan == null) return resp(404, "套餐不存在", null);
        if (findBike(deviceId == null ? null : deviceId.trim()) == null) return resp(400, "车辆不存在", null);
        double price = num(plan.get("price"));
        if (num(u.get("balance")) < price) return resp(402, "余额不足", null);
        u.put("balance", money(num(u.get("balance")) - price));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("deviceId", deviceId.trim());
        card.put("day", plan.get("day"));
        card.put("price", money(price));
        card.put("startTime", now());
        card.put("endTime", time(System.currentTimeMillis() + (long) num(plan.get("day")) * DAY_MILLIS));
        asList(u.get("takeawayCards")).add(card);
        return resp(200, "购买成功", null);
    }

    private static final String DEPOSIT_CARD_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /** The deposit-free card's end time is still ahead. */
    private static boolean depositCardRuns(Map<String, Object> c) {
        Date end = new SimpleDateFormat(DEPOSIT_CARD_TIME).parse(str(c.get("endTime")), new java.text.ParsePosition(0));
        return end != null && end.getTime() > System.currentTimeMillis();
    }

    /**
     * Buys the deposit-free card offer cardId from the balance while none runs; it runs from now
     * for its days, and the coupons it comes with join the user's.
     */
    private Map<String, Object> buyDepositCard(Map<String, Object> u, String cardId) {
        Map<String, Object> offer = null;
        for (Map<String, Object> c : depositCardOffers) {
            if (cardId != null && cardId.equals(str(money(num(c.get("cardId")))))) offer = c;
        }
        if (offer == null) return resp(404, "免押卡不存在", null);
        if (hasDepositCard(u)) return resp(400, "已有生效中的免押卡", null);
        SimpleDateFormat format = new SimpleDateFormat(DEPOSIT_CARD_TIME);
        double price = num(offer.get("actualPrice"));
        if (num(u.get("balance")) < price) return resp(402, "余额不足", null);
        u.put("balance", money(num(u.get("balance")) - price));
        long days = (long) num(offer.get("days"));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("cardId", offer.get("cardId"));
        card.put("startTime", format.format(new Date()));
        card.put("endTime", format.format(new Date(System.currentTimeMillis() + days * DAY_MILLIS)));
        card.put("consume", money(price));
        asList(u.get("depositCards")).add(card);
        for (int i = 0; i < num(offer.get("couponNum")); i++) {
            Map<String, Object> coupon = new LinkedHashMap<>();
            coupon.put("name", offer.get("couponName"));
            coupon.put("amountOff", offer.get("couponAmount"));
            coupon.put("dst", area.get("city"));
            coupon.put("endTime", time(System.currentTimeMillis() + days * DAY_MILLIS));
            coupon.put("redeemed", false);
            asList(u.get("coupons")).add(0, coupon);
        }
        return resp(200, "购买成功", null);
    }

    // ------------------------------------------------------------------ handlers: help, reports

    private Map<String, Object> feedback(Req r) {
        if (empty(r.param("feedback"))) return resp(400, "反馈内容不能为空", null);
        keep("feedback", r);
        return resp(200, "反馈成功", null);
    }

    private Map<String, Object> uploadFaultPic(Req r) {
        if (r.files.isEmpty()) return resp(400, "没有收到图片", null);
        Map<String, Object> f = r.files.get(0);
        String original = str(f.get("fileName"));
        int dot = original == null ? -1 : original.lastIndexOf('.');
        String stored = "fault-" + (++counter) + (dot >= 0 ? original.substring(dot) : ".jpg");
        Map<String, Object> rec = keep("upload", r);
        rec.putAll(f);
        rec.put("stored", stored);
        return resp(200, "上传成功", stored);
    }

    /** faultReport and illegalReport: deviceId (a bike's 10-digit number), faultCauseId, picture, note, lat/lng. */
    private Map<String, Object> bikeReport(Req r, String kind) {
        String deviceId = r.param("deviceId");
        if (empty(deviceId)) return resp(400, "请输入车辆编号", null);
        boolean known = false;
        for (Map<String, Object> b : bikes) known |= deviceId.equals(str(b.get("imei")));
        if (!known) return resp(400, "车辆编号不存在", null);
        if (empty(r.param("faultCauseId"))) return resp(400, "请选择类型", null);
        keep(kind, r);
        return resp(200, "上报成功，感谢您的反馈", null);
    }

    private Map<String, Object> reportStation(Req r) {
        if (dbl(r.param("latitude")) == null || dbl(r.param("longitude")) == null) return resp(400, "请选择位置", null);
        keep("reportStation", r);
        return resp(200, "提交成功", null);
    }

    // ------------------------------------------------------------------ handlers: messages, invites, credit

    /** The rider's messages (record, date), newest first; once served they count as read. */
    private Map<String, Object> getMessage(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : asList(r.user.get("messages"))) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("record", m.get("record"));
            d.put("date", m.get("date"));
            list.add(d);
            m.put("read", true);
        }
        return ok(list);
    }

    private Map<String, Object> getUnreadCount(Req r) {
        long unread = 0;
        for (Map<String, Object> m : asList(r.user.get("messages"))) {
            if (!Boolean.TRUE.equals(m.get("read"))) unread++;
        }
        return ok(unread);
    }

    /** ShareBean: the riders this one invited, and how many of them have finished a ride. */
    private Map<String, Object> inviteList(Req r) {
        long total = 0, finished = 0;
        for (Map<String, Object> u : users.values()) {
            if (!String.valueOf(r.user.get("mobileNo")).equals(u.get("invitedBy"))) continue;
            total++;
            if (!asList(u.get("orders")).isEmpty()) finished++;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", total);
        d.put("finished", finished);
        return ok(d);
    }

    // ------------------------------------------------------------------ handlers: invite campaign

    /** The riders this one invited; with signedUp only those who have finished a ride. */
    private long invitees(Map<String, Object> u, boolean signedUp) {
        long n = 0;
        for (Map<String, Object> o : users.values()) {
            if (!String.valueOf(u.get("mobileNo")).equals(o.get("invitedBy"))) continue;
            if (!signedUp || !asList(o.get("orders")).isEmpty()) n++;
        }
        return n;
    }

    /** One draw for each invitee who signed up, less the draws taken. */
    private long drawsLeft(Map<String, Object> u) {
        return invitees(u, true) - asList(u.get("campaignDraws")).size();
    }

    /** What the user's draws have won, in yuan. */
    private long campaignTotal(Map<String, Object> u) {
        long total = 0;
        for (Map<String, Object> d : asList(u.get("campaignDraws"))) total += (long) num(d.get("amount"));
        return total;
    }

    /** Opens the box of a running campaign: a coupon of a random amount, kept among the user's coupons. */
    private Map<String, Object> getRandomCoupon(Req r) {
        boolean running = false;
        for (Map<String, Object> a : activities) {
            running |= String.valueOf(a.get("activityId")).equals(r.param("activityId"));
        }
        if (!running) return resp(404, "活动不存在或已结束", null);
        if (drawsLeft(r.user) <= 0) return resp(400, "暂无开宝箱机会", null);
        List<?> amounts = (List<?>) campaign.get("amounts");
        long amount = (long) num(amounts.get(random.nextInt(amounts.size())));
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("name", campaign.get("couponName"));
        coupon.put("type", "amount");
        coupon.put("amountOff", amount);
        coupon.put("percentOff", 0);
        coupon.put("dst", campaign.get("dst"));
        coupon.put("endTime", time(System.currentTimeMillis() + (long) num(campaign.get("days")) * DAY_MILLIS));
        coupon.put("redeemed", false);
        asList(r.user.get("coupons")).add(0, coupon);
        Map<String, Object> draw = new LinkedHashMap<>();
        draw.put("activityId", r.param("activityId"));
        draw.put("amount", amount);
        List<Map<String, Object>> draws = asList(r.user.get("campaignDraws"));
        draws.add(draw);
        r.user.put("campaignDraws", draws);
        return ok(draw);
    }

    /** CreditUpdate.DataBean: the score is the sum of the changes, the last change the newest. */
    private Map<String, Object> getCurrentCredit(Req r) {
        List<Map<String, Object>> credits = asList(r.user.get("credits"));
        double score = 0;
        for (Map<String, Object> c : credits) score += num(c.get("scoreChange"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("curScore", money(score));
        d.put("changeScore", credits.isEmpty() ? 0L : credits.get(0).get("scoreChange"));
        d.put("lastChangeTime", credits.isEmpty() ? null : credits.get(0).get("eventTime"));
        return ok(d);
    }

    // ------------------------------------------------------------------ handlers: riding

    private Map<String, Object> findBike(String imeiOrDeviceId) {
        for (Map<String, Object> b : bikes) {
            if (imeiOrDeviceId != null && imeiOrDeviceId.equals(str(b.get("imei")))) return b;
        }
        return null;
    }

    /** BikeDetailInfo: the bike with its model's price rule; the range follows the battery. */
    private Map<String, Object> getEBikeInfo(Req r) {
        Map<String, Object> b = findBike(r.path.substring(BIKE_INFO_PREFIX.length()));
        if (b == null) return resp(400, "车辆不存在", null);
        Map<String, Object> model = asMap(bikeModels.get(str(b.get("type"))));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"imei", "mac", "type", "latitude", "longitude"}) d.put(k, b.get(k));
        d.put("deviceId", b.get("imei"));
        d.put("battery", b.get("power"));
        d.put("kilometer", money(num(b.get("power")) * num(model.get("kmPerPower"))) + "km");
        for (String k : new String[]{"price", "unitMinutes", "startPrice", "startUnitTime", "dayMax", "dayMaxConsume"}) {
            d.put(k, model.get(k));
        }
        return ok(d);
    }

    /**
     * Unlocks a bike for the user: 200 starts the ride (data the bike's number); 201/202 the user
     * rides (or has locked for a while) a bike already; 415 an unpaid pay-score order (data its
     * number); 403 neither deposit, deposit card nor credit; 408 no balance left.
     */
    private Map<String, Object> scanBike(Req r) {
        Map<String, Object> u = r.user;
        Map<String, Object> b = findBike(r.param("imeiIdOrDeviceId"));
        if (b == null) return resp(400, "车辆不存在", null);
        Map<String, Object> ride = asMap(u.get("ride"));
        if (!ride.isEmpty()) return resp("locked".equals(ride.get("state")) ? 202 : 201, "您有进行中的骑行", ride.get("imei"));
        if (b.get("rider") != null) return resp(400, "车辆正在使用中", null);
        if (!empty(str(u.get("wxScoreOrder")))) return resp(415, "您有未支付的微信支付分订单", u.get("wxScoreOrder"));
        if (num(u.get("deposit")) <= 0 && !hasDepositCard(u) && empty(str(u.get("zmScore")))) {
            return resp(403, "请先完成支付验证", null);
        }
        if (num(u.get("balance")) <= 0) return resp(408, "余额不足，请先充值", null);
        ride = new LinkedHashMap<>();
        ride.put("imei", b.get("imei"));
        ride.put("start", System.currentTimeMillis());
        ride.put("state", "unlocked");
        u.put("ride", ride);
        b.put("rider", u.get("mobileNo"));
        keep("scanBike", r);
        return ok(b.get("imei"));
    }

    /** The user's ride on the bike the request names, or null. */
    private Map<String, Object> rideOn(Req r, String param) {
        Map<String, Object> ride = asMap(r.user.get("ride"));
        return !ride.isEmpty() && str(ride.get("imei")).equals(r.param(param)) ? ride : null;
    }

    /** The server commands the ridden bike: powered on (riding) or locked for a while. */
    private Map<String, Object> controlBike(Req r, String state) {
        Map<String, Object> ride = rideOn(r, "imeiIdOrDeviceId");
        if (ride == null) return resp(400, "没有进行中的骑行", null);
        ride.put("state", state);
        keep(state, r);
        return resp(200, "riding".equals(state) ? "开锁成功" : "已临时锁车", null);
    }

    /** The app reports what the lock did over BLE (start, lock, close); a success is the bike's state. */
    private Map<String, Object> uploadBcResult(Req r) {
        Map<String, Object> ride = rideOn(r, "imei");
        if (ride == null) return resp(400, "没有进行中的骑行", null);
        keep("bcResult", r);
        if ("true".equals(r.param("success"))) ride.put("state", "start".equals(r.param("action")) ? "riding" : "locked");
        return ok(null);
    }

    /** The cost of the ride so far. */
    private Map<String, Object> unlockInfo(Req r) {
        Map<String, Object> ride = asMap(r.user.get("ride"));
        if (ride.isEmpty()) return resp(400, "没有进行中的骑行", null);
        return ok(money(rideCost(ride, rideMinutes(ride))));
    }

    private static long rideMinutes(Map<String, Object> ride) {
        return Math.max(1, (long) Math.ceil((System.currentTimeMillis() - num(ride.get("start"))) / 60000.0));
    }

    /** The bike model's rule: the start price covers the start time, then each unit started costs the price; capped per day. */
    private double rideCost(Map<String, Object> ride, long minutes) {
        Map<String, Object> m = asMap(bikeModels.get(str(findBike(str(ride.get("imei"))).get("type"))));
        double startTime = num(m.get("startUnitTime")), unit = num(m.get("unitMinutes"));
        double cost = startTime > 0 ? num(m.get("startPrice")) : 0;
        if (minutes > startTime) cost += Math.ceil((minutes - startTime) / unit) * num(m.get("price"));
        return Math.min(cost, Math.ceil(minutes / (num(m.get("dayMax")) * 60)) * num(m.get("dayMaxConsume")));
    }

    /** The nearest return point (stationName, distance in metres) to the position, and whether it is in it. */
    private Map<String, Object> nearestStation(double lat, double lng) {
        Map<String, Object> nearest = null;
        for (Map<String, Object> s : stations) {
            double d = metres(lat, lng, num(s.get("latitude")), num(s.get("longitude")));
            if (nearest == null || d < num(nearest.get("distance"))) {
                nearest = new LinkedHashMap<>();
                nearest.put("stationName", s.get("stationName"));
                nearest.put("distance", d);
                nearest.put("inside", d <= num(s.get("radius")));
            }
        }
        return nearest;
    }

    /** The fee tier for a return this many metres from the nearest return point. */
    private double forceAmount(double metres) {
        double km = metres / 1000;
        return num(forceFee.get(km < num(forceFee.get("levelOneKm")) ? "levelOne"
                : km <= num(forceFee.get("levelTwoKm")) ? "levelTwo" : "levelThree"));
    }

    /** ForceFee: what returning the bike here, outside a return point, costs (distance tiers). */
    private Map<String, Object> getForceFee(Req r) {
        if (rideOn(r, "imeiIdOrDeviceId") == null) return resp(400, "没有进行中的骑行", null);
        Double lat = dbl(r.param("latitude")), lng = dbl(r.param("longitude"));
        if (lat == null || lng == null) return resp(400, "缺少经纬度", null);
        Map<String, Object> near = nearestStation(lat, lng);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("hasWxscoreOrder", false);
        d.put("valid", !Boolean.TRUE.equals(near.get("inside")));
        d.put("cause", Boolean.TRUE.equals(near.get("inside")) ? "您在还车点内，请直接还车" : null);
        d.put("amount", money(forceAmount(num(near.get("distance")))));
        d.put("distanceMeter", Math.round(num(near.get("distance"))));
        d.put("amountNote", "按距最近停车点（" + near.get("stationName") + "）的距离收取");
        d.put("config", forceFee);
        return ok(d);
    }

    /**
     * Ends the ride where the bike stands: in a return point, or anywhere when forced for the fee
     * the app showed (forceFee); 405 outside every return point. The cost is taken from the balance
     * (a shortfall leaves the order unpaid); the bike is free again where it was left.
     */
    private Map<String, Object> returnBike(Req r) {
        Map<String, Object> ride = rideOn(r, "imeiIdOrDeviceId");
        if (ride == null) return resp(400, "没有进行中的骑行", null);
        Double lat = dbl(r.param("latitude")), lng = dbl(r.param("longitude"));
        if (lat == null || lng == null) return resp(400, "缺少经纬度", null);
        Map<String, Object> near = nearestStation(lat, lng);
        boolean force = "true".equals(r.param("force")) && !Boolean.TRUE.equals(near.get("inside"));
        if (!force && !Boolean.TRUE.equals(near.get("inside"))) return resp(405, "不在还车点", null);
        double fee = force ? forceAmount(num(near.get("distance"))) : 0;
        Double shown = dbl(r.param("forceFee"));
        if (force && (shown == null || Math.abs(shown - fee) > 0.005)) return resp(400, "调度费已变化，请重新确认", null);

        Map<String, Object> u = r.user, b = findBike(str(ride.get("imei")));
        Map<String, Object> m = asMap(bikeModels.get(str(b.get("type"))));
        long minutes = rideMinutes(ride);
        double cost = rideCost(ride, minutes) + fee, before = num(u.get("balance"));
        u.put("balance", money(before - cost));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderId", "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++counter));
        o.put("deviceId", b.get("imei"));
        o.put("consume", money(cost));
        o.put("actualConsume", money(cost));
        o.put("minutes", minutes);
        o.put("startTime", time((long) num(ride.get("start"))));
        o.put("endTime", now());
        o.put("price", money(num(m.get("price"))) + "元/" + money(num(m.get("unitMinutes"))) + "分钟");
        o.put("type", b.get("type"));
        o.put("desc", force ? "停车点外还车，调度费" + money(fee) + "元" : "");
        o.put("consumeNote", "");
        o.put("balance", u.get("balance"));
        o.put("paid", before >= cost);
        o.put("path", new ArrayList<>());
        asList(u.get("orders")).add(0, o);
        u.put("ride", null);
        b.put("rider", null);
        b.put("latitude", lat);
        b.put("longitude", lng);
        keep("returnBike", r);

        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderId", o.get("orderId"));
        d.put("startTime", o.get("startTime"));
        d.put("endTime", o.get("endTime"));
        d.put("price", m.get("price"));
        d.put("unitMinutes", m.get("unitMinutes"));
        d.put("countTime", minutes);
        d.put("orderAmount", money(cost));
        d.put("finalConsume", money(cost));
        d.put("accountBalance", money(before));
        d.put("allowArrears", 0);
        return ok(d);
    }

    /** QueryBean: the merchant's signed parameters that open the WeChat pay-score pages. */
    private Map<String, Object> wxpayScoreEnable(Req r) throws Exception {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mch_id", wxScore.get("mch_id"));
        d.put("service_id", wxScore.get("service_id"));
        d.put("out_request_no", "WXREQ" + (++counter));
        d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        d.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        d.put("sign_type", "HMAC-SHA256");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : new java.util.TreeMap<>(d).entrySet()) {
            query.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        query.append("key=").append(wxScore.get("key"));
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(str(wxScore.get("key")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte x : mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02X", x));
        d.put("sign", sign.toString());
        return ok(d);
    }

    // ------------------------------------------------------------------ handlers: verification, wallet

    /** A deposit-free card of the rider's still runs. */
    private static boolean hasDepositCard(Map<String, Object> u) {
        for (Map<String, Object> c : asList(u.get("depositCards"))) {
            if (depositCardRuns(c)) return true;
        }
        return false;
    }

    /** A resident ID number: 17 digits and the ISO 7064 MOD 11-2 check character. */
    private static boolean validIdNo(String id) {
        if (id == null || !id.toUpperCase().matches("\\d{17}[0-9X]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Real name: a name and a valid ID number no other rider verified; answers the login record. */
    private Map<String, Object> addIdentify(Req r) {
        String name = r.param("realName"), idNo = r.param("idNo");
        if (empty(name)) return resp(400, "请输入真实姓名", null);
        if (!validIdNo(idNo)) return resp(400, "身份证号码不正确", null);
        for (Map<String, Object> u : users.values()) {
            if (u != r.user && idNo.equalsIgnoreCase(str(u.get("idNo")))) return resp(400, "该身份证号码已被认证", null);
        }
        r.user.put("realName", name);
        r.user.put("idNo", idNo.toUpperCase());
        r.user.put("userName", name);
        keep("identify", r);
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"mobileNo", "accessToken", "realName", "idNo"}) d.put(k, r.user.get(k));
        d.put("fullName", name);
        return resp(200, "实名认证成功", d);
    }

    /** ParamAndSign of a credit-score authorisation: the query it asks with, signed with this server's key. */
    private Map<String, Object> signAndParam(Req r) throws Exception {
        String name = r.param("name"), certNo = r.param("certNo");
        if (empty(name) || !validIdNo(certNo)) return resp(400, "姓名或身份证号码不正确", null);
        String param = "name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&certNo=" + certNo.toUpperCase()
                + "&mobileNo=" + r.user.get("mobileNo") + "&timestamp=" + System.currentTimeMillis();
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(signKey, "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(param.getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02x", b));
        keep("signAndParam", r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("param", param);
        d.put("sign", sign.toString());
        return ok(d);
    }

    private Map<String, Object> uploadStudentPic(Req r) {
        if (r.files.isEmpty()) return resp(400, "没有收到图片", null);
        String stored = "student-" + (++counter) + ".jpg";
        Map<String, Object> rec = keep("studentPic", r);
        rec.putAll(r.files.get(0));
        rec.put("stored", stored);
        return resp(200, "上传成功", stored);
    }

    /** Student verification: the form and a student-card photo this rider uploaded; it then waits for review. */
    private Map<String, Object> studentAuth(Req r) {
        String state = str(r.user.get("studentAuth"));
        if ("pending".equals(state) || "success".equals(state)) return resp(400, "学生认证已提交，请勿重复提交", null);
        for (String k : new String[]{"studentNo", "schoolName", "province", "city", "stuIdImg"}) {
            if (empty(r.param(k))) return resp(400, "请填写完整的学生信息", null);
        }
        boolean uploaded = false;
        for (Map<String, Object> pic : records("studentPic")) {
            uploaded |= r.param("stuIdImg").equals(pic.get("stored")) && r.user.get("mobileNo").equals(pic.get("mobileNo"));
        }
        if (!uploaded) return resp(400, "请上传学生证照片", null);
        r.user.put("studentAuth", "pending");
        Map<String, Object> d = keep("studentAuth", r);
        d.put("authStatus", "pending");
        d.put("startTime", d.get("time"));
        return resp(200, "提交成功，请等待审核", d);
    }

    /** SizeBean: the rider's coupons, and how many of them can still be used. */
    private Map<String, Object> couponSize(Req r) {
        List<Map<String, Object>> all = asList(r.user.get("coupons"));
        String now = now();
        long valid = 0;
        for (Map<String, Object> c : all) {
            if (!Boolean.TRUE.equals(c.get("redeemed")) && now.compareTo(str(c.get("endTime"))) < 0) valid++;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("size", (long) all.size());
        d.put("valid", valid);
        return ok(d);
    }

    // ------------------------------------------------------------------ handlers: parking, rescue

    /** The bikes parked at a station (ChragDetail.bikeInfoList), priced by their model; the range follows the battery. */
    private Map<String, Object> getBikeStationInfo(Req r) {
        String stationId = r.param("stationId");
        Map<String, Object> station = null;
        for (Map<String, Object> s : stations) {
            if (stationId != null && stationId.equals(str(s.get("stationId")))) station = s;
        }
        if (station == null) return resp(400, "站点不存在", null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : bikes) {
            if (!stationId.equals(str(b.get("stationId")))) continue;
            Map<String, Object> model = asMap(bikeModels.get(str(b.get("type"))));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("deviceId", b.get("imei"));
            d.put("battery", b.get("power"));
            d.put("type", b.get("type"));
            d.put("kilometer", String.valueOf(money(num(b.get("power")) * num(model.get("kmPerPower")))));
            d.put("price", model.get("price"));
            d.put("unitMinutes", model.get("unitMinutes"));
            d.put("address", station.get("address"));
            list.add(d);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("bikeInfoList", list);
        return ok(d);
    }

    /** A rescue request for a known bike: the back office gets it waiting (type 0) for a rescuer. */
    private Map<String, Object> applyAid(Req r) {
        String imei = r.param("imeiOrDeviceId");
        if (findBike(imei) == null) return resp(400, "车辆编号不存在", null);
        String type = r.param("aidType");
        if (type == null || !aidTypes.containsKey(type)) return resp(400, "请选择救援类型", null);
        keep("applyAid", r);
        int id = 1;
        for (Map<String, Object> a : rescues) id = Math.max(id, (int) num(a.get("rescueId")) + 1);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("rescueId", (long) id);
        a.put("rescueNo", "JY" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%03d", id));
        a.put("mobileNo", r.user.get("mobileNo"));
        a.put("deviceId", imei);
        a.put("type", 0L);
        a.put("consume", 0L);
        a.put("kilometer", 0L);
        a.put("opsMobile", null);
        a.put("failInfo", r.param("failInfo"));
        a.put("aidType", aidTypes.get(type));
        a.put("applyTime", now());
        a.put("latitude", dbl(r.param("latitude")));
        a.put("longitude", dbl(r.param("longitude")));
        rescues.add(a);
        return resp(200, "救援申请已提交", null);
    }

    /** The user's rescues, newest first: type 0 waiting, 1 to pay, 2 done, 3 cancelled. */
    private Map<String, Object> getUserAidOrder(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : rescues) {
            if (!r.user.get("mobileNo").equals(a.get("mobileNo"))) continue;
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[]{"rescueId", "rescueNo", "type", "consume", "kilometer", "opsMobile",
                    "failInfo", "aidType", "applyTime"}) {
                d.put(k, a.get(k));
            }
            list.add(0, d);
        }
        return ok(list);
    }

    private Map<String, Object> rescueOf(Req r) {
        for (Map<String, Object> a : rescues) {
            if (r.user.get("mobileNo").equals(a.get("mobileNo")) && String.valueOf((long) num(a.get("rescueId"))).equals(r.param("rescueId"))) return a;
        }
        return null;
    }

    private Map<String, Object> cancelAid(Req r) {
        Map<String, Object> a = rescueOf(r);
        if (a == null) return resp(400, "订单不存在", null);
        if (num(a.get("type")) > 1) return resp(400, "订单已结束", null);
        a.put("type", 3L);
        keep("cancelOrder", r);
        return resp(200, "订单已取消", null);
    }

    /** Pays a finished rescue (type 1) from the balance; 201 when the balance does not cover it. */
    private Map<String, Object> endRescue(Req r) {
        Map<String, Object> a = rescueOf(r);
        if (a == null) return resp(400, "订单不存在", null);
        if (num(a.get("type")) != 1) return resp(400, "订单无需支付", null);
        double balance = num(r.user.get("balance")), consume = num(a.get("consume"));
        if (balance < consume) return resp(201, "余额不足，请先充值", null);
        r.user.put("balance", money(balance - consume));
        a.put("type", 2L);
        keep("endRescue", r);
        return resp(200, "支付成功", null);
    }

    // ------------------------------------------------------------------ helpers

    /** Keeps what the app sent (parameters minus the token) under a kind; returns the record. */
    private Map<String, Object> keep(String kind, Req r) {
        Map<String, Object> rec = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equalsIgnoreCase("accesstoken")) rec.put(e.getKey(), e.getValue());
        }
        if (r.user != null) rec.put("mobileNo", r.user.get("mobileNo"));
        rec.put("time", now());
        List<Map<String, Object>> list = records.get(kind);
        if (list == null) records.put(kind, list = new ArrayList<>());
        list.add(rec);
        return rec;
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, Object> ok(Object data) {
        return resp(200, "success", data);
    }

    private static Map<String, Object> resp(int statusCode, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", statusCode);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Rounds to fen; whole amounts come out as integers in the JSON. */
    private static Object money(double yuan) {
        double v = Math.round(yuan * 100) / 100.0;
        return v == Math.rint(v) ? (Object) (long) v : (Object) v;
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        Double d = o == null ? null : dbl(o.toString());
        return d == null ? 0 : d;
    }

    private static Double dbl(String s) {
        if (empty(s)) return null;
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> asList(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>();
    }
}
