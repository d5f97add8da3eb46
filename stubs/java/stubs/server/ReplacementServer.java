/*
 * Stands in for the app's own server (R.string.base_api_url: accounts, devotions, favourites, the
 * shop with receipt validation, referrals) and for the outside servers that the app calls:
 * MailChimp's API 2.0 lists/subscribe call, Cloudinary's image upload and delivery, the
 * IP-to-country lookup, the country shop link, the Sign in with Apple pages, and placeholder
 * images for the devotion image URLs. None of them can be reached here. Specification:
 * ../shared/gaps/backend_api.md. A plain JDK com.sun.net.httpserver server on 127.0.0.1 serving the
 * paths that the URL strings in src/main/res/values/strings.xml name; its state is kept in memory
 * (Store) and seeded from the class-path resource server/seed.json.
 *
 * Start it alone with main() (the port is args[0], or else the port of base_api_url in
 * src/main/res/values/strings.xml), or in-process with start(port) and stop().
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each request goes through handle, which builds a Req (split path, decoded query, whole body),
 * then holds the Store's lock while route compares method and path against its patterns in order
 * and calls the first handler that matches; handlers run one at a time, so all shared state is
 * read and changed under that single lock. A handler returns an Answer or throws a Fail carrying
 * one, and any other RuntimeException becomes a 500 text answer, so every path ends with the same
 * header and body writing. Most account and devotion handlers first resolve the query's token to a
 * Store.User (user or textPostUser) and then build JSON through shared helpers such as devotion,
 * bundle and userJson, which read that user's plan and purchases.
 */
public final class ReplacementServer {
    private static final DateTimeFormatter LONG_DAY = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH);
    private static final String NOT_SUBSCRIBED = "No active subscription";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final JsonObject facebook;

    private ReplacementServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/facebook/profile.json")) {
            facebook = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read facebook/profile.json", e);
        }
    }

    /** Binds 127.0.0.1:port and starts serving, with freshly seeded state. */
    public static ReplacementServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            ReplacementServer replacement = new ReplacementServer(http, executor);
            http.createContext("/", replacement::handle);
            http.setExecutor(executor);
            http.start();
            return replacement;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The text (subject and body) of the last mail sent to the address, or null; mail is only recorded. */
    public String lastMailTo(String address) {
        synchronized (store) {
            for (int i = store.mails.size() - 1; i >= 0; i--) {
                Store.Mail m = store.mails.get(i);
                if (m.to.equalsIgnoreCase(address)) {
                    return m.subject + "\n" + m.body;
                }
            }
            return null;
        }
    }

    /** The account deletion requests received, oldest first: each is its time and the caller's address. */
    public List<String> deletionRequests() {
        synchronized (store) {
            return new ArrayList<>(store.deletionRequests);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portOfBaseApiUrl();
        start(port);
        System.out.println("Replacement server listening on http://127.0.0.1:" + port);
    }

    /** The port of base_api_url in src/main/res/values/strings.xml, relative to the working directory. */
    private static int portOfBaseApiUrl() throws Exception {
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/strings.xml")).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element e = (Element) strings.item(i);
            if ("base_api_url".equals(e.getAttribute("name"))) {
                return URI.create(e.getTextContent().trim()).getPort();
            }
        }
        throw new IllegalStateException("no base_api_url in src/main/res/values/strings.xml");
    }

    // ---- HTTP plumbing

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** An error answer, thrown from a handler. */
    private static final class Fail extends Exception {
        final Answer answer;

        Fail(Answer answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    private static final class Part {
        String filename;
        byte[] data;
    }

    private static final class Req {
        final String method;
        final String[] segments;
        final Map<String, String> query;
        final byte[] body;
        final String contentType;
        final String base;
        final String ip;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            segments = path.replaceAll("^/+|/+$", "").split("/");
            query = decodeForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
        }

        /** The segments in place of the pattern's "*", or null when method or path differ. */
        String[] match(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (!this.method.equals(method) || parts.length != segments.length) {
                return null;
            }
            List<String> captured = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    captured.add(segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return null;
                }
            }
            return captured.toArray(new String[0]);
        }

        String q(String name) {
            return query.get(name);
        }

        JsonObject json() throws Fail {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail(400, "The request body is not a JSON object");
            }
        }

        Map<String, String> form() {
            return decodeForm(new String(body, StandardCharsets.UTF_8));
        }

        Map<String, Part> multipart() throws Fail {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (!m.find()) {
                throw fail(400, "Expected multipart/form-data");
            }
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new HashMap<>();
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int headerEnd = indexOf(body, blank, start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.filename = headerParam(headers, "filename");
                part.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                parts.put(headerParam(headers, "name"), part);
                at = next;
            }
            return parts;
        }
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Req r = new Req(ex);
            synchronized (store) {
                answer = route(r);
            }
        } catch (Fail f) {
            answer = f.answer;
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = text(500, "Server error: " + e.getMessage());
        }
        answer.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Answer text(int status, String text) {
        return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer json(int status, JsonElement json) {
        return new Answer(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer page(int status, String title, String bodyHtml) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;margin:24px\"><h2>"
                + esc(title) + "</h2>" + bodyHtml + "</body></html>";
        return new Answer(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Fail fail(int status, String text) {
        return new Fail(text(status, text));
    }

    /** An expired token gets the error name token_expired, as JWT servers answer it. */
    private Fail unauthorized(int status, String token) {
        Answer a = text(status, store.expiredTokens.contains(token) ? "token_expired" : "Unauthorized");
        if (status == 401) {
            a.headers.put("WWW-Authenticate", "Token realm=\"dvo\"");
        }
        return new Fail(a);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A member as text, or null when absent or null. */
    private static String raw(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The same, trimmed. */
    private static String str(JsonObject o, String key) {
        String value = raw(o, key);
        return value == null ? null : value.trim();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+");
    }

    private static long number(String value) throws Fail {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            throw fail(400, "Bad number: " + value);
        }
    }

    // ---- routes: the paths of the api_* strings under base_api_url (/api), then the outside servers

    private Answer route(Req r) throws Fail {
        String[] p;
        if (r.match("POST", "api/auth/login") != null) return login(r);
        if (r.match("POST", "api/auth/signup") != null) return signUp(r);
        if (r.match("POST", "api/auth/facebook") != null) return facebookLogin(r);
        if (r.match("POST", "api/auth/password/reset") != null) return requestPasswordReset(r);
        if (r.match("POST", "api/auth/verification/resend") != null) return resendVerification(r);
        if (r.match("GET", "api/auth/apple/link") != null) return text(200, r.base + "/api/apple-login/start");
        if (r.match("POST", "api/auth/apple/status") != null) return appleStatus(r);
        if (r.match("POST", "api/auth/apple/register") != null) return appleRegister(r);
        if (r.match("GET", "api/user/profile") != null) return profile(r);
        if (r.match("POST", "api/user/profile") != null) return editProfile(r);
        if (r.match("POST", "api/user/password") != null) return changePassword(r);
        if (r.match("DELETE", "api/user/account") != null) return deleteAccount(r);
        if (r.match("POST", "api/user/referrals") != null) return sendReferrals(r);
        if (r.match("GET", "api/devotions/dashboard") != null) return dashboard(r);
        if (r.match("GET", "api/categories") != null) return categories(r);
        if ((p = r.match("GET", "api/categories/*/devotions")) != null) return categoryDevotions(r, p[0]);
        if (r.match("GET", "api/collections") != null) return collections(r);
        if ((p = r.match("GET", "api/collections/*/series")) != null) return collectionSeries(r, p[0]);
        if (r.match("GET", "api/series") != null) return allSeries(r);
        if ((p = r.match("GET", "api/series/*/devotions")) != null) return seriesDevotions(r, p[0]);
        if (r.match("GET", "api/archives/month") != null) return monthArchive(r);
        if (r.match("GET", "api/archives/annual") != null) return annualArchive(r);
        if (r.match("GET", "api/favourites") != null) return favourites(r);
        if ((p = r.match("POST", "api/favourites/*/add")) != null) return favourite(r, p[0], true);
        if ((p = r.match("POST", "api/favourites/*/remove")) != null) return favourite(r, p[0], false);
        if (r.match("GET", "api/products") != null) return products(r);
        if (r.match("POST", "api/receipts/validate") != null) return validateReceipt(r);
        if (r.match("GET", "api/shop/country") != null) return countryShop(r);
        // Pages opened from mail or in the web view, not by request classes.
        if (r.match("GET", "api/auth/verify") != null) return verifyEmail(r);
        if (r.match("GET", "api/auth/password/new") != null) return newPasswordPage(r, r.q("code"), null);
        if (r.match("POST", "api/auth/password/new") != null) return setNewPassword(r);
        if (r.match("GET", "api/apple-login/start") != null) return appleStartPage(null, 200);
        if (r.match("POST", "api/apple-login/callback") != null) return appleCallback(r);
        if (r.match("GET", "api/apple-login/success") != null) return appleSuccessPage(r);
        if ((p = r.match("GET", "share/*")) != null) return sharePage(r, p[0]);
        if (r.match("GET", "faq") != null) return faqPage();
        // Outside servers.
        if (r.match("GET", "geo/country") != null) return geoCountry(r);
        if (r.match("POST", "mailchimp/2.0/lists/subscribe.json") != null) return mailChimpSubscribe(r);
        if ((p = r.match("POST", "cloudinary/v1_1/*/image/upload")) != null) return cloudinaryUpload(r, p[0]);
        if (r.method.equals("GET") && r.segments.length > 5 && r.segments[0].equals("cloudinary")
                && r.segments[2].equals("image") && r.segments[3].equals("upload")) return cloudinaryImage(r);
        if ((p = r.match("GET", "img/*")) != null) return placeholderImage(p[0]);
        return text(404, "Not found");
    }

    /** The user of the URL's token; a missing, "null" or unknown token is answered 401 Unauthorized. */
    private Store.User user(Req r) throws Fail {
        Store.User u = store.byToken(r.q("token"));
        if (u == null) {
            throw unauthorized(401, r.q("token"));
        }
        return u;
    }

    /**
     * The same for the POSTs of the google-http-client requests, whose callers read only the error
     * body: they get 403 with the body Unauthorized. The JDK's HttpURLConnection (the app's under
     * Robolectric) drops the body of a 401 answering a streamed POST, and the app's error handling
     * then fails on the missing text.
     */
    private Store.User textPostUser(Req r) throws Fail {
        Store.User u = store.byToken(r.q("token"));
        if (u == null) {
            throw unauthorized(403, r.q("token"));
        }
        return u;
    }

    // ---- JSON shapes (backend_api.md §3)

    private JsonObject userJson(Store.User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        if (token != null) o.addProperty("token", token);
        o.addProperty("active_user", String.valueOf(store.active(u)));
        o.addProperty("expire_date", u.expireDate > 0 ? String.valueOf(u.expireDate) : "-");
        o.addProperty("start_date", u.startDate > 0 ? String.valueOf(u.startDate) : "-");
        if (u.planType != null) o.addProperty("type_of_plan", u.planType);
        if (u.profilePhotoUrl != null) o.addProperty("profile_photo_url", u.profilePhotoUrl);
        if (u.appleSubId != null) o.addProperty("apple_sub_id", u.appleSubId);
        if (u.refererCode != null) o.addProperty("referer_code", u.refererCode);
        return o;
    }

    private static String image(Req r, String name) {
        return r.base + "/img/" + name + ".png";
    }

    private static JsonObject productFields(Store.Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.addProperty("description", p.description);
        o.addProperty("description2", p.description2);
        o.addProperty("description3", p.description3);
        o.addProperty("bundle_name", p.bundleName);
        o.addProperty("price", p.price);
        return o;
    }

    private static JsonObject productInfo(Req r, Store.Product p, boolean track) {
        JsonObject o = productFields(p);
        o.addProperty("thumbnail_url", image(r, p.image));
        o.addProperty("track", String.valueOf(track));
        return o;
    }

    /**
     * The ProductBundle that sells a day; a half-year that is not on sale carries an error text,
     * unless the user can read the day already (the category list checks the error first).
     */
    private static JsonObject bundle(Store.Product p, LocalDate day, boolean track) {
        JsonObject o;
        if (p != null) {
            o = productFields(p);
        } else {
            LocalDate from = LocalDate.of(day.getYear(), day.getMonthValue() <= 6 ? 1 : 7, 1);
            String name = Store.periodName(from, from.plusMonths(6).minusDays(1));
            o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("description", "Half-year archive");
            if (!track) {
                o.addProperty("error", "The archive of " + name + " is not yet available for purchase.");
            }
        }
        o.addProperty("track", String.valueOf(track));
        return o;
    }

    /** A devotion as the app reads it; its bundle is its collection's product or else its half-year archive. */
    private JsonObject devotion(Req r, Store.User u, LocalDate day, boolean collectionBundle) {
        Store.Text t = store.text(day);
        Store.Series series = store.seriesOf(day);
        boolean readable = store.canRead(u, day);
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.idOf(day));
        o.addProperty("date", String.valueOf(Store.epochOf(day)));
        o.addProperty("title", t.title);
        o.addProperty("details", t.details);
        o.addProperty("sermon_label_0", day.format(LONG_DAY));
        o.addProperty("sermon_label_1", t.verseRef);
        o.addProperty("sermon_label_2", t.title);
        o.addProperty("sermon_label_3", t.verse);
        o.addProperty("devotionDate", day.format(SHORT_DAY));
        o.addProperty("background_image_path", image(r, t.image));
        o.addProperty("picThumbnail", image(r, t.image));
        o.addProperty("track", String.valueOf(readable));
        if (series != null) o.addProperty("series_id", series.id);
        Store.Product seller = collectionBundle && series != null
                ? store.products.get(series.collection.bundleName) : store.halfYear(day);
        o.add("bundle_id", bundle(seller, day, readable));
        return o;
    }

    private JsonObject collectionJson(Req r, Store.User u, Store.Collection c) {
        Store.Product product = store.products.get(c.bundleName);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("image_path", image(r, c.image));
        o.add("bundle_id", bundle(product, null, store.active(u) || store.owns(u, product)));
        JsonArray series = new JsonArray();
        for (Store.Series s : c.series) {
            series.add(seriesJson(r, s));
        }
        o.add("series", series);
        return o;
    }

    private static JsonObject seriesJson(Req r, Store.Series s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("type", s.type);
        o.addProperty("image_path", image(r, s.image));
        return o;
    }

    // ---- accounts

    private static Answer loginError(int status, String message, int code) {
        JsonObject errorObject = new JsonObject();
        errorObject.addProperty("message", message);
        errorObject.addProperty("code", code);
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.add("errorobject", errorObject);
        return json(status, o);
    }

    private Answer login(Req r) throws Fail {
        JsonObject body = r.json();
        String email = str(body, "email");
        Store.User u = empty(email) ? null : store.byEmail(email);
        if (u == null || !Store.checkPassword(raw(body, "password"), u.passwordHash)) {
            // Not 401: the JDK's HttpURLConnection drops the body of a 401 answering a POST.
            throw new Fail(loginError(400, "invalid_credentials", 10));
        }
        if (!u.verified) {
            throw new Fail(loginError(403, "email_not_verified", 30));
        }
        return json(200, userJson(u, store.issueToken(u)));
    }

    private static void checkNewPassword(String password) throws Fail {
        if (password == null || password.length() < 8 || password.length() > 16) {
            throw fail(400, "The password must have 8 to 16 characters");
        }
    }

    private void takeRefererCode(Store.User u, String refererCode) {
        if (!empty(refererCode)) {
            u.refererCode = refererCode;
            Store.User referrer = store.byReferralCode(refererCode);
            u.referredBy = referrer == null ? null : referrer.id;
        }
    }

    private void sendVerification(Req r, Store.User u) {
        String code = Store.newCode();
        store.verificationCodes.put(code, u.id);
        store.mail(u.email, "Verify your email address",
                "Open this link to verify your email address: " + r.base + "/api/auth/verify?code=" + code, 0);
    }

    private Answer signUp(Req r) throws Fail {
        JsonObject body = r.json();
        String name = str(body, "name");
        String email = str(body, "email");
        String password = raw(body, "password");
        if (empty(name) || empty(email)) {
            throw fail(400, "Name and email are required");
        }
        if (!validEmail(email)) {
            throw fail(400, "Please enter a valid email address");
        }
        checkNewPassword(password);
        if (store.byEmail(email) != null) {
            throw fail(409, "Email already registered");
        }
        Store.User u = store.createUser(name, email);
        u.passwordHash = Store.hash(password);
        takeRefererCode(u, str(body, "referer_code"));
        sendVerification(r, u);
        return text(201, "Account created. A verification link was sent to " + email);
    }

    private Answer resendVerification(Req r) throws Fail {
        String email = str(r.json(), "email");
        Store.User u = empty(email) ? null : store.byEmail(email);
        if (u == null) {
            throw fail(404, "No account found for this email");
        }
        if (u.verified) {
            throw fail(409, "This email address is already verified");
        }
        sendVerification(r, u);
        return text(200, "Verification email sent to " + u.email);
    }

    private Answer verifyEmail(Req r) {
        Long id = store.verificationCodes.remove(String.valueOf(r.q("code")));
        if (id == null) {
            return page(404, "Link not valid", "<p>This verification link is not valid or was already used.</p>");
        }
        store.users.get(id).verified = true;
        return page(200, "Email verified", "<p>Your email address is verified. You can now sign in in the app.</p>");
    }

    private Answer requestPasswordReset(Req r) throws Fail {
        String email = str(r.json(), "email");
        Store.User u = empty(email) ? null : store.byEmail(email);
        if (u == null) {
            throw fail(404, "No account found for this email");
        }
        String code = Store.newCode();
        store.resetCodes.put(code, u.id);
        store.mail(u.email, "Reset your password",
                "Open this link to choose a new password: " + r.base + "/api/auth/password/new?code=" + code, 0);
        return text(200, "Password reset email sent to " + u.email);
    }

    private Answer newPasswordPage(Req r, String code, String error) {
        if (code == null || !store.resetCodes.containsKey(code)) {
            return page(404, "Link not valid", "<p>This password reset link is not valid or was already used.</p>");
        }
        return page(error == null ? 200 : 400, "Choose a new password",
                (error == null ? "" : "<p style=\"color:#b00\">" + esc(error) + "</p>")
                        + "<form method=\"post\" action=\"" + r.base + "/api/auth/password/new\">"
                        + "<input type=\"hidden\" name=\"code\" value=\"" + esc(code) + "\">"
                        + "<p><input type=\"password\" name=\"password\" placeholder=\"New password (8 to 16 characters)\"></p>"
                        + "<p><button type=\"submit\">Save</button></p></form>");
    }

    private Answer setNewPassword(Req r) {
        Map<String, String> form = r.form();
        String code = form.get("code");
        String password = form.get("password");
        if (code == null || !store.resetCodes.containsKey(code)) {
            return newPasswordPage(r, null, null);
        }
        if (password == null || password.length() < 8 || password.length() > 16) {
            return newPasswordPage(r, code, "The password must have 8 to 16 characters");
        }
        store.users.get(store.resetCodes.remove(code)).passwordHash = Store.hash(password);
        return page(200, "Password changed", "<p>Your password has been changed. You can now sign in in the app.</p>");
    }

    private Answer facebookLogin(Req r) throws Fail {
        String accessToken = r.q("access_token");
        if (accessToken == null || !accessToken.equals(facebook.get("access_token").getAsString())) {
            throw unauthorized(401, null);
        }
        JsonObject me = facebook.getAsJsonObject("me");
        String facebookId = str(me, "id");
        String email = str(me, "email");
        Store.User u = null;
        for (Store.User candidate : store.users.values()) {
            if (facebookId.equals(candidate.facebookId)) {
                u = candidate;
            }
        }
        if (u == null && email != null) {
            u = store.byEmail(email);
        }
        if (u == null) {
            u = store.createUser(str(me, "name"), email);
        }
        u.facebookId = facebookId;
        u.verified = true;
        return json(200, userJson(u, store.issueToken(u)));
    }

    private Answer profile(Req r) throws Fail {
        JsonArray users = new JsonArray();
        users.add(userJson(user(r), r.q("token")));
        return json(200, users);
    }

    private Answer editProfile(Req r) throws Fail {
        Store.User u = user(r);
        JsonObject body = r.json();
        String name = str(body, "name");
        String email = str(body, "email");
        String photo = str(body, "profile_photo_url");
        if (empty(name) || empty(email) || !validEmail(email)) {
            throw fail(400, "A name and a valid email address are required");
        }
        Store.User owner = store.byEmail(email);
        if (owner != null && owner != u) {
            throw fail(409, "Email already registered");
        }
        u.name = name;
        u.email = email;
        if (!empty(photo)) {
            u.profilePhotoUrl = photo;
        }
        return json(200, userJson(u, r.q("token")));
    }

    private Answer changePassword(Req r) throws Fail {
        Store.User u = textPostUser(r);
        JsonObject body = r.json();
        String newPassword = raw(body, "new_password");
        if (!Store.checkPassword(raw(body, "old_password"), u.passwordHash)) {
            throw fail(400, "invalid_credentials");
        }
        if (newPassword == null || !newPassword.equals(raw(body, "confirm_new_password"))) {
            throw fail(400, "The new password and its confirmation differ");
        }
        checkNewPassword(newPassword);
        u.passwordHash = Store.hash(newPassword);
        return text(200, "Password changed");
    }

    /** The app's request names no account (no token, no body), so the request can only be recorded. */
    private Answer deleteAccount(Req r) {
        store.deletionRequests.add(Store.now() + " " + r.ip);
        return text(200, "Account deletion requested");
    }

    private Answer sendReferrals(Req r) throws Fail {
        Store.User u = textPostUser(r);
        String list = str(r.json(), "user_email");
        List<String> addresses = new ArrayList<>();
        for (String address : (list == null ? "" : list).split(",")) {
            if (!address.trim().isEmpty()) {
                addresses.add(address.trim());
            }
        }
        if (addresses.isEmpty()) {
            throw fail(400, "Please enter an email address");
        }
        for (String address : addresses) {
            if (!validEmail(address)) {
                throw fail(400, "Not a valid email address: " + address);
            }
        }
        for (String address : addresses) {
            store.mail(address, u.name + " invites you to DVO",
                    u.name + " reads a devotional every day with DVO and invites you to join. "
                            + "Sign up in the app with the referral code " + u.referralCode + ".", u.id);
        }
        return text(200, "Invitations sent: " + addresses.size());
    }

    // ---- Sign in with Apple: link, stand-in pages, status, register

    private static Answer appleStartPage(String error, int status) {
        return page(status, "Sign in with Apple",
                "<p>Stand-in for Apple's sign-in page.</p>"
                        + (error == null ? "" : "<p style=\"color:#b00\">" + esc(error) + "</p>")
                        + "<form method=\"post\" action=\"callback\">"
                        + "<p><input type=\"email\" name=\"email\" placeholder=\"Apple ID email\"></p>"
                        + "<p><input type=\"text\" name=\"name\" placeholder=\"Name\"></p>"
                        + "<p><button type=\"submit\">Continue</button></p></form>");
    }

    private Answer appleCallback(Req r) {
        Map<String, String> form = r.form();
        String email = form.getOrDefault("email", "").trim();
        if (!validEmail(email)) {
            return appleStartPage("Please enter a valid email address", 400);
        }
        Store.AppleSignIn signIn = new Store.AppleSignIn();
        signIn.email = email;
        signIn.name = form.getOrDefault("name", "").trim();
        signIn.sub = store.appleSubsByEmail.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> "apple." + Store.newCode());
        String authId = Store.newCode();
        store.appleSignIns.put(authId, signIn);
        Answer a = text(302, "Redirecting");
        a.headers.put("Location", r.base + "/api/apple-login/success?auth_id=" + authId);
        return a;
    }

    private Answer appleSuccessPage(Req r) {
        String authId = r.q("auth_id");
        if (authId == null || !store.appleSignIns.containsKey(authId)) {
            return page(404, "Sign in with Apple", "<p>This sign-in is not valid or has expired.</p>");
        }
        return page(200, "Signed in with Apple", "<p>Returning to the app...</p><p hidden>[[" + authId + "]]</p>");
    }

    private Store.AppleSignIn appleSignIn(JsonObject body) throws Fail {
        Store.AppleSignIn signIn = store.appleSignIns.get(String.valueOf(str(body, "auth_id")));
        if (signIn == null) {
            throw fail(404, "This Apple sign-in is not valid or has expired");
        }
        return signIn;
    }

    private Store.User appleUser(String sub) {
        for (Store.User u : store.users.values()) {
            if (sub.equals(u.appleSubId)) {
                return u;
            }
        }
        return null;
    }

    private static Answer appleAnswer(boolean registered, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("registered", registered);
        o.add("user", user);
        return json(200, o);
    }

    private Answer appleStatus(Req r) throws Fail {
        JsonObject body = r.json();
        Store.AppleSignIn signIn = appleSignIn(body);
        Store.User u = appleUser(signIn.sub);
        if (u != null) {
            store.appleSignIns.remove(str(body, "auth_id"));
            return appleAnswer(true, userJson(u, store.issueToken(u)));
        }
        JsonObject candidate = new JsonObject();
        candidate.addProperty("name", signIn.name);
        candidate.addProperty("email", signIn.email);
        candidate.addProperty("apple_sub_id", signIn.sub);
        return appleAnswer(false, candidate);
    }

    private Answer appleRegister(Req r) throws Fail {
        JsonObject body = r.json();
        Store.AppleSignIn signIn = appleSignIn(body);
        String email = empty(str(body, "email")) ? signIn.email : str(body, "email");
        String name = empty(str(body, "name")) ? signIn.name : str(body, "name");
        if (!validEmail(email)) {
            throw fail(400, "Please enter a valid email address");
        }
        Store.User u = appleUser(signIn.sub);
        if (u == null) {
            u = store.byEmail(email);
        }
        if (u == null) {
            u = store.createUser(empty(name) ? email : name, email);
            takeRefererCode(u, str(body, "referer_code"));
        }
        u.appleSubId = signIn.sub;
        u.verified = true;
        store.appleSignIns.remove(str(body, "auth_id"));
        return appleAnswer(true, userJson(u, store.issueToken(u)));
    }

    // ---- devotions

    private Answer dashboard(Req r) throws Fail {
        Store.User u = user(r);
        LocalDate day = Store.dayOf(number(r.q("local_time")));
        JsonArray devotions = new JsonArray();
        if (!store.active(u)) {
            JsonObject noAccess = new JsonObject();
            noAccess.addProperty("errorMsg", NOT_SUBSCRIBED);
            devotions.add(noAccess);
            return json(200, devotions);
        }
        if (day.isAfter(Store.latestDay())) {
            day = Store.latestDay();
        }
        for (LocalDate d = day.minusDays(store.seed.dashboardDays - 1); !d.isAfter(day); d = d.plusDays(1)) {
            if (store.published(d)) {
                devotions.add(devotion(r, u, d, false));
            }
        }
        return json(200, devotions);
    }

    private Answer categories(Req r) throws Fail {
        user(r);
        JsonArray categories = new JsonArray();
        for (Store.Category c : store.seed.categories) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("type", c.type);
            categories.add(o);
        }
        return json(200, categories);
    }

    private Answer categoryDevotions(Req r, String id) throws Fail {
        Store.User u = user(r);
        long categoryId = number(id);
        long page = number(r.q("page"));
        if (store.seed.categories.stream().noneMatch(c -> c.id == categoryId)) {
            throw fail(404, "No category " + id);
        }
        if (page < 1) {
            throw fail(400, "Pages start at 1");
        }
        JsonArray devotions = new JsonArray();
        for (LocalDate d : store.categoryPage((int) categoryId, (int) page)) {
            devotions.add(devotion(r, u, d, false));
        }
        return json(200, devotions);
    }

    private Answer collections(Req r) throws Fail {
        Store.User u = user(r);
        JsonArray collections = new JsonArray();
        for (Store.Collection c : store.seed.collections) {
            collections.add(collectionJson(r, u, c));
        }
        return json(200, collections);
    }

    private Answer collectionSeries(Req r, String id) throws Fail {
        Store.User u = user(r);
        Store.Collection c = store.collection((int) number(id));
        if (c == null) {
            throw fail(404, "No collection " + id);
        }
        JsonArray one = new JsonArray();
        one.add(collectionJson(r, u, c));
        return json(200, one);
    }

    private Answer allSeries(Req r) throws Fail {
        user(r);
        JsonArray series = new JsonArray();
        for (Store.Series s : store.allSeries()) {
            series.add(seriesJson(r, s));
        }
        return json(200, series);
    }

    private Answer seriesDevotions(Req r, String id) throws Fail {
        Store.User u = user(r);
        Store.Series s = store.series((int) number(id));
        if (s == null) {
            throw fail(404, "No series " + id);
        }
        JsonArray devotions = new JsonArray();
        for (LocalDate d = s.first; d.isBefore(s.first.plusDays(s.days)) && !d.isAfter(Store.today()); d = d.plusDays(1)) {
            devotions.add(devotion(r, u, d, true));
        }
        return json(200, devotions);
    }

    /** The devotions whose day lies from the day of start to the day of end, both included. */
    private Answer monthArchive(Req r) throws Fail {
        Store.User u = user(r);
        LocalDate first = Store.dayOf(number(r.q("start")));
        LocalDate last = Store.dayOf(number(r.q("end")));
        JsonArray devotions = new JsonArray();
        for (LocalDate d = first; !d.isAfter(last) && !d.isAfter(Store.today()); d = d.plusDays(1)) {
            if (store.published(d)) {
                devotions.add(devotion(r, u, d, false));
            }
        }
        return json(200, devotions);
    }

    /** For each year up to the time's, newest year first: one devotion a month, dated "yyyy-MM-dd 00:00:00". */
    private Answer annualArchive(Req r) throws Fail {
        Store.User u = user(r);
        LocalDate last = Store.dayOf(number(r.q("time")));
        if (last.isAfter(Store.today())) {
            last = Store.today();
        }
        JsonArray years = new JsonArray();
        for (int year = last.getYear(); year >= store.firstDay.getYear(); year--) {
            JsonArray months = new JsonArray();
            for (int month = 1; month <= (year == last.getYear() ? last.getMonthValue() : 12); month++) {
                LocalDate day = LocalDate.of(year, month, 1);
                if (day.isBefore(store.firstDay.withDayOfMonth(1))) {
                    continue;
                }
                if (day.isBefore(store.firstDay)) {
                    day = store.firstDay;
                }
                // A month counts as owned with a plan or its archive; a collection holds only a few days of it.
                Store.Product half = store.halfYear(day);
                boolean owned = store.active(u) || (half != null && store.owns(u, half));
                JsonObject devotion = devotion(r, u, day, false);
                devotion.addProperty("date", day + " 00:00:00");
                devotion.addProperty("track", String.valueOf(owned));
                devotion.getAsJsonObject("bundle_id").addProperty("track", String.valueOf(owned));
                months.add(devotion);
            }
            JsonObject o = new JsonObject();
            o.addProperty("year", String.valueOf(year));
            o.add("devotions", months);
            years.add(o);
        }
        return json(200, years);
    }

    // ---- favourites

    private Answer favourites(Req r) throws Fail {
        Store.User u = user(r);
        JsonArray favourites = new JsonArray();
        for (Map.Entry<String, Integer> f : u.favouriteIds.entrySet()) {
            LocalDate day = store.dayOfId(f.getKey());
            if (day != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", f.getValue());
                o.addProperty("devo_id", f.getKey());
                o.addProperty("user_id", u.id);
                o.add("devo", devotion(r, u, day, false));
                favourites.add(o);
            }
        }
        return json(200, favourites);
    }

    private Answer favourite(Req r, String devotionId, boolean add) throws Fail {
        Store.User u = textPostUser(r);
        if (add) {
            if (!u.favouriteIds.containsKey(devotionId)) {
                u.favouriteIds.put(devotionId, store.nextFavouriteId());
            }
            return text(200, "Added to favourites");
        }
        u.favouriteIds.remove(devotionId);
        return text(200, "Removed from favourites");
    }

    // ---- shop

    private Answer products(Req r) throws Fail {
        Store.User u = user(r);
        JsonObject subscriptions = new JsonObject();
        for (Store.Product p : store.seed.subscriptions) {
            subscriptions.add(p.key, productInfo(r, p, store.active(u) && p.key.equals(u.planType)));
        }
        JsonObject halfYears = new JsonObject();
        for (Store.ArchiveYear a : store.seed.archives) {
            JsonArray items = new JsonArray();
            for (String bundleName : new String[]{a.h1, a.h2, a.y}) {
                Store.Product p = store.products.get(bundleName);
                items.add(productInfo(r, p, store.owns(u, p)));
            }
            halfYears.add(String.valueOf(a.year), items);
        }
        JsonArray collections = new JsonArray();
        for (Store.Collection c : store.seed.collections) {
            Store.Product p = store.products.get(c.bundleName);
            collections.add(productInfo(r, p, store.owns(u, p)));
        }
        JsonObject o = new JsonObject();
        o.add("subscription_product_array", subscriptions);
        o.add("half_year_archive_array", halfYears);
        o.add("collection_product_array", collections);
        return json(200, o);
    }

    /** Trusts the purchase token; the product and item type decide the plan and expiry or the owned product. */
    private Answer validateReceipt(Req r) throws Fail {
        Store.User u = user(r);
        String purchaseToken = r.q("purchase_token");
        if (empty(purchaseToken)) {
            throw fail(400, "No purchase token");
        }
        Store.Product p;
        try {
            p = store.applyReceipt(u, r.q("product_id"), r.q("item_type"), purchaseToken, r.q("package_name"));
        } catch (IllegalArgumentException e) {
            throw fail(400, e.getMessage());
        } catch (IllegalStateException e) {
            throw fail(409, e.getMessage());
        }
        boolean subscription = "subscription".equals(p.kind);
        JsonObject o = new JsonObject();
        o.addProperty("response", "VALIDATE_RECEIPT");
        o.addProperty("active_user", String.valueOf(store.active(u)));
        o.addProperty("type_of_plan", u.planType != null ? u.planType : "-");
        o.addProperty("start_date", subscription ? String.valueOf(u.startDate) : "-");
        o.addProperty("expire_date", subscription ? String.valueOf(u.expireDate) : "-");
        return json(200, o);
    }

    /** The shop links of the caller's country, as a JSON array of strings. */
    private Answer countryShop(Req r) {
        JsonArray links = new JsonArray();
        store.country(r.ip).shopLinks.forEach(links::add);
        return json(200, links);
    }

    // ---- pages under base_share_url and dvo_faqs_url

    private Answer sharePage(Req r, String id) {
        LocalDate day = store.dayOfId(id);
        if (day == null) {
            return page(404, "Devotion not found", "<p>There is no devotion " + esc(id) + ".</p>");
        }
        Store.Text t = store.text(day);
        return page(200, t.title, "<p>" + esc(day.format(LONG_DAY)) + "</p><img src=\"" + image(r, t.image)
                + "\" width=\"100%\"><blockquote>" + esc(t.verse) + "<br>" + esc(t.verseRef) + "</blockquote>"
                + "<p>Read the whole devotional in the DVO app.</p>");
    }

    private Answer faqPage() {
        StringBuilder html = new StringBuilder();
        for (Store.Faq f : store.seed.faq) {
            html.append("<h4>").append(esc(f.q)).append("</h4><p>").append(esc(f.a)).append("</p>");
        }
        return page(200, "Frequently asked questions", html.toString());
    }

    // ---- outside servers

    private Answer geoCountry(Req r) {
        Store.Country c = store.country(r.ip);
        JsonObject o = new JsonObject();
        o.addProperty("country", c.name);
        o.addProperty("countryCode", c.code);
        return json(200, o);
    }

    private static Answer mailChimpError(int code, String name, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", code);
        o.addProperty("name", name);
        o.addProperty("error", error);
        return json(500, o);
    }

    /** MailChimp API 2.0 lists/subscribe: errors are HTTP 500 with status, code, name and error. */
    private Answer mailChimpSubscribe(Req r) throws Fail {
        JsonObject body = r.json();
        String listId = str(body, "id");
        JsonElement emailStruct = body.get("email");
        String email = emailStruct != null && emailStruct.isJsonObject() ? str(emailStruct.getAsJsonObject(), "email") : null;
        // Any non-empty apikey is accepted here; MailChimp itself checks the key and answers
        // Invalid_ApiKey for one it does not know.
        if (empty(str(body, "apikey"))) {
            return mailChimpError(104, "Invalid_ApiKey", "You must specify a apikey value");
        }
        // Any non-empty list id is accepted here and creates the list on first use; MailChimp
        // answers List_DoesNotExist for an id that names no list.
        if (empty(listId)) {
            return mailChimpError(200, "List_DoesNotExist", "Invalid MailChimp List ID: " + listId);
        }
        if (email == null || !validEmail(email)) {
            return mailChimpError(-100, "ValidationError", "An email address must contain a single @");
        }
        Map<String, Map<String, Object>> list = store.subscribers.computeIfAbsent(listId, k -> new LinkedHashMap<>());
        String key = email.toLowerCase(Locale.ROOT);
        Map<String, Object> subscriber = list.get(key);
        boolean updateExisting = body.has("update_existing") && body.get("update_existing").getAsBoolean();
        if (subscriber != null && !updateExisting) {
            return mailChimpError(214, "List_AlreadySubscribed", email + " is already subscribed to the list.");
        }
        if (subscriber == null) {
            subscriber = new LinkedHashMap<>();
            subscriber.put("euid", Store.newCode().substring(0, 10));
            subscriber.put("leid", String.valueOf(list.size() + 1));
            list.put(key, subscriber);
        }
        subscriber.put("email", email);
        subscriber.put("email_type", str(body, "email_type"));
        subscriber.put("merge_vars", body.get("merge_vars"));
        JsonObject o = new JsonObject();
        o.addProperty("email", email);
        o.addProperty("euid", (String) subscriber.get("euid"));
        o.addProperty("leid", (String) subscriber.get("leid"));
        return json(200, o);
    }

    private static Answer cloudinaryError(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return json(status, o);
    }

    /** Cloudinary's signed or unsigned (upload_preset) upload (POST {upload_prefix}/v1_1/{cloud}/image/upload, multipart). */
    private Answer cloudinaryUpload(Req r, String cloud) throws Fail {
        Map<String, Part> parts = r.multipart();
        Part file = parts.get("file");
        // Only the presence of api_key and signature is checked here, and any upload_preset value
        // passes; Cloudinary verifies the signature against the account's secret and requires a
        // preset that exists.
        if (parts.get("upload_preset") == null && (parts.get("api_key") == null || parts.get("signature") == null)) {
            return cloudinaryError(400, "Must supply api_key and signature");
        }
        if (file == null || file.data.length == 0) {
            return cloudinaryError(400, "Missing required parameter - file");
        }
        Store.Upload upload = new Store.Upload();
        upload.data = file.data;
        byte[] d = file.data;
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            upload.format = "png";
        } else if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            upload.format = "gif";
        } else if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            upload.format = "webp";
        } else {
            // Bytes in any other format, even ones that are no image at all, are stored and
            // labelled jpg here; Cloudinary rejects a file it cannot read as an image.
            upload.format = "jpg";
        }
        upload.contentType = "image/" + (upload.format.equals("jpg") ? "jpeg" : upload.format);
        Part folder = parts.get("folder");
        String prefix = folder == null ? "" : new String(folder.data, StandardCharsets.UTF_8).replaceAll("/+$", "");
        String publicId = (prefix.isEmpty() ? "" : prefix + "/") + Store.newCode().substring(0, 20);
        store.uploads.put(publicId, upload);
        long version = Store.now();
        String url = r.base + "/cloudinary/" + cloud + "/image/upload/v" + version + "/" + publicId + "." + upload.format;
        JsonObject o = new JsonObject();
        o.addProperty("public_id", publicId);
        o.addProperty("version", version);
        o.addProperty("format", upload.format);
        o.addProperty("resource_type", "image");
        o.addProperty("type", "upload");
        o.addProperty("bytes", upload.data.length);
        o.addProperty("created_at", java.time.Instant.ofEpochSecond(version).toString());
        o.addProperty("original_filename", file.filename == null ? "file" : file.filename.replaceAll("\\.[^.]*$", ""));
        o.addProperty("url", url);
        // secure_url repeats the plain http url here, whereas Cloudinary gives an https address in
        // secure_url.
        o.addProperty("secure_url", url);
        return json(200, o);
    }

    /** Delivers an uploaded image: /cloudinary/{cloud}/image/upload/v{version}/{public_id}.{any format}. */
    private Answer cloudinaryImage(Req r) {
        String path = String.join("/", Arrays.copyOfRange(r.segments, 5, r.segments.length));
        Store.Upload upload = store.uploads.get(path.replaceAll("\\.[^./]*$", ""));
        return upload == null ? text(404, "Not found") : new Answer(200, upload.contentType, upload.data);
    }

    /** A solid 480x320 PNG whose colour comes from the name. */
    private static Answer placeholderImage(String file) {
        if (!file.endsWith(".png")) {
            return text(404, "Not found");
        }
        int hash = file.hashCode();
        byte[] rgb = {(byte) (80 + (hash & 0x7f)), (byte) (80 + (hash >> 8 & 0x7f)), (byte) (80 + (hash >> 16 & 0x7f))};
        int width = 480;
        int height = 320;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    System.arraycopy(rgb, 0, row, 1 + x * 3, 3);
                }
                for (int y = 0; y < height; y++) {
                    deflate.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
            pngChunk(png, "IHDR", header);
            pngChunk(png, "IDAT", pixels.toByteArray());
            pngChunk(png, "IEND", new byte[0]);
            return new Answer(200, "image/png", png.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
