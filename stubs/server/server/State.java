/*
 * Stand-in for the app's backend server, which can't be had (plain, in-memory; the SMS gateway and
 * the payment provider are not rebuilt: SMS codes are printed to stdout, orders stay unpaid).
 * This file: the in-memory state and the endpoint logic. Field names of the objects handed back
 * are the Gson field names of the app's bean/response classes; internal fields are transient.
 * Callers hold the State lock (BackendServer synchronizes on it).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.BackendServer.ApiError;
import server.BackendServer.Req;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long SMS_VALID_MS = 5 * 60_000, LOGIN_CODE_VALID_MS = 5 * 60_000;

    static final class Account {
        String id, phone, username, createTime, secret, endTimeLevel2, endTimeLevel3;
        int level = 1;
        final List<Terminal> terminals = new ArrayList<>();
        final List<Map<String, Object>> logs = new ArrayList<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
        final List<JsonObject> wechatUsers = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
    }

    record Session(Account account, String deviceCode) {
    }

    record Sms(String idCode, String phone, String code, long at) {
    }

    record LoginCode(Account account, String nickname, long expires) {
    }

    /** Serialized as UserTerminalsContentResp. */
    static final class Terminal {
        String id, userId, controller;
        Integer platform = 2;
        String systemInfo, deviceModel, terminalName, deviceCode, nickname, loginCode, remark, headImg,
                birthday, gender, createTime, createlastLoginTimeTime;
        Boolean selectStatus = false;
        transient Account account;
        transient LocalDate created;
        transient LockConfig lock;
        transient QuestionConfig qc;
        transient Boolean fingerprintSecret = false, faceSecret = false;
        transient final List<Soft> soft = new ArrayList<>();
        transient final List<Permission> permissions = new ArrayList<>();
        transient final List<Record> records = new ArrayList<>();
        transient final List<Unlock> unlocks = new ArrayList<>();
        transient final List<Map<String, Object>> whiteUnlocks = new ArrayList<>();
    }

    /** LockConfigResp. */
    static final class LockConfig {
        String terminalId, useTime;
        Integer unlockRule;
        String goal;
        Integer unlockDayLimit, urgentDayLimit, urgentTime;
        String updateTime, createTime;
        Integer status;
        List<LockTime> lockTimeList = new ArrayList<>();
    }

    /** LockTimeResp. */
    static final class LockTime {
        String id, terminalId;
        Integer type;
        String start, end;
    }

    /** QuestionConfigResp. */
    static final class QuestionConfig {
        List<Integer> subjectSet = new ArrayList<>();
        String id, terminalId, gradeName, subjects;
        List<Map<String, Object>> subjectList = new ArrayList<>();
        Integer level, gradeId, areaId;
        String areaName, provinceName, provinceId, createTime, updateTime;
    }

    /** RespSoftList. */
    static final class Soft {
        String id, userId, terminalId;
        Integer release = 0;
        String name, identity, icon, bootPath, platform = "2", installStatus = "1", createTime;
    }

    /** RespPermissionList. */
    static final class Permission {
        String id, terminalId, permission;
        Boolean owned;
        String createTime;
    }

    /** QuestionRecord; items and the rest feed QuestionRecordDetail. */
    static final class Record {
        String id, userId, terminalId, terminalName, createTime, startTime, endTime, time, score,
                questionCount, correctCount, wrongCount;
        List<Unlock> unlockRecord = new ArrayList<>();
        transient List<JsonObject> items;
        transient String gradeId, subjectIds;
        transient int scoreValue;
        transient LocalDateTime at;
    }

    /** UnLockRecord. */
    static final class Unlock {
        String id, status, type, realUseTime;
        transient LocalDateTime at;
        transient boolean urgent;
    }

    final Catalog cat;
    private final SecureRandom rnd = new SecureRandom();
    private long seq = 1000;
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by phone number
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();                  // by idCode
    private final Map<String, Sms> lastSms = new HashMap<>();              // by phone number
    private final Map<String, LoginCode> loginCodes = new HashMap<>();
    private final Map<String, String> promotions = new HashMap<>();        // ticket -> device code
    private final Map<String, String[]> deviceInfo = new HashMap<>();      // device code -> {model, system}
    private final List<JsonObject> errorReports = new ArrayList<>();

    State(Catalog cat) {
        this.cat = cat;
    }

    // ---------------------------------------------------------------- helpers

    String id() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(rnd.nextInt(10));
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static ApiError bad(String msg) {
        return new ApiError(400, msg);
    }

    static String need(String v, String msg) {
        if (v == null) throw bad(msg);
        return v;
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return v.isEmpty() ? null : v;
    }

    static Integer integer(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null) return null;
        try {
            return new BigDecimal(v.trim()).intValueExact();
        } catch (RuntimeException e) {
            throw bad(k + " 不是整数: " + v);
        }
    }

    static boolean bool(JsonObject o, String k) {
        String v = str(o, k);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One page (p_page counts from 1) with the paging fields of the app's page classes. */
    static Map<String, Object> page(List<?> all, Integer page, Integer size) {
        int p = page == null || page < 1 ? 1 : page, n = size == null || size < 1 ? 10 : size;
        long from = Math.min(all.size(), (long) (p - 1) * n), to = Math.min(all.size(), from + n);
        return map("page", p, "size", n, "totalElements", all.size(), "totalPages", (all.size() + n - 1) / n,
                "content", new ArrayList<>(all.subList((int) from, (int) to)));
    }

    private void log(Account u, Terminal t, String description) {
        u.logs.add(map("id", id(), "terminalName", t == null ? null : t.terminalName,
                "description", description, "logTime", now()));
    }

    // ---------------------------------------------------------------- auth, accounts, terminals

    void auth(Req r) {
        String t = r.token();
        Session s = t == null ? null : tokens.get(t);
        if (s == null) throw new ApiError(401, t == null ? "未登录" : "登录已失效，请重新登录");
        r.session = s;
        r.user = s.account();
    }

    /** The caller's terminal with this id, or (id null) the terminal of the caller's device. */
    Terminal terminal(Req r, String id) {
        Account u = r.user;
        if (id != null) {
            for (Terminal t : u.terminals) if (t.id.equals(id)) return t;
            throw new ApiError(404, "终端不存在或不属于当前账号: " + id);
        }
        for (String dc : new String[]{r.device(), r.session.deviceCode()}) {
            for (Terminal t : u.terminals) if (t.deviceCode.equals(dc)) return t;
        }
        throw new ApiError(404, "当前设备没有绑定终端");
    }

    private Terminal byDevice(String dc) {
        for (Account a : accounts.values()) for (Terminal t : a.terminals) if (t.deviceCode.equals(dc)) return t;
        return null;
    }

    private Terminal byId(String id) {
        for (Account a : accounts.values()) for (Terminal t : a.terminals) if (t.id.equals(id)) return t;
        return null;
    }

    private void removeTerminal(Account u, Terminal t) {
        u.terminals.remove(t);
        tokens.values().removeIf(s -> s.account() == u && s.deviceCode().equals(t.deviceCode));
    }

    private Sms checkSms(String idCode, String phone, String code) {
        Sms s = idCode != null ? sms.get(idCode) : lastSms.get(phone);
        if (s == null || !s.phone().equals(phone)) throw new ApiError(413, "请先获取验证码");
        if (System.currentTimeMillis() - s.at() > SMS_VALID_MS) throw new ApiError(411, "验证码已过期，请重新获取");
        if (!s.code().equals(code)) throw new ApiError(413, "验证码错误");
        return s;
    }

    private void consume(Sms s) {
        sms.remove(s.idCode());
        lastSms.remove(s.phone(), s);
    }

    Object sendSms(Req r) {
        String phone = str(r.body, "phoneNumber");
        if (phone == null || !phone.matches("1\\d{10}")) throw bad("手机号格式不正确");
        Sms s = new Sms(randomHex(8), phone, digits(6), System.currentTimeMillis());
        sms.put(s.idCode(), s);
        lastSms.put(phone, s);
        System.out.println("SMS code for " + phone + ": " + s.code());
        return map("idCode", s.idCode(), "msg", "发送成功", "status", true, "successCount", "1");
    }

    /** Frees the device from another account, or fails with 4114 unless deleteOldBinding. */
    private void takeDevice(String dc, Account u, JsonObject b) {
        Terminal t = byDevice(dc);
        if (t == null || t.account == u) return;
        if (!bool(b, "deleteOldBinding")) throw new ApiError(4114, "本设备已绑定其他账号");
        removeTerminal(t.account, t);
        log(t.account, t, "设备已绑定到其他账号，终端被解绑");
    }

    Object loginByVerifyCode(Req r) {
        JsonObject b = r.body;
        String phone = need(str(b, "phoneNumber"), "手机号不能为空");
        String dc = need(str(b, "deviceCode"), "缺少设备码");
        Sms s = checkSms(str(b, "idCode"), phone, str(b, "verifyCode"));
        Account u = accounts.get(phone);
        takeDevice(dc, u, b);
        consume(s);
        boolean fresh = u == null;
        if (fresh) {
            u = new Account();
            u.id = id();
            u.phone = phone;
            u.username = "用户" + phone.substring(phone.length() - 4);
            u.createTime = now();
            for (JsonElement c : cat.coupons) {
                JsonObject o = c.getAsJsonObject().deepCopy();
                o.addProperty("userId", u.id);
                o.addProperty("createTime", u.createTime);
                u.coupons.add(o);
            }
            JsonArray bound = cat.wechatUsers.getAsJsonArray(phone);
            for (JsonElement w : bound == null ? new JsonArray() : bound) {
                JsonObject o = w.getAsJsonObject().deepCopy();
                o.addProperty("userId", u.id);
                u.wechatUsers.add(o);
            }
            accounts.put(phone, u);
        }
        return login(u, dc, null, null, fresh);
    }

    Object loginByLoginCode(Req r) {
        JsonObject b = r.body;
        String code = need(str(b, "loginCode"), "缺少登录码");
        String dc = need(str(b, "deviceCode"), "缺少设备码");
        LoginCode lc = loginCodes.get(code);
        if (lc == null || lc.expires() < System.currentTimeMillis() || !accounts.containsValue(lc.account())) {
            loginCodes.remove(code);
            throw new ApiError(413, "登录码无效或已过期");
        }
        takeDevice(dc, lc.account(), b);
        loginCodes.remove(code);
        return login(lc.account(), dc, lc.nickname(), code, false);
    }

    private Object login(Account u, String dc, String nickname, String loginCode, boolean fresh) {
        Terminal t = byDevice(dc);
        if (t == null) t = newTerminal(u, dc, nickname, loginCode);
        t.createlastLoginTimeTime = now();
        String token = randomHex(16);
        tokens.put(token, new Session(u, dc));
        return map("token", token, "terminalId", t.id, "terminalName", t.terminalName, "username", u.username,
                "userId", u.id, "phoneNumber", u.phone, "level", String.valueOf(u.level),
                "secret", u.secret == null ? 0 : 1, "fingerprintSecret", t.fingerprintSecret, "newUser", fresh);
    }

    private Terminal newTerminal(Account u, String dc, String nickname, String loginCode) {
        Terminal t = new Terminal();
        t.id = id();
        t.userId = u.id;
        t.account = u;
        t.deviceCode = dc;
        String[] info = deviceInfo.get(dc);
        if (info != null) {
            t.deviceModel = info[0];
            t.systemInfo = info[1];
        }
        t.nickname = nickname;
        t.loginCode = loginCode;
        t.terminalName = nickname != null ? nickname : t.deviceModel != null ? t.deviceModel : "终端" + (u.terminals.size() + 1);
        t.createTime = now();
        t.created = LocalDate.now();
        LockConfig l = new LockConfig();
        l.terminalId = t.id;
        l.useTime = "30";
        l.unlockRule = 1;
        l.goal = "60";
        l.unlockDayLimit = 5;
        l.urgentDayLimit = 3;
        l.urgentTime = 10;
        l.status = 1;
        l.createTime = l.updateTime = t.createTime;
        t.lock = l;
        JsonObject g = cat.grades.get(0).getAsJsonObject();
        List<Integer> subjects = new ArrayList<>();
        for (String s : str(g, "supportedSubjects").split(",")) subjects.add(Integer.valueOf(s.trim()));
        t.qc = questionConfig(t, Integer.valueOf(str(g, "id")), 1, null, null, null, subjects);
        u.terminals.add(t);
        return t;
    }

    Object logout(Req r) {
        Account u = r.user;
        String dc = r.session.deviceCode();
        tokens.values().removeIf(s -> s.account() == u && s.deviceCode().equals(dc));
        tokens.remove(r.token());
        return null;
    }

    Object writeOff(Req r) {
        String phone = need(str(r.body, "phoneNumber"), "手机号不能为空");
        Account u = accounts.get(phone);
        if (u == null) throw new ApiError(404, "账号不存在");
        consume(checkSms(str(r.body, "idCode"), phone, str(r.body, "verifyCode")));
        accounts.remove(phone);
        tokens.values().removeIf(s -> s.account() == u);
        loginCodes.values().removeIf(c -> c.account() == u);
        return null;
    }

    Object createLoginCode(Req r) {
        String tid = str(r.body, "terminalId");
        if (tid != null) terminal(r, tid);
        String code;
        do code = digits(8); while (loginCodes.containsKey(code));
        String nickname = str(r.body, "nickname");
        loginCodes.put(code, new LoginCode(r.user, nickname, System.currentTimeMillis() + LOGIN_CODE_VALID_MS));
        System.out.println("login code for " + r.user.phone + ": " + code);
        return map("id", id(), "loginCode", code, "nickname", nickname, "validSecond", String.valueOf(LOGIN_CODE_VALID_MS / 1000));
    }

    Object terminals(Req r) {
        return page(r.user.terminals, r.qi("p_page", 1), r.qi("p_size", 10));
    }

    Object terminalInfo(Req r) {
        String dc = r.q("deviceCode");
        if (r.q("id") == null && dc != null) {
            for (Terminal t : r.user.terminals) if (t.deviceCode.equals(dc)) return t;
            throw new ApiError(404, "终端不存在或不属于当前账号: " + dc);
        }
        return terminal(r, r.q("id"));
    }

    Object unbindTerminal(Req r) {
        Terminal t = terminal(r, r.arg(0));
        removeTerminal(r.user, t);
        log(r.user, t, "解绑了终端");
        return null;
    }

    Object controller(Req r) {
        Terminal t = terminal(r, str(r.body, "id"));
        String c = str(r.body, "controller");
        if (!"0".equals(c) && !"1".equals(c)) throw bad("controller 只能是 0 或 1");
        t.controller = c;
        log(r.user, t, "1".equals(c) ? "设置为家长控制" : "设置为自我控制");
        return null;
    }

    Object myInfo(Req r) {
        Account u = r.user;
        JsonObject term = null;
        for (String dc : new String[]{r.device(), r.session.deviceCode()}) {
            for (Terminal t : u.terminals) {
                if (term == null && t.deviceCode.equals(dc)) {
                    term = BackendServer.GSON.toJsonTree(t).getAsJsonObject();
                    term.addProperty("lastLoginTime", t.createlastLoginTimeTime);
                    term.addProperty("deleted", "0");
                }
            }
        }
        Map<String, Object> user = map("id", u.id, "phoneNumber", u.phone, "username", u.username, "role", "USER",
                "source", "android", "status", "1", "createTime", u.createTime);
        return map("memberInfo", member(u), "terminal", term, "user", user,
                "wechatUser", u.wechatUsers.isEmpty() ? null : u.wechatUsers.get(0));
    }

    Object wechatQrCode(Req r) {
        return str(cat.wechat, "qrcode") + "?scene=" + r.user.id;
    }

    Object unbindWechatUser(Req r) {
        if (!r.user.wechatUsers.removeIf(w -> r.arg(0).equals(str(w, "id")))) throw new ApiError(404, "微信用户不存在");
        return null;
    }

    Object userLogs(Req r) {
        List<Map<String, Object>> logs = new ArrayList<>(r.user.logs);
        Collections.reverse(logs);
        return page(logs, r.qi("p_page", 1), r.qi("p_size", 10));
    }

    // ---------------------------------------------------------------- secret, biometric

    Object biometric(Req r) {
        Terminal t = terminal(r, null);
        return map("fingerprintSecret", t.fingerprintSecret, "faceSecret", t.faceSecret);
    }

    Object putBiometric(Req r) {
        Terminal t = terminal(r, null);
        if (str(r.body, "fingerprintSecret") != null) t.fingerprintSecret = bool(r.body, "fingerprintSecret");
        if (str(r.body, "faceSecret") != null) t.faceSecret = bool(r.body, "faceSecret");
        log(r.user, t, "指纹解锁" + (t.fingerprintSecret ? "已开启" : "已关闭"));
        return null;
    }

    Object putUserSecret(Req r) {
        Account u = r.user;
        String pwd = str(r.body, "newPassword");
        if (pwd == null || !pwd.matches("\\d{6}")) throw bad("新密码必须是 6 位数字");
        if (bool(r.body, "sms")) {
            consume(checkSms(str(r.body, "idCode"), u.phone, str(r.body, "verifyCode")));
        } else if (u.secret != null && !u.secret.equals(str(r.body, "oldPassword"))) {
            throw bad("旧密码错误");
        }
        u.secret = pwd;
        log(u, null, "修改了管理密码");
        Terminal t = null;
        try {
            t = terminal(r, null);
        } catch (ApiError ignored) {
            // a device without terminal still gets an answer
        }
        return map("fingerprintSecret", t != null && t.fingerprintSecret, "faceSecret", t != null && t.faceSecret);
    }

    /** Type 3 (a finger the phone recognised) passes when the calling terminal has fingerprint on. */
    Object validateSecret(Req r) {
        if (Integer.valueOf(3).equals(integer(r.body, "type"))) return terminal(r, null).fingerprintSecret;
        String s = str(r.body, "secret");
        return r.user.secret != null && r.user.secret.equals(s);
    }

    // ---------------------------------------------------------------- configuration

    /** A question config for t built from the values (validated against the catalog). */
    private QuestionConfig questionConfig(Terminal t, Integer gradeId, Integer level, Integer areaId,
                                          String provinceName, String cityName, List<Integer> subjects) {
        QuestionConfig q = new QuestionConfig();
        q.id = t.qc == null ? id() : t.qc.id;
        q.terminalId = t.id;
        q.createTime = t.qc == null ? now() : t.qc.createTime;
        q.updateTime = now();
        JsonObject g = cat.grade(gradeId);
        if (gradeId != null && g == null) throw bad("年级不存在: " + gradeId);
        q.gradeId = gradeId;
        q.gradeName = str(g, "name");
        if (level != null && (level < 1 || level > 3)) throw bad("难度只能是 1 到 3");
        q.level = level;
        List<String> names = new ArrayList<>();
        for (Integer sid : subjects) {
            JsonObject s = cat.subject(sid);
            if (s == null) throw bad("科目不存在: " + sid);
            q.subjectSet.add(sid);
            q.subjectList.add(map("id", sid, "name", str(s, "name"), "createTime", str(s, "createTime")));
            names.add(str(s, "name"));
        }
        q.subjects = String.join(",", names);
        if (areaId != null) {
            JsonObject[] pa = cat.area(areaId);
            if (pa == null) throw bad("地区不存在: " + areaId);
            q.areaId = areaId;
            q.areaName = str(pa[1], "name");
            q.provinceName = str(pa[0], "name");
            q.provinceId = str(pa[0], "id");
        } else {
            q.provinceName = provinceName;
            q.areaName = cityName;
        }
        return q;
    }

    private static Integer count(JsonObject o, String k) {
        Integer v = integer(o, k);
        if (v != null && v < 0) throw bad(k + " 不能为负数");
        return v;
    }

    /** ConfigReq: terminal, lockConfig, lockTimeList, questionConfig; absent parts stay unchanged. */
    Object baseConfig(Req r) {
        Terminal t = terminal(r, r.arg(0));
        JsonObject term = obj(r.body, "terminal"), lc = obj(r.body, "lockConfig"), qr = obj(r.body, "questionConfig");
        JsonArray times = arr(r.body, "lockTimeList");
        // validate everything first, so a bad request changes nothing
        String controller = str(term, "controller");
        if (controller != null && !controller.equals("0") && !controller.equals("1")) throw bad("controller 只能是 0 或 1");
        Integer gender = integer(term, "gender");
        Integer status = integer(lc, "status"), useTime = count(lc, "useTime"), goal = count(lc, "goal"),
                dayLimit = count(lc, "unlockDayLimit"), urgentLimit = count(lc, "urgentDayLimit"), urgentTime = count(lc, "urgentTime");
        if (status != null && status != 0 && status != 1) throw bad("status 只能是 0 或 1");
        List<LockTime> newTimes = null;
        if (times != null) {
            newTimes = new ArrayList<>();
            for (JsonElement e : times) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                Integer type = integer(o, "type");
                String start = str(o, "start"), end = str(o, "end");
                if (type == null || type < 1 || type > 4) throw bad("时段类型只能是 1 到 4");
                if (start == null || end == null || !start.matches("\\d{1,2}:?\\d{2}") || !end.matches("\\d{1,2}:?\\d{2}"))
                    throw bad("时段的开始和结束时间格式应为 HHmm");
                LockTime lt = new LockTime();
                lt.id = id();
                lt.terminalId = t.id;
                lt.type = type;
                lt.start = start;
                lt.end = end;
                newTimes.add(lt);
            }
        }
        QuestionConfig q = null;
        if (qr != null) {
            List<Integer> subjects = t.qc.subjectSet;
            JsonArray set = arr(qr, "subjectSet");
            if (set != null) {
                subjects = new ArrayList<>();
                for (JsonElement e : set) {
                    if (e.isJsonNull()) throw bad("subjectSet 含空值");
                    subjects.add(e.getAsInt());
                }
            }
            Integer gradeId = integer(qr, "gradeId"), level = integer(qr, "level"), areaId = integer(qr, "areaId");
            // the membership's maxQuestionLevel: 2 (VIP) and 3 (super VIP) are members' levels
            if (level != null && level > Integer.parseInt((String) member(r.user).get("maxQuestionLevel")))
                throw bad("中等难度需要VIP会员，困难难度需要超级VIP会员");
            q = questionConfig(t, gradeId != null ? gradeId : t.qc.gradeId, level != null ? level : t.qc.level,
                    areaId != null ? areaId : t.qc.areaId,
                    str(qr, "provinceName") != null ? str(qr, "provinceName") : t.qc.provinceName,
                    str(qr, "cityName") != null ? str(qr, "cityName") : t.qc.areaName, subjects);
        }
        // apply
        if (term != null) {
            if (controller != null) t.controller = controller;
            if (str(term, "remark") != null) t.remark = str(term, "remark");
            if (str(term, "birthday") != null) t.birthday = str(term, "birthday");
            if (str(term, "headImg") != null) t.headImg = str(term, "headImg");
            if (gender != null) t.gender = gender.toString();
        }
        LockConfig l = t.lock;
        if (status != null) l.status = status;
        if (useTime != null) l.useTime = useTime.toString();
        if (goal != null) l.goal = goal.toString();
        if (dayLimit != null) l.unlockDayLimit = dayLimit;
        if (urgentLimit != null) l.urgentDayLimit = urgentLimit;
        if (urgentTime != null) l.urgentTime = urgentTime;
        if (newTimes != null) l.lockTimeList = newTimes;
        l.updateTime = now();
        if (q != null) t.qc = q;
        log(r.user, t, "修改了锁屏和答题设置");
        return null;
    }

    Object permissions(Req r, boolean replace) {
        Terminal t = terminal(r, null);
        JsonArray list = arr(r.body, "terminalPermissions");
        if (list == null) throw bad("缺少 terminalPermissions");
        List<Permission> result = replace ? new ArrayList<>() : new ArrayList<>(t.permissions);
        for (JsonElement e : list) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
            String name = need(str(o, "permission"), "缺少 permission");
            boolean owned = str(o, "owned") == null || bool(o, "owned");
            result.removeIf(p -> p.permission.equals(name));
            Permission p = new Permission();
            p.id = id();
            p.terminalId = t.id;
            p.permission = name;
            p.owned = owned;
            p.createTime = now();
            result.add(p);
        }
        t.permissions.clear();
        t.permissions.addAll(result);
        return null;
    }

    // ---------------------------------------------------------------- soft list, white list

    Object softList(Req r) {
        Terminal t = terminal(r, r.q("terminalId"));
        Integer type = r.qi("type", null);
        List<Soft> out = new ArrayList<>();
        for (Soft s : t.soft) if (type == null || type != 1 || Integer.valueOf(1).equals(s.release)) out.add(s);
        return out;
    }

    /** ReqUpdateAppList: the terminal's installed apps (addList of ReqUploadAppList, deleteList of identities). */
    Object uploadSoftList(Req r) {
        Terminal t = terminal(r, r.q("terminalId"));
        JsonArray add = arr(r.body, "addList"), del = arr(r.body, "deleteList");
        if (del != null) for (JsonElement e : del) t.soft.removeIf(s -> s.identity.equals(e.getAsString()));
        if (add != null) {
            for (JsonElement e : add) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                String identity = need(str(o, "identity"), "缺少 identity");
                Soft s = soft(t, identity);
                if (str(o, "name") != null) s.name = str(o, "name");
                s.icon = str(o, "icon");
                s.bootPath = str(o, "bootPath");
            }
        }
        return t.soft;
    }

    private Soft soft(Terminal t, String identity) {
        for (Soft s : t.soft) if (s.identity.equals(identity)) return s;
        Soft s = new Soft();
        s.id = id();
        s.userId = t.userId;
        s.terminalId = t.id;
        s.identity = identity;
        s.name = identity;
        s.createTime = now();
        t.soft.add(s);
        return s;
    }

    /** ReqWhiteListUpdate: with release 1 the listed identities become the whole white list. */
    Object updateWhiteList(Req r) {
        Terminal t = terminal(r, str(r.body, "terminalId"));
        Integer release = integer(r.body, "release");
        int rel = release == null ? 1 : release;
        if (rel != 0 && rel != 1) throw bad("release 只能是 0 或 1");
        JsonArray ids = arr(r.body, "identity");
        List<String> listed = new ArrayList<>();
        if (ids != null) for (JsonElement e : ids) if (!e.isJsonNull()) listed.add(e.getAsString());
        if (rel == 1) for (Soft s : t.soft) s.release = 0;
        for (String identity : listed) soft(t, identity).release = rel;
        log(r.user, t, "更新了白名单，共 " + softList(t) + " 个应用");
        return null;
    }

    private static int softList(Terminal t) {
        int n = 0;
        for (Soft s : t.soft) if (Integer.valueOf(1).equals(s.release)) n++;
        return n;
    }

    /** ReqWhiteUnlockRecord; the terminal by ?terminalId=, the caller by its token or its Device-Code. */
    Object whiteUnlockRecord(Req r) {
        Terminal t = byId(need(r.q("terminalId"), "缺少 terminalId"));
        if (t == null) throw new ApiError(404, "终端不存在");
        Session s = r.token() == null ? null : tokens.get(r.token());
        if ((s == null || s.account() != t.account) && !t.deviceCode.equals(r.device()))
            throw new ApiError(401, "无权为该终端上报");
        String identity = need(str(r.body, "identity"), "缺少 identity");
        String start = str(r.body, "startTime");
        t.whiteUnlocks.add(map("id", id(), "identity", identity, "startTime", start != null ? start : now(), "createTime", now()));
        return null;
    }

    // ---------------------------------------------------------------- questions and answers

    /**
     * Questions of the terminal's grade, subjects and level, subject by subject, in one list: the
     * app asks its questions from the first list only.
     */
    List<List<JsonObject>> questionGroups(Terminal t) {
        QuestionConfig q = t.qc;
        Map<Integer, List<JsonObject>> groups = new LinkedHashMap<>();
        for (Integer sid : q.subjectSet) groups.put(sid, new ArrayList<>());
        for (JsonElement e : cat.questions) {
            JsonObject o = e.getAsJsonObject();
            List<JsonObject> group = groups.get(integer(o, "subjectId"));
            if (group == null || (q.gradeId != null && !q.gradeId.equals(integer(o, "gradeId")))) continue;
            if (q.level != null && integer(o, "level") > q.level) continue;
            JsonObject c = o.deepCopy();
            c.add("showLevel", o.get("level"));
            c.add("showGradeId", o.get("gradeId"));
            c.addProperty("standby", false);
            if (!c.has("platform")) c.addProperty("platform", "1");
            if (!c.has("imgBaseUrl")) c.addProperty("imgBaseUrl", "");
            group.add(c);
        }
        List<JsonObject> all = new ArrayList<>();
        groups.values().forEach(all::addAll);
        return List.of(all);
    }

    Object questionBase(Req r) {
        Terminal t = terminal(r, null);
        return map("gradeList", cat.grades, "subjectList", cat.subjects, "questions", questionGroups(t), "lockConfig", t.lock);
    }

    /** AnswerRequestBody: score, startTime, time, questionList, unlockRecord. */
    Object postQuestionRecord(Req r) {
        Terminal t = terminal(r, null);
        JsonObject b = r.body;
        Integer score = integer(b, "score");
        JsonArray list = arr(b, "questionList");
        List<JsonObject> items = new ArrayList<>();
        int correct = 0;
        if (list != null) {
            for (JsonElement e : list) {
                if (!e.isJsonObject()) continue;
                JsonObject posted = e.getAsJsonObject();
                JsonObject bank = Catalog.find(cat.questions, "id", str(posted, "id"));
                String result = str(posted, "result");
                boolean ok = bank != null && result != null
                        ? result.equalsIgnoreCase(str(bank, "labelAnswer")) || result.equals(str(bank, "pureAnswer"))
                        : bool(posted, "resultFlag");
                JsonObject item = (bank != null ? bank : posted).deepCopy();
                item.addProperty("result", result);
                item.addProperty("resultFlag", ok);
                item.add("showLevel", item.get("level"));
                item.add("showGradeld", item.get("gradeId"));
                items.add(item);
                if (ok) correct++;
            }
        }
        if (score == null) score = items.isEmpty() ? 0 : correct * 100 / items.size();
        Record rec = new Record();
        rec.id = id();
        rec.userId = t.userId;
        rec.terminalId = t.id;
        rec.terminalName = t.terminalName;
        rec.at = LocalDateTime.now();
        rec.createTime = rec.endTime = rec.at.format(TS);
        rec.startTime = str(b, "startTime");
        rec.time = str(b, "time");
        rec.scoreValue = score;
        rec.score = score.toString();
        rec.questionCount = String.valueOf(items.size());
        rec.correctCount = String.valueOf(correct);
        rec.wrongCount = String.valueOf(items.size() - correct);
        rec.items = items;
        rec.gradeId = t.qc.gradeId == null ? null : t.qc.gradeId.toString();
        rec.subjectIds = t.qc.subjectSet.isEmpty() ? null : t.qc.subjectSet.toString().replaceAll("[\\[\\] ]", "");
        JsonObject ur = obj(b, "unlockRecord");
        if (ur != null) {
            Integer goal = integer(ur, "goal");
            Integer status = integer(ur, "status");
            if (status == null) status = score >= (goal != null ? goal : Integer.parseInt(t.lock.goal)) ? 1 : 0;
            Integer use = integer(ur, "configUseTime");
            Integer rule = integer(ur, "unlockRule");
            Unlock u = new Unlock();
            u.id = id();
            u.at = rec.at;
            u.status = status.toString();
            u.type = String.valueOf(rule != null ? rule : t.lock.unlockRule);
            u.realUseTime = status == 1 ? String.valueOf(use != null ? use : Integer.parseInt(t.lock.useTime)) : "0";
            rec.unlockRecord.add(u);
            t.unlocks.add(u);
        }
        t.records.add(rec);
        return map("id", rec.id);
    }

    Object questionRecordItems(Req r) {
        for (Terminal t : r.user.terminals) {
            for (Record x : t.records) {
                if (x.id.equals(r.arg(0))) {
                    return map("id", x.id, "userId", x.userId, "terminalId", x.terminalId, "textbookId", null,
                            "gradeId", x.gradeId, "subjectIds", x.subjectIds, "score", x.score, "time", x.time,
                            "status", x.unlockRecord.isEmpty() ? null : x.unlockRecord.get(0).status,
                            "createTime", x.createTime, "startTime", x.startTime, "endTime", x.endTime, "questionList", x.items);
                }
            }
        }
        throw new ApiError(404, "答题记录不存在");
    }

    Object questionRecords(Req r) {
        List<Terminal> ts = r.q("terminalId") == null ? r.user.terminals : List.of(terminal(r, r.q("terminalId")));
        String flag = r.q("withUnlockFlag");
        boolean onlyUnlocked = "1".equals(flag) || "true".equalsIgnoreCase(flag);
        List<Record> all = new ArrayList<>();
        for (Terminal t : ts) {
            for (Record x : t.records) {
                if (!onlyUnlocked || x.unlockRecord.stream().anyMatch(u -> "1".equals(u.status))) all.add(x);
            }
        }
        all.sort((a, b) -> b.at.compareTo(a.at));
        return page(all, r.qi("p_page", 1), r.qi("p_size", 10));
    }

    Object errorQuestion(Req r) {
        need(str(r.body, "questionId"), "缺少 questionId");
        JsonObject o = r.body.deepCopy();
        o.addProperty("reportUserId", r.user.id);
        o.addProperty("createTime", now());
        errorReports.add(o);
        return null;
    }

    /** ReqUrgentUnlock: counted against the lock config's urgent limit for today. */
    Object urgentUnlock(Req r) {
        Terminal t = terminal(r, null);
        long today = t.unlocks.stream().filter(u -> u.urgent && u.at.toLocalDate().equals(LocalDate.now())).count();
        Integer limit = t.lock.urgentDayLimit;
        if (limit != null && today >= limit) throw new ApiError(4120, "今日紧急解锁次数已用完");
        Integer status = integer(r.body, "status");
        Unlock u = new Unlock();
        u.id = id();
        u.at = LocalDateTime.now();
        u.urgent = true;
        u.status = String.valueOf(status != null ? status : 1);
        u.type = "urgent";
        u.realUseTime = "1".equals(u.status) ? String.valueOf(t.lock.urgentTime != null ? t.lock.urgentTime : 0) : "0";
        t.unlocks.add(u);
        return null;
    }

    // ---------------------------------------------------------------- statistics

    Object summary(Req r) {
        return Stats.summary(terminal(r, r.q("terminalId")));
    }

    Object chartScore(Req r) {
        Terminal t = terminal(r, r.q("terminalId"));
        LocalDate end = Stats.day(r.q("end"), LocalDate.now());
        LocalDate start = Stats.day(r.q("start"), end.minusDays(6));
        if (start.isAfter(end)) throw bad("start 晚于 end");
        if (start.plusDays(366).isBefore(end)) throw bad("时间范围不能超过一年");
        return Stats.scoreChart(t, start, end);
    }

    Object chartUnlock(Req r) {
        return Stats.unlockChart(terminal(r, r.q("terminalId")), 4);
    }

    // ---------------------------------------------------------------- member, coupons, orders

    Map<String, Object> member(Account u) {
        int[][] limits = {{2, 3, 1, 3}, {5, 3, 2, 10}, {10, 3, 3, 30}};
        int[] l = limits[Math.max(0, Math.min(2, u.level - 1))];
        return map("id", "m" + u.id, "userId", u.id, "level", u.level, "endTimeLevel2", u.endTimeLevel2,
                "endTimeLevel3", u.endTimeLevel3, "maxTerminalCount", String.valueOf(l[0]), "subjectNum", String.valueOf(l[1]),
                "maxQuestionLevel", String.valueOf(l[2]), "maxSoftwareWhiteList", String.valueOf(l[3]),
                "integralNum", "0", "lockedIntegral", "0", "shareNum", "0");
    }

    Object memberEndInfo(Req r) {
        Account u = r.user;
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (JsonObject c : u.coupons) {
            if (!"1".equals(str(c, "status"))) continue;
            coupons.add(map("id", str(c, "id"), "name", str(c, "name"), "description", str(c, "description"),
                    "type", integer(c, "type"), "amount", str(c, "amount"), "fullAmount", str(c, "fullAmount"),
                    "effectiveStartTime", str(c, "effectiveStartTime"), "effectiveEndTime", str(c, "effectiveEndTime"),
                    "createTime", str(c, "createTime")));
        }
        return map("level", u.level, "endTimeLevel2", u.endTimeLevel2, "endTimeLevel3", u.endTimeLevel3, "displayCoupons", coupons);
    }

    /** The member goods; each item's coupons get what the coupon sheet shows from the account's coupon of the same id. */
    Object goods(Req r) {
        JsonObject goods = cat.goods.deepCopy();
        for (String tier : goods.keySet())
            for (JsonElement item : goods.getAsJsonArray(tier))
                for (JsonElement e : item.getAsJsonObject().getAsJsonArray("coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    for (JsonObject own : r.user.coupons)
                        if (str(c, "id").equals(str(own, "id")))
                            for (String k : List.of("description", "type", "amount", "fullAmount", "effectiveEndTime")) c.add(k, own.get(k));
                }
        return goods;
    }

    Object couponUsers(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.user.coupons) {
            if (r.q("id") != null && !r.q("id").equals(str(c, "id"))) continue;
            if (r.q("status") != null && !r.q("status").equals(str(c, "status"))) continue;
            if (r.q("ruleType") != null && !r.q("ruleType").equals(str(c, "ruleType"))) continue;
            if (r.q("refId") != null && !r.q("refId").equals(str(c, "refId"))) continue;
            out.add(c);
        }
        return page(out, r.qi("p_page", 1), r.qi("p_size", 10));
    }

    /** OrderReq: the order is made and stays unpaid (the payment provider is not rebuilt). */
    Object buy(Req r) {
        Account u = r.user;
        String productId = need(str(r.body, "memberProductId"), "缺少 memberProductId");
        JsonObject goods = cat.goodsItem(productId);
        if (goods == null) throw new ApiError(404, "商品不存在: " + productId);
        String platform = str(r.body, "cashPlatform");
        if (!"WECHAT_PAY".equals(platform) && !"ALIPAY".equals(platform)) throw bad("cashPlatform 只能是 WECHAT_PAY 或 ALIPAY");
        String couponId = str(r.body, "couponUserId");
        if (couponId != null && u.coupons.stream().noneMatch(c -> couponId.equals(str(c, "id")) && "1".equals(str(c, "status"))))
            throw new ApiError(404, "优惠券不可用: " + couponId);
        Map<String, Object> prepay = map("success", "false", "msg", "支付通道未接入（后端替身），订单未支付");
        Map<String, Object> order = map("id", id(), "title", str(goods, "title"),
                "orderNo", "SL" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + seq,
                "userId", u.id, "skuId", productId, "quantity", "1", "memberUpdateRecordId", null, "prepayResult", prepay);
        Map<String, Object> kept = new LinkedHashMap<>(order);
        kept.put("status", "UNPAID");
        kept.put("finalPrice", str(r.body, "finalPrice"));
        kept.put("couponUserId", couponId);
        kept.put("cashPlatform", platform);
        u.orders.add(kept);
        return order;
    }

    // ---------------------------------------------------------------- system data

    Object areas(Req r) {
        int level = r.qi("level", -1), parentId = r.qi("parentId", -1);
        if (parentId > 0) {
            JsonObject prov = Catalog.find(cat.areas, "id", String.valueOf(parentId));
            return prov == null ? List.of() : prov.getAsJsonArray("cityList");
        }
        if (level != 1) return cat.areas;
        List<Map<String, Object>> provinces = new ArrayList<>();
        for (JsonElement e : cat.areas) provinces.add(map("id", str(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name")));
        return provinces;
    }

    Object ads(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cat.ads) {
            JsonObject o = e.getAsJsonObject();
            if (r.q("platform") != null && !r.q("platform").equals(str(o, "platform"))) continue;
            if (r.q("position") != null && !r.q("position").equals(str(o, "position"))) continue;
            out.add(o);
        }
        return out;
    }

    /** Today's day type as LockTimeOptionSheet numbers them: 3 休息日 (weekend), 4 工作日. */
    Object today() {
        LocalDate d = LocalDate.now();
        boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
        return List.of(map("date", d.toString(), "type", weekend ? 3 : 4));
    }

    Object articles(Req r) {
        String category = r.q("categoryId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cat.articles) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (category != null && !category.equals(str(o, "category"))) continue;
            o.remove("htmlBody");
            out.add(o);
        }
        out.sort((a, b) -> Integer.compare(integer(a, "ordinal"), integer(b, "ordinal")));
        return page(out, r.qi("p_page", 1), r.qi("p_size", 10));
    }

    Object article(Req r) {
        JsonObject o = Catalog.find(cat.articles, "id", r.arg(0));
        if (o == null) throw new ApiError(404, "文章不存在");
        return o;
    }

    Object latestVersion(Req r) {
        JsonObject v = cat.version.deepCopy();
        v.addProperty("fullPackageDownloadUrl", r.origin() + str(v, "apkPath"));
        v.remove("apkPath");
        return v;
    }

    /** ReqPromotionBegin / ReqPromotionRenew -> RespPromotion: a ticket kept per device. */
    Object promotion(Req r) {
        String dc = need(str(r.body, "device_code"), "缺少 device_code");
        String ticket = str(r.body, "token");
        if (ticket == null || !promotions.containsKey(ticket)) ticket = "PT" + randomHex(12);
        promotions.put(ticket, dc);
        if (str(r.body, "device_model") != null || str(r.body, "system_info") != null)
            deviceInfo.put(dc, new String[]{str(r.body, "device_model"), str(r.body, "system_info")});
        return map("token", ticket);
    }
}
