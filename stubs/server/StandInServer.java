// Stands in for the app's back ends: content API, account (OTP sign-in), service back end, update server, media files.
package server;

/*
 * Usage: java stubs/server/StandInServer.java [port=8090] [dataDir=stubs/server/data]
 *    or: java -cp target/classes server.StandInServer [port] [dataDir]
 * Every answer is a JSON object computed from the data files and the request; errors are an HTTP 4xx
 * status with {"error": "<reason>"}. GET query and POST form parameters are both read.
 * The signed-in user is given by user (user_id for the gift code) and token, which /account/otp/verify hands out.
 *
 * Content API: request code -> path (under the base URL)
 *   #0  categories (provider | cat)          /api/categories
 *   #1  product list                         /api/products
 *   #2  product detail                       /api/product
 *   #3  home / clips sections (type=clips)   /api/home
 *   #5  provider detail (id)                 /api/provider
 *   #6  play ping (product)                  /api/play
 *   #8  genres                               /api/genres
 *   #9  persons list / search / cast         /api/persons
 *   #10 person detail (person)               /api/person
 *   #11 like person (person, like)           /api/person/like
 *   #12 person photos (person)               /api/person/photos
 *   #13 product comments                     /api/comments
 *   #14 product rating (product)             /api/rating
 *   #15 rate product (product, rate)         /api/rate
 *   #16 like/dislike comment (comment, rate) /api/comment/vote
 *   #17 report comment (comment)             /api/comment/report
 *   #18 payment methods                      /api/payment/methods
 *   #30 gateway products (type)              /api/payment/products
 *   #19 #21 #23 #31 #33 #36 start purchase   /api/purchase/start
 *   #20 #22 #24 #32 #34 #37 confirm purchase /api/purchase/confirm
 *   #27 my subscriptions                     /api/subscriptions
 *   #28 add favourite (product)              /api/favorite/add
 *   #29 remove favourite (product)           /api/favorite/remove
 *   #35 transactions (page)                  /api/transactions
 *   ApiRequest2 #2 profile (also splash/login profile loads) /api/profile
 *   ApiRequest2 #5 save profile              /api/profile/save
 *   ApiRequest2 #6 logout                    /api/logout
 *   review text (ReviewDialog, no code)      /api/review   (product, rate, text)
 *   channels (type 0 tv, 1 radio, 2 webcam; section tv/0 ...)  /api/channels
 * Others: /update?package=&version=, /account/otp/request?phone|email=, /account/otp/verify?phone|email=&code=,
 *   /service/gift?code=&user_id=, /service/messages?since=,
 *   /files/img/<name>.png|jpg, /files/stream/<name>.m3u8 (+ .ts), /files/video/<name>.mp4, /files/sub/<name>.vtt,
 *   /files/app/<name>.apk, /files/help/<name>.html
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class StandInServer {

    private static final long DAY = 24L * 3600 * 1000;

    /** An answer other than 200: status and reason. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    /** A signed-in user and everything the server keeps for them. */
    static final class User {
        String id, token, name = "", email = "", mobile = "", gender = "";
        int birthyear, level = 1, credit;
        final Set<Integer> favorites = new HashSet<>(), purchased = new HashSet<>(), likedPersons = new HashSet<>();
        final Map<Integer, Float> ratings = new HashMap<>();
        final Map<Integer, Integer> votes = new HashMap<>();
        final Set<Integer> reported = new HashSet<>();
        final Map<Integer, long[]> subs = new LinkedHashMap<>(); // provider id (0 = full) -> {start, end}
        final List<Obj> transactions = new ArrayList<>();
        final Set<String> gifts = new HashSet<>();
    }

    /** A purchase started by /api/purchase/start, waiting for the store's confirmation. */
    static final class Pending {
        final String uid, sku;
        final boolean subs;
        String status = "pending";
        int creditBuyed, giftCredit;

        Pending(String uid, String sku, boolean subs) {
            this.uid = uid;
            this.sku = sku;
            this.subs = subs;
        }
    }

    /** One request: path, parameters, base URL and the resolved user. */
    final class Req {
        final String path;
        final Map<String, String> q;
        final String base;

        Req(String path, Map<String, String> q, String base) {
            this.path = path;
            this.q = q;
            this.base = base;
        }

        String s(String key) {
            String v = q.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return s(key).isEmpty() ? def : (int) Float.parseFloat(s(key));
            } catch (NumberFormatException e) {
                throw new Fail(400, "bad_" + key);
            }
        }

        String uid() {
            for (String k : new String[]{"user", "user_id"}) if (!s(k).isEmpty()) return s(k);
            return "";
        }

        /** The user whose uid and token match, else null; with tokenOptional a known uid is enough when no token is sent. */
        User user(boolean tokenOptional) {
            User u = users.get(uid());
            if (u == null || u.token == null) return null;
            return u.token.equals(s("token")) || (tokenOptional && s("token").isEmpty()) ? u : null;
        }

        User need() {
            User u = user(false);
            if (u == null) throw new Fail(401, "login_required");
            return u;
        }
    }

    private final Obj catalog, sections, service;
    private final Arr persons;
    private final List<Obj> comments = new ArrayList<>();
    private final Map<Integer, Obj> products = new LinkedHashMap<>(), providers = new LinkedHashMap<>(),
            personById = new LinkedHashMap<>(), genres = new LinkedHashMap<>();
    private final Map<Integer, Obj> cats = new LinkedHashMap<>(); // groups and leaves
    private final Map<Integer, Integer> parentOf = new HashMap<>();
    private final Map<Integer, Integer> visits = new HashMap<>(), plays = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(), userByLogin = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<Integer, Pending> pending = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPayload = 100, nextComment;

    StandInServer(File dataDir) throws IOException {
        catalog = new Obj(read(dataDir, "catalog.json"));
        sections = new Obj(read(dataDir, "sections.json"));
        service = new Obj(read(dataDir, "service.json"));
        persons = new Arr(read(dataDir, "persons.json"));
        for (Obj o : objects(catalog.getJSONArray("products"))) {
            products.put(o.getInt("id"), o);
            visits.put(o.getInt("id"), o.optInt("visit"));
        }
        for (Obj o : objects(catalog.getJSONArray("providers"))) providers.put(o.getInt("id"), o);
        for (Obj o : objects(catalog.getJSONArray("genres"))) genres.put(o.getInt("id"), o);
        for (Obj o : objects(persons)) personById.put(o.getInt("id"), o);
        for (Obj g : objects(catalog.getJSONArray("categories"))) {
            cats.put(g.getInt("id"), g);
            for (Obj c : objects(g.optJSONArray("children"))) {
                cats.put(c.getInt("id"), c);
                parentOf.put(c.getInt("id"), g.getInt("id"));
            }
        }
        for (Obj c : objects(new Arr(read(dataDir, "comments.json")))) {
            comments.add(c);
            nextComment = Math.max(nextComment, c.getInt("id"));
        }
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static List<Obj> objects(Arr a) {
        List<Obj> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static List<Object> values(Arr a) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.opt(i));
        return list;
    }

    private static List<String> names(Obj o) {
        List<String> list = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) list.add(it.next());
        return list;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new StandInServer(data).start(port);
    }

    void start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
        System.out.flush();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            Req r = new Req(ex.getRequestURI().getPath(), q, "http://" + host + "/");
            if (r.path.startsWith("/files/")) {
                file(ex, r.path.substring(7));
                return;
            }
            Obj out;
            int status = 200;
            try {
                synchronized (this) {
                    out = route(r);
                }
            } catch (Fail f) {
                status = f.status;
                out = new Obj().put("error", f.getMessage());
            } catch (IllegalArgumentException e) {
                status = 400;
                out = new Obj().put("error", "bad_request");
            }
            send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"error\":\"server_error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parse(String raw, Map<String, String> q) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Obj route(Req r) {
        switch (r.path) {
            case "/api/categories": return categories(r);
            case "/api/products": return page(r, productList(r.q, r), 24, p -> card(r, p, r.s("person")), "list");
            case "/api/product": return product(r);
            case "/api/home": return home(r);
            case "/api/provider": return provider(r);
            case "/api/play": return play(r);
            case "/api/genres": return genreList(r);
            case "/api/persons": return personList(r);
            case "/api/person": return new Obj().put("person", personDetail(r, person(r.i("person", 0)), r.user(false)));
            case "/api/person/like": return likePerson(r);
            case "/api/person/photos": return photos(r);
            case "/api/comments": return commentList(r);
            case "/api/rating": return new Obj().put("rates", rates(product(r.i("product", 0)).getInt("id")));
            case "/api/rate": return rate(r);
            case "/api/comment/vote": return vote(r);
            case "/api/comment/report": return report(r);
            case "/api/review": return review(r);
            case "/api/payment/methods": return methods(r);
            case "/api/payment/products": return gatewayProducts(r);
            case "/api/purchase/start": return purchaseStart(r);
            case "/api/purchase/confirm": return purchaseConfirm(r);
            case "/api/subscriptions": return subscriptions(r);
            case "/api/favorite/add": return favorite(r, true);
            case "/api/favorite/remove": return favorite(r, false);
            case "/api/transactions": return transactions(r);
            case "/api/profile": return new Obj().put("user", profile(r.need(), true));
            case "/api/profile/save": return saveProfile(r);
            case "/api/logout": return logout(r);
            case "/api/channels": return channels(r);
            case "/update": return update(r);
            case "/account/otp/request": return otpRequest(r);
            case "/account/otp/verify": return otpVerify(r);
            case "/service/gift": return gift(r);
            case "/service/messages": return messages(r);
            default: throw new Fail(404, "no_such_path");
        }
    }

    // ---- helpers ----

    private static String img(Req r, String name) {
        return name.isEmpty() ? "" : r.base + "files/img/" + name + ".png";
    }

    /** The day (yyyy-MM-dd); the system property "today" sets it for a test. */
    private static String today() {
        String day = System.getProperty("today", "");
        return day.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) : day;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    private Obj product(int id) {
        Obj p = products.get(id);
        if (p == null) throw new Fail(404, "no_such_product");
        return p;
    }

    private Obj person(int id) {
        Obj p = personById.get(id);
        if (p == null) throw new Fail(404, "no_such_person");
        return p;
    }

    private static <T> Obj page(Req r, List<T> all, int perpage, java.util.function.Function<T, Object> json, String key) {
        int per = Math.max(1, Math.min(100, r.i("perpage", perpage))), from = (Math.max(1, r.i("page", 1)) - 1) * per;
        Arr a = new Arr();
        for (int i = from; i < Math.min(all.size(), from + per); i++) a.put(json.apply(all.get(i)));
        return new Obj().put(key, a);
    }

    private Obj withSlides(Req r, Obj o) {
        Arr slides = new Arr();
        for (Obj s : objects(sections.getJSONArray("slides"))) {
            slides.put(new Obj().put("link", s.getString("link")).put("bgcolor", s.getString("bgcolor"))
                    .put("bg", img(r, s.getString("bg"))));
        }
        return o.put("slides", slides).put("slidetime", sections.getInt("slidetime"));
    }

    private boolean subscribed(User u, int provider) {
        long[] s = u == null ? null : u.subs.get(provider);
        return s != null && s[1] > System.currentTimeMillis();
    }

    private boolean owns(User u, Obj p) {
        return p.getInt("price") <= 0 || u != null && (u.purchased.contains(p.getInt("id"))
                || subscribed(u, p.getInt("prov")) || subscribed(u, 0));
    }

    private int inCat(Obj p, int cat) {
        int c = p.getInt("cat");
        return c == cat || Integer.valueOf(cat).equals(parentOf.get(c)) ? 1 : 0;
    }

    // ---- products ----

    /** Products filtered and sorted by the ListParams keys of request #1 (also used by the home sections). */
    private List<Obj> productList(Map<String, String> q, Req r) {
        Req f = new Req(r.path, q, r.base);
        List<Predicate<Obj>> tests = new ArrayList<>();
        String cat = f.s("cat");
        if (!cat.isEmpty()) {
            int c = cat.matches("\\d+") ? Integer.parseInt(cat) : -1;
            tests.add(p -> inCat(p, c) == 1);
        }
        if (!f.s("group").isEmpty()) tests.add(p -> inCat(p, f.i("group", 0)) == 1);
        if (!f.s("nocat").isEmpty()) tests.add(p -> inCat(p, f.i("nocat", 0)) == 0);
        String prov = f.s("provider");
        if (!prov.isEmpty() && !prov.equals("0")) tests.add(p -> String.valueOf(p.getInt("prov")).equals(prov));
        String search = f.s("search").toLowerCase(Locale.ROOT);
        if (!search.isEmpty()) tests.add(p -> (p.getString("name") + " " + p.getString("text")).toLowerCase(Locale.ROOT).contains(search));
        if (!f.s("tag").isEmpty()) tests.add(p -> tagged(p, f.s("tag")));
        if (!f.s("person").isEmpty()) tests.add(p -> role(p, f.i("person", 0)) != null);
        if (!f.s("productsinpack").isEmpty()) {
            Arr pack = product(f.i("productsinpack", 0)).optJSONArray("pack");
            tests.add(p -> pack != null && values(pack).contains(p.getInt("id")));
        }
        if (!f.s("packsofproduct").isEmpty()) {
            int id = f.i("packsofproduct", 0);
            tests.add(p -> p.has("pack") && values(p.getJSONArray("pack")).contains(id));
        }
        if (!f.s("minprice").isEmpty()) tests.add(p -> p.getInt("price") >= f.i("minprice", 0));
        if (!f.s("maxprice").isEmpty()) tests.add(p -> p.getInt("price") <= f.i("maxprice", 0));
        if (f.s("favorite").equals("1")) {
            User u = r.need();
            tests.add(p -> u.favorites.contains(p.getInt("id")));
        }
        if (f.s("owned").equals("1")) {
            User u = r.need();
            tests.add(p -> p.getInt("price") > 0 && owns(u, p));
        }
        List<Obj> out = new ArrayList<>();
        for (Obj p : products.values()) if (tests.stream().allMatch(t -> t.test(p))) out.add(p);
        Comparator<Obj> byNew = Comparator.comparing((Obj p) -> p.getString("date")).thenComparing(p -> p.getInt("id"));
        switch (f.s("sort")) {
            case "name": out.sort(Comparator.comparing(p -> p.getString("name").toLowerCase(Locale.ROOT))); break;
            case "allvisit": out.sort(Comparator.comparing((Obj p) -> visits.get(p.getInt("id"))).reversed()); break;
            case "highprice": out.sort(Comparator.comparing((Obj p) -> p.getInt("price")).reversed()); break;
            default: out.sort(byNew.reversed());
        }
        return out;
    }

    private boolean tagged(Obj p, String tag) {
        for (Object g : values(p.getJSONArray("genres"))) {
            Obj genre = genres.get((Integer) g);
            if (String.valueOf(g).equals(tag) || genre != null && genre.getString("slug").equalsIgnoreCase(tag)) return true;
        }
        for (Object t : values(p.getJSONArray("tags"))) if (t.toString().equalsIgnoreCase(tag)) return true;
        return false;
    }

    private static String role(Obj p, int person) {
        for (int i = 0; i < p.getJSONArray("cast").length(); i++) {
            Arr c = p.getJSONArray("cast").getJSONArray(i);
            if (c.getInt(0) == person) return c.getString(1);
        }
        return null;
    }

    private Obj card(Req r, Obj p, String person) {
        String occupation = person.isEmpty() ? null : role(p, Integer.parseInt(person));
        return new Obj().put("id", p.getInt("id")).put("name", p.getString("name"))
                .put("category", cats.get(p.getInt("cat")).getString("name")).put("thumb", img(r, "p" + p.getInt("id")))
                .put("price", p.getInt("price")).put("occupation", occupation == null ? "" : occupation);
    }

    private Obj product(Req r) {
        Obj p = product(r.i("product", 0));
        int id = p.getInt("id"), prov = p.getInt("prov");
        User u = r.user(false);
        visits.merge(id, 1, Integer::sum);
        String text = p.getString("text"), shortText = text.contains(".") ? text.substring(0, text.indexOf('.') + 1) : text;
        Arr files = new Arr();
        for (int i = 0; !p.has("pack") && !p.has("subjects") && i < p.optInt("files", 1); i++) {
            String name = "p" + id + (i == 0 ? "" : "-" + i);
            files.put(new Obj().put("file", r.base + (i == 0 ? "files/stream/" + name + ".m3u8" : "files/video/" + name + ".mp4"))
                    .put("lang", 1).put("quality", 2 + i).put("downloadable", p.optBoolean("dl"))
                    .put("download", p.optBoolean("dl") ? r.base + "files/video/" + name + ".mp4" : "")
                    .put("size", (p.getInt("len") * (3 + 2 * i)) + " MB").put("title", p.getString("name") + (i == 0 ? "" : " HD"))
                    .put("startfrom", "0"));
        }
        // Files grouped by subject: an entry without a file of its own, its files under "data".
        Arr subjects = p.optJSONArray("subjects");
        for (int i = 0; subjects != null && i < subjects.length(); i++) {
            files.put(new Obj().put("file", "").put("subject", subjects.getString(i)).put("data", new Arr().put(new Obj()
                    .put("file", r.base + "files/stream/p" + id + "-s" + (i + 1) + ".m3u8").put("lang", 1).put("quality", 2)
                    .put("downloadable", false).put("download", "").put("title", subjects.getString(i)).put("startfrom", "0"))));
        }
        Obj tags = new Obj(), genreMap = new Obj();
        for (Object t : values(p.getJSONArray("tags"))) tags.put(t.toString(), t.toString());
        for (Object g : values(p.getJSONArray("genres"))) genreMap.put(String.valueOf(g), genres.get((Integer) g).getString("name"));
        Obj provider = providers.get(prov);
        Obj d = card(r, p, "").put("user_id", String.valueOf(prov)).put("user_cat_id", String.valueOf(p.getInt("cat")))
                .put("shorttext", shortText).put("text", "<p>" + text + "</p>").put("category_id", p.getInt("cat"))
                .put("oldprice", p.optInt("old")).put("year", p.getString("year")).put("provider", provider.getString("name"))
                .put("provider_id", prov).put("image", img(r, "p" + id + "-big"))
                .put("subtitle", p.optBoolean("sub") ? r.base + "files/sub/p" + id + ".vtt" : "").put("owns", owns(u, p))
                .put("is_pack", p.has("pack")).put("visit", visits.get(id)).put("length", p.getInt("len"))
                .put("country_id", "1").put("teaser", shortText).put("files", files).put("tags", tags).put("genres", genreMap);
        Arr chPr = new Arr();
        if (provider.getInt("sub") > 0 && !owns(u, p)) {
            chPr.put(new Obj().put("id", prov).put("name", provider.getString("name")).put("price", provider.getInt("sub")));
        }
        String buyType = u != null && u.purchased.contains(id) ? "product" : subscribed(u, prov) || subscribed(u, 0) ? "channel" : "";
        return new Obj().put("product", d).put("favorit", u != null && u.favorites.contains(id))
                .put("showAd", p.getInt("price") <= 0).put("buy_type", buyType).put("fullChannel", subscribed(u, 0)).put("chPr", chPr);
    }

    private Obj play(Req r) {
        int id = product(r.i("product", 0)).getInt("id");
        return new Obj().put("product", id).put("plays", plays.merge(id, 1, Integer::sum));
    }

    private Obj favorite(Req r, boolean add) {
        User u = r.need();
        int id = product(r.i("product", 0)).getInt("id");
        if (add) u.favorites.add(id); else u.favorites.remove(id);
        return new Obj().put("product", id).put("favorit", add);
    }

    private Obj home(Req r) {
        Obj set = sections.getJSONObject(r.s("type").equals("clips") ? "clips" : "home");
        Arr out = new Arr();
        for (Obj s : objects(set.getJSONArray("sections"))) {
            Map<String, String> q = new HashMap<>();
            for (String k : names(s.getJSONObject("q"))) q.put(k, s.getJSONObject("q").getString(k));
            Arr list = new Arr();
            for (Obj p : productList(q, r)) if (list.length() < 10) list.put(card(r, p, ""));
            out.put(new Obj().put("title", s.getString("title")).put("link", s.getString("link"))
                    .put("titlecolor", s.getString("titlecolor")).put("bgcolor", s.getString("bgcolor"))
                    .put("bg", img(r, s.getString("bg"))).put("list", list));
        }
        Arr ads = new Arr();
        for (Object a : values(set.getJSONArray("ads"))) if ((Integer) a <= out.length()) ads.put(a);
        return withSlides(r, new Obj().put("sections", out).put("ads", ads));
    }

    // ---- categories, genres, providers, channels ----

    private Obj catJson(Obj c, String provider) {
        int id = c.getInt("id"), count = 0;
        for (Obj p : products.values()) {
            if (inCat(p, id) == 1 && (provider.isEmpty() || String.valueOf(p.getInt("prov")).equals(provider))) count++;
        }
        return new Obj().put("id", id).put("caption", c.getString("name")).put("description", c.optString("desc"))
                .put("count", String.valueOf(count));
    }

    private Obj categories(Req r) {
        Arr out = new Arr();
        if (!r.s("cat").isEmpty()) {
            Obj c = cats.get(r.i("cat", 0));
            if (c == null) throw new Fail(404, "no_such_category");
            return new Obj().put("cats", out.put(catJson(c, "")));
        }
        String prov = r.s("provider").equals("0") ? "" : r.s("provider");
        for (Obj g : objects(catalog.getJSONArray("categories"))) {
            Obj group = catJson(g, prov);
            if (group.getString("count").equals("0") && !prov.isEmpty()) continue;
            if (g.has("children")) {
                Arr children = new Arr();
                for (Obj c : objects(g.getJSONArray("children"))) {
                    Obj child = catJson(c, prov);
                    if (prov.isEmpty() || !child.getString("count").equals("0")) children.put(child);
                }
                group.put("children", children);
            }
            out.put(group);
        }
        return withSlides(r, new Obj().put("cats", out));
    }

    private Obj genreList(Req r) {
        Arr out = new Arr();
        for (Obj g : genres.values()) {
            long count = products.values().stream().filter(p -> tagged(p, String.valueOf(g.getInt("id")))).count();
            out.put(new Obj().put("id", g.getInt("id")).put("name", g.getString("name")).put("slug", g.getString("slug"))
                    .put("count", String.valueOf(count)));
        }
        return withSlides(r, new Obj().put("genres", out));
    }

    private Obj provider(Req r) {
        Obj p = providers.get(r.i("id", 0));
        if (p == null) throw new Fail(404, "no_such_provider");
        int id = p.getInt("id");
        User u = r.user(false);
        long[] sub = u == null ? null : u.subs.get(id);
        return new Obj().put("provider", new Obj().put("id", id).put("name", p.getString("name"))
                .put("avatar", img(r, "provider" + id)).put("header", img(r, "provider" + id + "-header"))
                .put("subscribed", subscribed(u, id)).put("subscriptionUnavailable", p.getInt("sub") <= 0)
                .put("expireDate", sub == null ? "" : date(sub[1])).put("price", p.getInt("sub")));
    }

    private Obj channels(Req r) {
        Arr out = new Arr();
        for (Obj c : objects(catalog.getJSONArray("channels"))) {
            if (!r.s("type").isEmpty() && c.getInt("type") != r.i("type", 0)) continue;
            if (!r.s("section").isEmpty() && !c.getString("section").equals(r.s("section"))) continue;
            int id = c.getInt("id");
            out.put(new Obj().put("id", id).put("name", c.getString("name")).put("type", c.getInt("type"))
                    .put("logo", img(r, "channel" + id)).put("stream", r.base + "files/stream/channel" + id + ".m3u8"));
        }
        return new Obj().put("channels", out);
    }

    // ---- persons ----

    private boolean bornToday(Obj p) {
        return p.getString("born").substring(5).equals(today().substring(5));
    }

    private int likes(Obj p) {
        int n = p.getInt("likes");
        for (User u : users.values()) if (u.likedPersons.contains(p.getInt("id"))) n++;
        return n;
    }

    private Obj personJson(Req r, Obj p, String occupation) {
        return new Obj().put("person_id", p.getInt("id")).put("name_fa", p.getString("fa")).put("name_en", p.getString("en"))
                .put("photo", img(r, "person" + p.getInt("id"))).put("likes", likes(p))
                .put("occupation", occupation == null ? p.getString("job") : occupation).put("birthday", bornToday(p) ? 1 : 0);
    }

    private Obj personList(Req r) {
        int product = r.i("product", 0);
        String search = r.s("search").toLowerCase(Locale.ROOT);
        List<Obj> list = new ArrayList<>();
        Map<Integer, String> roles = new HashMap<>();
        if (product != 0) {
            for (int i = 0; i < product(product).getJSONArray("cast").length(); i++) {
                Arr c = product(product).getJSONArray("cast").getJSONArray(i);
                list.add(person(c.getInt(0)));
                roles.put(c.getInt(0), c.getString(1));
            }
        } else {
            for (Obj p : objects(persons)) {
                if (search.isEmpty() || (p.getString("fa") + " " + p.getString("en")).toLowerCase(Locale.ROOT).contains(search)) list.add(p);
            }
            if (search.isEmpty()) list.sort(Comparator.comparing(p -> bornToday(p) ? 0 : 1));
        }
        Obj out = page(r, list, 24, p -> personJson(r, p, roles.get(p.getInt("id"))), "list");
        return r.s("today").equals("true") && search.isEmpty() ? withSlides(r, out) : out;
    }

    private Obj personDetail(Req r, Obj p, User u) {
        return personJson(r, p, null).put("birthday", p.getString("born")).put("birthplace", p.getString("place"))
                .put("nationality", p.getString("nat")).put("biography", p.getString("bio"))
                .put("liked", u != null && u.likedPersons.contains(p.getInt("id")));
    }

    private Obj likePerson(Req r) {
        User u = r.need();
        Obj p = person(r.i("person", 0));
        if (r.s("like").equals("0")) u.likedPersons.remove(p.getInt("id")); else u.likedPersons.add(p.getInt("id"));
        return new Obj().put("person_id", p.getInt("id")).put("likes", likes(p)).put("liked", u.likedPersons.contains(p.getInt("id")));
    }

    private Obj photos(Req r) {
        int id = person(r.i("person", 0)).getInt("id");
        Arr out = new Arr().put(img(r, "person" + id));
        for (int i = 2; i <= 3; i++) out.put(img(r, "person" + id + "-" + i));
        return new Obj().put("photos", out);
    }

    // ---- comments and ratings ----

    private Obj comment(int id) {
        for (Obj c : comments) if (c.getInt("id") == id) return c;
        throw new Fail(404, "no_such_comment");
    }

    private int obtained(int comment) {
        int n = 0;
        for (User u : users.values()) n += u.votes.getOrDefault(comment, 0);
        return n;
    }

    private Obj commentList(Req r) {
        int product = product(r.i("product", 0)).getInt("id");
        List<Obj> list = new ArrayList<>();
        for (Obj c : comments) if (c.getInt("p") == product) list.add(c);
        list.sort(Comparator.comparing((Obj c) -> c.getString("time")).thenComparing(c -> c.getInt("id")).reversed());
        return page(r, list, 24, c -> new Obj().put("id", c.getInt("id")).put("name", c.getString("name"))
                .put("rate", c.getInt("rate")).put("obtained_rate", obtained(c.getInt("id"))).put("text", c.getString("text"))
                .put("time", c.getString("time")), "comments");
    }

    /** Average and count of the data's comment rates and the users' ratings (a review's rate counts once, as a rating). */
    private Obj rates(int product) {
        double sum = 0;
        int count = 0;
        for (Obj c : comments) {
            if (c.getInt("p") == product && c.getInt("rate") > 0 && !c.has("uid")) {
                sum += c.getInt("rate");
                count++;
            }
        }
        for (User u : users.values()) {
            Float f = u.ratings.get(product);
            if (f != null) {
                sum += f;
                count++;
            }
        }
        return new Obj().put("average", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0).put("count", count);
    }

    private Obj rate(Req r) {
        User u = r.need();
        int product = product(r.i("product", 0)).getInt("id");
        float rate;
        try {
            rate = Float.parseFloat(r.s("rate"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad_rate");
        }
        if (rate < 1 || rate > 5) throw new Fail(400, "bad_rate");
        u.ratings.put(product, rate);
        return new Obj().put("rates", rates(product));
    }

    private Obj vote(Req r) {
        User u = r.need();
        int id = comment(r.i("comment", 0)).getInt("id"), v = r.i("rate", 0);
        if (v != 1 && v != -1) throw new Fail(400, "bad_rate");
        u.votes.put(id, v);
        return new Obj().put("comment", id).put("obtained_rate", obtained(id));
    }

    private Obj report(Req r) {
        User u = r.need();
        int id = comment(r.i("comment", 0)).getInt("id");
        u.reported.add(id);
        int n = 0;
        for (User x : users.values()) if (x.reported.contains(id)) n++;
        return new Obj().put("comment", id).put("reports", n);
    }

    private Obj review(Req r) {
        User u = r.need();
        int product = product(r.i("product", 0)).getInt("id"), rate = r.i("rate", 0);
        if (r.s("text").isEmpty()) throw new Fail(400, "empty_text");
        if (rate > 0) u.ratings.put(product, (float) Math.min(5, rate));
        String name = !u.name.isEmpty() ? u.name : !u.mobile.isEmpty() ? u.mobile.substring(0, Math.min(4, u.mobile.length())) + "***" : u.email.replaceAll("@.*", "");
        Obj c = new Obj().put("id", ++nextComment).put("p", product).put("name", name).put("rate", Math.min(5, rate))
                .put("text", r.s("text")).put("time", today()).put("uid", u.id);
        comments.add(c);
        return new Obj().put("comment", new Obj().put("id", c.getInt("id")).put("name", name)
                .put("rate", c.getInt("rate")).put("obtained_rate", 0).put("text", c.getString("text")).put("time", c.getString("time")));
    }

    // ---- purchase, credit, subscriptions ----

    private Obj payment() {
        return service.getJSONObject("payment");
    }

    private Obj methods(Req r) {
        Arr out = new Arr();
        for (Obj m : objects(payment().getJSONArray("methods"))) {
            out.put(new Obj().put("title", m.getString("title")).put("desc", m.getString("desc")).put("type", m.getString("type")));
        }
        return new Obj().put("methods", out).put("info", payment().getString("info"))
                .put("url", r.base + "files/" + payment().getString("url"));
    }

    private Obj gatewayProducts(Req r) {
        boolean known = objects(payment().getJSONArray("methods")).stream().anyMatch(m -> m.getString("type").equals(r.s("type")));
        if (!known) throw new Fail(404, "no_such_gateway");
        Arr out = new Arr();
        for (Obj p : objects(payment().getJSONArray("products"))) {
            Obj o = new Obj();
            for (String k : new String[]{"sku", "title", "title_en", "desc", "desc_en", "price", "price_en", "price_$"}) o.put(k, p.getString(k));
            out.put(o);
        }
        return new Obj().put("products", out);
    }

    private Obj status(int payload, Pending p, User u) {
        return new Obj().put("sku", p.sku).put("payload", payload).put("token", u.token).put("finalStatus", p.status)
                .put("creditBuyed", p.creditBuyed).put("giftCredit", p.giftCredit).put("newCreditAmount", u.credit);
    }

    /** Subscription price of provider id ("x<id>", 0 = full subscription), or -1. */
    private int subPrice(String sku) {
        if (!sku.matches("x\\d+")) return -1;
        int id = Integer.parseInt(sku.substring(1));
        if (id == 0) return catalog.getInt("fullSub");
        Obj p = providers.get(id);
        return p == null || p.getInt("sub") <= 0 ? -1 : p.getInt("sub");
    }

    private Obj creditProduct(String sku) {
        for (Obj p : objects(payment().getJSONArray("products"))) if (p.getString("sku").equals(sku)) return p;
        return null;
    }

    private Obj purchaseStart(Req r) {
        User u = r.need();
        String sku = r.s("sku");
        boolean subs = r.s("isSubs").equals("1");
        if (subs ? subPrice(sku) < 0 : creditProduct(sku) == null) throw new Fail(404, "no_such_sku");
        int payload = ++nextPayload;
        Pending p = new Pending(u.id, sku, subs);
        pending.put(payload, p);
        return status(payload, p, u);
    }

    /** Completes a started purchase only when the store reported success (finalStatus 0) with a receipt. */
    private Obj purchaseConfirm(Req r) {
        User u = r.need();
        int payload = r.i("payload", -1);
        Pending p = pending.get(payload);
        if (p == null || !p.uid.equals(u.id)) throw new Fail(404, "no_such_payload");
        if (p.status.equals("pending")) {
            if (!r.s("finalStatus").equals("0") || r.s("receipt").isEmpty()) {
                p.status = "failed";
            } else if (p.subs) {
                int provider = Integer.parseInt(p.sku.substring(1));
                long start = System.currentTimeMillis(), end = Math.max(start, u.subs.containsKey(provider) ? u.subs.get(provider)[1] : 0) + 30 * DAY;
                u.subs.put(provider, new long[]{u.subs.containsKey(provider) ? u.subs.get(provider)[0] : start, end});
                u.transactions.add(transaction(subPrice(p.sku), payload, "subscription"));
                p.status = "completed";
            } else {
                Obj c = creditProduct(p.sku);
                p.creditBuyed = c.getInt("credit");
                p.giftCredit = c.getInt("gift");
                u.credit += p.creditBuyed + p.giftCredit;
                u.transactions.add(transaction(p.creditBuyed, payload, "credit"));
                p.status = "completed";
            }
        }
        return status(payload, p, u);
    }

    private static Obj transaction(int price, Object payload, String type) {
        return new Obj().put("price", String.valueOf(price)).put("date", now()).put("payload", String.valueOf(payload)).put("type", type);
    }

    private Obj subscriptions(Req r) {
        User u = r.need();
        Arr out = new Arr();
        for (Map.Entry<Integer, long[]> s : u.subs.entrySet()) {
            int id = s.getKey();
            out.put(new Obj().put("provider_id", id).put("name", id == 0 ? "Full subscription" : providers.get(id).getString("name"))
                    .put("start_date", date(s.getValue()[0])).put("end_date", date(s.getValue()[1]))
                    .put("avatar", img(r, "provider" + id)).put("active", subscribed(u, id)));
        }
        return new Obj().put("sub", out).put("hasFullSub", subscribed(u, 0));
    }

    private Obj transactions(Req r) {
        User u = r.need();
        List<Obj> list = new ArrayList<>(u.transactions);
        java.util.Collections.reverse(list);
        return page(r, list, 30, t -> t, "transactions");
    }

    // ---- account ----

    private Obj profile(User u, boolean withToken) {
        Obj o = new Obj().put("id", u.id).put("name", u.name).put("email", u.email).put("mobile", u.mobile)
                .put("level", u.level).put("credit", u.credit).put("gender", u.gender).put("birthyear", u.birthyear);
        return withToken ? o.put("token", u.token) : o;
    }

    private Obj saveProfile(Req r) {
        User u = r.need();
        if (r.q.containsKey("name")) u.name = r.s("name");
        if (r.q.containsKey("birthyear")) u.birthyear = r.i("birthyear", 0);
        if (r.q.containsKey("gender")) {
            if (!r.s("gender").matches("[12]")) throw new Fail(400, "bad_gender");
            u.gender = r.s("gender");
        }
        return new Obj().put("user", profile(u, true));
    }

    private Obj logout(Req r) {
        User u = r.need();
        u.token = null;
        return new Obj().put("uid", u.id).put("loggedOut", true);
    }

    private String login(Req r) {
        String who = !r.s("phone").isEmpty() ? r.s("phone") : r.s("email").toLowerCase(Locale.ROOT);
        if (who.isEmpty()) throw new Fail(400, "phone_or_email_required");
        return who;
    }

    private Obj otpRequest(Req r) {
        String who = login(r), code = String.format(Locale.US, "%04d", random.nextInt(10000));
        otps.put(who, code);
        System.out.println("OTP for " + who + ": " + code);
        System.out.flush();
        return new Obj().put("sent", true).put("to", who).put("length", 4);
    }

    private Obj otpVerify(Req r) {
        String who = login(r), code = otps.get(who);
        if (code == null || !code.equals(r.s("code"))) throw new Fail(403, "wrong_code");
        otps.remove(who);
        User u = userByLogin.get(who);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(1001 + users.size());
            if (who.contains("@")) u.email = who; else u.mobile = who;
            users.put(u.id, u);
            userByLogin.put(who, u);
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte b : t) token.append(String.format("%02x", b));
        u.token = token.toString();
        return new Obj().put("uid", u.id).put("token", u.token).put("user", profile(u, true));
    }

    // ---- service back end and update server ----

    private Obj gift(Req r) {
        User u = r.user(true);
        if (u == null) throw new Fail(401, "login_required");
        for (Obj g : objects(service.getJSONArray("gifts"))) {
            String code = g.getString("code");
            if (!code.equalsIgnoreCase(r.s("code"))) continue;
            if (!u.gifts.add(code)) throw new Fail(409, "already_used");
            u.credit += g.getInt("credit");
            u.transactions.add(transaction(g.getInt("credit"), code, "gift"));
            return new Obj().put("code", code).put("credit_added", g.getInt("credit")).put("credit", u.credit);
        }
        throw new Fail(404, "invalid_code");
    }

    private Obj messages(Req r) {
        Arr out = new Arr();
        for (Obj m : objects(service.getJSONArray("messages"))) if (m.getInt("id") > r.i("since", 0)) out.put(m);
        return new Obj().put("messages", out);
    }

    private Obj update(Req r) {
        Obj v = service.getJSONObject("update").optJSONObject(r.s("package"));
        if (v == null) throw new Fail(404, "no_such_package");
        return new Obj().put("id", v.getInt("id")).put("code", r.s("package")).put("version", v.getInt("version"))
                .put("version_name", v.getString("version_name")).put("name", v.getString("name"))
                .put("latest_changes", v.getString("latest_changes")).put("update_link", r.base + "files/app/" + v.getString("apk") + ".apk")
                .put("force_update_version", v.getInt("force_update_version")).put("update", v.getInt("version") > r.i("version", 0));
    }

    // ---- static files ----

    private void file(HttpExchange ex, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1), base = dot < 0 ? name : name.substring(name.lastIndexOf('/') + 1, dot);
        byte[] body;
        String type;
        if (name.startsWith("img/") && (ext.equals("png") || ext.equals("jpg"))) {
            synchronized (images) {
                body = images.computeIfAbsent(name, n -> image(base, ext));
            }
            type = ext.equals("png") ? "image/png" : "image/jpeg";
        } else if (name.startsWith("stream/") && ext.equals("m3u8")) {
            StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) s.append("#EXTINF:10.0,\n").append(base).append('-').append(i).append(".ts\n");
            body = s.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.US_ASCII);
            type = "application/vnd.apple.mpegurl";
        } else if (name.startsWith("stream/") && ext.equals("ts")) {
            body = new byte[188];
            body[0] = 0x47;
            type = "video/mp2t";
        } else if (name.startsWith("video/") && ext.equals("mp4")) {
            body = new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
            type = "video/mp4";
        } else if (name.startsWith("sub/") && ext.equals("vtt")) {
            body = ("WEBVTT\n\n00:00.000 --> 00:05.000\n" + base + "\n").getBytes(StandardCharsets.UTF_8);
            type = "text/vtt";
        } else if (name.startsWith("app/") && ext.equals("apk")) {
            body = new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            type = "application/vnd.android.package-archive";
        } else if (name.startsWith("help/") && ext.equals("html")) {
            body = ("<html><body><p>" + payment().getString("info") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            send(ex, 404, "application/json", "{\"error\":\"no_such_file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, body);
    }

    /** A small solid-colour image whose colour follows from its name. */
    private static byte[] image(String name, String ext) {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, ext.equals("png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- JSON (a small reader and writer for the data files and the answers) ----

    /** A JSON object keeping its keys in order; a missing or mistyped key throws IllegalArgumentException. */
    static final class Obj {
        final Map<String, Object> map = new LinkedHashMap<>();

        Obj() { }
        Obj(String text) { this((Obj) new Reader(text).whole()); }
        private Obj(Obj o) { map.putAll(o.map); }

        /**
         * Unlike org.json, where putting null removes the key, this stores the null, and so does
         * the Reader for a JSON null; after that has says true while get, getInt and getString
         * throw.
         */
        Obj put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        boolean has(String key) { return map.containsKey(key); }

        Object get(String key) {
            Object v = map.get(key);
            if (v == null) throw new IllegalArgumentException("no key " + key);
            return v;
        }

        int getInt(String key) { return num(get(key)); }
        int optInt(String key) { return optInt(key, 0); }
        /**
         * Unlike org.json's optInt, which falls back to the default when a value cannot be read as
         * a number, a key that is present with a non-numeric or null value throws an
         * IllegalArgumentException here; from route, handle answers that with 400 bad_request.
         */
        int optInt(String key, int def) { return has(key) ? getInt(key) : def; }
        String getString(String key) { return get(key).toString(); }
        String optString(String key) { return has(key) ? getString(key) : ""; }
        /**
         * Unlike org.json, only a JSON true counts here, so the string "true" reads as false.
         */
        boolean optBoolean(String key) { return Boolean.TRUE.equals(map.get(key)); }
        Obj getJSONObject(String key) { return (Obj) get(key); }
        Obj optJSONObject(String key) { return map.get(key) instanceof Obj ? (Obj) map.get(key) : null; }
        Arr getJSONArray(String key) { return (Arr) get(key); }
        Arr optJSONArray(String key) { return map.get(key) instanceof Arr ? (Arr) map.get(key) : null; }
        java.util.Iterator<String> keys() { return map.keySet().iterator(); }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (b.length() > 1) b.append(',');
                write(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
            }
            return b.append('}').toString();
        }
    }

    /** A JSON array. */
    static final class Arr {
        final List<Object> list = new ArrayList<>();

        Arr() { }
        Arr(String text) { list.addAll(((Arr) new Reader(text).whole()).list); }

        Arr put(Object value) {
            list.add(value);
            return this;
        }

        int length() { return list.size(); }
        /**
         * Unlike org.json's opt, an index out of range throws IndexOutOfBoundsException here
         * instead of giving null.
         */
        Object opt(int i) { return list.get(i); }
        int getInt(int i) { return num(list.get(i)); }
        String getString(int i) { return list.get(i).toString(); }
        Obj getJSONObject(int i) { return (Obj) list.get(i); }
        Arr getJSONArray(int i) { return (Arr) list.get(i); }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("[");
            for (Object o : list) {
                if (b.length() > 1) b.append(',');
                write(b, o);
            }
            return b.append(']').toString();
        }
    }

    private static int num(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        return Integer.parseInt(v.toString().trim());
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean || v instanceof Obj || v instanceof Arr) {
            b.append(v);
            return;
        }
        b.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    /** Reads one JSON value: objects, arrays, strings, numbers (Integer, Long or Double), true, false, null. */
    static final class Reader {
        private final String s;
        private int i;

        Reader(String s) { this.s = s; }

        Object whole() {
            Object v = value();
            if (skip() != -1) throw new IllegalArgumentException("text after JSON at " + i);
            return v;
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : -1;
        }

        private void expect(char c) {
            if (skip() != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        private Object value() {
            int c = skip();
            if (c == '{') {
                Obj o = new Obj();
                i++;
                if (skip() == '}') {
                    i++;
                    return o;
                }
                do {
                    skip();
                    String key = string();
                    expect(':');
                    o.put(key, value());
                } while (skip() == ',' && i++ >= 0);
                expect('}');
                return o;
            }
            if (c == '[') {
                Arr a = new Arr();
                i++;
                if (skip() == ']') {
                    i++;
                    return a;
                }
                do {
                    a.put(value());
                } while (skip() == ',' && i++ >= 0);
                expect(']');
                return a;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            if (n.matches("-?\\d+")) {
                long l = Long.parseLong(n);
                return l == (int) l ? (Object) (int) l : (Object) l;
            }
            return Double.valueOf(n);
        }

        private String string() {
            // Unlike org.json's tokener, which also accepts single-quoted and unquoted strings,
            // only a double-quoted string is read here, so an unquoted key fails at this expect.
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw new IllegalArgumentException("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }
    }
}
