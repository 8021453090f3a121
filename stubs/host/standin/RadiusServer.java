/*
 * Stand-in for the provider's radius/billing server (the admin REST API under admin/api/index.php/api/) that the
 * app manages. An in-memory HTTP server on 127.0.0.1 (free port) holding managers, profiles, extensions,
 * subscribers, card series with their cards, the 12 services' flags and bandwidth multipliers, changed only by the
 * calls it answers. Contract: ../shared/server-api.md. Started by the tests and by the start launcher.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class RadiusServer {

    static final String PREFIX = "/admin/api/index.php/api/";
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final List<String> SERVICES = Arrays.asList("freeradius", "sas_poller", "sas_systemmanager",
            "sas_trafficaccounting", "sas_track", "sas_policymanager", "sas_cardsgenerator", "sas_updatemanager",
            "sas_mailpoller", "sas_crontab", "sas_dispoller", "sas_sms");
    public static final List<String> PERMISSIONS = Arrays.asList("prm_users_activate", "prm_users_activate_card",
            "prm_users_extend", "prm_users_change_profile", "prm_users_deposit", "prm_tools_announcements",
            "prm_cards_index", "prm_cards_list", "prm_cards_generate_refill", "prm_cards_generate_user",
            "prm_cards_suspend_release", "prm_cards_delete", "prm_cards_download", "prm_managers_sysadmin");

    public static class Manager {
        public long id, points;
        public String username, password, firstname, lastname;
        public BigDecimal balance;
        public List<String> permissions;
    }

    /** A profile, or an extension (then {@code extensions} is empty). Rates in kbit/s before the multiplier. */
    public static class Profile {
        public long id, days, downrate, uprate, multiplier = 100, pointsAwarded, pointsRequired;
        public String name, description;
        public BigDecimal price;
        public List<Long> extensions = new ArrayList<>();
    }

    public static class Subscriber {
        public long id, profileId, parentId, rx, tx;
        public String username, firstname, lastname, phone, city, lastOnline;
        public BigDecimal balance;
        public LocalDateTime expiration;
        public boolean online;
    }

    public static class Card {
        public long id;
        public String serialnumber, pin, username, password, usedAt, usedBy;
    }

    public static class Series {
        public String series, expiration, seriesDate;
        public long type, qty, owner, suspended;
        public Long profileId;
        public BigDecimal value;
        public List<Card> cards = new ArrayList<>();

        public long used() {
            return cards.stream().filter(c -> c.usedAt != null).count();
        }
    }

    final Map<Long, Manager> managers = new LinkedHashMap<>();
    public final Map<Long, Profile> profiles = new LinkedHashMap<>();
    final Map<Long, Profile> extensions = new LinkedHashMap<>();
    final Map<Long, Subscriber> subscribers = new LinkedHashMap<>();
    final Map<String, Series> series = new LinkedHashMap<>();
    final Map<String, Boolean> services = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> downloads = new HashMap<>();
    String lastPayload, licenceExp = LocalDateTime.now().plusDays(300).plusHours(12).format(FMT);
    long licenceId = 1746, nextSeries = 1003, nextCard = 100;
    final SecureRandom random = new SecureRandom();
    final Gson gson = new Gson();
    HttpServer http;

    // ---- public API (tests and the start launcher) ----

    public static RadiusServer start() throws IOException {
        RadiusServer s = new RadiusServer();
        s.seed();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The provider's logo, a black 8x8 PNG served at logo.png, which the code server's data links to. */
    public String logoUrl() {
        return baseUrl() + "logo.png";
    }

    static byte[] logoPng() throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public void stop() {
        http.stop(0);
    }

    /** Logs a seeded manager in directly and returns its token. */
    public synchronized String token(String username) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, manager(username).id);
        return t;
    }

    public synchronized Manager manager(String username) {
        return managers.values().stream().filter(m -> m.username.equals(username)).findFirst().orElse(null);
    }

    public synchronized Subscriber subscriber(long id) { return subscribers.get(id); }

    public synchronized Profile profile(long id) { return profiles.containsKey(id) ? profiles.get(id) : extensions.get(id); }

    public synchronized Series series(String id) { return series.get(id); }

    public synchronized List<String> seriesIds() { return new ArrayList<>(series.keySet()); }

    public synchronized boolean service(String name) { return services.get(name); }

    public synchronized void setLicenceExp(String exp) { licenceExp = exp; }

    public synchronized void setLicenceId(long lid) { licenceId = lid; }

    public synchronized long licenceId() { return licenceId; }

    /** The decrypted JSON of the last POST payload. */
    public synchronized String lastPayload() { return lastPayload; }

    // ---- seed ----

    void seed() {
        LocalDateTime now = LocalDateTime.now();
        manager(1, "admin", "admin123", "Samir", "Adel", "1000", 50, PERMISSIONS);
        manager(2, "agent", "agent123", "Tarek", "Fawzy", "20", 0, Collections.emptyList());
        profile(profiles, 1, "Home 4M", "4 Mbit/s, 30 days", "100", 30, 4096, 1024, 10, 100).extensions.addAll(Arrays.asList(101L, 102L));
        profile(profiles, 2, "Home 8M", "8 Mbit/s, 30 days", "150", 30, 8192, 2048, 15, 150).extensions.add(101L);
        profile(profiles, 3, "Business 16M", "16 Mbit/s, 30 days", "300", 30, 16384, 4096, 30, 300);
        profile(extensions, 101, "Extra week", "7 more days", "30", 7, 0, 0, 3, 30);
        profile(extensions, 102, "Extra day", "1 more day", "5", 1, 0, 0, 0, 5);
        subscriber(1, "ahmed", "Ahmed", "Hassan", "01001234567", 1, "0", now.plusDays(20), true, 3L << 30, 1L << 30);
        subscriber(2, "mona", "Mona", "Ali", "01007654321", 2, "15", now.minusDays(5), false, 0, 0);
        subscriber(3, "user3", null, null, "01112223334", 1, "5", now.plusDays(2), true, 500L << 20, 0);
        subscriber(4, "karim", "", "", null, 3, "0", now.plusDays(60), false, 20L << 30, 5L << 30);
        for (String s : SERVICES) services.put(s, !s.equals("sas_sms") && !s.equals("sas_mailpoller"));
        Series refill = series("1001", 0, "100", now.plusDays(180), 1, null, now.minusDays(10));
        for (String pin : new String[]{"11112222", "33334444", "55556666", "77778888", "99990000"})
            card(refill, pin, null, null);
        use(refill.cards.get(0), "ahmed", now.minusDays(9));
        use(refill.cards.get(1), "mona", now.minusDays(35));
        Series users = series("1002", 1, "150", now.plusDays(180), 1, 2L, now.minusDays(3));
        card(users, null, "500101", "pass01");
        card(users, null, "500102", "pass02");
        card(users, null, "500103", "500103");
        use(users.cards.get(0), "karim", now.minusDays(2));
    }

    void manager(long id, String user, String pass, String first, String last, String balance, long points, List<String> prm) {
        Manager m = new Manager();
        m.id = id; m.username = user; m.password = pass; m.firstname = first; m.lastname = last;
        m.balance = new BigDecimal(balance); m.points = points; m.permissions = new ArrayList<>(prm);
        managers.put(id, m);
    }

    Profile profile(Map<Long, Profile> into, long id, String name, String desc, String price, long days, long down, long up, long awarded, long required) {
        Profile p = new Profile();
        p.id = id; p.name = name; p.description = desc; p.price = new BigDecimal(price); p.days = days;
        p.downrate = down; p.uprate = up; p.pointsAwarded = awarded; p.pointsRequired = required;
        into.put(id, p);
        return p;
    }

    void subscriber(long id, String user, String first, String last, String phone, long profile, String balance,
                    LocalDateTime exp, boolean online, long rx, long tx) {
        Subscriber s = new Subscriber();
        s.id = id; s.username = user; s.firstname = first; s.lastname = last; s.phone = phone; s.profileId = profile;
        s.parentId = 1; s.balance = new BigDecimal(balance); s.expiration = exp; s.online = online; s.rx = rx; s.tx = tx;
        s.lastOnline = LocalDateTime.now().minusHours(online ? 0 : 30).format(FMT);
        subscribers.put(id, s);
    }

    public Series series(String id, long type, String value, LocalDateTime exp, long owner, Long profileId, LocalDateTime date) {
        Series se = new Series();
        se.series = id; se.type = type; se.value = new BigDecimal(value); se.expiration = exp.format(FMT);
        se.owner = owner; se.profileId = profileId; se.seriesDate = date.format(FMT);
        series.put(id, se);
        return se;
    }

    Card card(Series se, String pin, String user, String pass) {
        Card c = new Card();
        c.id = nextCard++; c.serialnumber = String.valueOf(700000 + c.id); c.pin = pin; c.username = user; c.password = pass;
        se.cards.add(c);
        se.qty = se.cards.size();
        return c;
    }

    void use(Card c, String user, LocalDateTime at) {
        c.usedBy = user; c.usedAt = at.format(FMT);
    }

    // ---- HTTP ----

    /** An answer that ends the handling of a call: an HTTP error, or an application error (HTTP 200). */
    static class Reply extends RuntimeException {
        final int code;
        final Object body;

        Reply(int code, Object body) { this.code = code; this.body = body; }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", 200, "message", "rsp_success");
        m.putAll(map(kv));
        return m;
    }

    static Reply fail(String message, String error) {
        return new Reply(200, map("status", -1, "message", message, "error", error));
    }

    static Reply http(int code, String message) {
        return new Reply(code, map("status", code, "message", message));
    }

    static final Reply INSUFFICIENT = fail("rsp_insufficient_balance", null);

    void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            synchronized (this) {
                body = route(ex);
            }
        } catch (Reply r) {
            code = r.code;
            body = r.body;
        } catch (RuntimeException e) {
            code = 500;
            body = map("status", 500, "message", String.valueOf(e));
        }
        byte[] out = body instanceof byte[] ? (byte[]) body : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "application/octet-stream" : "application/json");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/logo.png")) return logoPng();
        if (!path.startsWith(PREFIX)) throw http(404, "rsp_not_found");
        String[] p = Arrays.copyOf(path.substring(PREFIX.length()).split("/"), 4);
        String m = ex.getRequestMethod(), a = p[0], b = p[1], c = p[2];
        if (m.equals("POST") && a.equals("login")) return login(payload(ex));
        if (m.equals("GET") && a.equals("resources") && "login".equals(b)) return ok("data", map("lid", licenceId));
        if (m.equals("GET") && a.equals("series") && "download".equals(b)) return download(c, p[3]);
        Manager me = auth(ex);
        switch (m + " " + a + (b == null ? "" : " " + b)) {
            case "GET auth":
                return ok("client", map("id", me.id, "username", me.username, "firstname", me.firstname,
                        "lastname", me.lastname, "balance", money(me.balance), "reward_points", me.points), "permissions", me.permissions);
            case "GET widgetData internal": return ok("data", widget(me, c));
            case "GET license": return ok("data", map("exp", licenceExp));
            case "POST index user": return users(payload(ex));
            case "POST index series": return seriesList(payload(ex));
            case "POST index card": return cards(c, payload(ex));
            case "GET index manager":
                return map("0", 200, "data", managers.values().stream().map(x -> map("id", x.id, "username", x.username)).collect(Collectors.toList()));
            case "GET user overview": return ok("data", overview(sub(c, true)));
            case "GET user activationData": return ok("data", activationData(me, sub(c, true)));
            case "GET user extensionData": return ok("data", extensionData(me, sub(c, true)));
            case "POST user activate": return activate(me, payload(ex));
            case "POST user extend": return extend(me, payload(ex));
            case "POST user changeProfile": return changeProfile(payload(ex));
            case "POST user deposit": return deposit(me, payload(ex));
            case "GET list profile":
                return ok("data", profiles.values().stream().map(x -> map("id", x.id, "name", x.name)).collect(Collectors.toList()));
            case "GET systemService status": return ok("data", new LinkedHashMap<>(services));
            case "POST systemService start":
            case "POST systemService stop":
            case "POST systemService restart": return service(b, payload(ex));
            case "GET bandwidthController": return ok("data", profiles.values().stream().map(x -> map("id", x.id, "name", x.name,
                    "downrate", x.downrate, "uprate", x.uprate, "bandwidth_multiplier", x.multiplier)).collect(Collectors.toList()));
            case "POST bandwidthController": return bandwidth(payload(ex));
            case "POST card generate": return generate(me, payload(ex));
            case "POST cards search": return search(payload(ex));
        }
        if (m.equals("GET") && b != null && c == null) {
            if (a.equals("user")) return ok("data", userJson(sub(b, true)));
            if (a.equals("profile")) return ok("data", profileJson(found(profile(id(b)))));
            if (a.equals("allowedExtensions"))
                return ok("data", found(profiles.get(id(b))).extensions.stream().map(extensions::get).map(x -> map("id", x.id, "name", x.name)).collect(Collectors.toList()));
        }
        if (m.equals("GET") && a.equals("series") && c != null) return seriesOper(b, c);
        throw http(404, "rsp_not_found");
    }

    Manager auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("authorization");
        Long id = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7)) : null;
        if (id == null) throw http(401, "rsp_unauthenticated");
        return managers.get(id);
    }

    JsonObject payload(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            String enc = new JsonParser().parse(buf.toString(StandardCharsets.UTF_8)).getAsJsonObject().get("payload").getAsString();
            lastPayload = PayloadCipher.decrypt(enc);
            return new JsonParser().parse(lastPayload).getAsJsonObject();
        } catch (Exception e) {
            throw http(400, "rsp_bad_payload");
        }
    }

    // ---- request values (the app sends most of them as strings) ----

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Long id(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static long num(JsonObject o, String k, long dflt) {
        Long v = id(String.valueOf(str(o, k)));
        return v == null ? dflt : v;
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean flag(JsonObject o, String k) {
        return "true".equals(str(o, k));
    }

    static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    static <T> T found(T x) {
        if (x == null) throw http(404, "rsp_not_found");
        return x;
    }

    Subscriber sub(String id, boolean http404) {
        Subscriber s = id == null ? null : subscribers.get(id(id));
        if (s == null && http404) throw http(404, "rsp_user_not_found");
        if (s == null) throw fail("rsp_user_not_found", "no subscriber " + id);
        return s;
    }

    boolean active(Subscriber s) {
        return s.expiration.isAfter(LocalDateTime.now());
    }

    static Map<String, Object> page(List<?> all, JsonObject in) {
        long count = num(in, "count", 10), pg = Math.max(1, num(in, "page", 1));
        if (count <= 0) count = 10;
        int from = (int) Math.min(all.size(), (pg - 1) * count), to = (int) Math.min(all.size(), from + count);
        return ok("data", new ArrayList<>(all.subList(from, to)), "total", all.size(), "per_page", count,
                "current_page", pg, "last_page", Math.max(1, (all.size() + count - 1) / count));
    }

    static boolean has(String search, String... fields) {
        if (search == null || search.isEmpty()) return true;
        for (String f : fields) if (f != null && f.toLowerCase().contains(search.toLowerCase())) return true;
        return false;
    }

    static <T> List<T> ordered(List<T> l, JsonObject in) {
        if ("desc".equalsIgnoreCase(str(in, "direction"))) Collections.reverse(l);
        return l;
    }

    // ---- endpoints ----

    Object login(JsonObject in) {
        Manager m = manager(String.valueOf(str(in, "username")));
        if (m == null || !m.password.equals(str(in, "password"))) throw http(401, "rsp_invalid_credentials");
        return ok("token", token(m.username));
    }

    String widget(Manager me, String name) {
        LocalDateTime soon = LocalDateTime.now().plusDays(3);
        switch (String.valueOf(name)) {
            case "wd_users_count": return String.valueOf(subscribers.size());
            case "wd_users_online": return count(s -> s.online);
            case "wd_users_active_count": return count(this::active);
            case "wd_users_expiring_in_3_days": return count(s -> active(s) && s.expiration.isBefore(soon));
            case "wd_users_expired_count": return count(s -> !active(s));
            case "wd_balance": return money(me.balance);
            default: throw http(404, "rsp_not_found");
        }
    }

    String count(java.util.function.Predicate<Subscriber> p) {
        return String.valueOf(subscribers.values().stream().filter(p).count());
    }

    Map<String, Object> userJson(Subscriber s) {
        Profile pr = profiles.get(s.profileId);
        boolean act = active(s), traffic = s.rx + s.tx > 0;
        return map("id", s.id, "username", s.username, "firstname", s.firstname, "lastname", s.lastname, "city", s.city,
                "phone", s.phone, "profile_id", s.profileId, "balance", money(s.balance), "expiration", s.expiration.format(FMT),
                "last_online", s.lastOnline, "parent_id", s.parentId, "enabled", 1, "simultaneous_sessions", 1,
                "status", map("status", act && traffic, "traffic", traffic, "expiration", act, "uptime", true),
                "online_status", s.online ? 1 : 0, "parent_username", managers.get(s.parentId).username,
                "profile_details", map("id", pr.id, "name", pr.name));
    }

    Object users(JsonObject in) {
        String q = str(in, "search");
        Comparator<Subscriber> by = "username".equals(str(in, "sortBy"))
                ? Comparator.comparing(s -> s.username) : Comparator.comparingLong(s -> s.id);
        List<Subscriber> l = subscribers.values().stream().filter(s -> has(q, s.username, s.firstname, s.lastname, s.phone))
                .sorted(by).collect(Collectors.toList());
        return page(ordered(l, in).stream().map(this::userJson).collect(Collectors.toList()), in);
    }

    Map<String, Object> overview(Subscriber s) {
        return map("username", s.username, "firstname", s.firstname, "lastname", s.lastname, "phone", s.phone,
                "balance", money(s.balance), "expiration", s.expiration.format(FMT), "status", active(s),
                "profile_name", profiles.get(s.profileId).name, "last_online", s.lastOnline,
                "remaining_rx", s.rx, "remaining_tx", s.tx, "remaining_rxtx", s.rx + s.tx);
    }

    Map<String, Object> activationData(Manager me, Subscriber s) {
        Profile pr = profiles.get(s.profileId);
        return map("username", s.username, "profile_name", pr.name, "profile_id", pr.id, "manager_balance", money(me.balance),
                "user_balance", money(s.balance), "user_expiration", s.expiration.format(FMT), "unit_price", money(pr.price),
                "profile_duration", String.valueOf(pr.days), "profile_description", pr.description, "vat", "0", "units", 1,
                "required_amount", money(pr.price), "n_required_amount", pr.price.doubleValue(),
                "reward_points", pr.pointsAwarded, "required_points", pr.pointsRequired, "reward_points_balance", me.points);
    }

    Map<String, Object> extensionData(Manager me, Subscriber s) {
        Profile pr = profiles.get(s.profileId);
        return map("remaining_rxtx", String.valueOf(s.rx + s.tx), "remaining_rx", String.valueOf(s.rx),
                "remaining_tx", String.valueOf(s.tx), "expiration", s.expiration.format(FMT), "profile_name", pr.name,
                "profile_id", pr.id, "username", s.username, "balance", money(me.balance),
                "reward_points_balance", String.valueOf(me.points), "reward_points", pr.pointsAwarded, "required_points", pr.pointsRequired);
    }

    Map<String, Object> profileJson(Profile p) {
        return map("id", p.id, "name", p.name, "description", p.description, "enabled", 1, "price", money(p.price),
                "vat", "0", "downrate", p.downrate, "uprate", p.uprate, "expiration_amount", p.days,
                "reward_points_awarded", p.pointsAwarded, "reward_points_required", p.pointsRequired,
                "bandwidth_multiplier", p.multiplier);
    }

    /** The manager pays for p by credit (and earns its points) or by reward points; throws -1 when it cannot. */
    void pay(Manager me, String method, Profile p) {
        if ("credit".equals(method)) {
            if (me.balance.compareTo(p.price) < 0) throw INSUFFICIENT;
            me.balance = me.balance.subtract(p.price);
            me.points += p.pointsAwarded;
        } else if ("reward_points".equals(method)) {
            if (me.points < p.pointsRequired) throw INSUFFICIENT;
            me.points -= p.pointsRequired;
        } else throw fail("rsp_invalid_method", "method " + method);
    }

    void prolong(Subscriber s, long days) {
        LocalDateTime now = LocalDateTime.now();
        s.expiration = (s.expiration.isAfter(now) ? s.expiration : now).plusDays(days);
    }

    Object activate(Manager me, JsonObject in) {
        Subscriber s = sub(str(in, "user_id"), false);
        Profile pr = profiles.get(s.profileId);
        if ("card".equals(str(in, "method"))) {
            String pin = String.valueOf(str(in, "pin"));
            Series se = series.values().stream().filter(x -> x.type == 0 && x.cards.stream().anyMatch(c -> pin.equals(c.pin))).findFirst().orElse(null);
            if (se == null || se.suspended == 1) throw fail("rsp_invalid_pin", "no such card");
            Card c = se.cards.stream().filter(x -> pin.equals(x.pin)).findFirst().get();
            if (c.usedAt != null) throw fail("rsp_card_used", "card already used");
            use(c, s.username, LocalDateTime.now());
        } else pay(me, str(in, "method"), pr);
        prolong(s, pr.days);
        return ok();
    }

    Object extend(Manager me, JsonObject in) {
        Subscriber s = sub(str(in, "user_id"), false);
        Profile ext = extensions.get(id(String.valueOf(str(in, "profile_id"))));
        if (ext == null || !profiles.get(s.profileId).extensions.contains(ext.id))
            return map("status", -4, "message", "rsp_extension_not_allowed");
        pay(me, str(in, "method"), ext);
        prolong(s, ext.days);
        return ok();
    }

    Object changeProfile(JsonObject in) {
        Subscriber s = sub(str(in, "user_id"), false);
        Profile pr = profiles.get(id(String.valueOf(str(in, "profile_id"))));
        if (pr == null) throw fail("rsp_profile_not_found", "no profile " + str(in, "profile_id"));
        s.profileId = pr.id;
        return ok();
    }

    Object deposit(Manager me, JsonObject in) {
        BigDecimal amount = dec(String.valueOf(str(in, "amount")));
        if (amount == null || amount.signum() <= 0) throw fail("rsp_invalid_amount", "amount must be a positive number");
        Subscriber s = sub(str(in, "user_id"), false);
        if (me.balance.compareTo(amount) < 0) throw INSUFFICIENT;
        me.balance = me.balance.subtract(amount);
        s.balance = s.balance.add(amount);
        return ok();
    }

    Object service(String oper, JsonObject in) {
        String name = str(in, "name");
        if (!services.containsKey(name)) throw fail("rsp_unknown_service", "no service " + name);
        services.put(name, !oper.equals("stop"));
        return ok();
    }

    Object bandwidth(JsonObject in) {
        JsonElement e = in.get("multipliers");
        if (e != null && e.isJsonPrimitive()) e = new JsonParser().parse(e.getAsString());
        if (e == null || !e.isJsonArray()) throw fail("rsp_invalid_multipliers", "multipliers missing");
        Map<Profile, Long> set = new LinkedHashMap<>();
        for (JsonElement x : (JsonArray) e) {
            JsonObject o = x.getAsJsonObject();
            Profile p = profiles.get(id(String.valueOf(str(o, "profile_id"))));
            Long mult = id(String.valueOf(str(o, "multiplier")));
            if (p == null) throw fail("rsp_profile_not_found", "no profile " + str(o, "profile_id"));
            if (mult == null || mult < 0) throw fail("rsp_invalid_multiplier", "multiplier " + str(o, "multiplier"));
            set.put(p, mult);
        }
        set.forEach((p, mult) -> p.multiplier = mult);
        return ok();
    }

    Object generate(Manager me, JsonObject in) {
        long qty = num(in, "qty", 0), type = num(in, "type", 0);
        BigDecimal value = dec(String.valueOf(str(in, "value")));
        if (qty <= 0 || value == null || value.signum() <= 0) throw fail("rsp_invalid_qty_or_value", "qty and value must be positive");
        Long profile = flag(in, "auto_activate") && profiles.containsKey(id(String.valueOf(str(in, "profile_id"))))
                ? id(str(in, "profile_id")) : null;
        Series se = series(String.valueOf(nextSeries++), type == 1 ? 1 : 0, money(value), LocalDateTime.now(),
                num(in, "owner", me.id), profile, LocalDateTime.now());
        String exp = str(in, "expiration");
        if (exp != null) se.expiration = exp;
        for (long i = 0; i < qty; i++) {
            if (se.type == 0) card(se, unique((int) num(in, "pin_size", 8)), null, null);
            else {
                String user = unique((int) num(in, "username_size", 6));
                card(se, null, user, flag(in, "password_username") ? user : digits((int) num(in, "password_size", 6)));
            }
        }
        return ok();
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Math.max(1, n); i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** Digits no other card has as PIN or username. */
    String unique(int n) {
        while (true) {
            String d = digits(n);
            if (series.values().stream().flatMap(x -> x.cards.stream()).noneMatch(c -> d.equals(c.pin) || d.equals(c.username))) return d;
        }
    }

    Map<String, Object> datum(Series se) {
        Manager owner = managers.get(se.owner);
        Profile pr = se.profileId == null ? null : profiles.get(se.profileId);
        return map("series", se.series, "type", se.type, "owner", se.owner, "value", money(se.value),
                "expiration", se.expiration, "qty", se.qty, "used", String.valueOf(se.used()), "profile_id", se.profileId,
                "series_date", se.seriesDate, "suspended", se.suspended,
                "owner_details", owner == null ? null : map("id", owner.id, "username", owner.username),
                "profile_details", pr == null ? null : map("id", pr.id, "name", pr.name));
    }

    Object seriesList(JsonObject in) {
        String q = str(in, "search");
        List<Series> l = series.values().stream().filter(se -> has(q, se.series, money(se.value), se.expiration,
                managers.containsKey(se.owner) ? managers.get(se.owner).username : null,
                se.profileId == null ? null : profiles.get(se.profileId).name)).collect(Collectors.toList());
        Collections.reverse(l);
        return page(l.stream().map(this::datum).collect(Collectors.toList()), in);
    }

    Map<String, Object> cardJson(Card c) {
        return map("id", c.id, "serialnumber", c.serialnumber, "pin", c.pin, "username", c.username, "password", c.password,
                "used_at", c.usedAt, "user_details", c.usedBy == null ? null : map("username", c.usedBy));
    }

    Object cards(String id, JsonObject in) {
        String q = str(in, "search");
        List<Card> l = found(series.get(id)).cards.stream().filter(c -> has(q, c.serialnumber, c.pin, c.username, c.usedBy))
                .collect(Collectors.toList());
        return page(ordered(l, in).stream().map(this::cardJson).collect(Collectors.toList()), in);
    }

    Object seriesOper(String oper, String id) {
        Series se = series.get(id);
        if (se == null) throw fail("rsp_series_not_found", "no series " + id);
        switch (oper) {
            case "release": se.suspended = 0; return ok();
            case "suspend": se.suspended = 1; return ok();
            case "delete": series.remove(id); return ok();
            case "prepareDownload":
                String t = UUID.randomUUID().toString().replace("-", "");
                downloads.put(t, id);
                return ok("data", t);
            default: throw fail("rsp_unknown_operation", "operation " + oper);
        }
    }

    Object download(String token, String file) {
        String id = token == null ? null : downloads.get(token);
        if (id == null || !(id + ".xlsx").equals(file) || !series.containsKey(id)) throw http(404, "rsp_not_found");
        downloads.remove(token);
        StringBuilder b = new StringBuilder();
        for (Card c : series.get(id).cards)
            b.append(c.serialnumber).append(',').append(c.pin != null ? c.pin : c.username + "," + c.password)
                    .append(',').append(c.usedAt == null ? "" : c.usedAt).append('\n');
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    Object search(JsonObject in) {
        String v = str(in, "pin") != null ? str(in, "pin") : str(in, "serialnumber");
        for (Series se : series.values())
            for (Card c : se.cards)
                if (v != null && (v.equals(c.pin) || v.equals(c.serialnumber) || v.equals(c.username))) {
                    Map<String, Object> d = cardJson(c);
                    d.putAll(map("series", se.series, "value", money(se.value), "expiration", se.expiration));
                    return ok("data", d);
                }
        throw fail("rsp_card_not_found", "no card " + v);
    }
}
