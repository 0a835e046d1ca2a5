// Replacement server: the local stand-in for the app's REST backend (accounts, SMS codes, classes, stars, files, pages).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves /api/app/** (the Retrofit service), /api/act/** (list calls), /gateway/route (log upload),
 * /embed/*.html (web pages), /files/** (seeded and uploaded files) and /dev/** (teacher-side actions
 * and publishing a newer app version, which no app call makes). State is seeded from one JSON file and kept in memory.
 */
public class ReplacementServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final String TOKEN_TYPE = "bearer ";

    // ---- seeded state; field names are the seed file's keys ----
    static class Config {
        String latestVersion = "1.2.2", updateInfo = "", apkFile = "app-latest.apk", agoraAppId = "local-rtc-app-id";
        int talkTime = 15000, remoteAudioVolume = 100, smsCodeMinutes = 5;
        boolean enableHumanDetection;
    }
    static class User {
        int userId, sex, totalStar, leftNormalClsHour, lockOpen;
        String mobile, password, nickname, birthday = "", avatar, lockPassword;
    }
    static class Teacher { int tid; String nickname, avatar; }
    static class Media { int mediaType; String mediaUrl; }
    static class Page { int id; String title, content; List<Media> medias; }
    static class Lesson {
        int id, mid, tid, beginMinutes, lengthMinutes = 25;
        String title, coverImg, mcName, mlName, muName;
        List<Integer> students = new ArrayList<>();
        Integer teacherEnterMinutes;
        boolean cancelled;
        transient long begin, end, teacherEnterTime;
    }
    static class Banner { int pos, order; String pic, link; }
    static class Brand { int positionId; String moduleName, pageName, imgUrl, linkUrl, client; }
    static class Activity { int id, type, goalNum; String title, imgUrl, linkUrl; }
    static class Hour { int userId, source, expensiveHour = 1, minutes, classId; transient long finishTime; }
    static class Seed {
        Config config = new Config();
        List<User> students = new ArrayList<>();
        List<Teacher> teachers = new ArrayList<>();
        List<Lesson> classes = new ArrayList<>();
        Map<String, List<Page>> courseware = new HashMap<>();
        List<Banner> banners = new ArrayList<>();
        List<Brand> brandSlots = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
        List<Hour> expense = new ArrayList<>();
    }
    /** One student's record in one class. */
    static class Attendance { long duration; int stars; boolean finished; List<Long> entered = new ArrayList<>(); }
    static class Sms { String code; long expires; }

    /** A business failure: answered as HTTP 200 with this code and message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Seed s;
    private final Path filesDir, uploadDir;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Attendance> attendance = new HashMap<>();
    private final List<Map<String, Object>> logs = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private boolean verbose;

    private ReplacementServer(Seed seed, Path filesDir) throws IOException {
        this.s = seed;
        this.filesDir = filesDir;
        this.uploadDir = Files.createTempDirectory("stubserver-uploads");
        long t0 = now();
        for (Lesson c : s.classes) {
            c.begin = t0 + c.beginMinutes * 60L;
            c.end = c.begin + c.lengthMinutes * 60L;
            c.teacherEnterTime = c.teacherEnterMinutes == null ? 0 : t0 + c.teacherEnterMinutes * 60L;
            if (c.end <= t0) {
                for (int uid : c.students) att(c.id, uid).finished = true;
            }
        }
        for (Hour h : s.expense) h.finishTime = t0 + h.minutes * 60L;
    }

    // ---- public API ----

    public static ReplacementServer start(int port, String seedPath) {
        try {
            Path seedFile = Paths.get(seedPath).toAbsolutePath();
            Seed seed;
            try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
                seed = GSON.fromJson(r, Seed.class);
            }
            ReplacementServer rs = new ReplacementServer(seed, seedFile.getParent().resolve("files"));
            rs.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            rs.server.createContext("/", rs::handle);
            rs.executor = Executors.newFixedThreadPool(8);
            rs.server.setExecutor(rs.executor);
            rs.server.start();
            rs.base = "http://127.0.0.1:" + rs.port() + "/";
            return rs;
        } catch (IOException e) {
            throw new IllegalStateException("replacement server failed to start: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return base; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (var walk = Files.walk(uploadDir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** The code most recently generated for this phone (any purpose), or null. */
    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/stubserver/seed.json";
        ReplacementServer rs = start(port, seed);
        rs.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(rs::stop));
        System.out.println("Replacement server listening at " + rs.baseUrl());
    }

    // ---- HTTP plumbing ----

    static class Req {
        String method, path;
        Map<String, String> q = new HashMap<>();
        byte[] body;
        HttpExchange ex;

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        int qi(String k, int def) {
            String v = q.get(k);
            if (v == null || v.isEmpty()) return def;
            try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, "参数格式错误: " + k); }
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            throw new Fail(400, "请求格式错误");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                    r.q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            r.body = ex.getRequestBody().readAllBytes();
            if (verbose) System.out.println(r.method + " " + ex.getRequestURI());
            String p = r.path;
            if (p.startsWith("/files/")) {
                serveFile(ex, p.substring(7));
                return;
            }
            synchronized (this) {
                if (p.startsWith("/api/app/")) send(ex, 200, "application/json;charset=utf-8", app(p.substring(9), r));
                else if (p.startsWith("/api/act/")) send(ex, 200, "application/json;charset=utf-8", act(p.substring(9), r));
                else if (p.equals("/gateway/route")) send(ex, 200, "application/json;charset=utf-8", logUpload(r));
                else if (p.startsWith("/embed/")) page(ex, p.substring(7), r);
                else if (p.startsWith("/dev/")) send(ex, 200, "application/json;charset=utf-8", dev(p.substring(5), r));
                else send(ex, 404, "text/plain;charset=utf-8", "not found: " + p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String env(int code, String message, Object data) {
        Map<String, Object> e = m("code", code, "message", message);
        if (data != null) e.put("data", data);
        return GSON.toJson(e);
    }

    static String ok(Object data) { return env(200, "success", data); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer num(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null || v.trim().isEmpty()) return null;
        try { return new BigDecimal(v.trim()).intValueExact(); } catch (RuntimeException e) { throw new Fail(400, "参数格式错误: " + k); }
    }

    static String require(JsonObject o, String k, String message) {
        String v = str(o, k);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, message);
        return v.trim();
    }

    /** Absolute URL for a seeded or stored file name; full URLs and "" pass through. */
    String url(String f) {
        if (f == null || f.isEmpty() || f.startsWith("http://") || f.startsWith("https://")) return f == null ? "" : f;
        if (f.startsWith("embed/") || f.startsWith("files/")) return base + f;
        return base + "files/" + f;
    }

    static Map<String, Object> paged(List<?> all, Req r, int defSize) {
        int current = Math.max(1, r.qi("current", 1)), size = Math.min(100, Math.max(1, r.qi("size", defSize)));
        int total = all.size(), pages = (total + size - 1) / size;
        int from = Math.min(total, (current - 1) * size), to = Math.min(total, from + size);
        return m("records", new ArrayList<>(all.subList(from, to)), "total", total, "size", size, "current", current, "pages", pages);
    }

    // ---- state helpers ----

    User userByPrincipal(String principal) {
        for (User u : s.students) if (u.mobile != null && u.mobile.equalsIgnoreCase(principal)) return u;
        return null;
    }

    User userById(int id) {
        for (User u : s.students) if (u.userId == id) return u;
        return null;
    }

    /** Header or query value "bearer xyz" / "bearerxyz" / "xyz" -> the user, or null. */
    User auth(String value) {
        if (value == null) return null;
        String t = value.trim();
        if (t.regionMatches(true, 0, "bearer", 0, 6)) t = t.substring(6).trim();
        Integer id = tokens.get(t);
        return id == null ? null : userById(id);
    }

    Attendance att(int classId, int userId) { return attendance.computeIfAbsent(classId + ":" + userId, k -> new Attendance()); }

    Lesson lesson(int id, User u) {
        for (Lesson c : s.classes) if (c.id == id && c.students.contains(u.userId)) return c;
        throw new Fail(404, "课程不存在");
    }

    Teacher teacher(int tid) {
        for (Teacher t : s.teachers) if (t.tid == tid) return t;
        Teacher t = new Teacher();
        t.tid = tid;
        t.nickname = "Teacher";
        return t;
    }

    String nick(User u) { return u.nickname == null || u.nickname.isEmpty() ? "学员" + u.userId : u.nickname; }

    static void checkPassword(String p) {
        if (p.length() < 6 || p.length() > 20) throw new Fail(400, "密码长度需为6-20位");
    }

    static void checkPrincipal(String principal) {
        if (principal == null || !(principal.contains("@") || principal.matches("\\d{11}"))) throw new Fail(400, "手机号格式有误");
    }

    void useCode(String principal, String purpose, String code) {
        Sms c = sms.get(principal + "#" + purpose);
        if (c == null) throw new Fail(400, "请先获取验证码");
        if (c.expires < now()) {
            sms.remove(principal + "#" + purpose);
            throw new Fail(400, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code == null ? "" : code.trim())) throw new Fail(400, "验证码错误");
        sms.remove(principal + "#" + purpose);
    }

    String issueToken(User u) {
        String t = String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
        tokens.put(t, u.userId);
        return t;
    }

    // ---- /api/app/** ----

    private String app(String p, Req r) {
        boolean status = p.equals("p/course/angle/class/info/status");
        try {
            switch (p) {
                case "login": return login(r.json());
                case "sms/send": return smsSend(r.json());
                case "user/forgetPassword": return forgetPassword(r.json());
                case "banner/list": return banners(r.qi("pos", 0), r.qi("topN", 10));
                default: break;
            }
            if (!p.startsWith("p/")) throw new Fail(404, "接口不存在: " + p);
            User u = auth(r.header("Authorization"));
            if (u == null) throw new Fail(401, "请重新登录");
            return status ? classStatus(u, r) : authed(p, u, r);
        } catch (Fail f) {
            return env(f.code, f.getMessage(), status ? m("status", 0) : null);
        }
    }

    private String authed(String p, User u, Req r) {
        switch (p) {
            case "p/user/setPassword": {
                JsonObject b = r.json();
                String np = require(b, "newPass", "密码不能为空"), cp = require(b, "confirmPass", "密码不能为空");
                if (!np.equals(cp)) throw new Fail(400, "两次输入的密码不一致");
                checkPassword(np);
                u.password = np;
                return ok(null);
            }
            case "p/user/updatePassword": {
                JsonObject b = r.json();
                String op = require(b, "oldPass", "请输入原密码"), np = require(b, "newPass", "请输入新密码");
                String cp = require(b, "confirmPass", "请确认新密码");
                if (u.password == null) throw new Fail(400, "尚未设置密码");
                if (!u.password.equals(op)) throw new Fail(400, "原密码错误");
                if (!np.equals(cp)) throw new Fail(400, "两次输入的密码不一致");
                checkPassword(np);
                u.password = np;
                return ok(null);
            }
            case "p/user/checkPassword": return ok(m("isSet", u.password == null ? 0 : 1));
            case "p/course/angle/class/config": {
                Config c = s.config;
                return ok(m("enableHumanDetection", c.enableHumanDetection, "talkTime", c.talkTime,
                        "android", m("latestVersion", c.latestVersion, "updateInfo", c.updateInfo, "url", url(c.apkFile)),
                        "remoteAudio_volume", c.remoteAudioVolume, "ts", (int) now()));
            }
            case "p/user/info":
                return ok(m("userId", u.userId, "nickname", nick(u), "avatar", url(u.avatar), "mobile", u.mobile,
                        "sex", u.sex, "birthday", u.birthday == null ? "" : u.birthday, "totalStar", u.totalStar,
                        "classHour", m("leftNormalClsHour", u.leftNormalClsHour)));
            case "p/user/angle/setUserInfo":
            case "p/user/update": {
                JsonObject b = r.json();
                String name = str(b, "nickName") != null ? str(b, "nickName") : str(b, "nickname");
                Integer sex = num(b, "sex");
                String birthday = str(b, "birthday");
                if (name != null && name.trim().isEmpty()) throw new Fail(400, "昵称不能为空");
                if (name != null && name.trim().length() > 20) throw new Fail(400, "昵称不能超过20个字");
                if (sex != null && sex != 1 && sex != 2) throw new Fail(400, "性别参数错误");
                if (name != null) u.nickname = name.trim();
                if (sex != null) u.sex = sex;
                if (birthday != null) u.birthday = birthday.trim();
                return ok(null);
            }
            case "p/user/uploadAvatar": return uploadAvatar(u, r);
            case "p/course/angle/waiting/classList":
            case "p/course/angle/finish/classList": {
                boolean finished = p.contains("finish");
                long t = now();
                List<Lesson> list = new ArrayList<>();
                for (Lesson c : s.classes) {
                    if (!c.students.contains(u.userId) || c.cancelled) continue;
                    boolean done = att(c.id, u.userId).finished || c.end <= t;
                    if (done == finished) list.add(c);
                }
                list.sort(Comparator.comparingLong((Lesson c) -> c.begin));
                if (finished) java.util.Collections.reverse(list);
                List<Map<String, Object>> records = new ArrayList<>();
                for (Lesson c : list) records.add(classRecord(c));
                return ok(paged(records, r, 20));
            }
            case "p/course/angle/class/info": return classInfo(u, r);
            case "p/material/courseware": {
                int mid = r.qi("mid", -1);
                List<Page> pages = s.courseware.get(String.valueOf(mid));
                if (pages == null) throw new Fail(404, "课件不存在");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Page pg : pages) out.add(pageJson(pg, false));
                return ok(out);
            }
            case "p/trace/enter/class": {
                Lesson c = lesson(r.qi("classId", -1), u);
                att(c.id, u.userId).entered.add(now());
                return ok(null);
            }
            case "p/agora/token": {
                JsonObject b = r.json();
                Integer channel = num(b, "channel"), uid = num(b, "uid");
                if (channel == null || uid == null) throw new Fail(400, "缺少房间参数");
                if (uid != u.userId) throw new Fail(403, "用户与登录账号不一致");
                Lesson c = lesson(channel, u);
                if (c.cancelled) throw new Fail(618, "课程已取消");
                String salt = Long.toHexString(RANDOM.nextLong());
                return ok(m("appId", s.config.agoraAppId, "channel", c.id, "uid", uid,
                        "rmtToken", "rtc-" + c.id + "-" + uid + "-" + salt,
                        "signalToken", "rtm-" + uid + "-" + salt, "rtmToken", "rtm-" + uid + "-" + salt));
            }
            case "p/star/add":
            case "p/star/finish": {
                JsonObject b = r.json();
                Integer classId = num(b, "classId"), duration = num(b, "duration");
                if (classId == null) throw new Fail(400, "缺少课程编号");
                Lesson c = lesson(classId, u);
                if (c.cancelled) throw new Fail(618, "课程已取消");
                Attendance a = att(c.id, u.userId);
                if (duration != null && duration > a.duration) {
                    a.duration = duration;
                    int stars = (int) (a.duration / s.config.talkTime);
                    if (stars > a.stars) {
                        u.totalStar += stars - a.stars;
                        a.stars = stars;
                    }
                }
                if (p.endsWith("add")) return ok(m("stars", a.stars, "total", u.totalStar));
                if (!a.finished) {
                    a.finished = true;
                    Hour h = new Hour();
                    h.userId = u.userId;
                    h.source = 2;
                    h.classId = c.id;
                    h.finishTime = now();
                    s.expense.add(h);
                    u.leftNormalClsHour = Math.max(0, u.leftNormalClsHour - h.expensiveHour);
                }
                return ok(m("total", u.totalStar, "stars", a.stars));
            }
            case "p/star/ranking/list": {
                List<Map<String, Object>> rows = new ArrayList<>();
                List<User> all = ranking();
                for (int i = 0; i < all.size(); i++) {
                    User x = all.get(i);
                    rows.add(m("rank", i + 1, "totalStar", x.totalStar, "studentId", x.userId,
                            "student", m("nickname", nick(x), "avatar", url(x.avatar))));
                }
                return ok(paged(rows, r, 10));
            }
            case "p/class/hour/expense": {
                List<Hour> mine = new ArrayList<>();
                for (Hour h : s.expense) if (h.userId == u.userId) mine.add(h);
                mine.sort(Comparator.comparingLong((Hour h) -> h.finishTime).reversed());
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Hour h : mine) {
                    rows.add(m("source", h.source, "expensiveHour", h.expensiveHour, "classId", h.classId,
                            "finishTime", TIME.format(Instant.ofEpochSecond(h.finishTime))));
                }
                return ok(paged(rows, r, 20));
            }
            case "p/parent/lock/info": return ok(m("isOpen", u.lockOpen, "isExist", u.lockPassword == null ? 0 : 1));
            case "p/parent/lock/set": {
                JsonObject b = r.json();
                String pw = require(b, "password", "请输入密码");
                Integer st = num(b, "status");
                if (!pw.matches("\\d{4}")) throw new Fail(400, "家长锁密码需为4位数字");
                if (st == null || (st != 0 && st != 1)) throw new Fail(400, "状态参数错误");
                if (st == 1) {
                    u.lockPassword = pw;
                    u.lockOpen = 1;
                } else {
                    if (u.lockPassword != null && !u.lockPassword.equals(pw)) throw new Fail(400, "密码验证失败");
                    u.lockOpen = 0;
                }
                return ok(null);
            }
            case "p/parent/lock/check": {
                String pw = require(r.json(), "password", "请输入密码");
                if (u.lockPassword == null) throw new Fail(400, "尚未设置家长锁");
                if (!u.lockPassword.equals(pw)) throw new Fail(400, "密码验证失败请重新输入");
                return ok(null);
            }
            default: throw new Fail(404, "接口不存在: " + p);
        }
    }

    private String login(JsonObject b) {
        String principal = str(b, "principal"), pw = str(b, "credentials"), code = str(b, "smsCode");
        principal = principal == null ? "" : principal.trim();
        if (principal.isEmpty()) throw new Fail(400, "请输入账号");
        User u = userByPrincipal(principal);
        if (code != null) {
            if (code.trim().isEmpty()) throw new Fail(400, "请输入验证码");
            useCode(principal, "0", code);
            if (u == null) {
                checkPrincipal(principal);
                u = new User();
                u.userId = s.students.stream().mapToInt(x -> x.userId).max().orElse(1000) + 1;
                u.mobile = principal;
                u.sex = 1;
                u.nickname = "学员" + principal.substring(Math.max(0, principal.length() - 4));
                u.avatar = "avatar.png";
                s.students.add(u);
            }
        } else {
            if (pw == null || pw.isEmpty()) throw new Fail(400, "请输入密码");
            if (u == null) throw new Fail(400, "账号或密码错误");
            if (u.password == null) throw new Fail(400, "该账号尚未设置密码，请使用验证码登录");
            if (!u.password.equals(pw)) throw new Fail(400, "账号或密码错误");
        }
        return ok(m("token_type", TOKEN_TYPE, "access_token", issueToken(u), "userId", u.userId, "expires_in", 30 * 24 * 3600));
    }

    private String smsSend(JsonObject b) {
        String mobile = str(b, "mobile"), type = str(b, "type");
        mobile = mobile == null ? "" : mobile.trim();
        if (mobile.isEmpty()) throw new Fail(400, "手机号为空");
        checkPrincipal(mobile);
        String purpose = type == null || type.isEmpty() ? "0" : type;
        if (!purpose.equals("0") && !purpose.equals("1")) throw new Fail(400, "验证码类型错误");
        if (purpose.equals("1") && userByPrincipal(mobile) == null) throw new Fail(400, "该账号未注册");
        Sms c = new Sms();
        int len = 4 + RANDOM.nextInt(3);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(RANDOM.nextInt(10));
        c.code = sb.toString();
        c.expires = now() + s.config.smsCodeMinutes * 60L;
        sms.put(mobile + "#" + purpose, c);
        lastSms.put(mobile, c.code);
        // The code is only printed to the console and kept for lastSmsCode and /dev/sms, and no
        // text message reaches the phone, unlike a real SMS backend, which delivers the code to
        // the number it is given.
        System.out.println("[sms] " + mobile + (purpose.equals("1") ? " (reset)" : " (login)") + " code " + c.code);
        return env(200, "验证码已发送", null);
    }

    private String forgetPassword(JsonObject b) {
        String mobile = require(b, "mobile", "手机号不能为空"), pw = require(b, "password", "密码不能为空");
        String code = require(b, "code", "验证码不能为空");
        User u = userByPrincipal(mobile);
        if (u == null) throw new Fail(400, "该账号未注册");
        checkPassword(pw);
        useCode(mobile, "1", code);
        u.password = pw;
        return env(200, "密码设置成功", null);
    }

    private String banners(int pos, int topN) {
        List<Banner> list = new ArrayList<>();
        for (Banner b : s.banners) if (b.pos == pos) list.add(b);
        list.sort(Comparator.comparingInt(b -> b.order));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Banner b : list.subList(0, Math.min(Math.max(topN, 0), list.size()))) {
            out.add(m("pic", url(b.pic), "link", b.link == null ? "" : b.link, "pos", b.pos));
        }
        return ok(out);
    }

    private String uploadAvatar(User u, Req r) {
        Part part = null;
        for (Part x : multipart(r)) if (x.name.equals("avatar")) part = x;
        if (part == null || part.data.length == 0) throw new Fail(400, "头像上传失败：没有文件");
        String name = "u" + u.userId + "-" + System.currentTimeMillis() + "-" + part.safeName("avatar.jpg");
        store("avatars", name, part.data);
        u.avatar = "files/uploads/avatars/" + name;
        return ok(m("avatar", url(u.avatar)));
    }

    Map<String, Object> classRecord(Lesson c) {
        return m("clsRcdId", c.id, "mid", c.mid, "title", c.title, "coverImg", url(c.coverImg), "mcName", c.mcName,
                "mlName", c.mlName, "muName", c.muName, "beginTime", TIME.format(Instant.ofEpochSecond(c.begin)),
                "teacherName", teacher(c.tid).nickname);
    }

    Map<String, Object> pageJson(Page pg, boolean inClass) {
        List<Map<String, Object>> medias = new ArrayList<>();
        if (pg.medias != null) for (Media md : pg.medias) medias.add(m("mediaType", md.mediaType, "mediaUrl", url(md.mediaUrl)));
        if (inClass && medias.isEmpty()) medias.add(m("mediaType", 1, "mediaUrl", ""));
        return m("id", pg.id, "title", pg.title == null ? "" : pg.title, "content", url(pg.content), "medias", medias,
                "teachingStage", m("id", pg.id));
    }

    private String classInfo(User u, Req r) {
        Lesson c = lesson(r.qi("cls_rcd_id", -1), u);
        long t = now();
        if (c.cancelled) throw new Fail(618, "课程已取消");
        if (t >= c.end) throw new Fail(400, "课程已结束");
        if (c.begin - t > 300) throw new Fail(400, "课前五分钟才能进入课堂哦~");
        List<Page> pages = s.courseware.get(String.valueOf(c.mid));
        if (pages == null || pages.isEmpty()) throw new Fail(404, "本节课暂无课件");
        List<Map<String, Object>> students = new ArrayList<>();
        students.add(m("studentId", u.userId, "nickname", nick(u), "avatar", url(u.avatar)));
        for (int id : c.students) {
            User x = userById(id);
            if (x != null && x != u) students.add(m("studentId", x.userId, "nickname", nick(x), "avatar", url(x.avatar)));
        }
        List<Map<String, Object>> cw = new ArrayList<>();
        for (Page pg : pages) cw.add(pageJson(pg, true));
        Teacher te = teacher(c.tid);
        return ok(m("clsRcdId", c.id, "mid", c.mid, "title", c.title, "beginTime", (int) c.begin, "endTime", (int) c.end,
                "speakTime", (int) att(c.id, u.userId).duration, "teacherEnterTime", c.teacherEnterTime,
                "teacher", m("tid", te.tid, "nickname", te.nickname, "avatar", url(te.avatar)),
                "student", students, "courseware", cw));
    }

    private String classStatus(User u, Req r) {
        Lesson c = lesson(r.qi("cls_rcd_id", -1), u);
        long t = now();
        int st;
        if (c.cancelled) st = 3;
        else if (t >= c.end || att(c.id, u.userId).finished) st = 4;
        else if (c.teacherEnterTime != 0) st = 2;
        else if (t < c.begin) st = 1;
        else st = 3;
        return ok(m("status", st, "clsRcdId", c.id));
    }

    List<User> ranking() {
        List<User> all = new ArrayList<>(s.students);
        all.sort(Comparator.comparingInt((User x) -> -x.totalStar).thenComparingInt(x -> x.userId));
        return all;
    }

    // ---- /api/act/** ----

    private String act(String p, Req r) {
        try {
            User u = auth(r.header("Authorization"));
            if (u == null) throw new Fail(401, "请重新登录");
            switch (p) {
                case "p/activity/brandShow/list": {
                    String client = r.q.getOrDefault("client", "");
                    List<Map<String, Object>> out = new ArrayList<>();
                    for (Brand b : s.brandSlots) {
                        if (b.client != null && !b.client.isEmpty() && !b.client.equals(client)) continue;
                        out.add(m("positionId", b.positionId, "moduleName", b.moduleName, "pageName", b.pageName,
                                "imgUrl", url(b.imgUrl), "linkUrl", url(b.linkUrl)));
                    }
                    return ok(out);
                }
                case "p/activity/main/list": {
                    List<Map<String, Object>> out = new ArrayList<>();
                    for (Activity a : s.activities) {
                        out.add(m("id", a.id, "type", a.type, "title", a.title, "linkUrl", url(a.linkUrl),
                                "content", m("goalNum", a.goalNum, "currentNum", u.totalStar, "imgUrl", url(a.imgUrl))));
                    }
                    return ok(out);
                }
                default: throw new Fail(404, "接口不存在: " + p);
            }
        } catch (Fail f) {
            return env(f.code, f.getMessage(), null);
        }
    }

    // ---- uploads and files ----

    static class Part {
        String name, filename;
        byte[] data;

        String safeName(String def) {
            String n = filename == null || filename.isEmpty() ? def : filename;
            n = n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
            return n.isEmpty() || n.startsWith(".") ? def : n;
        }
    }

    static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    static List<Part> multipart(Req r) {
        String type = r.header("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm == null || !bm.find()) throw new Fail(400, "需要multipart/form-data请求");
        String delim = "--" + bm.group(1), text = new String(r.body, StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int start = text.indexOf("\r\n", pos) + 2, headEnd = text.indexOf("\r\n\r\n", start);
            if (start < 2 || headEnd < 0) break;
            int next = text.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher nm = NAME.matcher(head), fm = FILENAME.matcher(head);
            part.name = nm.find() ? nm.group(1) : "";
            part.filename = fm.find() ? fm.group(1) : null;
            part.data = Arrays.copyOfRange(r.body, headEnd + 4, next);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    private Path store(String folder, String name, byte[] data) {
        try {
            Path dir = Files.createDirectories(uploadDir.resolve(folder));
            return Files.write(dir.resolve(name), data);
        } catch (IOException e) {
            throw new Fail(500, "文件保存失败");
        }
    }

    private String logUpload(Req r) {
        if (!"log.file.upload".equals(r.q.get("action"))) return env(404, "unknown action: " + r.q.get("action"), null);
        if (!r.method.equals("POST")) return env(405, "POST required", null);
        try {
            List<Map<String, Object>> saved = new ArrayList<>();
            for (Part part : multipart(r)) {
                if (!part.name.equals("uploadFile[]")) continue;
                String name = System.currentTimeMillis() + "-" + part.safeName("log.zip");
                Path f = store("logs", name, part.data);
                Map<String, Object> entry = m("name", part.safeName("log.zip"), "size", part.data.length,
                        "path", f.toString(), "url", url("files/uploads/logs/" + name), "time", TIME.format(Instant.now()));
                logs.add(entry);
                saved.add(entry);
            }
            if (saved.isEmpty()) throw new Fail(400, "没有上传文件 uploadFile[]");
            return ok(m("files", saved));
        } catch (Fail f) {
            return env(f.code, f.getMessage(), null);
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Path root = rel.startsWith("uploads/") ? uploadDir : filesDir;
        Path f = root.resolve(rel.startsWith("uploads/") ? rel.substring(8) : rel).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain;charset=utf-8", "no such file: " + rel);
            return;
        }
        String n = f.getFileName().toString().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".wav") ? "audio/wav" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(f)));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        byte[] b = Files.readAllBytes(f);
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ---- /embed/*.html ----

    static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px}td,th{padding:4px 10px}"
                + ".me{background:#fff3c4}</style></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private void page(HttpExchange ex, String name, Req r) throws IOException {
        String out;
        switch (name) {
            case "user-agreement.html":
                out = html("用户协议", "<p>本页面由本地替代服务器提供，仅用于开发与测试。</p><p>使用本应用即表示您同意按约定预约、参加课程，并妥善保管账号与密码。</p>"
                        + "<p><a href=\"privacy-policy.html\">隐私政策</a></p>");
                break;
            case "privacy-policy.html":
                out = html("隐私政策", "<p>本地替代服务器只在内存中保存账号、课程与星星数据，重启后恢复为种子数据。</p>"
                        + "<p>上传的头像与日志保存在临时目录，服务器停止时删除。</p><p><a href=\"user-agreement.html\">用户协议</a></p>");
                break;
            case "logoff.html":
                out = html("注销账号", "<p>注销账号后，账号信息、剩余课时与星星将无法恢复。</p><p>如需注销，请联系客服处理。</p>");
                break;
            case "trouble.html":
                out = html("常见问题", "<p>看不到老师或听不到声音：请检查网络，并允许应用使用摄像头和麦克风。</p>"
                        + "<p>进不去课堂：课前五分钟才能进入课堂。</p>");
                break;
            case "starRanking.html": {
                User me = auth(r.q.get("Authorization"));
                if (me == null) {
                    out = html("星星排行榜", "<p>请重新登录</p>");
                    break;
                }
                StringBuilder sb = new StringBuilder("<p>我的星星：" + me.totalStar + "</p><table><tr><th>排名</th><th>学员</th><th>星星</th></tr>");
                List<User> all = ranking();
                int myRank = all.indexOf(me) + 1;
                for (int i = 0; i < Math.min(10, all.size()); i++) {
                    User x = all.get(i);
                    sb.append("<tr").append(x == me ? " class=\"me\"" : "").append("><td>").append(i + 1).append("</td><td>")
                            .append(esc(nick(x))).append("</td><td>").append(x.totalStar).append("</td></tr>");
                }
                sb.append("</table><p id=\"my-rank\">我的排名：").append(myRank <= 10 ? String.valueOf(myRank) : "未上榜").append("</p>");
                out = html("星星排行榜", sb.toString());
                break;
            }
            case "festivalDialog.html": {
                User me = auth(r.q.get("Authorization"));
                StringBuilder sb = new StringBuilder();
                for (Activity a : s.activities) {
                    sb.append("<div class=\"activity\"><h2>").append(esc(a.title)).append("</h2><img src=\"").append(esc(url(a.imgUrl)))
                            .append("\" alt=\"\"><p>目标：").append(a.goalNum).append(" 颗星星</p>");
                    if (me != null) sb.append("<p>当前已获得").append(me.totalStar).append("颗星星</p>");
                    sb.append("</div>");
                }
                out = html("活动", sb.length() == 0 ? "<p>暂无活动</p>" : sb.toString());
                break;
            }
            default:
                send(ex, 404, "text/plain;charset=utf-8", "no such page: " + name);
                return;
        }
        send(ex, 200, "text/html;charset=utf-8", out);
    }

    // ---- /dev/**: teacher-side actions and inspection that no app call provides ----

    private String dev(String p, Req r) {
        switch (p) {
            case "teacherEnter":
            case "cancel": {
                int id = r.qi("classId", -1);
                for (Lesson c : s.classes) {
                    if (c.id != id) continue;
                    if (p.equals("cancel")) c.cancelled = true;
                    else c.teacherEnterTime = now();
                    return ok(m("classId", id, "cancelled", c.cancelled, "teacherEnterTime", c.teacherEnterTime));
                }
                return env(404, "课程不存在", null);
            }
            case "sms": return ok(m("phone", r.q.get("phone"), "code", lastSms.get(r.q.get("phone"))));
            case "logs": return ok(logs);
            case "release": {
                // publishes a newer app version (?version=1.3.0&info=...): the next config call offers it with the APK
                Config c = s.config;
                c.latestVersion = r.q.getOrDefault("version", c.latestVersion);
                c.updateInfo = r.q.getOrDefault("info", c.updateInfo);
                return ok(m("latestVersion", c.latestVersion, "updateInfo", c.updateInfo, "url", url(c.apkFile)));
            }
            default: return env(404, "unknown dev action: " + p, null);
        }
    }
}
