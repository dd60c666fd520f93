// Stand-in for the game platform's API server (https://www.gamehub.example/...)
// and for the phone-verify server (https://api.mobverify.example/auth/...), which can't be had here.
// One plain HTTPS server on 127.0.0.1:443 serves both names (the test JVM reaches it through a hosts file and a trust store);
// it keeps everything in memory and computes every answer from the request it gets.
package com.melvilia.stub;

import com.melvilia.mobhelper.pro.storage.StringCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import cn.fly.verify.FlyVerify;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the app's HTTPS calls for the game platform and the phone-verify service, so tests can
 * drive sign-in, SMS codes, real-name checks, orders and upgrades end to end. start brings up one
 * HttpsServer whose single context sends every exchange to handle, which records it in RECEIVED
 * and routes it by Host header. Verify-host requests go to verify and return StringCipher text;
 * other hosts reach the poster, the APK or the JSON router game. Accounts, pending SMS codes, paid
 * orders and device-to-phone links live in static collections guarded by the class lock, which
 * game, verify and the test hooks all take. Tests seed state through addAccount and markOrderPaid
 * and read sent SMS codes through lastCode.
 */
public class StubServer {

    /** One request as the server received it. */
    public static class Recorded {
        /**
         * Host header value with any trailing port removed.
         */
        public final String host;
        public final String path;
        /**
         * Decoded form or query parameters in arrival order; a repeated name keeps only its last
         * value.
         */
        public final Map<String, String> params;

        Recorded(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return host + path + " " + params;
        }
    }

    /**
     * Server-side state of one player: real is 0 until /member/verified succeeds, then 1, and age
     * is derived there from the ID number. token is replaced on every sign-in, so only the newest
     * one is accepted.
     */
    private static class Account {
        String account;
        String password;
        String mobile;
        int uid;
        String token;
        int real;
        int age;
        long lastLogin;
        /**
         * Every device_id and oaid this account signed in with, in first-seen order;
         * /auth/find_account searches it.
         */
        Set<String> devices = new LinkedHashSet<>();
    }

    /**
     * Every request in arrival order, added before routing, so rejected and failing calls are
     * recorded too; the copy-on-write list lets tests iterate while pool threads append.
     */
    public static final List<Recorded> RECEIVED = new CopyOnWriteArrayList<>();

    static final String GAME_HOST = "www.gamehub.example";
    static final String VERIFY_HOST = "api.mobverify.example";
    static final String SERVER_VERSION = "8.1.0";
    /**
     * 1 makes /member/sms_conf tell the client to show the slider captcha and makes
     * /member/send_verification demand a pass_token.
     */
    static final int SMS_CAPTCHA = 1;
    static final String GAME_NAME = "梦幻矩阵";

    private static StubServer instance;
    /**
     * The static collections below are read and written only from methods that hold the
     * StubServer.class lock (game, verify and the test hooks), which serialises the pool threads.
     */
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();      // scene|mobile -> code
    /**
     * Unlike codes, entries here stay after a code is used, so lastCode can return a code that has
     * already been consumed.
     */
    private static final Map<String, String> lastCodes = new HashMap<>();  // mobile -> code
    private static final Set<String> paidOrders = new HashSet<>();
    private static final Map<String, Set<String>> devicePhones = new HashMap<>(); // device id -> phones verified on it
    private static final SecureRandom random = new SecureRandom();
    /**
     * Each new account takes the next uid, so the first one created gets 100001 and the second
     * 100002.
     */
    private static int nextUid = 100001;
    private static int nextOrder = 1;
    private static byte[] poster;

    private final HttpsServer server;

    private StubServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * The first call builds and starts the server and later calls return the same instance. It
     * needs the system properties stub.keystore and stub.storepass; a missing property or an
     * unreadable keystore ends in IllegalStateException.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                char[] pass = System.getProperty("stub.storepass").toCharArray();
                KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("stub.keystore")), pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pass);
                SSLContext ssl = SSLContext.getInstance("TLS");
                // Only server key managers are given; null trust managers and random source mean
                // the defaults, and no client certificate is requested.
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        StubServer.handle(exchange);
                    }
                });
                // Up to four exchanges are handled at once, which is why state access goes through
                // the class lock.
                server.setExecutor(Executors.newFixedThreadPool(4));
                server.start();
                instance = new StubServer(server);
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    // ---- test hooks ----

    public static synchronized void addAccount(String account, String password, String mobile) {
        // Re-adding an existing account keeps its uid, token and devices and only overwrites
        // password and mobile.
        Account a = findAccount(account);
        if (a == null) {
            a = newAccount(account, password, mobile);
        }
        a.password = password;
        a.mobile = mobile == null ? "" : mobile;
    }

    public static synchronized void markOrderPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /**
     * Newest code sent to that mobile in any scene, or null if none was sent.
     */
    public static synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        // Strips a port so that "host:443" routes like "host".
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String form;
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        } else {
            // A GET without a query gives null here, which parseForm turns into an empty map.
            form = exchange.getRequestURI().getRawQuery();
        }
        Map<String, String> params = parseForm(form);
        RECEIVED.add(new Recorded(host, path, params));

        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        try {
            // Every path on the verify host goes to verify; the poster, APK and JSON paths answer
            // on any other host.
            if (VERIFY_HOST.equals(host)) {
                String json = verify(path, params);
                if (json != null) {
                    type = "text/plain; charset=utf-8";
                    body = cipher(json).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/static/poster.png")) {
                type = "image/png";
                body = poster();
            } else if (path.equals("/download/game.apk")) {
                type = "application/vnd.android.package-archive";
                body = apk();
            } else {
                JSONObject json = game(path, params);
                if (json != null) {
                    body = json.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            // Any exception becomes a 500 whose body is the exception's toString.
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        // A null body means no route matched or no APK file exists, and becomes a 404.
        if (body == null) {
            status = 404;
            type = "text/plain; charset=utf-8";
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- game platform ----

    private static synchronized JSONObject game(String path, Map<String, String> p) throws Exception {
        // Each case checks its inputs in order and returns the first error; errors carry only code
        // and message, successes code 200 plus data.
        Account a;
        String mobile = p.get("mobile");
        switch (path) {
            case "/auth/account_login":
                a = findAccount(p.get("account"));
                if (a == null) {
                    return error(1002, "账号不存在");
                }
                // Accounts made by phone or mob login have an empty password, so password login
                // fails for them with 1001 until a reset sets one.
                if (empty(a.password) || !a.password.equals(p.get("password"))) {
                    return error(1001, "账号或密码错误");
                }
                return signIn(a, p);
            case "/auth/phone_login":
                // takeCode removes a matching code, so repeating a login with the same code fails
                // with 1003.
                if (!takeCode("smsLogin", mobile, p.get("login_captcha"))) {
                    return error(1003, "验证码错误");
                }
                // An unknown mobile signs in as a new account whose name is the mobile and whose
                // password is empty.
                return signIn(accountForMobile(mobile), p);
            case "/auth/mob_login":
                // The mobile parameter here is Base64 AES ciphertext; input that does not decrypt
                // gives null and so error 1007.
                mobile = decryptMobile(p.get("mobile"));
                if (mobile == null || !mobile.matches("\\d{11}")) {
                    return error(1007, "手机号格式错误");
                }
                return signIn(accountForMobile(mobile), p);
            case "/auth/fast_register":
                if (empty(p.get("account")) || length(p.get("password")) < 6) {
                    return error(1008, "账号或密码格式错误");
                }
                if (findAccount(p.get("account")) != null) {
                    return error(1005, "账号已存在");
                }
                return signIn(newAccount(p.get("account"), p.get("password"), ""), p);
            case "/auth/sms_registration":
                // length treats a missing password as 0, so a null password gets 1008 before
                // equals is reached.
                if (length(p.get("password")) < 6 || !p.get("password").equals(p.get("password_again"))) {
                    return error(1008, "密码至少6位且两次输入一致");
                }
                // The mobile becomes the account name, so it must be free both as a name and as a
                // bound mobile.
                if (findAccount(mobile) != null || findByMobile(mobile) != null) {
                    return error(1005, "手机号已注册");
                }
                // The code is checked last, so a request rejected for another reason leaves a
                // valid code unused; the scene must match the one used when the code was sent.
                if (!takeCode(p.get("scene"), mobile, p.get("register_captcha"))) {
                    return error(1003, "验证码错误");
                }
                return signIn(newAccount(mobile, p.get("password"), mobile), p);
            case "/member/sms_conf":
                if (empty(p.get("media_id"))) {
                    return error(400, "参数错误");
                }
                return ok(new JSONObject().put("captcha", SMS_CAPTCHA));
            case "/member/send_verification":
                if (mobile == null || !mobile.matches("\\d{11}")) {
                    return error(1007, "手机号格式错误");
                }
                if (empty(p.get("scene"))) {
                    return error(400, "参数错误");
                }
                if (SMS_CAPTCHA == 1 && empty(p.get("pass_token"))) {
                    return error(1006, "请先完成滑动验证");
                }
                // A random number below 1000000 padded to six digits, so 4217 gives 004217;
                // sending again for the same scene and mobile replaces the previous code.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("scene") + "|" + mobile, code);
                lastCodes.put(mobile, code);
                return ok(new JSONObject());
            case "/auth/reset_pass":
                if (length(p.get("password")) < 6 || !p.get("password").equals(p.get("password_again"))) {
                    return error(1008, "密码至少6位且两次输入一致");
                }
                a = findByMobile(mobile);
                if (a == null) {
                    return error(1002, "该手机号未注册");
                }
                // Reset codes must have been sent with scene resetPass and arrive in the code
                // parameter.
                if (!takeCode("resetPass", mobile, p.get("code"))) {
                    return error(1003, "验证码错误");
                }
                a.password = p.get("password");
                return ok(new JSONObject());
            case "/member/get_member_info":
                a = findByToken(p.get("access_token"));
                if (a == null) {
                    return error(401, "登录已失效");
                }
                return ok(userData(a));
            case "/member/verified":
                a = findByToken(p.get("access_token"));
                String idNo = p.get("code");
                if (a == null || empty(p.get("real_name")) || idNo == null || idNo.length() != 18) {
                    return error(1004, "实名信息有误");
                }
                try {
                    // Characters 7 to 14 are read as a yyyyMMdd birth date and age is the whole
                    // years up to today; an impossible date throws and gives 1004 with real left
                    // unchanged.
                    LocalDate birth = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                    a.age = Period.between(birth, LocalDate.now()).getYears();
                } catch (Exception e) {
                    return error(1004, "实名信息有误");
                }
                a.real = 1;
                return ok(new JSONObject().put("real", a.real).put("age", a.age));
            case "/auth/find_account":
                JSONArray list = new JSONArray();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The device_id parameter is matched against the ids and OAIDs each account signed
                // in with, since signIn stores both in one set; last_login uses the JVM's default
                // time zone.
                for (Account each : accounts) {
                    if (each.devices.contains(p.get("device_id"))) {
                        list.put(new JSONObject()
                                .put("account", each.account)
                                .put("mobile", each.mobile)
                                .put("last_login", format.format(new Date(each.lastLogin)))
                                .put("game_name", GAME_NAME));
                    }
                }
                return ok(list);
            case "/member/floating_red":
                // show is 1 only for an account's current token, so a token replaced by a later
                // sign-in gives 0.
                return ok(new JSONObject().put("show", findByToken(p.get("access_token")) != null ? 1 : 0));
            case "/games/popup_recommend":
                String gameId = p.get("game_id") == null ? "" : p.get("game_id");
                return ok(new JSONObject()
                        .put("poster_url", "https://" + GAME_HOST + "/static/poster.png")
                        .put("jump_url", "https://" + GAME_HOST + "/recommend.html?game_id=" + gameId));
            case "/app/upgrade":
                // String.valueOf turns a missing version into "null", which fails the
                // dotted-digits check and gives 400.
                if (!String.valueOf(p.get("version")).matches("\\d+(\\.\\d+)*")) {
                    return error(400, "参数错误");
                }
                // Only an older client is offered the update: 8.0.9 compares below 8.1.0, while
                // 8.1 equals 8.1.0 because missing parts count as 0.
                if (compareVersions(p.get("version"), SERVER_VERSION) < 0) {
                    return ok(new JSONObject()
                            .put("update_status", 1)
                            .put("version_name", SERVER_VERSION)
                            .put("update_content", "<p>修复已知问题</p>")
                            .put("file_url", "https://" + GAME_HOST + "/download/game.apk"));
                }
                return ok(new JSONObject().put("update_status", 0));
            case "/game_order/query":
                // Orders count as paid only after markOrderPaid; creating or paying an order here
                // does not mark it.
                if (!paidOrders.contains(p.get("order_id"))) {
                    return error(2001, "订单未支付");
                }
                return ok(new JSONObject().put("order_id", p.get("order_id")));
            case "/game_order/create":
                // The counter suffix keeps ids distinct when two orders are created in the same
                // millisecond.
                return ok(new JSONObject().put("order_id", "DY" + System.currentTimeMillis() + (nextOrder++)));
            case "/member/pay_coupons":
                return ok(new JSONArray());
            case "/game_order/pay":
            case "/game_order/real_verify":
            case "/member/pay_coupon_optimal":
                // These endpoints echo the received parameters back as data.
                return ok(new JSONObject(p));
            case "/games/role":
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    /**
     * Issues a fresh 32-character hex token (a random UUID without dashes), which invalidates the
     * previous one, stamps lastLogin and records the request's device_id and oaid when present.
     */
    private static JSONObject signIn(Account a, Map<String, String> p) throws Exception {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.lastLogin = System.currentTimeMillis();
        if (!empty(p.get("device_id"))) {
            a.devices.add(p.get("device_id"));
        }
        if (!empty(p.get("oaid"))) {
            a.devices.add(p.get("oaid"));
        }
        return ok(userData(a));
    }

    private static JSONObject userData(Account a) throws Exception {
        return new JSONObject()
                .put("uid", a.uid)
                .put("access_token", a.token)
                .put("username", a.account)
                .put("account", a.account)
                .put("mobile", a.mobile)
                .put("real", a.real)
                .put("age", a.age);
    }

    /**
     * A missing or empty code never matches, even when none is stored; a match is removed so it
     * works only once.
     */
    private static boolean takeCode(String scene, String mobile, String code) {
        String key = scene + "|" + mobile;
        if (!empty(code) && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    private static Account newAccount(String account, String password, String mobile) {
        Account a = new Account();
        a.account = account;
        a.password = password;
        a.mobile = mobile == null ? "" : mobile;
        a.uid = nextUid++;
        accounts.add(a);
        return a;
    }

    /**
     * A new account made here uses the mobile as its name and has an empty password.
     */
    private static Account accountForMobile(String mobile) {
        Account a = findByMobile(mobile);
        return a != null ? a : newAccount(mobile, "", mobile);
    }

    private static Account findAccount(String account) {
        for (Account a : accounts) {
            if (a.account.equals(account)) {
                return a;
            }
        }
        return null;
    }

    /**
     * A null or empty mobile matches nothing, so accounts stored with mobile "" are never found by
     * mobile.
     */
    private static Account findByMobile(String mobile) {
        for (Account a : accounts) {
            if (!empty(mobile) && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static Account findByToken(String token) {
        for (Account a : accounts) {
            if (!empty(token) && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    /** EasyAES("YOUR_AES_KEY", 128, "0001000100010001"): AES/CBC/PKCS5Padding, key zero-padded to 16 bytes, Base64. */
    private static String decryptMobile(String encrypted) {
        // Any failure, including a null or non-Base64 input, is printed and returns null instead
        // of throwing.
        try {
            byte[] key = Arrays.copyOf("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 16);
            byte[] iv = "0001000100010001".getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares dotted versions numerically part by part and returns the first nonzero difference,
     * so 8.0.9 against 8.1.0 gives 0 - 1 = -1; a null a counts as "".
     */
    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = versionPart(x, i) - versionPart(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            // A missing or non-numeric part counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * data may be an object or an array, as the callers pass both.
     */
    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 200).put("message", "成功").put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /**
     * Builds a 120x160 PNG once and caches it; green is 214 minus the row, running from 214 at the
     * top to 55 at the bottom with red 49 and blue 247, so it never goes negative.
     */
    private static synchronized byte[] poster() throws IOException {
        if (poster == null) {
            BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, (49 << 16) | ((214 - y) << 8) | 247);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            poster = out.toByteArray();
        }
        return poster;
    }

    private static byte[] apk() throws IOException {
        // Serves the file named by the stub.apk system property; when that is unset or not a file,
        // null makes handle answer 404.
        String path = System.getProperty("stub.apk");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return Files.readAllBytes(new File(path).toPath());
    }

    // ---- phone verify ----

    private static synchronized String verify(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/auth/verify":
                String token = p.get("mob_token");
                // Only tokens listed in FlyVerify.ISSUED_TOKENS are accepted; anything else gets
                // status_code 4001.
                if (token != null && FlyVerify.ISSUED_TOKENS.contains(token)) {
                    // The phone is fixed per token: 139 followed by the token's hash mod
                    // 100000000, padded to eight digits; floorMod keeps it non-negative, so a hash
                    // of -5 gives 13999999995.
                    String phone = "139" + String.format("%08d", Math.floorMod(token.hashCode(), 100000000));
                    // Each comma-separated id in device_ids is linked to the phone for
                    // search_device_code; a missing device_ids is recorded under the id "null".
                    for (String id : String.valueOf(p.get("device_ids")).split(",")) {
                        devicePhones.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(phone);
                    }
                    return new JSONObject().put("status_code", 200).put("phone", phone).toString();
                }
                return new JSONObject().put("status_code", 4001).put("message", "token无效").toString();
            case "/auth/search_device_code":
                // the device ids both requests carry: verify's device_ids hold the IMEIs sent here
                Set<String> phones = new LinkedHashSet<>();
                // Collects the phones linked to imei1 and imei2 without duplicates, in
                // first-linked order; unknown or empty ids add nothing.
                for (String id : new String[]{p.get("imei1"), p.get("imei2")}) {
                    if (!empty(id) && devicePhones.containsKey(id)) {
                        phones.addAll(devicePhones.get(id));
                    }
                }
                return new JSONObject().put("status_code", 200).put("data", new JSONArray(phones)).toString();
            case "/auth/search_verify":
                return new JSONObject().put("status_code", 200).put("mob_sec_verify", 1).toString();
            case "/auth/upload_info":
                return new JSONObject().put("status_code", 200).toString();
            default:
                return null;
        }
    }

    /**
     * If encryption fails the plain JSON is sent instead, so a verify answer may arrive
     * unencrypted.
     */
    private static String cipher(String json) {
        try {
            return StringCipher.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
            return json;
        }
    }

    // ---- helpers ----

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (empty(form)) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder turns a bare '+' into a space, so the Base64 mobile of mob_login must
            // arrive percent-encoded; a pair without '=' gets an empty value.
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /**
     * Reads until end of stream in 4 KB chunks without closing the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int length(String s) {
        return s == null ? 0 : s.length();
    }
}
