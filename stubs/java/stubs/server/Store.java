/*
 * Part of the replacement for the app's own server (see ReplacementServer): the state it keeps in
 * memory and the rules over it. Accounts with hashed passwords and tokens, favourites, purchases,
 * the devotion calendar (one devotion a day from firstDay on, its texts cycling through the seed's
 * devotion texts), categories, collections with their series, the product catalogue, and what the
 * outside-server stand-ins store (subscribers, uploads, Apple sign-ins, sent mail). Seeded from
 * the class-path resource server/seed.json. Not thread-safe: ReplacementServer locks it.
 */
package stubs.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int HASH_ITERATIONS = 10000;

    // Shapes of seed.json; the same objects then hold the live state.
    static final class Seed {
        String firstDay;
        int dashboardDays;
        int pageSize;
        double halfYearPrice;
        double yearPrice;
        List<Category> categories;
        List<Text> devotions;
        List<Product> subscriptions;
        List<ArchiveYear> archives;
        List<Collection> collections;
        List<User> users;
        List<Country> countries;
        Map<String, String> ipCountries;
        String defaultCountry;
        List<Faq> faq;
    }

    static final class Category {
        int id;
        String type;
    }

    /** The texts of one devotion; day n after firstDay shows text n modulo their count. */
    static final class Text {
        String title;
        String verseRef;
        String verse;
        String details;
        String image;
        int category;
    }

    static final class Product {
        String key;
        String bundleName;
        String name;
        String description;
        String description2;
        String description3;
        String image;
        double price;
        int months;
        transient String kind;
        transient LocalDate from;
        transient LocalDate to;
        transient Collection collection;
    }

    static final class ArchiveYear {
        int year;
        String h1;
        String h2;
        String y;
    }

    static final class Collection {
        int id;
        String name;
        String image;
        String bundleName;
        String description;
        String description2;
        String description3;
        double price;
        List<Series> series;
    }

    static final class Series {
        int id;
        String type;
        String image;
        String start;
        int days;
        transient Collection collection;
        transient LocalDate first;
    }

    static final class User {
        long id;
        String name;
        String email;
        String passwordHash;
        boolean verified;
        List<String> tokens;
        List<String> expiredTokens;
        String referralCode;
        String refererCode;
        String planType;
        long startDate;
        long expireDate;
        Set<String> owned = new LinkedHashSet<>();
        List<String> favourites;
        transient Map<String, Integer> favouriteIds = new LinkedHashMap<>();
        transient String facebookId;
        transient String appleSubId;
        transient String profilePhotoUrl;
        transient Long referredBy;
    }

    static final class Country {
        String code;
        String name;
        List<String> shopLinks;
    }

    static final class Faq {
        String q;
        String a;
    }

    static final class Purchase {
        long userId;
        String productId;
        String itemType;
        String packageName;
        long time;
    }

    static final class Mail {
        String to;
        String subject;
        String body;
        long senderId;
    }

    static final class AppleSignIn {
        String sub;
        String email;
        String name;
    }

    static final class Upload {
        byte[] data;
        String contentType;
        String format;
    }

    final Seed seed;
    final LocalDate firstDay;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Set<String> expiredTokens = new LinkedHashSet<>();
    final Map<String, Long> verificationCodes = new HashMap<>();
    final Map<String, Long> resetCodes = new HashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<Integer, ArchiveYear> archives = new LinkedHashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();
    final List<Mail> mails = new ArrayList<>();
    final List<String> deletionRequests = new ArrayList<>();
    final Map<String, Map<String, Map<String, Object>>> subscribers = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, AppleSignIn> appleSignIns = new HashMap<>();
    final Map<String, String> appleSubsByEmail = new HashMap<>();
    private int nextFavouriteId = 1;
    private long nextUserId = 1;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/server/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read server/seed.json", e);
        }
        firstDay = LocalDate.parse(seed.firstDay);
        for (Product p : seed.subscriptions) {
            p.kind = "subscription";
            products.put(p.bundleName, p);
        }
        for (ArchiveYear a : seed.archives) {
            archives.put(a.year, a);
            addArchive(a.h1, a.year, 1, 6);
            addArchive(a.h2, a.year, 7, 12);
            addArchive(a.y, a.year, 1, 12);
        }
        for (Collection c : seed.collections) {
            Product p = new Product();
            p.kind = "collection";
            p.collection = c;
            p.bundleName = c.bundleName;
            p.name = c.name;
            p.description = c.description;
            p.description2 = c.description2;
            p.description3 = c.description3;
            p.image = c.image;
            p.price = c.price;
            products.put(p.bundleName, p);
            for (Series s : c.series) {
                s.collection = c;
                s.first = LocalDate.parse(s.start);
            }
        }
        for (User u : seed.users) {
            u.favouriteIds = new LinkedHashMap<>();
            for (String devoId : u.favourites) {
                u.favouriteIds.put(devoId, nextFavouriteId++);
            }
            for (String token : u.tokens) {
                tokens.put(token, u.id);
            }
            if (u.expiredTokens != null) {
                expiredTokens.addAll(u.expiredTokens);
            }
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
    }

    private void addArchive(String bundleName, int year, int firstMonth, int lastMonth) {
        Product p = new Product();
        p.kind = "archive";
        p.bundleName = bundleName;
        p.from = LocalDate.of(year, firstMonth, 1);
        p.to = LocalDate.of(year, lastMonth, 1).plusMonths(1).minusDays(1);
        p.name = periodName(p.from, p.to);
        boolean wholeYear = firstMonth == 1 && lastMonth == 12;
        p.description = wholeYear ? "Full-year archive" : "Half-year archive";
        p.description2 = wholeYear ? "Every devotion of " + year
                : "Devotions from " + monthName(firstMonth) + " to " + monthName(lastMonth) + " " + year;
        p.description3 = (p.to.toEpochDay() - p.from.toEpochDay() + 1) + " daily devotionals with their images";
        p.image = "archive-" + year;
        p.price = wholeYear ? seed.yearPrice : seed.halfYearPrice;
        products.put(bundleName, p);
    }

    static String periodName(LocalDate from, LocalDate to) {
        if (from.getMonthValue() == 1 && to.getMonthValue() == 12) {
            return "Year " + from.getYear();
        }
        return monthName(from.getMonthValue()) + "-" + monthName(to.getMonthValue()) + " " + from.getYear();
    }

    static String monthName(int month) {
        String name = java.time.Month.of(month).name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }

    // ---- accounts

    User byToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User byReferralCode(String code) {
        for (User u : users.values()) {
            if (u.referralCode != null && u.referralCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    User createUser(String name, String email) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.email = email;
        u.referralCode = "DVO" + Long.toString(u.id, 36).toUpperCase() + newCode().substring(0, 4).toUpperCase();
        users.put(u.id, u);
        return u;
    }

    int nextFavouriteId() {
        return nextFavouriteId++;
    }

    String issueToken(User u) {
        String token = newCode();
        tokens.put(token, u.id);
        return token;
    }

    static String newCode() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** PBKDF2-SHA256 with a random salt: "pbkdf2$iterations$salt$hash", both in Base64. */
    static String hash(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return "pbkdf2$" + HASH_ITERATIONS + "$" + Base64.getEncoder().encodeToString(salt) + "$"
                + Base64.getEncoder().encodeToString(pbkdf2(password, salt, HASH_ITERATIONS));
    }

    static boolean checkPassword(String password, String stored) {
        if (password == null || stored == null) {
            return false;
        }
        String[] parts = stored.split("\\$");
        byte[] expected = Base64.getDecoder().decode(parts[3]);
        byte[] actual = pbkdf2(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]));
        return MessageDigest.isEqual(expected, actual);
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void mail(String to, String subject, String body, long senderId) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        m.senderId = senderId;
        mails.add(m);
        System.out.println("[replacement server] mail to " + to + ": " + subject + "\n" + body);
    }

    // ---- subscription and ownership

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean active(User u) {
        return u.expireDate > now();
    }

    boolean owns(User u, Product p) {
        if (u.owned.contains(p.bundleName)) {
            return true;
        }
        // A year archive includes both of its halves.
        if ("archive".equals(p.kind)) {
            ArchiveYear a = archives.get(p.from.getYear());
            return u.owned.contains(a.y);
        }
        return false;
    }

    /** An active subscription opens every devotion; otherwise its archive or its collection must be owned. */
    boolean canRead(User u, LocalDate day) {
        if (active(u)) {
            return true;
        }
        Product half = halfYear(day);
        if (half != null && owns(u, half)) {
            return true;
        }
        Series s = seriesOf(day);
        return s != null && u.owned.contains(s.collection.bundleName);
    }

    /**
     * Records a purchase: a subscription sets the plan and extends the expiry by the product's
     * months, a one-time product is added to the owned ones. A purchase token counts once.
     */
    Product applyReceipt(User u, String productId, String itemType, String purchaseToken, String packageName) {
        Product p = products.get(productId);
        if (p == null) {
            throw new IllegalArgumentException("Unknown product " + productId);
        }
        boolean subscription = "subscription".equals(p.kind);
        if (!(subscription ? "subs" : "inapp").equals(itemType)) {
            throw new IllegalArgumentException("Item type " + itemType + " does not match product " + productId);
        }
        Purchase earlier = purchases.get(purchaseToken);
        if (earlier != null) {
            if (earlier.userId != u.id || !earlier.productId.equals(productId)) {
                throw new IllegalStateException("Purchase token already used");
            }
            return p;
        }
        Purchase purchase = new Purchase();
        purchase.userId = u.id;
        purchase.productId = productId;
        purchase.itemType = itemType;
        purchase.packageName = packageName;
        purchase.time = now();
        purchases.put(purchaseToken, purchase);
        if (subscription) {
            long from = Math.max(now(), u.expireDate);
            u.startDate = now();
            u.expireDate = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(from), ZoneOffset.UTC)
                    .plusMonths(p.months).toEpochSecond();
            u.planType = p.key;
        } else {
            u.owned.add(productId);
        }
        return p;
    }

    // ---- the devotion calendar

    static LocalDate dayOf(long epochSeconds) {
        return LocalDate.ofEpochDay(Math.floorDiv(epochSeconds, 86400L));
    }

    static long epochOf(LocalDate day) {
        return day.toEpochDay() * 86400L;
    }

    static long idOf(LocalDate day) {
        return day.getYear() * 10000L + day.getMonthValue() * 100L + day.getDayOfMonth();
    }

    /** The day of a devotion id (yyyyMMdd), or null when no published devotion has that id. */
    LocalDate dayOfId(String id) {
        try {
            long n = Long.parseLong(id);
            LocalDate day = LocalDate.of((int) (n / 10000), (int) (n / 100 % 100), (int) (n % 100));
            return published(day) ? day : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    /** The last day that has begun somewhere on Earth (UTC+14): no devotion after it is served. */
    static LocalDate latestDay() {
        return dayOf(now() + 14 * 3600);
    }

    boolean published(LocalDate day) {
        return !day.isBefore(firstDay) && !day.isAfter(latestDay());
    }

    Text text(LocalDate day) {
        return seed.devotions.get((int) ((day.toEpochDay() - firstDay.toEpochDay()) % seed.devotions.size()));
    }

    Series seriesOf(LocalDate day) {
        for (Series s : allSeries()) {
            if (!day.isBefore(s.first) && day.isBefore(s.first.plusDays(s.days))) {
                return s;
            }
        }
        return null;
    }

    Series series(int id) {
        for (Series s : allSeries()) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    List<Series> allSeries() {
        List<Series> all = new ArrayList<>();
        for (Collection c : seed.collections) {
            all.addAll(c.series);
        }
        return all;
    }

    Collection collection(int id) {
        for (Collection c : seed.collections) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** The half-year archive product that sells the day, null when that half-year is not on sale. */
    Product halfYear(LocalDate day) {
        ArchiveYear a = archives.get(day.getYear());
        return a == null ? null : products.get(day.getMonthValue() <= 6 ? a.h1 : a.h2);
    }

    /** The page (from 1) of a category's published devotions up to today, newest first. */
    List<LocalDate> categoryPage(int categoryId, int page) {
        List<LocalDate> days = new ArrayList<>();
        int skip = (page - 1) * seed.pageSize;
        for (LocalDate d = today(); !d.isBefore(firstDay) && days.size() < seed.pageSize; d = d.minusDays(1)) {
            if (text(d).category == categoryId && skip-- <= 0) {
                days.add(d);
            }
        }
        return days;
    }

    Country country(String ip) {
        String code = seed.ipCountries.getOrDefault(ip, seed.defaultCountry);
        for (Country c : seed.countries) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        throw new IllegalStateException("no country " + code + " in the seed");
    }
}
