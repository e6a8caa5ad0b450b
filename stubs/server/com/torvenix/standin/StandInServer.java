package com.torvenix.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's sign-in, user, pay and message services, for the tests and the example
 * start; it is no part of the SDK. A plain HTTP server on 127.0.0.1 and a free port that keeps all
 * in memory: users, tokens, verification codes, coins, VIP, cards, vouchers, orders, invitations,
 * messages and uploads. start() sets the system property "torvenix.server", which makes the SDK
 * send each request to http://127.0.0.1:PORT/original-host/original-path; the host's first label
 * tells the services apart. Replies use the SDK's envelope: status 1 with msg and content, another
 * status with msg on failure, 40100 for a token it does not know. A code it sends is read only
 * through lastCode (like an inbox); an order is paid and coins are credited only through markPaid
 * or credit. Amounts are in fen (1/100 yuan).
 */
public final class StandInServer {

    /** A JSON object. */
    public static final class J extends LinkedHashMap<String, Object> {
    }

    /** A registered user as the stand-in keeps it; tests may read and set the fields. */
    public static final class User {
        public int id, updUsername, bmbAmount, totalRecharge, invitedBy;
        public String userName, password, tel, email, nikeName = "", headPortrait = "1", headUrl = "";
        public final List<J> cards = new ArrayList<>(), vouchers = new ArrayList<>(), consumes = new ArrayList<>();
    }

    /** One request as received: the original host, its service (first label), path, parameters, headers (lower case), files. */
    public static final class Req {
        public String method, host, service, path;
        public final Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        final List<String> args = new ArrayList<>();

        String a(int i) { return args.get(i); }

        /** The parameter, null when empty. */
        public String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    private interface Handler { Object handle(Req r) throws Exception; }

    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    private static final Gson GSON = new Gson();
    private static final int[] VIP = {1000, 5000, 10000, 50000, 100000, 200000, 500000, 1000000, 2000000};
    private static final String[] PRIVILEGES = {"show", "展示特权", "bmbCard", "八门币卡", "task", "任务特权", "shopping", "商城特权",
            "active", "活动特权", "uploadhead", "自定义头像", "lottery", "抽奖特权", "repair", "补签卡", "birthday", "生日福利", "giftbag", "VIP游戏礼包"};
    private static int port;
    private final HttpServer http;
    private final String base, h5;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, J> orders = new LinkedHashMap<>();
    private final Map<Object, List<J>> cardRecords = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> shortUrls = new LinkedHashMap<>();
    private final Map<String, Long> appIds = new HashMap<>();
    private final Map<Integer, List<String>> readBy = new HashMap<>();
    private final J contacts = obj("customerServiceQQ", "", "playerGroupQQ", "", "playerGroupKey", "");
    private final List<String> ads = new ArrayList<>();
    private final Map<String, Req> lastRequests = new LinkedHashMap<>();
    /** Switches: bmbCard, inviteActive, rechargeBmb ("1"/"0"), appRechargeSwitch ("on"/"off"), bmb_recharge ("1"/"0"). */
    public final Map<String, String> switches = new HashMap<>();
    /** Pay channels offered (id, identification, type, paymentMode, name). */
    public final List<J> channels = new ArrayList<>();
    /** Announcements, as addMessage made them. */
    public final List<J> announcements = new ArrayList<>();
    /** Logs uploaded to front-log: file name to text. */
    public final Map<String, String> logs = new LinkedHashMap<>();
    /** Message sync interval (minutes) the sync reply gives. */
    public int syncInterval = 5;

    private StandInServer() throws IOException {
        HttpServer h;
        String preset = System.getProperty("torvenix.server");
        if (port == 0 && preset != null) port = java.net.URI.create(preset).getPort();
        try {
            h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        http = h;
        port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        h5 = base + "/h5.sdkvendor.example/app/";
        http.createContext("/", this::exchange);
        for (String s : new String[]{"bmbCard", "inviteActive", "rechargeBmb", "bmb_recharge"}) switches.put(s, "1");
        switches.put("appRechargeSwitch", "on");
        String[] ch = {"appalipay", "app", "Alipay", "支付宝", "appunionpay", "app", "Unionpay", "银联", "appqqpay", "app", "Qpay", "QQ钱包",
                "wapappwmwechatpay", "wap-app", "WeChatPay", "微信"};
        for (int i = 0; i < ch.length; i += 4)
            channels.add(obj("id", i / 4 + 1, "identification", ch[i], "type", ch[i + 1], "paymentMode", ch[i + 2], "name", ch[i + 3]));
        routes();
    }

    /**
     * Starts a fresh stand-in and points the SDK at it (system property torvenix.server). It takes the
     * port that the property already names (the build reserves one for the tests), else the port of the
     * one before when it can, as the SDK's Retrofit clients keep the first address.
     */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.http.start();
        System.setProperty("torvenix.server", s.base);
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() { return base; }

    // ---- test-only calls ----

    public synchronized User addUser(String name, String password, String tel) {
        User u = new User();
        u.id = nextId++;
        u.userName = name;
        u.password = password;
        u.tel = tel;
        users.put(u.id, u);
        return u;
    }

    /** The user with this name, phone or email, or null. */
    public synchronized User user(String nameOrTel) {
        for (User u : users.values()) if (nameOrTel.equals(u.userName) || nameOrTel.equals(u.tel) || nameOrTel.equals(u.email)) return u;
        return null;
    }

    /** The last code sent to this phone or email and not yet used, or null. */
    public synchronized String lastCode(String telOrEmail) { return codes.get(telOrEmail); }

    /** Issues a token for the user, as a login does. */
    public synchronized String tokenFor(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    public synchronized void credit(User u, int fen) { u.bmbAmount += fen; }

    /** Marks an order paid (with the order it was made for, or made for it); a recharge order credits its amount in coins. */
    public synchronized void markPaid(String orderNo) {
        J o = order(orderNo);
        if (o.containsKey("paidAt")) return;
        o.put("paidAt", now());
        User u = users.get(o.get("userId"));
        if (o.containsKey("bmbOrderNo") && u != null) {
            u.bmbAmount += (int) o.get("totalAmount");
            u.totalRecharge += (int) o.get("totalAmount");
        }
        Object parent = orders.get(o.get("parent"));
        for (J x : new ArrayList<>(orders.values()))
            if (x == parent || o == orders.get(x.get("parent"))) markPaid((String) x.get("orderNo"));
    }

    public synchronized J addCard(User u, int faceValue, int balance) {
        J c = obj("id", nextId, "relationId", nextId++, "icon", "", "faceValue", faceValue, "faceValueStr", yuan(faceValue),
                "actualAmountStr", yuan(faceValue), "rebateStr", "0%", "suitScope", 1, "suitScopeStr", "全部游戏", "validityDes", "长期有效",
                "instructions", "支付时抵扣", "introduce", "八门币卡", "purchaseTime", now());
        setBalance(c, balance);
        u.cards.add(c);
        return c;
    }

    public synchronized J addVoucher(User u, int amount, int requirementAmount) {
        J v = obj("id", nextId, "relationId", nextId++, "name", "满" + yuan(requirementAmount) + "减" + yuan(amount), "icon", "",
                "amount", amount, "faceAmount", amount, "faceAmountStr", yuan(amount), "requirementAmount", requirementAmount,
                "requirementAmountStr", yuan(requirementAmount), "suitScope", 1, "validityStr", "30天内有效");
        u.vouchers.add(v);
        return v;
    }

    /** Adds an announcement (displayWay "pop" pops up); edit the map to change it. */
    public synchronized J addMessage(String title, String content, String displayWay) {
        J a = obj("id", (long) nextId++, "title", title, "content", content, "icon", "", "typeId", 1L, "tag", "公告",
                "displayWay", displayWay, "sysFlag", 1, "status", "1", "publicationTime", now(), "lastModifiedTime", now(), "validEndTime", later(30));
        announcements.add(a);
        return a;
    }

    public synchronized void setContacts(String serviceQq, String groupQq, String groupKey) {
        contacts.putAll(obj("customerServiceQQ", serviceQq, "playerGroupQQ", groupQq, "playerGroupKey", groupKey));
    }

    /** Adds an ad page to the society list (WebAdDialog). */
    public synchronized void addAd(String url) { ads.add(url); }

    /** Serves bytes at http://127.0.0.1:PORT/host/path, e.g. putFile("dl.download-host.example/files/helper.apk", data). */
    public synchronized void putFile(String hostAndPath, byte[] data) { files.put(hostAndPath, data); }

    /** The last request whose service/path ends with the text, or null. */
    public synchronized Req last(String pathEnd) {
        Req found = null;
        for (Map.Entry<String, Req> e : lastRequests.entrySet()) if (e.getKey().endsWith(pathEnd)) found = e.getValue();
        return found;
    }

    // ---- endpoints ----

    private void routes() {
        // sign-in and the user
        on("auth", "auth/login", this::login);
        on("auth", "auth/refresh", r -> ok(obj("accessToken", tokenFor(auth(r)), "expires", 7200)));
        on("platform", "api/user/token/*", r -> ok(userInfo(byToken(r.a(0)))));
        on("platform", "api/user/nameOrTel/*", this::findUser);
        on("platform", "api/user/check/*", r -> {
            if (user(r.a(0)) != null) throw fail("tel".equals(r.p("type")) ? "该手机号已被绑定" : "该用户名已被注册");
            return ok(null);
        });
        on("platform", "api/user/register", this::register);
        on("platform", "api/user/quickRegister", r -> {
            String name;
            do name = "bm" + (100000 + random.nextInt(900000)); while (user(name) != null);
            User u = addUser(name, String.valueOf(100000 + random.nextInt(900000)), null);
            return ok(obj("id", u.id, "userName", u.userName, "password", u.password));
        });
        on("platform", "api/user/logout", r -> { tokens.remove(tokenKey(r.p("token"))); return ok(null); });
        on("platform", "common/send2Mobile/*", r -> sendCode(r.a(0)));
        on("platform", "api/common/send2Email", r -> sendCode(r.p("email")));
        on("platform", "common/check/*/*", r -> { checkCode(r.a(0), r.a(1)); return ok(null); });
        on("platform", "api/user/reset/pwd", this::resetPassword);
        on("platform", "api/user/update/pwd", r -> {
            User u = self(r, r.p("id"));
            if (!u.password.equals(r.p("oldPassword"))) throw fail("原密码错误");
            setPassword(u, r);
            return ok(null);
        });
        on("platform", "api/user/update/username/*", r -> {
            User u = self(r, r.a(0));
            String name = r.p("userName");
            if (u.updUsername == 1) throw fail("用户名只能修改一次");
            if (name == null || (user(name) != null && user(name) != u)) throw fail("该用户名不可用");
            u.userName = name;
            u.updUsername = 1;
            return ok(userInfo(u));
        });
        on("platform", "api/user/update/tel/*", r -> bind(r, "tel"));
        on("platform", "api/user/update/email/*", r -> bind(r, "email"));
        on("platform", "api/user/update/v1/*", this::updateProfile);
        on("platform", "api/user/extend/get/*", r -> ok(extend(self(r, r.a(0)))));
        on("platform", "api/dict/society/list", r -> {
            List<Object> list = new ArrayList<>();
            for (String ad : ads) list.add(obj("id", list.size() + 1, "appId", r.p("appId"), "strVal3", ad));
            return ok(list);
        });
        on("platform", "api/common/communication", r -> ok(contacts));
        on("taurus", "taurus/api/common/init", r -> ok(obj("id", 1, "bamenAppId", appIds.computeIfAbsent(r.p("appId"), k -> 5000L + appIds.size()))));
        on("pay", "GameMember-index", r -> ok(obj("userId", auth(r).id, "gameId", r.p("gameId"))));
        on("platform", "common/upload", this::upload);
        on("public", "api/public/v1/upload/front-log", r -> {
            if (r.files.isEmpty()) throw fail("没有日志文件");
            r.files.forEach((k, v) -> logs.put(r.params.get(k + ".filename"), new String(v, StandardCharsets.UTF_8)));
            return ok(null);
        });
        // invitations and the short-URL service
        on("platform", "api/userInvitation/getUrl", r -> ok(h5 + "invite/index.html?inviter=" + me(r).id));
        on("platform", "api/userInvitation/friendsCount", r -> {
            User u = me(r);
            return ok(users.values().stream().filter(f -> f.invitedBy == u.id).count());
        });
        on("sina", "short_url/shorten.json", r -> {
            String url = r.p("url_long");
            if (url == null) return obj("error", "url_long missing");
            String key = shortUrls.computeIfAbsent(url, k -> Integer.toString(1296 + shortUrls.size(), 36));
            return List.of(obj("url_short", base + "/t.cn/" + key, "url_long", url, "type", 0));
        });
        // coins, VIP, cards, vouchers and records
        on("platform", "api/vip/all", r -> {
            User u = me(r);
            List<Object> levels = new ArrayList<>(), privileges = new ArrayList<>();
            for (int i = 0; i < VIP.length; i++) levels.add(obj("level", i + 1, "neededAmount", VIP[i], "neededAmountStr", yuan(VIP[i])));
            for (int i = 0; i < PRIVILEGES.length; i += 2)  // privilege n needs VIP level n
                privileges.add(obj("code", PRIVILEGES[i], "name", PRIVILEGES[i + 1], "icon", "", "functionFlag", 1, "permissionMark", vipLevel(u) > i / 2 ? 1 : 0));
            return ok(obj("userExtend", extend(u), "userVipLevels", levels, "userVipPrivilegeVo", privileges));
        });
        on("platform", "api/vip/grade", r -> {
            int l = vipLevel(me(r));
            if (l == 0) throw fail("暂无VIP等级");
            return ok(obj("level", l));
        });
        on("platform", "api/bmbCard/cardVoucher", r -> {
            User u = me(r);
            List<J> c = flagged(u.cards, r.p("flag")), v = flagged(u.vouchers, r.p("flag"));
            return ok(obj("bmbCards", c.subList(0, Math.min(3, c.size())), "vouchers", v.subList(0, Math.min(3, v.size())),
                    "bmbCardTotal", c.size(), "voucherTotal", v.size()));
        });
        on("platform", "api/bmbCard/detail", r -> {
            User u = me(r);
            for (J v : u.vouchers)  // a voucher's details come through the same call
                if (String.valueOf(v.get("relationId")).equals(r.p("relationId")))
                    return ok(obj("id", v.get("id"), "relationId", v.get("relationId"), "faceValue", v.get("amount"), "faceValueStr", v.get("faceAmountStr"),
                            "suitScope", v.get("suitScope"), "suitScopeStr", "全部游戏", "validityDes", v.get("validityStr"),
                            "instructions", "满" + v.get("requirementAmountStr") + "元可用"));
            return ok(find(u.cards, r.p("relationId")));
        });
        on("platform", "api/bmbCard/list", r -> page(flagged(me(r).cards, r.p("flag")), r));
        on("platform", "api/voucher/list", r -> page(flagged(me(r).vouchers, r.p("flag")), r));
        on("platform", "api/bmbCard/usedRecord", r -> page(cardRecords.getOrDefault(find(me(r).cards, r.p("relationId")).get("id"), List.of()), r));
        on("platform", "api/bmb/consumeRecord", r -> page(me(r).consumes, r));
        on("platform", "api/bmb/orderRecord", r -> {
            User u = me(r);
            List<J> list = new ArrayList<>();
            for (Map.Entry<String, J> e : orders.entrySet()) {
                J o = e.getValue();
                if (e.getKey().equals(o.get("orderNo")) && !o.containsKey("parent") && o.get("userId").equals(u.id))
                    list.add(0, obj("productName", o.get("productName"), "orderNo", o.get("orderNo"), "createTime", o.get("createTime"),
                            "totalAmountStr", yuan((int) o.get("totalAmount"))));
            }
            return page(list, r);
        });
        on("platform", "api/bmbCard/canUse", r -> {
            User u = me(r);
            List<J> v = new ArrayList<>();
            for (J x : flagged(u.vouchers, "1")) if ((int) x.get("requirementAmount") <= num(r.p("money"))) v.add(x);
            return ok(obj("bmbAmount", u.bmbAmount, "cardVoucherSwitch", switches.get("bmbCard"), "bmbCard", flagged(u.cards, "1"), "vouchers", v));
        });
        // pay: switches, channels, orders and their results
        on("pay", "pay-payAisle", r -> ok(obj("appRechargeSwitch", switches.get("appRechargeSwitch"),
                "channelSwitches", List.of(obj("code", "bmb_recharge", "switchFlag", num(switches.get("bmb_recharge")))))));
        on("pay", "pay-paychannel", r -> ok(channels));
        on("pay", "pay-createOrder", this::createOrder);
        on("pay", "pay-confirmOrder", this::confirmOrder);
        on("pay", "pay-payStatus", this::payStatus);
        on("pay", "pay-order", r -> channelOrder(r, false));
        on("pay", "pay-result", this::payStatus);
        on("payment", "h5/pay/html/submit.html", r -> channelOrder(r, true));
        on("payment", "h5/pay/order.html", r -> {
            J o = order(r.p("orderNo"));
            return "<html><body>订单 " + o.get("orderNo") + " ￥" + yuan((int) o.get("totalAmount")) + (o.containsKey("paidAt") ? " 已支付" : " 待支付") + "</body></html>";
        });
        // message centre
        on("message", "api/message/sync", this::syncMessages);
        on("message", "api/message/history", r -> ok(obj("announcements", announcements)));
        on("message", "api/message/read", r -> { readBy.computeIfAbsent(num(r.p("userId")), k -> new ArrayList<>()).add(r.p("historyId")); return ok(null); });
        // files put by a test or uploaded (downloads, head images)
        on("*", "**", r -> files.get(r.host + "/" + r.a(1)));
    }

    private Object login(Req r) {
        User u = r.p("username") == null ? null : user(r.p("username"));
        if (u == null || !u.password.equals(r.p("password"))) throw fail("用户名或密码错误");
        return ok(obj("accessToken", tokenFor(u), "expires", 7200));
    }

    private static J userInfo(User u) {
        return obj("id", u.id, "userName", u.userName, "nikeName", u.nikeName, "headPortrait", u.headPortrait, "headUrl", u.headUrl,
                "updUsername", u.updUsername, "tel", u.tel, "email", u.email);
    }

    /** Its readers take the text "null" for an unbound phone. */
    private Object findUser(Req r) {
        User u = user(r.a(0));
        if (u == null) throw fail("该用户不存在");
        return ok(obj("id", u.id, "userName", u.userName, "tel", u.tel == null ? "null" : u.tel, "email", u.email));
    }

    private Object register(Req r) {
        String name = r.p("userName"), pwd = r.p("password"), tel = r.p("tel");
        if (name == null || pwd == null) throw fail("用户名和密码不能为空");
        if (user(name) != null || (tel != null && user(tel) != null)) throw fail("该用户名已被注册");
        if (tel != null) checkCode(tel, r.p("verifyCode"));
        User u = addUser(name, pwd, tel);
        return ok(obj("id", u.id, "userName", name, "password", pwd));
    }

    /** A new password after the code sent to the account's phone or email (or to the name given). */
    private Object resetPassword(Req r) {
        String who = r.p("nameOrTel"), code = r.p("verifyCode");
        User u = who == null ? null : user(who);
        if (u == null) throw fail("该用户不存在");
        String to = code == null ? null : code.equals(codes.get(u.tel)) ? u.tel : code.equals(codes.get(u.email)) ? u.email : who;
        checkCode(to, code);
        setPassword(u, r);
        codes.remove(to);
        return ok(null);
    }

    private static void setPassword(User u, Req r) {
        String pwd = r.p("newPassword"), confirm = r.p("confirmPassword");
        if (pwd == null) throw fail("密码不能为空");
        if (confirm != null && !confirm.equals(pwd)) throw fail("两次输入的密码不一致");
        u.password = pwd;
    }

    /** Binds a phone or an email after the code sent to it. */
    private Object bind(Req r, String field) {
        User u = self(r, r.a(0));
        String to = r.p(field);
        if (to == null) throw fail("tel".equals(field) ? "请输入手机号" : "请输入邮箱");
        if (user(to) != null && user(to) != u) throw fail("tel".equals(field) ? "该手机号已被其他帐号绑定" : "该邮箱已被其他帐号绑定");
        checkCode(to, r.p("verifyCode"));
        if ("tel".equals(field)) u.tel = to; else u.email = to;
        codes.remove(to);
        return ok(userInfo(u));
    }

    /** Nickname, preset head portrait or head image URL. */
    private Object updateProfile(Req r) {
        User u = self(r, r.a(0));
        if (r.params.containsKey("nikeName")) {
            if (r.p("nikeName") == null) throw fail("昵称不能为空");
            u.nikeName = r.p("nikeName");
        }
        if (r.p("headPortrait") != null) { u.headPortrait = r.p("headPortrait"); u.headUrl = ""; }
        if (r.p("headUrl") != null) u.headUrl = r.p("headUrl");
        return ok(userInfo(u));
    }

    /** A head image (uploadType 1) or another file; it is then served at the URL it answers. */
    private Object upload(Req r) {
        User u = me(r);
        byte[] data = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (data == null || data.length == 0) throw fail("请选择文件");
        String path = "upload.standin/" + u.id + "/" + nextId++ + (r.p("fileType") == null ? "" : r.p("fileType"));
        files.put(path, data);
        if ("1".equals(r.p("uploadType"))) u.headUrl = base + "/" + path;
        return ok(obj("fileUrl", base + "/" + path));
    }

    private static int vipLevel(User u) {
        int l = 0;
        while (l < VIP.length && u.totalRecharge >= VIP[l]) l++;
        return l;
    }

    private J extend(User u) {
        return obj("id", u.id, "bmbAmount", u.bmbAmount, "bmbAmountStr", yuan(u.bmbAmount), "bmbCardNum", flagged(u.cards, "1").size(),
                "vipLevel", vipLevel(u), "vipName", "VIP" + vipLevel(u), "totalRecharge", u.totalRecharge, "totalRechargeStr", yuan(u.totalRecharge),
                "voucherNum", flagged(u.vouchers, "1").size(),
                "switchVo", obj("bmbCard", switches.get("bmbCard"), "inviteActive", switches.get("inviteActive"), "rechargeBmb", switches.get("rechargeBmb")));
    }

    /** Flag "2": the used ones; otherwise the unused ones. */
    private static List<J> flagged(List<J> list, String flag) {
        List<J> out = new ArrayList<>();
        for (J m : list) if (m.containsKey("usedAt") == "2".equals(flag)) out.add(m);
        return out;
    }

    private static J find(List<J> list, String relationId) {
        for (J m : list) if (String.valueOf(m.get("relationId")).equals(relationId)) return m;
        throw fail("卡券不存在");
    }

    /** Page pageNum (from 1) of ten. */
    private static Object page(List<?> list, Req r) {
        int from = Math.min(list.size(), (Math.max(1, num(r.p("pageNum"))) - 1) * 10), to = Math.min(list.size(), from + 10);
        return ok(obj("content", new ArrayList<>(list.subList(from, to)), "isLastPage", to >= list.size()));
    }

    private static void setBalance(J card, int balance) {
        card.put("balance", balance);
        card.put("balanceStr", yuan(balance));
        if (balance == 0) card.put("usedAt", now());
    }

    private J newOrder(String prefix, Object userId, int amount, String productName) {
        if (amount <= 0) throw fail("支付金额不正确");
        String no = prefix + System.currentTimeMillis() + nextId++;
        J o = obj("orderNo", no, "userId", userId, "totalAmount", amount, "productName", productName, "createTime", now());
        orders.put(no, o);
        return o;
    }

    private J order(String orderNo) {
        J o = orderNo == null ? null : orders.get(orderNo);
        if (o == null) throw fail("订单不存在");
        return o;
    }

    private Object payStatus(Req r) {
        J o = order(r.p("orderNo"));
        return ok(obj("orderNo", o.get("orderNo"), "payStatus", o.containsKey("paidAt") ? 1 : 0));
    }

    /** A coin recharge order (any type); it stays unpaid until markPaid. */
    private Object createOrder(Req r) {
        User u = me(r);
        J o = newOrder("SO", u.id, num(r.p("totalAmount")), r.p("productName"));
        String bmbNo = "B" + o.get("orderNo");
        o.put("bmbOrderNo", bmbNo);
        orders.put(bmbNo, o);
        return ok(obj("orderNo", o.get("orderNo"), "bmbOrderNo", bmbNo, "signature", Integer.toHexString((o.get("orderNo") + "" + u.id).hashCode()),
                "appId", r.p("appId"), "attach", bmbNo, "notifyUrl", base + "/pay.v1.sdkvendor.example/pay-notify"));
    }

    /** Pays a game order with a voucher, then a coin card, then coins, as the pay screen deducts them. */
    private Object confirmOrder(Req r) {
        User u = me(r);
        int total = num(r.p("totalAmount"));
        J v = r.p("voucherRelationId") == null ? null : find(flagged(u.vouchers, "1"), r.p("voucherRelationId"));
        J c = r.p("cardRelationId") == null ? null : find(flagged(u.cards, "1"), r.p("cardRelationId"));
        if (v != null && total < (int) v.get("requirementAmount")) throw fail("未满足代金券使用条件");
        int vAmount = v == null ? 0 : Math.min((int) v.get("amount"), total);
        int cAmount = c == null ? 0 : Math.min((int) c.get("balance"), total - vAmount), coins = total - vAmount - cAmount;
        if (coins > u.bmbAmount) throw fail("八门币余额不足");
        J o = newOrder("GO", u.id, Math.max(total, 1), r.p("productName"));
        o.put("paidAt", now());
        o.put("gameOrderNo", r.p("gameOrderNo"));
        u.bmbAmount -= coins;
        if (coins > 0) u.consumes.add(0, record(o, coins));
        if (v != null) v.put("usedAt", now());
        if (c != null && cAmount > 0) {
            setBalance(c, (int) c.get("balance") - cAmount);
            cardRecords.computeIfAbsent(c.get("id"), k -> new ArrayList<>()).add(0, record(o, cAmount));
        }
        return envelope(1, "支付成功", obj("orderNo", o.get("orderNo"), "bmbOrderNo", r.p("bmbOrderNo"), "appId", r.p("appId")));
    }

    private static J record(J order, int amount) {
        return obj("transName", order.get("productName"), "transNo", order.get("orderNo"), "createTime", order.get("createTime"), "transAmountStr", yuan(amount));
    }

    /** The pay plug-in's order on a channel, for the order named by appOrderNo; the wap page hands its number to the page's jokePay. */
    private Object channelOrder(Req r, boolean page) {
        J ch = null;
        for (J c : channels) if (c.get("identification").equals(r.p("identification"))) ch = c;
        if (ch == null) throw fail("无此支付通道");
        J o = newOrder("J", num(r.p("userId")), num(r.p("totalAmount")), r.p("productName"));
        if (r.p("appOrderNo") != null) o.put("parent", r.p("appOrderNo"));
        String no = (String) o.get("orderNo");
        if (page) return "<html><body>" + ch.get("name") + "<script>jokePay.getOrderNo('" + no + "')</script></body></html>";
        return ok(obj("orderNo", no, "payUrl", base + "/payment.example/h5/pay/order.html?orderNo=" + no,
                "payInfo", "orderNo=" + no + "&totalAmount=" + o.get("totalAmount") + "&identification=" + ch.get("identification")));
    }

    /** Announcements changed since syncTime (all without it), with the sync settings, for a known userId. */
    private Object syncMessages(Req r) {
        if (!users.containsKey(num(r.p("userId")))) throw fail("该用户不存在");
        String since = r.p("syncTime");
        List<Object> list = new ArrayList<>(), refs = new ArrayList<>(), types = new ArrayList<>();
        for (J a : announcements) {
            if (since != null && since.compareTo((String) a.get("lastModifiedTime")) > 0) continue;
            list.add(a);
            refs.add(obj("id", a.get("id")));
            if (types.stream().noneMatch(t -> ((Map<?, ?>) t).get("typeId").equals(a.get("typeId")))) types.add(obj("typeId", a.get("typeId"), "icon", ""));
        }
        return ok(obj("terminalPositions", List.of(obj("id", 1L)), "syncConfiguration", obj("id", 1L, "interval", syncInterval),
                "syncAnnouncement", obj("announcements", list, "announcementRefPositions", refs, "announcementTypes", types), "syncTime", now()));
    }

    // ---- plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        Object reply;
        int code = 200;
        try {
            Req r = read(ex);
            synchronized (this) {
                lastRequests.remove(r.service + "/" + r.path);
                lastRequests.put(r.service + "/" + r.path, r);
                Handler h = route(r);
                reply = h == null ? null : h.handle(r);
            }
        } catch (Fail f) {
            reply = envelope(f.status, f.getMessage(), null);
        } catch (Exception e) {
            code = 500;
            reply = envelope(0, String.valueOf(e), null);
        }
        if (reply == null) { code = 404; reply = "not found"; }
        byte[] out = reply instanceof byte[] ? (byte[]) reply
                : (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                : reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String[] parts = ex.getRequestURI().getRawPath().substring(1).split("/", 2);
        r.host = parts[0];
        r.service = r.host.contains("sina") ? "sina" : r.host.split("\\.")[0];
        if (r.service.equals("api")) r.service = "platform";  // the test environment's platform host
        r.path = parts.length > 1 ? parts[1].replaceFirst("^v\\d+/", "") : "";
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/")) parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.replaceFirst(".*boundary=", ""), r);
        else parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static final Pattern NAME = Pattern.compile("\\bname=\"*([^\";]+)"), FILE = Pattern.compile("filename=\"*([^\";]+)");

    /** Fields go to params; a part with a filename goes to files under its name, the filename to params as name.filename. */
    private static void parseMultipart(String body, String boundary, Req r) {
        for (String part : body.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i);
            byte[] data = part.substring(i + 4).replaceFirst("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            String name = n.find() ? n.group(1) : "file";
            if (f.find()) {
                r.files.put(name, data);
                r.params.put(name + ".filename", f.group(1));
            } else r.params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private void on(String service, String pattern, Handler h) { routes.put(service + "/" + pattern, h); }

    /** "*" matches one path segment, a final "**" the rest; the matched parts go to r.args. */
    private Handler route(Req r) {
        String[] have = (r.service + "/" + r.path).split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] want = e.getKey().split("/");
            r.args.clear();
            boolean rest = want[want.length - 1].equals("**"), ok = rest ? have.length >= want.length : have.length == want.length;
            for (int i = 0; ok && i < want.length; i++) {
                if (want[i].equals("**")) r.args.add(String.join("/", Arrays.copyOfRange(have, i, have.length)));
                else if (want[i].equals("*")) r.args.add(dec(have[i]));
                else ok = want[i].equals(have[i]);
            }
            if (ok) return e.getValue();
        }
        return null;
    }

    private static J envelope(int status, String msg, Object content) {
        J m = obj("status", status, "msg", msg);
        if (content != null) m.put("content", content);
        return m;
    }

    private static J ok(Object content) { return envelope(1, "成功", content); }

    private static Fail fail(String msg) { return new Fail(0, msg); }

    /** A JSON object from key, value pairs. */
    private static J obj(Object... kv) {
        J m = new J();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String yuan(long fen) { return String.format("%.2f", fen / 100.0); }

    private static String now() { return later(0); }

    private static String later(int days) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L)); }

    private static int num(String s) {
        try { return s == null ? 0 : (int) Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    /** The user of the token parameter, else of the Authorization header. */
    private User auth(Req r) { return byToken(r.p("token") != null ? r.p("token") : r.headers.get("authorization")); }

    private User byToken(String t) { return tokens.get(tokenKey(t)); }

    /** The issued token the text stands for, sent raw, Base64 (StringUtils.encode) once or twice, or URL encoded. */
    private String tokenKey(String t) {
        if (t != null) {
            for (String c : new String[]{t, dec(t), t.replace(' ', '+')}) {
                if (tokens.containsKey(c)) return c;
                try {
                    String d = new String(Base64.getDecoder().decode(c), StandardCharsets.UTF_8);
                    if (tokens.containsKey(d)) return d;
                    // the SDK keeps the token encoded once it has the profile, and encodes it again to send it
                    d = new String(Base64.getDecoder().decode(d), StandardCharsets.UTF_8);
                    if (tokens.containsKey(d)) return d;
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        throw new Fail(40100, "登录已失效，请重新登录");
    }

    private User me(Req r) { return self(r, r.p("userId")); }

    /** The token's user, who must be the one the id names (when one is given). */
    private User self(Req r, String id) {
        User u = auth(r);
        if (id != null && !id.equals(String.valueOf(u.id))) throw fail("无权访问该用户");
        return u;
    }

    private Object sendCode(String to) {
        if (to == null || !to.matches("1\\d{10}|[^@]+@[^@]+")) throw fail("手机号或邮箱格式不正确");
        codes.put(to, String.format("%06d", random.nextInt(1000000)));
        return envelope(1, "验证码已发送", null);
    }

    private void checkCode(String to, String code) {
        if (to == null || code == null || !code.equals(codes.get(to))) throw fail("验证码输入不正确");
    }
}
