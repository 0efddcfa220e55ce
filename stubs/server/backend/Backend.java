// Stand-in for the app's backend server (not the real server): a small HTTP server that holds its
// whole state in memory, seeded from a JSON file, and computes every reply from that state and the request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend implements HttpHandler {
    private static final int PAGE = 10;
    private static final Set<String> SESSION_PATHS = new HashSet<String>(Arrays.asList("/user/profilepass",
            "/user/profile", "/user/balance", "/user/vip", "/withdraw/draw", "/withdraw/recharge", "/withdraw/list",
            "/withdraw/inmoney", "/withdraw/ispwd", "/withdraw/setpwd", "/withdraw/money", "/withdraw/coupon",
            "/order/info", "/order/accept", "/order/finish", "/orderlist/isaccept", "/location/charge"));

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<JSONObject> users, records, orders, coupons, areas, applications;
    private final List<JSONObject> charges = new ArrayList<JSONObject>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>(); // sid -> uid
    private final SecureRandom random = new SecureRandom();

    private Backend(JSONObject seed) throws IOException {
        users = load(seed, "users");
        records = load(seed, "records");
        orders = load(seed, "orders");
        coupons = load(seed, "coupons");
        areas = load(seed, "areas");
        applications = load(seed, "applications");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 16);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this);
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static Backend start(File seed) throws IOException {
        Backend b;
        try {
            b = new Backend(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seed + ": " + e.getMessage(), e);
        }
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes the JVM's plain-HTTP traffic (www.service.example included) through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject reply;
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                reply = route(path == null ? "" : path, ex.getRequestURI().getRawQuery(), type, body);
            }
            if (reply == null) {
                code = 404;
                reply = obj("succeed", 0, "error_code", 404, "error_desc", "接口不存在: " + path);
            }
        } catch (Exception e) {
            code = 500;
            reply = obj("succeed", 0, "error_code", 500, "error_desc", "服务器错误: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject route(String path, String query, String type, byte[] body) throws Exception {
        if (!path.startsWith("/api/")) return null;
        String ep = path.substring(4);
        if (ep.equals("/withdraw/pay")) return pay(body);
        Map<String, String> p = new HashMap<String, String>();
        Map<String, JSONObject> files = new HashMap<String, JSONObject>();
        form(query, p);
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) multipart(body, type, p, files);
        else form(new String(body, StandardCharsets.UTF_8), p);
        if (ep.equals("/user/signin")) return signin(p);
        if (ep.equals("/user/certify")) return certify(p, files);
        if (!SESSION_PATHS.contains(ep)) return null;
        int uid = toInt(p.get("uid"));
        Integer owner = sessions.get(str(p.get("sid")));
        JSONObject me = owner != null && owner == uid ? find(users, "id", uid) : null;
        if (me == null) return obj("succeed", 0, "error_code", 100, "error_desc", "请先登录");
        BigDecimal balance = dec(me.optString("balance")), amount = dec(p.get("amount"));
        JSONObject o = find(orders, "id", toInt(p.get("order_id")));
        JSONArray a = new JSONArray();
        switch (ep) {
            case "/user/profilepass": return obj("succeed", 1, "user", userJson(me));
            case "/user/profile": {
                JSONObject u = find(users, "id", toInt(p.get("user")));
                return u == null ? fail("用户不存在") : obj("succeed", 1, "user", userJson(u));
            }
            case "/user/balance": return obj("succeed", 1, "balance", money(balance));
            case "/user/vip": {
                String code = me.optString("invite_code");
                for (JSONObject u : users) if (code.length() > 0 && code.equals(u.optString("invited_by"))) a.put(userJson(u));
                return obj("succeed", 1, "users", a);
            }
            case "/withdraw/draw": return list(uid, p.get("page"), 3, 4, 6);
            case "/withdraw/recharge": return list(uid, p.get("page"), 5);
            case "/withdraw/list": return list(uid, p.get("page"), 0);
            case "/withdraw/inmoney":
                if (amount == null || amount.signum() <= 0) return fail("金额不正确");
                me.put("balance", money(balance = balance.add(amount)));
                addRecord(uid, 5, 1, amount);
                return obj("succeed", 1, "balance", money(balance));
            case "/withdraw/ispwd": return obj("succeed", 1, "ispwd", me.optString("pay_password").isEmpty() ? 0 : 1);
            case "/withdraw/setpwd":
                if (str(p.get("pwd")).isEmpty()) return fail("请输入支付密码");
                me.put("pay_password", p.get("pwd"));
                return obj("succeed", 1);
            case "/withdraw/money": {
                String pwd = me.optString("pay_password");
                if (pwd.isEmpty() || !pwd.equals(p.get("pwd"))) return fail("支付密码错误");
                if (amount == null || amount.signum() <= 0 || amount.compareTo(balance) > 0) return fail("余额不足");
                me.put("balance", money(balance = balance.subtract(amount)));
                addRecord(uid, 0, 0, amount).put("account", str(p.get("account"))).put("name", str(p.get("name")));
                return obj("succeed", 1, "balance", money(balance));
            }
            case "/withdraw/coupon":
                for (JSONObject c : coupons) {
                    if (c.optInt("user") == uid) a.put(obj("id", c.optInt("id"), "state", c.optInt("state"), "coupon",
                            obj("money", c.optString("money"), "content", c.optString("content"), "end_time", c.optString("end_time"))));
                }
                return obj("succeed", 1, "coupons", a);
            case "/order/info": return o == null ? fail("订单不存在") : obj("succeed", 1, "order", orderJson(o));
            case "/order/accept":
                if (o == null) return fail("订单不存在");
                if (o.optInt("status") != 0) return fail("订单已被抢");
                o.put("status", 1).put("driver", uid);
                return obj("succeed", 1);
            case "/order/finish": {
                if (o == null) return fail("订单不存在");
                if (o.optInt("status") != 1 || o.optInt("driver") != uid) return fail("订单状态不正确");
                BigDecimal offer = dec(o.optString("offer_price"));
                o.put("status", 2);
                me.put("balance", money(balance.add(offer)));
                addRecord(uid, 4, 1, offer).put("order", o.optInt("id"));
                return obj("succeed", 1);
            }
            case "/orderlist/isaccept": {
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject x : orders) if (x.optInt("status") == 1 && x.optInt("driver") == uid) mine.add(x);
                newestFirst(mine);
                for (JSONObject x : mine) a.put(orderJson(x));
                return obj("succeed", 1, "count", mine.size(), "more", 0, "orders", a);
            }
            case "/location/charge": return charge(p);
            default: return null;
        }
    }

    private JSONObject signin(Map<String, String> p) {
        String mobile = str(p.get("mobile"));
        JSONObject u = mobile.isEmpty() ? null : find(users, "mobile", mobile);
        if (u == null || !u.optString("password").equals(p.get("password"))) return fail("手机号或密码错误");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x & 0xff));
        sessions.put(sid.toString(), u.optInt("id"));
        return obj("succeed", 1, "sid", sid.toString(), "user", userJson(u));
    }

    private JSONObject certify(Map<String, String> p, Map<String, JSONObject> files) {
        String mobile = str(p.get("mobile")), password = str(p.get("password")), name = str(p.get("name"));
        if (mobile.isEmpty() || password.isEmpty() || name.isEmpty()) return fail("请填写完整信息");
        JSONObject avatar = files.get("avatar"), idPhoto = files.get("id_photo");
        if (avatar == null || idPhoto == null || avatar.optInt("size") == 0 || idPhoto.optInt("size") == 0) return fail("请上传照片");
        if (find(users, "mobile", mobile) != null) return fail("该手机号已注册");
        int id = nextId(users);
        String invitedBy = str(p.get("invite_code"));
        users.add(obj("id", id, "mobile", mobile, "password", password, "nickname", name, "role", 2,
                "invite_code", String.format("D%03d", id), "invited_by", invitedBy, "balance", "0.00",
                "pay_password", "", "comments_good", 0, "comments_total", 0));
        applications.add(obj("id", nextId(applications), "user", id, "name", name, "identity_card", str(p.get("identity_card")),
                "gender", str(p.get("gender")), "mobile", mobile, "invite_code", invitedBy, "plate", str(p.get("plate")),
                "avatar", avatar, "id_photo", idPhoto, "created_at", now()));
        return obj("succeed", 1);
    }

    private JSONObject pay(byte[] body) {
        JSONObject req;
        try {
            req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return fail("参数错误");
        }
        BigDecimal amount = dec(String.valueOf(req.opt("amount")));
        if (amount == null || amount.signum() <= 0) return fail("金额不正确");
        // This charge carries only the id, object, channel, amount, currency and paid fields; the
        // payment service's real charge also holds a credential for the client SDK and more. The
        // amount is in fen: 12.345 yuan gives 1235.
        JSONObject charge = obj("id", "ch_" + (charges.size() + 1), "object", "charge", "channel", req.optString("channel"),
                "amount", amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue(), "currency", "cny", "paid", false);
        charges.add(charge);
        return charge;
    }

    private JSONObject charge(Map<String, String> p) {
        BigDecimal lat = dec(p.get("lat")), lon = dec(p.get("lon"));
        if (lat == null || lon == null) return fail("位置参数错误");
        for (JSONObject a : areas) {
            double la1 = Math.toRadians(lat.doubleValue()), la2 = Math.toRadians(a.optDouble("lat"));
            double dLon = Math.toRadians(a.optDouble("lon") - lon.doubleValue());
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
            double km = 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h))); // haversine distance to the centre
            if (km <= a.optDouble("radius_km")) return obj("succeed", 1, "isopen", 1, "lowest", a.optString("lowest"));
        }
        return obj("succeed", 1, "isopen", 0, "lowest", "0");
    }

    private JSONObject list(int uid, String page, int... categories) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject r : records) {
            for (int c : categories) if (r.optInt("user") == uid && r.optInt("category") == c) mine.add(r);
        }
        newestFirst(mine);
        int pg = page == null ? 1 : Math.max(1, toInt(page));
        int n = mine.size(), from = (pg - 1) * PAGE, to = Math.min(n, from + PAGE);
        JSONArray a = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject r = mine.get(i);
            a.put(obj("id", r.optInt("id"), "amount", money(dec(r.optString("amount"))), "created_at", r.optString("created_at"),
                    "category", r.optInt("category"), "state", r.optInt("state")));
        }
        return obj("succeed", 1, "more", to < n ? 1 : 0, "count", n, "withdraws", a);
    }

    private JSONObject userJson(JSONObject u) {
        int id = u.optInt("id"), finished = 0, accepted = 0;
        for (JSONObject o : orders) {
            if (o.optInt("driver") == id && o.optInt("status") == 2) finished++;
            if (o.optInt("driver") == id && o.optInt("status") == 1) accepted++;
        }
        int good = u.optInt("comments_good"), total = u.optInt("comments_total");
        String rate = total <= 0 ? "0" : BigDecimal.valueOf(good)
                .divide(BigDecimal.valueOf(total), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return obj("id", id, "nickname", u.optString("nickname"), "mobile", u.optString("mobile"), "role", u.optInt("role"),
                "avatar", obj("thumb", u.optString("avatar")), "count", String.valueOf(finished),
                "allcount", String.valueOf(finished + accepted == 0 ? 0 : finished * 100 / (finished + accepted)),
                "comment_goodrate", rate);
    }

    private static JSONObject orderJson(JSONObject o) {
        return obj("id", o.optInt("id"), "service_type", o.optInt("service_type"),
                "location", obj("name", o.optString("start"), "name_end", o.optString("end")),
                "created_at", o.optString("created_at"), "offer_price", money(dec(o.optString("offer_price"))),
                "order_status", o.optInt("status"));
    }

    private JSONObject addRecord(int uid, int category, int state, BigDecimal amount) {
        JSONObject r = obj("id", nextId(records), "user", uid, "category", category, "state", state,
                "amount", money(amount), "created_at", now());
        records.add(r);
        return r;
    }

    private static JSONObject find(List<JSONObject> list, String key, Object value) {
        for (JSONObject x : list) if (String.valueOf(value).equals(x.optString(key))) return x;
        return null;
    }

    private static int nextId(List<JSONObject> list) {
        int id = 1;
        for (JSONObject x : list) id = Math.max(id, x.optInt("id") + 1);
        return id;
    }

    private static void newestFirst(List<JSONObject> list) {
        Collections.sort(list, (a, b) -> {
            int c = b.optString("created_at").compareTo(a.optString("created_at"));
            return c != 0 ? c : Integer.compare(b.optInt("id"), a.optInt("id"));
        });
    }

    private static List<JSONObject> load(JSONObject seed, String key) throws IOException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = seed.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) == null) throw new IOException("seed: " + key + "[" + i + "] is not an object");
            list.add(a.optJSONObject(i));
        }
        return list;
    }

    private static BigDecimal dec(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String money(BigDecimal d) {
        return (d == null ? BigDecimal.ZERO : d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject fail(String desc) {
        return obj("succeed", 0, "error_desc", desc);
    }

    /** Builds a JSONObject from key/value pairs (org.json's put throws a checked exception). */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]*)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Text parts go to p; file parts go to files as {"filename":..,"size":<byte length>}. */
    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, JSONObject> files) {
        Matcher m = BOUNDARY.matcher(type);
        if (!m.find()) return;
        byte[] delim = ("\r\n--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2]; // a leading CRLF lets the first delimiter match like the others
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
            if (n.find() && f.find()) files.put(n.group(1), obj("filename", f.group(1), "size", next - headEnd - 4));
            else if (n.find(0)) p.put(n.group(1), new String(b, headEnd + 4, next - headEnd - 4, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
