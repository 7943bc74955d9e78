/*
 * Stand-in for the app's backend server, which can't be had. It is plain and in-memory: what the
 * app writes it keeps and returns, and every answer is computed from the requests. The SMS gateway
 * (codes are printed to stdout) and the payment provider (orders stay unpaid) are not rebuilt.
 * This file: HTTP, routing and the {code,msg,data} envelope. State.java holds the data,
 * Catalog.java the small JSON data files in stubs/server/data.
 *
 * Auth: header "Authorization" (the raw token from login; a "Bearer " prefix is also accepted),
 * "Device-Code" (android id) picks the caller's terminal. Missing/unknown token -> code 401 (ads,
 * the article list and an article are served without one).
 *
 * Paths chosen for the interfaces missing on the app side (relative to the Retrofit baseUrl):
 *   SoftListApi   (headers Device-Code, Authorization)
 *     getSoftList        GET  api/smartlocking/customer/soft/soft-list  ?terminalId=&type=
 *                        (type 1: white-listed apps only; 0 or absent: all) -> List<RespSoftList>
 *     updateWhiteList    PUT  api/smartlocking/customer/soft/white-list  body ReqWhiteListUpdate
 *     reportUnlockRecord POST api/smartlocking/customer/soft/unlock-record ?terminalId=
 *                        header Device-Code, body ReqWhiteUnlockRecord (token optional)
 *     updateAppList      POST api/smartlocking/customer/soft/soft-list ?terminalId=
 *                        body ReqUpdateAppList (the phone's apps, sent by CoreService.init)
 *   PromotionApi  (no headers)
 *     beginPromotion     POST api/smartlocking/customer/promotion/begin  body ReqPromotionBegin
 *     updatePromotion    POST api/smartlocking/customer/promotion/renew  body ReqPromotionRenew
 *                        both -> RespPromotion {token}
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    static final String BASE = "/api/smartlocking/customer/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final byte[] APK = "PK\3\4 stand-in apk".getBytes(StandardCharsets.ISO_8859_1);

    /** An answer with a code other than 200; sent with HTTP 200 and the message in msg. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    record Route(String method, Pattern path, boolean auth, Handler handler) {
    }

    /** One request: path arguments, query, headers, JSON body, and the caller once authenticated. */
    static final class Req {
        final HttpExchange ex;
        final List<String> args = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        State.Session session;
        State.Account user;

        Req(HttpExchange ex, Matcher m) {
            this.ex = ex;
            for (int i = 1; i <= m.groupCount(); i++) args.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) query.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        String arg(int i) {
            return args.get(i);
        }

        /** Query value, null when absent or empty. */
        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        Integer qi(String name, Integer def) {
            String v = q(name);
            if (v == null) return def;
            try {
                return Integer.valueOf(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " 不是整数");
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String token() {
            String t = header("Authorization");
            if (t != null && t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
            return t == null || t.isEmpty() ? null : t;
        }

        String device() {
            return header("Device-Code");
        }

        /** Base address the caller used, for links back to this server. */
        String origin() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final State st;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(HttpServer http, State st) {
        this.http = http;
        this.st = st;
        routes();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    public static BackendServer start(int port) {
        try {
            State st = new State(Catalog.load(Path.of("stubs/server/data")));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackendServer s = new BackendServer(http, st);
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void on(String method, String path, boolean auth, Handler h) {
        String rx = Pattern.quote(BASE + path).replaceAll("\\{[a-zA-Z]+\\}", "\\\\E([^/]+)\\\\Q");
        routes.add(new Route(method, Pattern.compile(rx), auth, h));
    }

    private void routes() {
        State s = st;
        // auth
        on("POST", "auth/loginByVerifyCode", false, s::loginByVerifyCode);
        on("POST", "auth/loginByLoginCode", false, s::loginByLoginCode);
        on("POST", "sms/sendSms", false, s::sendSms);
        on("POST", "auth/write-off", false, s::writeOff);
        on("POST", "auth/logout", true, s::logout);
        on("POST", "auth/createLoginCode", true, s::createLoginCode);
        // user, terminals
        on("GET", "common/my-info/obj", true, s::myInfo);
        on("GET", "usr/wechat-users", true, r -> r.user.wechatUsers);
        on("DELETE", "usr/wechat-user/unbind/{id}", true, s::unbindWechatUser);
        on("POST", "usr/wechat/public-account/qrcode", true, s::wechatQrCode);
        on("GET", "usr/terminal/biometric-secret", true, s::biometric);
        on("PUT", "usr/terminal/biometric-secret", true, s::putBiometric);
        on("PUT", "usr/user/secret", true, s::putUserSecret);
        on("GET", "usr/user/checkSecret", true, r -> r.user.secret == null ? 0 : 1);
        on("POST", "usr/user/validateSecret", true, s::validateSecret);
        on("GET", "usr/terminals", true, s::terminals);
        on("GET", "usr/terminal", true, s::terminalInfo);
        on("DELETE", "usr/terminal/unbind/{id}", true, s::unbindTerminal);
        on("POST", "usr/terminal/{id}/base-config", true, s::baseConfig);
        on("PUT", "usr/terminal/controller", true, s::controller);
        on("GET", "usr/user-logs/setting", true, s::userLogs);
        // member, coupons
        on("GET", "mem/member-info", true, r -> s.member(r.user));
        on("GET", "mem/member-info/goods", true, s::goods);
        on("GET", "mem/member-info/end-info", true, s::memberEndInfo);
        on("POST", "mem/member-info/buy", true, s::buy);
        on("GET", "cou/coupon-users", true, s::couponUsers);
        // statistics
        on("GET", "statistics/chart/score", true, s::chartScore);
        on("GET", "statistics/chart/unlock", true, s::chartUnlock);
        on("GET", "statistics/home-page-overview/summary", true, s::summary);
        // questions
        on("GET", "que/subjects", true, r -> s.cat.subjects);
        on("GET", "que/grades", true, r -> s.cat.grades);
        on("GET", "que/areas", true, s::areas);
        on("GET", "que/question-records", true, s::questionRecords);
        on("GET", "que/questions/base", true, s::questionBase);
        on("GET", "que/questions", true, r -> s.questionGroups(s.terminal(r, null)));
        on("POST", "que/question-record", true, s::postQuestionRecord);
        on("GET", "que/question-record/{id}/items", true, s::questionRecordItems);
        on("POST", "que/question/error-question", true, s::errorQuestion);
        on("GET", "que/question-config", true, r -> s.terminal(r, r.q("terminalId")).qc);
        // lock
        on("GET", "loc/lock-config", true, r -> s.terminal(r, r.q("terminalId")).lock);
        on("POST", "loc/terminal-permissions", true, r -> s.permissions(r, true));
        on("PUT", "loc/terminal-permissions/owned/update", true, r -> s.permissions(r, false));
        on("GET", "loc/terminal-permissions/{terminalId}", true, r -> s.terminal(r, r.arg(0)).permissions);
        on("POST", "loc/unlock/urgent", true, s::urgentUnlock);
        // sys
        on("GET", "sys/ad-infos/platform", false, s::ads);
        on("GET", "sys/period-configs/today", true, r -> s.today());
        on("GET", "sys/articles", false, s::articles);
        on("GET", "sys/article/{id}", false, s::article);
        on("GET", "sys/app-version/latest", true, s::latestVersion);
        // SoftListApi
        on("GET", "soft/soft-list", true, s::softList);
        on("POST", "soft/soft-list", true, s::uploadSoftList);
        on("PUT", "soft/white-list", true, s::updateWhiteList);
        on("POST", "soft/unlock-record", false, s::whiteUnlockRecord);
        // PromotionApi
        on("POST", "promotion/begin", false, s::promotion);
        on("POST", "promotion/renew", false, s::promotion);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.equals("/files/app.apk")) {
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, APK.length);
                ex.getResponseBody().write(APK);
                System.out.println("APK sent: " + path);
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            int status = 200;
            Route route = null;
            Matcher m = null;
            for (Route rt : routes) {
                Matcher mm = rt.path().matcher(path);
                if (rt.method().equals(method) && mm.matches()) {
                    route = rt;
                    m = mm;
                    break;
                }
            }
            if (route == null) {
                status = 404;
                env.put("code", 404);
                env.put("msg", "no such endpoint: " + method + " " + path);
            } else {
                try {
                    Req r = new Req(ex, m);
                    r.body = parseBody(ex.getRequestBody().readAllBytes());
                    Object data;
                    synchronized (st) {
                        if (route.auth()) st.auth(r);
                        data = route.handler().handle(r);
                    }
                    env.put("code", 200);
                    env.put("msg", "ok");
                    env.put("data", data);
                } catch (ApiError e) {
                    env.put("code", e.code);
                    env.put("msg", e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    env.put("code", 500);
                    env.put("msg", "服务器内部错误: " + e);
                }
            }
            byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private static JsonObject parseBody(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "请求体不是合法的 JSON");
        }
    }
}
