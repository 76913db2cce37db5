// Stand-in for the app's PHP backend, which can't be had: see the class comment below.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's PHP backend, which can't be had. A small HTTP server on the JDK's own
 * com.sun.net.httpserver, listening on 127.0.0.1 only. It keeps what the app sends (device
 * registrations, profiles, articles, uploads, ratings, reports, blood requests and replies, quiz
 * answers, view counts, ...) in an in-memory store for the length of its run, seeded from
 * seed.json next to this file, and computes every reply from that store and the request.
 *
 * Calls are dispatched on the request path's last segment (the PHP file name), whatever prefix
 * comes before it. Bodies are form-encoded (Volley) or multipart (Retrofit uploads); values sent
 * through the app's RequestManager arrive by position as riants0, riants1, ... Any GET whose
 * last segment names a stored media file serves that file. No mail is sent and nothing is
 * written to disk.
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String PREFIX = "/apps/swayamsevak/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final JsonObject db;
    private final JsonObject settings;
    private final Map<String, byte[]> media = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        db = new JsonParser().parse(new String(readSeed(), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = db.getAsJsonObject("settings");
        int n = 0;
        for (JsonElement e : db.getAsJsonArray("media")) {
            String name = e.getAsString();
            media.put(name, name.endsWith(".mp3") ? makeMp3() : makePng(0x3060A0 + 0x2A1F37 * n++));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The base URL the app's pref base_url should hold. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + PREFIX;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    /** seed.json: -Dbackend.seed=FILE, else the class path (backend/seed.json), else stubs/backend/seed.json. */
    private static byte[] readSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        if (prop != null) return Files.readAllBytes(Paths.get(prop));
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return in.readAllBytes();
        }
        Path p = Paths.get(System.getProperty("user.dir"), "stubs", "backend", "seed.json");
        if (Files.exists(p)) return Files.readAllBytes(p);
        throw new IOException("seed.json not found (set -Dbackend.seed)");
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing

    /** One request: its file name, method and parameters (query, form or multipart text parts). */
    private static final class Req {
        String name, method;
        final Map<String, String> p = new HashMap<>();
        final Map<String, FilePart> files = new HashMap<>();

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static final class FilePart {
        String filename;
        byte[] data;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            synchronized (db) {
                reply = dispatch(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] segs = path.split("/");
        req.name = "";
        for (String s : segs) if (!s.isEmpty()) req.name = s;
        parseForm(ex.getRequestURI().getRawQuery(), req.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.p);
        }
        return req;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body on its boundary; parts with a filename are files, others text. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = null;
        for (String t : type.split(";")) {
            t = t.trim();
            if (t.startsWith("boundary=")) boundary = t.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = headerParam(head, "name"), filename = headerParam(head, "filename");
            if (name != null) {
                if (filename != null) {
                    FilePart f = new FilePart();
                    f.filename = filename;
                    f.data = data;
                    req.files.put(name, f);
                } else {
                    req.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String t : line.split(";")) {
                t = t.trim();
                if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    private Reply dispatch(Req r) {
        switch (r.name) {
            case "ai_imei_fcm_userid.php": return deviceUser(r);
            case "app_updater.php": return appUpdater(r);
            case "lang_changer.php": return langChanger(r);
            case "subhashitham.php": return moduleList(r, "subhashitham", null);
            case "amrithavachanam.php": return moduleList(r, "amrithavachanam", null);
            case "ganageethangal.php": return moduleList(r, "ganageethangal", "g_play_url");
            case "kadhakal.php": return moduleList(r, "kadhakal", null);
            case "sthothra_surabhi.php": return moduleList(r, "sthothra_surabhi", "mp3_url");
            case "misc.php": return moduleList(r, "about", null);
            case "mission_vision.php": return missionVision(r);
            case "privacy": return html("Privacy policy", db.get("privacy").getAsString());
            case "photogallery.html": return galleryPage(r);
            case "quiz_groups.php": return quizGroups(r);
            case "quiz.php": return quiz(r);
            case "quiz_history.php": return quizHistory(r);
            case "notifications_load_more.php": return notificationsPage(r);
            case "search_notifications.php": return searchNotifications(r);
            case "notifications.php": return notification(r);
            case "notifications_count_update.php": return notificationSeen(r);
            case "video_list.php": return videoList(r);
            case "photo_gallery_list.php": return albums(r);
            case "photogallery.php": return photos(r);
            case "master_data.php": return masterData(r);
            case "rate_this_item.php": return rate(r);
            case "item_reviews.php": return reviews(r);
            case "report_this_item.php": return report(r);
            case "delete_this_item.php": return r.p.containsKey("delete_what") ? deleteMedia(r) : deleteArticle(r);
            case "user_profile.php": return userProfile(r);
            case "single_user_data.php": return userArticles(r);
            case "modules.php": return modules(r);
            case "add_master_data.php": return addArticle(r);
            case "update_master_data_without_files.php": return publish(r);
            case "upload_single_file.php": return upload(r, false);
            case "upload_multiple_files.php": return upload(r, true);
            case "registration.php": return registration(r);
            case "locations.php": return locations(r);
            case "my_profile.php": return myProfile(r);
            case "hide_del_profile.php": return hideDelProfile(r);
            case "search_locations.php": return searchLocations(r);
            case "search_blood.php": return searchBlood(r);
            case "new_donors.php": return newDonors(r);
            case "req_blood.php": return requestBlood(r);
            case "requested_me.php": return requestsToMe(r);
            case "resp_request.php": return respondRequest(r);
            case "req_by_me.php": return requestsByMe(r);
            case "ente_shakha_lv.php": return enteShakha(r);
            case "sendOtp.php": return sendOtp(r);
            default:
                byte[] file = media.get(r.name);
                if (file != null && !"POST".equals(r.method)) return new Reply(200, mediaType(r.name), file);
                return text(404, "Not found: " + r.name);
        }
    }

    // ---- device, settings, language

    private Reply deviceUser(Req r) {
        String androidId = r.get("android_id");
        Map<String, Object> out = new LinkedHashMap<>();
        if (androidId.isEmpty()) {
            out.put("success", "Failed: android_id missing");
            out.put("user_id", "0");
            return json(out);
        }
        JsonObject u = first("users", o -> s(o, "android_id").equals(androidId));
        boolean fresh = u == null;
        if (fresh) {
            u = newUser(String.valueOf(nextId("users", "user_id")));
            u.addProperty("android_id", androidId);
        }
        u.addProperty("fcm_token", r.get("fcm_token"));
        if (!r.get("language").isEmpty()) u.addProperty("language", r.get("language"));
        out.put("success", fresh ? "Successfully registered" : "Successfully updated");
        out.put("user_id", s(u, "user_id"));
        return json(out);
    }

    private Reply appUpdater(Req r) {
        JsonObject u = user(r.get("user_id"));
        if (u != null && !r.get("fcm_token").isEmpty()) u.addProperty("fcm_token", r.get("fcm_token"));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"wap", "adStatus", "download_mp3", "wappMenu", "joinTelegram", "wappMsg", "copy_text"})
            out.put(k, settings.get(k).getAsString());
        out.put("base_url", baseUrl());
        out.put("dir_url", settings.get("dir_url").getAsString());
        out.put("alert_dia_upgrade_title", settings.get("alert_dia_upgrade_title").getAsString());
        out.put("alert_dia_upgrade_msg", settings.get("alert_dia_upgrade_msg").getAsString());
        out.put("user_lang", u == null || s(u, "language").isEmpty() ? null : s(u, "language"));
        out.put("bb_reg_status", u != null && s(u, "registered").equals("1") ? "1" : "0");
        out.put("hidden_modules", settings.get("hidden_modules").getAsString());
        JsonObject popup = settings.getAsJsonObject("popup");
        int newVer = popup.get("new_ver").getAsInt();
        boolean show = popup.get("show_always").getAsBoolean() || toInt(r.get("current_ver")) < newVer;
        out.put("success", show ? "true" : "false");
        JsonObject d = new JsonObject();
        d.addProperty("new_ver", String.valueOf(newVer));
        for (String k : new String[]{"title", "severity", "msg", "popup_action", "popup_link", "main_btn_text", "alt_btn_text"})
            d.addProperty(k, popup.get(k).getAsString());
        JsonArray data = new JsonArray();
        data.add(d);
        out.put("data", data);
        return json(out);
    }

    private Reply langChanger(Req r) {
        String lang = r.get("language").toUpperCase(Locale.ROOT);
        JsonObject msgs = settings.getAsJsonObject("lang_msg");
        Map<String, Object> out = new LinkedHashMap<>();
        if (!msgs.has(lang)) {
            out.put("success", "false");
            out.put("lang", lang);
            out.put("msg", "Language not available");
            return json(out);
        }
        JsonObject u = first("users", o -> s(o, "android_id").equals(r.get("android_id")));
        if (u != null) u.addProperty("language", lang);
        out.put("success", "true");
        out.put("lang", lang);
        out.put("msg", msgs.get(lang).getAsString());
        return json(out);
    }

    // ---- reading modules, about, web pages

    /** One of the five modules (or the about text) in the asked language; urlKey names a media field. */
    private Reply moduleList(Req r, String list, String urlKey) {
        JsonArray data = new JsonArray();
        for (JsonObject o : all(list, langIs(r.get("language")))) {
            JsonObject c = o.deepCopy();
            c.remove("lang");
            if (urlKey != null) c.addProperty(urlKey, abs(s(o, urlKey)));
            data.add(c);
        }
        return listReply(data, "Nothing found");
    }

    private Reply missionVision(Req r) {
        String lang = r.get("lang").equalsIgnoreCase("HI") ? "HI" : "ML";
        return html("Mission & vision", db.getAsJsonObject("mission_vision").get(lang).getAsString());
    }

    private Reply galleryPage(Req r) {
        StringBuilder b = new StringBuilder("<h2>Photo gallery</h2>");
        for (JsonObject a : all("albums", o -> true)) {
            b.append("<h3>").append(s(a, "group_name")).append("</h3>");
            for (JsonObject p : all("photos", o -> s(o, "gallery_group").equals(s(a, "id"))))
                b.append("<img width=\"45%\" src=\"").append(baseUrl()).append("uploads/gallery/")
                        .append(s(p, "thumbnail")).append("\"> ");
        }
        return html("Photo gallery", b.toString());
    }

    // ---- quiz

    private Reply quizGroups(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject g : all("quiz_groups", langIs(r.get("language")))) {
            JsonObject c = new JsonObject();
            c.add("id", g.get("id"));
            c.add("quiz_name", g.get("quiz_name"));
            c.add("description", g.get("description"));
            data.add(c);
        }
        return listReply(data, "No quiz available");
    }

    private Reply quiz(Req r) {
        JsonObject g = first("quiz_groups", o -> s(o, "id").equals(r.get("quiz_group")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", g == null ? "false" : "true");
        out.put("quiz_name", g == null ? null : s(g, "quiz_name"));
        out.put("quiz_group", g == null ? 0 : g.get("id").getAsInt());
        out.put("data", g == null ? new JsonArray() : g.getAsJsonArray("questions"));
        return json(out);
    }

    private Reply quizHistory(Req r) {
        JsonObject g = first("quiz_groups", o -> s(o, "id").equals(r.get("quiz_group")));
        JsonObject q = g == null ? null : firstIn(g.getAsJsonArray("questions"), o -> s(o, "id").equals(r.get("qn_id")));
        JsonObject h = new JsonObject();
        for (String k : new String[]{"user_id", "quiz_group", "qn_id", "ans_by_user", "dt_tm"}) h.addProperty(k, r.get(k));
        h.addProperty("is_correct", q != null && s(q, "correct_answer").equalsIgnoreCase(r.get("ans_by_user")) ? 1 : 0);
        db.getAsJsonArray("quiz_history").add(h);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", q == null ? "false" : "true");
        out.put("message", q == null ? "Question not found" : "Answer saved");
        return json(out);
    }

    // ---- notifications

    private List<JsonObject> notifications(Predicate<JsonObject> test) {
        List<JsonObject> list = all("notifications", o -> o.get("is_active").getAsInt() == 1 && test.test(o));
        list.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
        return list;
    }

    private JsonObject notificationOut(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.remove("lang");
        c.remove("category");
        c.addProperty("img", abs(s(o, "img")));
        return c;
    }

    private Reply notificationsPage(Req r) {
        String what = r.get("get_what");
        Predicate<JsonObject> lang = langIs(r.get("language"));
        List<JsonObject> list = notifications(o -> lang.test(o)
                && (what.isEmpty() || what.equals("0") || s(o, "category").equals(what)));
        int from = Math.max(0, toInt(r.get("min_val"))), size = settings.get("page_size").getAsInt();
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) data.add(notificationOut(list.get(i)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("tot_item", list.size());
        putRequestCounts(out, r.get("user_id"));
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("data", data);
        if (data.size() == 0) out.put("message", "No more notifications");
        return json(out);
    }

    private Reply searchNotifications(Req r) {
        String q = r.get("search_string").toLowerCase(Locale.ROOT);
        Predicate<JsonObject> lang = langIs(r.get("language"));
        JsonArray data = new JsonArray();
        for (JsonObject o : notifications(o -> lang.test(o) && !q.isEmpty()
                && (s(o, "title").toLowerCase(Locale.ROOT).contains(q) || s(o, "msg").toLowerCase(Locale.ROOT).contains(q))))
            data.add(notificationOut(o));
        return listReply(data, "Nothing found");
    }

    private Reply notification(Req r) {
        JsonObject n = first("notifications", o -> s(o, "id").equals(r.get("pId")));
        JsonArray data = new JsonArray();
        if (n != null) data.add(notificationOut(n));
        return listReply(data, "Notification not found");
    }

    private Reply notificationSeen(Req r) {
        JsonObject n = first("notifications", o -> s(o, "id").equals(r.get("pId")));
        Map<String, Object> out = new LinkedHashMap<>();
        if (n != null) n.addProperty("seen_by", n.get("seen_by").getAsInt() + 1);
        out.put("success", n == null ? "false" : "true");
        out.put("seen_by", n == null ? 0 : n.get("seen_by").getAsInt());
        return json(out);
    }

    // ---- videos and photo gallery

    private Reply videoList(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject o : all("videos", langIs(r.get("language")))) {
            JsonObject c = o.deepCopy();
            c.remove("lang");
            data.add(c);
        }
        return listReply(data, "No videos");
    }

    private Reply albums(Req r) {
        JsonArray data = new JsonArray();
        List<JsonObject> list = all("albums", langIs(r.get("language")));
        list.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
        for (JsonObject o : list) {
            JsonObject c = o.deepCopy();
            c.remove("lang");
            data.add(c);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("path", baseUrl() + "uploads/gallery/");
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("data", data);
        return json(out);
    }

    private Reply photos(Req r) {
        JsonObject album = first("albums", o -> s(o, "id").equals(r.get("gallery_id")));
        JsonArray data = new JsonArray();
        for (JsonObject o : all("photos", o -> album != null && s(o, "gallery_group").equals(s(album, "id")))) {
            JsonObject c = o.deepCopy();
            c.addProperty("gallery_group_name", s(album, "group_name"));
            data.add(c);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("path", baseUrl() + "uploads/gallery/");
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("data", data);
        if (data.size() == 0) out.put("message", "No photos in this album");
        return json(out);
    }

    // ---- rachanakal (articles)

    private boolean live(JsonObject a) {
        return s(a, "is_deleted").equals("0") && s(a, "is_active").equals("1");
    }

    private List<JsonObject> ratingsOf(String itemId) {
        return all("ratings", o -> s(o, "item_id").equals(itemId) && o.get("star_rating").getAsDouble() > 0);
    }

    private Reply masterData(Req r) {
        String me = r.get("user_id"), item = r.get("item_id"), module = r.get("target_module");
        String q = r.get("search_string").toLowerCase(Locale.ROOT), lang = r.get("myLang");
        boolean one = !item.isEmpty() && !item.equals("0");
        List<JsonObject> list = all("articles", a -> {
            if (!live(a) || !(s(a, "is_published").equals("1") || s(a, "added_by").equals(me))) return false;
            if (one) return s(a, "item_id").equals(item);
            if (!module.isEmpty()) return s(a, "target_module").equals(module);
            if (s(a, "target_module").equals(r.get("ex_module"))) return false;
            if (!lang.isEmpty() && !s(a, "article_lang").equalsIgnoreCase(lang)) return false;
            return q.isEmpty() || (s(a, "article_title") + "\n" + s(a, "article_txt") + "\n" + s(a, "hash_tags"))
                    .toLowerCase(Locale.ROOT).contains(q);
        });
        Comparator<JsonObject> byId = Comparator.comparingInt(a -> a.get("item_id").getAsInt());
        list.sort(r.get("asc_desc").equalsIgnoreCase("ASC") ? byId : byId.reversed());
        int from = Math.max(0, toInt(r.get("limit"))), size = settings.get("page_size").getAsInt();
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            JsonObject a = list.get(i), c = a.deepCopy();
            if (one) a.addProperty("seen_by", String.valueOf(toInt(s(a, "seen_by")) + 1));
            List<JsonObject> rs = ratingsOf(s(a, "item_id"));
            JsonObject mine = firstIn(rs, o -> s(o, "rated_by").equals(me));
            JsonObject author = user(s(a, "added_by"));
            c.addProperty("no_of_ratings", rs.size());
            c.addProperty("tot_rating", rs.stream().mapToDouble(o -> o.get("star_rating").getAsDouble()).sum());
            c.addProperty("my_star_rating", mine == null ? 0 : mine.get("star_rating").getAsDouble());
            c.addProperty("user_review", mine == null || s(mine, "user_review").isEmpty() ? "null" : s(mine, "user_review"));
            c.addProperty("added_by_name", author == null ? "" : s(author, "name"));
            c.addProperty("author_email_id", author == null ? "" : s(author, "email"));
            c.addProperty("user_img", author == null || s(author, "user_img").isEmpty() ? "null" : abs(s(author, "user_img")));
            data.add(c);
        }
        int next = from + data.size();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("limit", String.valueOf(next));
        out.put("message", next >= list.size() && (from > 0 || data.size() > 0) ? "No more data!" : data.size() > 0 ? "Data found" : "Nothing found");
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("master_data", data);
        return json(out);
    }

    private Reply rate(Req r) {
        String item = r.get("item_id"), me = r.get("rated_by");
        JsonObject a = first("articles", o -> s(o, "item_id").equals(item) && live(o));
        Map<String, Object> out = new LinkedHashMap<>();
        if (a == null || user(me) == null) {
            out.put("message", a == null ? "Sorry, this article is not available." : "Please register to rate articles.");
            return json(out);
        }
        double star = toDouble(r.get("star_rating"));
        JsonArray ratings = db.getAsJsonArray("ratings");
        JsonObject mine = first("ratings", o -> s(o, "item_id").equals(item) && s(o, "rated_by").equals(me));
        if (star <= 0) {
            if (mine != null) ratings.remove(mine);
            out.put("message", "Your rating was removed successfully");
        } else {
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("item_id", toInt(item));
                mine.addProperty("rated_by", me);
                ratings.add(mine);
            }
            mine.addProperty("star_rating", Math.min(5, star));
            mine.addProperty("user_review", r.get("user_review"));
            mine.addProperty("dt", now());
            out.put("message", "Rated successfully");
        }
        List<JsonObject> rs = ratingsOf(item);
        JsonObject sum = new JsonObject();
        sum.addProperty("tot_rating", rs.stream().mapToDouble(o -> o.get("star_rating").getAsDouble()).sum());
        sum.addProperty("no_of_ratings", rs.size());
        JsonArray arr = new JsonArray();
        arr.add(sum);
        out.put("rating_array", arr);
        return json(out);
    }

    private Reply reviews(Req r) {
        List<JsonObject> rs = ratingsOf(r.get("item_id"));
        rs.sort(Comparator.comparing((JsonObject o) -> s(o, "dt")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject o : rs) {
            JsonObject u = user(s(o, "rated_by")), c = new JsonObject();
            c.addProperty("name", u == null ? "" : s(u, "name"));
            c.addProperty("rating", String.valueOf(o.get("star_rating").getAsDouble()));
            c.addProperty("user_review", s(o, "user_review"));
            data.add(c);
        }
        return listReply(data, "No ratings yet");
    }

    private Reply report(Req r) {
        String item = r.get("item_id"), me = r.get("reported_by");
        JsonObject a = first("articles", o -> s(o, "item_id").equals(item) && live(o));
        if (a == null) return text(200, "Sorry, this article is not available.");
        if (first("reports", o -> s(o, "item_id").equals(item) && s(o, "reported_by").equals(me)) != null)
            return text(200, "You have already reported this article. Thank you.");
        JsonObject rep = new JsonObject();
        for (String k : new String[]{"item_id", "reported_by", "problem", "problem_details", "user_lang"}) rep.addProperty(k, r.get(k));
        rep.addProperty("dt", now());
        db.getAsJsonArray("reports").add(rep);
        if (all("reports", o -> s(o, "item_id").equals(item)).size() >= settings.get("report_limit").getAsInt()) {
            a.addProperty("is_active", "0");
            return text(200, "Thank you for reporting. This article has been removed.");
        }
        return text(200, "Thank you for reporting. We will review this article.");
    }

    private Reply deleteArticle(Req r) {
        JsonObject a = first("articles", o -> s(o, "item_id").equals(r.get("item_id")) && s(o, "is_deleted").equals("0"));
        if (a == null) return text(200, "Sorry, this article is not available.");
        if (!s(a, "added_by").equals(r.get("user_id"))) return text(200, "Sorry, only the author can remove this article.");
        a.addProperty("is_deleted", "1");
        return text(200, "Your article was deleted successfully.");
    }

    private Reply deleteMedia(Req r) {
        JsonObject a = first("articles", o -> s(o, "item_id").equals(r.get("article_id")));
        boolean image = r.get("delete_what").equals("delete_image");
        String key = image ? "article_img" : "article_audio";
        if (a == null || s(a, key).length() <= 4) return text(200, "Nothing to delete.");
        media.remove(lastSegment(s(a, key)));
        a.addProperty(key, "null");
        return text(200, image ? "Image deleted" : "Audio deleted");
    }

    private Reply userProfile(Req r) {
        JsonObject u = user(r.get("user_id"));
        Map<String, Object> out = new LinkedHashMap<>();
        if (u == null || !s(u, "registered").equals("1")) {
            out.put("success", "false");
            out.put("message", "Something went wrong. Please register again.");
            return json(out);
        }
        String id = s(u, "user_id");
        List<JsonObject> mine = all("articles", a -> s(a, "added_by").equals(id) && live(a) && s(a, "is_published").equals("1"));
        double tot = 0;
        int n = 0;
        for (JsonObject a : mine) for (JsonObject o : ratingsOf(s(a, "item_id"))) {
            tot += o.get("star_rating").getAsDouble();
            n++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("name", s(u, "name"));
        d.addProperty("about_user", s(u, "about").isEmpty() ? "null" : s(u, "about"));
        d.addProperty("tot_articles", String.valueOf(mine.size()));
        d.addProperty("user_img", abs(s(u, "user_img")));
        d.addProperty("tot_rating", tot);
        d.addProperty("no_of_ratings", n);
        JsonArray arr = new JsonArray();
        arr.add(d);
        out.put("success", "true");
        out.put("user_data", arr);
        return json(out);
    }

    private Reply userArticles(Req r) {
        String author = r.get("added_by");
        boolean self = author.equals(r.get("user_id"));
        List<JsonObject> list = all("articles", a -> s(a, "added_by").equals(author) && live(a)
                && (self || s(a, "is_published").equals("1")));
        list.sort(Comparator.comparingInt((JsonObject a) -> a.get("item_id").getAsInt()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject a : list) {
            JsonObject c = new JsonObject();
            for (String k : new String[]{"item_id", "target_module", "article_title", "article_txt", "article_img"}) c.addProperty(k, s(a, k));
            data.add(c);
        }
        return listReply(data, "No articles yet");
    }

    private Reply modules(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject m : all("modules", langIs(r.get("myLang")))) {
            JsonObject c = new JsonObject();
            c.add("module", m.get("module"));
            data.add(c);
        }
        return listReply(data, "Failed: no modules for this language");
    }

    private Reply addArticle(Req r) {
        String me = r.get("user_id"), id = r.get("article_id"), title = r.get("str_title");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", "false");
        JsonObject u = user(me);
        if (u == null || !s(u, "registered").equals("1")) {
            out.put("message", "Saving failed: please register first.");
            return json(out);
        }
        if (title.isEmpty() || r.get("str_msg").isEmpty() || r.get("str_module").isEmpty()) {
            out.put("message", "Saving failed: title, content and module are needed.");
            return json(out);
        }
        JsonObject a;
        if (!id.isEmpty()) {
            a = first("articles", o -> s(o, "item_id").equals(id) && s(o, "is_deleted").equals("0"));
            if (a == null || !s(a, "added_by").equals(me)) {
                out.put("message", "Saving failed: this article is not yours or no longer exists.");
                return json(out);
            }
            out.put("message", "Article updated successfully");
        } else {
            JsonObject same = first("articles", o -> s(o, "added_by").equals(me) && s(o, "is_deleted").equals("0")
                    && s(o, "article_title").equals(title));
            if (same != null) {
                out.put("message", "You have already added an article with this title.");
                out.put("article_id", s(same, "item_id"));
                return json(out);
            }
            a = new JsonObject();
            a.addProperty("item_id", nextId("articles", "item_id"));
            for (String k : new String[]{"article_img", "article_audio", "published_on"}) a.addProperty(k, "null");
            a.addProperty("event_dt", now().substring(0, 10));
            a.addProperty("article_lang", r.get("myLang").toLowerCase(Locale.ROOT));
            a.addProperty("added_by", me);
            a.addProperty("added_on", now());
            a.addProperty("is_published", "0");
            a.addProperty("seen_by", "0");
            a.addProperty("is_deleted", "0");
            a.addProperty("is_active", "1");
            db.getAsJsonArray("articles").add(a);
            out.put("message", "Article saved successfully");
        }
        a.addProperty("target_module", r.get("str_module"));
        a.addProperty("module_name", r.get("str_module"));
        a.addProperty("article_title", title);
        a.addProperty("article_txt", r.get("str_msg"));
        a.addProperty("hash_tags", r.p.containsKey("str_hashTag") ? r.get("str_hashTag") : "null");
        out.put("success", "true");
        out.put("article_id", s(a, "item_id"));
        return json(out);
    }

    private void setPublished(JsonObject a, String published) {
        a.addProperty("is_published", published.equals("1") ? "1" : "0");
        if (published.equals("1")) a.addProperty("published_on", now());
    }

    private Reply publish(Req r) {
        JsonObject a = first("articles", o -> s(o, "item_id").equals(r.get("article_id")) && s(o, "is_deleted").equals("0"));
        if (a == null) return text(200, "Sorry, this article is not available.");
        setPublished(a, r.get("is_published"));
        return text(200, r.get("is_published").equals("1") ? "Article published successfully" : "Article saved as draft");
    }

    private Reply upload(Req r, boolean both) {
        JsonObject a = first("articles", o -> s(o, "item_id").equals(r.get("article_id")) && s(o, "is_deleted").equals("0"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", false);
        FilePart image = r.files.get(both ? "file1" : "file"), audio = both ? r.files.get("file2") : null;
        if (!both && r.get("whatSelected").equalsIgnoreCase("Audio")) {
            audio = image;
            image = null;
        }
        if (a == null) {
            out.put("message", "Upload failed: article not found");
        } else if ((image == null || image.data.length == 0) && (audio == null || audio.data.length == 0)) {
            out.put("message", "Upload failed: no file received");
        } else {
            if (image != null) a.addProperty("article_img", store(a, image));
            if (audio != null) a.addProperty("article_audio", store(a, audio));
            setPublished(a, r.get("is_published"));
            out.put("success", true);
            out.put("message", both ? "Files uploaded successfully" : "File uploaded successfully");
        }
        return json(out);
    }

    /**
     * Keeps an uploaded file and returns its stored path, "../../uploads/NAME": the feed cuts 6
     * characters and the user page 1 before prefixing the base URL, and any path ending in NAME
     * serves the file.
     */
    private String store(JsonObject article, FilePart f) {
        String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        String name = "art" + s(article, "item_id") + "_" + System.nanoTime() + ext;
        media.put(name, f.data);
        return "../../uploads/" + name;
    }

    // ---- registration and blood bank

    private JsonObject newUser(String id) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", id);
        for (String k : new String[]{"android_id", "fcm_token", "language", "imei", "name", "fd_dob", "mob", "alt_no", "email",
                "phone_number", "state", "dist", "taluk", "bgp", "gender", "about", "fd_mandal", "fd_shakha", "fd_responsibility",
                "user_img", "dttm"}) u.addProperty(k, "");
        u.addProperty("registered", "0");
        u.addProperty("is_public", "1");
        u.addProperty("is_active", 1);
        u.addProperty("is_deleted", 0);
        u.addProperty("is_agreed", "0");
        db.getAsJsonArray("users").add(u);
        return u;
    }

    private Reply registration(Req r) {
        String id = r.get("user_id");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", "false");
        if (id.isEmpty() || id.equals("0") || r.get("name").isEmpty()) {
            out.put("message", id.isEmpty() || id.equals("0") ? "Registration failed: restart the app and try again." : "Registration failed: name is needed.");
            return json(out);
        }
        JsonObject u = user(id);
        if (u == null) u = newUser(id);
        boolean update = s(u, "registered").equals("1");
        for (String k : new String[]{"name", "fd_dob", "mob", "email", "dist", "state", "taluk", "alt_no", "about", "bgp",
                "fd_mandal", "fd_shakha", "fd_responsibility", "phone_number", "user_img"}) u.addProperty(k, r.get(k));
        if (u.get("user_img").getAsString().equals("NA")) u.addProperty("user_img", "");
        u.addProperty("gender", r.get("sex"));
        u.addProperty("is_public", r.get("is_public").equals("0") ? "0" : "1");
        u.addProperty("is_agreed", r.get("isAgreed"));
        if (!r.get("language").isEmpty()) u.addProperty("language", r.get("language"));
        u.addProperty("registered", "1");
        u.addProperty("is_deleted", 0);
        if (!update) u.addProperty("dttm", now());
        out.put("success", "true");
        out.put("message", update ? "Profile updated successfully" : "Registration successful");
        out.put("dp_path", abs(s(u, "user_img")));
        out.put("blood_bank_reg_status", bloodGroupSet(u) ? "true" : "false");
        out.put("shakha_reg_status", s(u, "fd_shakha").isEmpty() ? "false" : "true");
        return json(out);
    }

    private static boolean bloodGroupSet(JsonObject u) {
        String b = s(u, "bgp");
        return !b.isEmpty() && !b.equals("null") && !b.equals("Select Blood Group");
    }

    private Reply locations(Req r) {
        String what = r.get("getwhat"), val = r.get("search_val");
        JsonObject locs = db.getAsJsonObject("locations");
        Set<String> names = new LinkedHashSet<>();
        switch (what) {
            case "State": names.addAll(locs.keySet()); break;
            case "District":
                if (locs.has(val)) names.addAll(locs.getAsJsonObject(val).keySet());
                break;
            case "Taluk":
                for (String st : locs.keySet()) {
                    JsonObject d = locs.getAsJsonObject(st);
                    if (d.has(val)) for (JsonElement t : d.getAsJsonArray(val)) names.add(t.getAsString());
                }
                break;
            case "fd_mandal":
            case "fd_shakha":
            case "fd_responsibility":
                String q = val.toLowerCase(Locale.ROOT);
                List<String> all = new ArrayList<>();
                if (what.equals("fd_responsibility")) {
                    for (JsonObject o : all("responsibilities", o -> true)) all.add(s(o, "name"));
                } else {
                    String key = what.equals("fd_mandal") ? "mandal" : "shakha";
                    for (JsonObject o : all("shakhas", o -> true)) if (fits(o, r, "taluk", "mandal")) all.add(s(o, key));
                    for (JsonObject u : all("users", o -> true)) {
                        JsonObject x = new JsonObject();
                        x.addProperty("taluk", s(u, "taluk"));
                        x.addProperty("mandal", s(u, "fd_mandal"));
                        if (fits(x, r, "taluk", "mandal")) all.add(s(u, what));
                    }
                }
                for (String n : all) if (!n.isEmpty() && n.toLowerCase(Locale.ROOT).contains(q)) names.add(n);
                break;
            default:
        }
        String key = what.equals("State") ? "states" : what.equals("District") ? "districts" : what.equals("Taluk") ? "taluks" : what;
        JsonArray data = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty(key, n);
            data.add(o);
        }
        return listReply(data, "No data found.");
    }

    /** A shakha record fits the taluk (and, for shakhas, the mandal) the dialog sent. */
    private static boolean fits(JsonObject o, Req r, String talukKey, String mandalKey) {
        boolean shakha = r.get("getwhat").equals("fd_shakha");
        return (r.get("taluk").isEmpty() || s(o, talukKey).equalsIgnoreCase(r.get("taluk")))
                && (!shakha || r.get("mandal").isEmpty() || s(o, mandalKey).equalsIgnoreCase(r.get("mandal")));
    }

    private Reply myProfile(Req r) {
        JsonObject u = user(r.get("user_id"));
        JsonArray data = new JsonArray();
        if (u != null && s(u, "registered").equals("1")) {
            JsonObject d = new JsonObject();
            d.addProperty("id", toInt(s(u, "user_id")));
            for (String k : new String[]{"imei", "name", "bgp", "fd_dob", "mob", "alt_no", "email", "state", "dist", "taluk",
                    "fd_mandal", "fd_shakha", "fd_responsibility", "about", "is_public"}) d.addProperty(k, s(u, k));
            d.add("is_active", u.get("is_active"));
            d.add("is_deleted", u.get("is_deleted"));
            d.addProperty("dttm", s(u, "dttm"));
            d.addProperty("gender", s(u, "gender"));
            d.addProperty("is_agreed", s(u, "is_agreed"));
            data.add(d);
        }
        return listReply(data, "Profile not found");
    }

    private Reply hideDelProfile(Req r) {
        boolean positional = r.p.containsKey("riants0");
        String action = positional ? r.get("riants0") : r.get("action");
        JsonObject u = user(positional ? r.get("riants1") : r.get("user_id"));
        String message;
        if (u == null) {
            message = "Profile not found.";
        } else if (action.equals("delete_blood_bank")) {
            u.addProperty("bgp", "");
            message = "Your blood bank details are deleted.";
        } else if (action.equals("delete_my_shakha")) {
            for (String k : new String[]{"fd_mandal", "fd_shakha", "fd_responsibility"}) u.addProperty(k, "");
            message = "Your shakha details are deleted.";
        } else if (action.equals("delete_profile")) {
            for (String k : new String[]{"name", "fd_dob", "mob", "alt_no", "email", "phone_number", "state", "dist", "taluk", "bgp",
                    "gender", "about", "fd_mandal", "fd_shakha", "fd_responsibility", "user_img"}) u.addProperty(k, "");
            u.addProperty("registered", "0");
            u.addProperty("is_deleted", 1);
            for (JsonObject q : all("blood_requests", q -> s(q, "req_by").equals(s(u, "user_id")) || s(q, "req_to").equals(s(u, "user_id"))))
                q.addProperty("req_is_active", "0");
            message = "Your profile is deleted.";
        } else {
            message = "Unknown action.";
        }
        if (positional) return text(200, message);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", message.startsWith("Your") ? "true" : "false");
        out.put("message", message);
        return json(out);
    }

    private List<JsonObject> donors(String me) {
        return all("users", u -> s(u, "registered").equals("1") && u.get("is_deleted").getAsInt() == 0
                && u.get("is_active").getAsInt() == 1 && bloodGroupSet(u) && !s(u, "user_id").equals(me));
    }

    private Reply searchLocations(Req r) {
        String me = r.get("user_id"), what = r.get("getwhat"), val = r.get("search_val");
        Map<String, Object> out = new LinkedHashMap<>();
        putRequestCounts(out, me);
        JsonObject u = user(me);
        if (u == null || !s(u, "registered").equals("1")) {
            out.put("success", "false");
            out.put("message", "Something went wrong. Please register again.");
            return json(out);
        }
        Set<String> names = new java.util.TreeSet<>();
        for (JsonObject d : donors("")) {
            if (what.equals("State")) names.add(s(d, "state"));
            else if (what.equals("District") && s(d, "state").equals(val)) names.add(s(d, "dist"));
            else if (what.equals("Taluk") && s(d, "dist").equals(val)) names.add(s(d, "taluk"));
        }
        names.remove("");
        String key = what.equals("State") ? "states" : what.equals("District") ? "districts" : "taluks";
        JsonArray data = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty(key, n);
            data.add(o);
        }
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("data", data);
        if (data.size() == 0) out.put("message", "No donors registered here yet.");
        return json(out);
    }

    private Reply searchBlood(Req r) {
        String state = r.get("riants0"), dist = r.get("riants1"), taluk = r.get("riants2"), bgp = r.get("riants3"), me = r.get("riants4");
        List<JsonObject> list = donors(me);
        list.removeIf(d -> !(any(bgp, "Select Blood Group") || s(d, "bgp").equals(bgp))
                || !(any(state, "State") || s(d, "state").equals(state))
                || !(any(dist, "District") || s(d, "dist").equals(dist))
                || !(any(taluk, "Taluk") || s(d, "taluk").equals(taluk)));
        list.sort(Comparator.comparing(d -> s(d, "name")));
        return donorReply(me, list, "No " + (any(bgp, "Select Blood Group") ? "" : bgp + " ") + "donors found in the selected place.");
    }

    private static boolean any(String value, String placeholder) {
        return value.isEmpty() || value.equals("null") || value.equals(placeholder);
    }

    private Reply newDonors(Req r) {
        String me = r.get("riants0"), which = r.get("riants1");
        List<JsonObject> list = donors(me);
        if (list.stream().anyMatch(d -> s(d, "bgp").equals(which))) list.removeIf(d -> !s(d, "bgp").equals(which));
        list.sort(Comparator.comparing((JsonObject d) -> s(d, "user_id").equals(which)).thenComparing(d -> s(d, "dttm")).reversed());
        if (list.size() > 20) list = list.subList(0, 20);
        return donorReply(me, list, "No new donors yet.");
    }

    private JsonObject profileOut(JsonObject u) {
        JsonObject d = new JsonObject();
        d.addProperty("id", toInt(s(u, "user_id")));
        d.addProperty("user_id", s(u, "user_id"));
        d.addProperty("imei", s(u, "imei"));
        d.addProperty("name", s(u, "name"));
        d.addProperty("bgp", s(u, "bgp"));
        d.addProperty("age", String.valueOf(age(s(u, "fd_dob"))));
        for (String k : new String[]{"fd_dob", "mob", "alt_no", "email", "state", "dist", "taluk", "about", "is_public"}) d.addProperty(k, s(u, k));
        d.add("is_active", u.get("is_active"));
        d.add("is_deleted", u.get("is_deleted"));
        d.addProperty("gender", s(u, "gender"));
        return d;
    }

    private static final String[] REQ_KEYS = {"req_id", "req_by", "req_to", "req_msg", "req_time", "status",
            "time_of_status_change", "reply_by_donor", "req_is_active"};

    private Reply donorReply(String me, List<JsonObject> list, String empty) {
        Map<String, Object> out = new LinkedHashMap<>();
        putRequestCounts(out, me);
        JsonArray data = new JsonArray(), reqs = new JsonArray();
        for (JsonObject d : list) data.add(profileOut(d));
        for (JsonObject q : all("blood_requests", q -> s(q, "req_by").equals(me) && s(q, "req_is_active").equals("1")))
            reqs.add(q.deepCopy());
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("data_req", reqs);
        out.put("data", data);
        out.put("sp_req_msg", settings.get("sp_req_msg").getAsString());
        if (data.size() == 0) out.put("message", empty);
        return json(out);
    }

    /** tot_req: live requests made to the user; tot_accepted: those the user has answered. */
    private void putRequestCounts(Map<String, Object> out, String me) {
        List<JsonObject> to = all("blood_requests", q -> s(q, "req_to").equals(me) && s(q, "req_is_active").equals("1"));
        out.put("tot_req", String.valueOf(to.size()));
        out.put("tot_accepted", String.valueOf(to.stream().filter(q -> !s(q, "status").equals("Pending")).count()));
    }

    private Reply requestBlood(Req r) {
        String donor = r.get("riants0"), msg = r.get("riants1"), type = r.get("riants2"), me = r.get("riants3");
        JsonObject q = first("blood_requests", o -> s(o, "req_by").equals(me) && s(o, "req_to").equals(donor) && s(o, "req_is_active").equals("1"));
        boolean ok = false, cancelled = false;
        JsonObject meUser = user(me), donorUser = user(donor);
        if (type.equals("BloodRequest") && meUser != null && s(meUser, "registered").equals("1") && donorUser != null && !donor.equals(me)) {
            if (q == null) {
                q = new JsonObject();
                q.addProperty("req_id", String.valueOf(nextId("blood_requests", "req_id")));
                q.addProperty("req_by", me);
                q.addProperty("req_to", donor);
                q.addProperty("req_is_active", "1");
                db.getAsJsonArray("blood_requests").add(q);
            }
            q.addProperty("req_msg", msg.isEmpty() ? settings.get("sp_req_msg").getAsString() : msg);
            q.addProperty("req_time", now());
            q.addProperty("status", "Pending");
            q.addProperty("time_of_status_change", "");
            q.addProperty("reply_by_donor", "");
            ok = true;
        } else if (type.equals("CancelRequest") && q != null) {
            q.addProperty("req_is_active", "0");
            q.addProperty("status", "Cancelled");
            q.addProperty("time_of_status_change", now());
            cancelled = true;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        putRequestCounts(out, me);
        out.put("success", ok ? "true" : "false");
        out.put("req_status", q == null ? "" : s(q, "status"));
        out.put("req_time", q == null ? "" : s(q, "req_time"));
        out.put("can_success", cancelled ? "true" : "false");
        out.put("message", ok ? "Request sent" : cancelled ? "Request cancelled" : "Request failed");
        return json(out);
    }

    /** Live requests with one side equal to the user; each row is the other side's profile plus the request. */
    private Reply requestList(String me, String mineKey, String otherKey) {
        Map<String, Object> out = new LinkedHashMap<>();
        JsonArray data = new JsonArray();
        List<JsonObject> list = all("blood_requests", q -> s(q, mineKey).equals(me) && s(q, "req_is_active").equals("1"));
        list.sort(Comparator.comparing((JsonObject q) -> s(q, "req_time")).reversed());
        for (JsonObject q : list) {
            JsonObject other = user(s(q, otherKey));
            if (other == null) continue;
            JsonObject d = profileOut(other);
            for (String k : REQ_KEYS) d.addProperty(k, s(q, k));
            data.add(d);
        }
        out.put("data", data);
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("sp_accept_msg", settings.get("sp_accept_msg").getAsString());
        out.put("sp_reject_msg", settings.get("sp_reject_msg").getAsString());
        putRequestCounts(out, me);
        if (data.size() == 0) out.put("message", "No requests");
        return json(out);
    }

    private Reply requestsToMe(Req r) {
        return requestList(r.get("riants0"), "req_to", "req_by");
    }

    private Reply requestsByMe(Req r) {
        return requestList(r.get("riants0"), "req_by", "req_to");
    }

    private Reply respondRequest(Req r) {
        String reqId = r.get("riants0"), msg = r.get("riants1"), type = r.get("riants2"), me = r.get("riants3");
        JsonObject q = first("blood_requests", o -> s(o, "req_id").equals(reqId) && s(o, "req_to").equals(me) && s(o, "req_is_active").equals("1"));
        boolean accept = type.equals("accept"), reject = type.equals("reject");
        if (q != null && (accept || reject)) {
            q.addProperty("status", accept ? "Accepted" : "Rejected");
            q.addProperty("reply_by_donor", msg.isEmpty() ? settings.get(accept ? "sp_accept_msg" : "sp_reject_msg").getAsString() : msg);
            q.addProperty("time_of_status_change", now());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        putRequestCounts(out, me);
        out.put("acc_success", q != null && accept ? "true" : "false");
        out.put("rej_success", q != null && reject ? "true" : "false");
        out.put("status", q == null ? "" : s(q, "status"));
        out.put("resp_on", q == null ? "" : s(q, "time_of_status_change"));
        return json(out);
    }

    // ---- ente shakha

    private Reply enteShakha(Req r) {
        String taluk = r.get("fd_taluk"), mandal = r.get("fd_mandal"), shakha = r.get("fd_shakha");
        Map<String, Object> out = new LinkedHashMap<>();
        if (shakha.isEmpty()) {
            out.put("status", false);
            out.put("message", "Your shakha details are not available. Please update your profile.");
            return json(out);
        }
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject u : all("users", u -> s(u, "registered").equals("1") && u.get("is_deleted").getAsInt() == 0
                && s(u, "fd_shakha").equalsIgnoreCase(shakha)
                && (mandal.isEmpty() || s(u, "fd_mandal").equalsIgnoreCase(mandal))
                && (taluk.isEmpty() || s(u, "taluk").equalsIgnoreCase(taluk))))
            groups.computeIfAbsent(s(u, "fd_responsibility").isEmpty() ? "Swayamsevak" : s(u, "fd_responsibility"), k -> new ArrayList<>()).add(u);
        List<JsonObject> sorted = new ArrayList<>();
        int extra = 100;
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            JsonObject resp = first("responsibilities", o -> s(o, "name").equalsIgnoreCase(g.getKey()));
            JsonObject o = new JsonObject();
            o.addProperty("fd_responsibility_id", resp == null ? extra++ : resp.get("id").getAsInt());
            o.addProperty("fd_responsibility", g.getKey());
            o.addProperty("fd_seniority", resp == null ? 9999 : resp.get("seniority").getAsInt());
            JsonArray members = new JsonArray();
            for (JsonObject u : g.getValue()) {
                JsonObject m = new JsonObject();
                m.addProperty("id", toInt(s(u, "user_id")));
                for (String k : new String[]{"name", "mob", "email", "state", "taluk", "dist", "fd_mandal", "fd_shakha", "gender", "bgp", "fd_dob"})
                    m.addProperty(k, s(u, k));
                if (s(u, "about").isEmpty()) m.add("about", com.google.gson.JsonNull.INSTANCE);
                else m.addProperty("about", s(u, "about"));
                m.addProperty("is_public", toInt(s(u, "is_public")));
                members.add(m);
            }
            o.add("members", members);
            sorted.add(o);
        }
        sorted.sort(Comparator.comparingInt(o -> o.get("fd_seniority").getAsInt()));
        JsonArray data = new JsonArray();
        for (JsonObject o : sorted) data.add(o);
        out.put("status", data.size() > 0);
        out.put("data", data);
        if (data.size() == 0) out.put("message", "No members found for " + shakha + ".");
        return json(out);
    }

    // ---- e-mail OTP

    private Reply sendOtp(Req r) {
        String email = r.get("email");
        Map<String, Object> out = new LinkedHashMap<>();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            out.put("status", "error");
            out.put("message", "Please enter a valid e-mail address.");
            return json(out);
        }
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        JsonObject o = new JsonObject();
        o.addProperty("email", email);
        o.addProperty("app_name", r.get("app_name"));
        o.addProperty("otp", otp);
        o.addProperty("dt", now());
        db.getAsJsonArray("otps").add(o);
        out.put("status", "success");
        out.put("otp", otp);
        out.put("message", "OTP sent to " + email);
        return json(out);
    }

    // ---------------------------------------------------------------------------------------
    // Store helpers

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private List<JsonObject> all(String list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(list)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject first(String list, Predicate<JsonObject> test) {
        List<JsonObject> l = all(list, test);
        return l.isEmpty() ? null : l.get(0);
    }

    private static JsonObject firstIn(Iterable<?> items, Predicate<JsonObject> test) {
        for (Object o : items) {
            JsonObject j = o instanceof JsonElement ? ((JsonElement) o).getAsJsonObject() : (JsonObject) o;
            if (test.test(j)) return j;
        }
        return null;
    }

    private int nextId(String list, String key) {
        int max = 0;
        for (JsonObject o : all(list, o -> true)) max = Math.max(max, toInt(s(o, key)));
        return max + 1;
    }

    private JsonObject user(String id) {
        return id.isEmpty() ? null : first("users", o -> s(o, "user_id").equals(id));
    }

    /** Matches the item's "lang" to the asked language ("ML", "hi", ...); no language asked matches all. */
    private static Predicate<JsonObject> langIs(String lang) {
        return o -> lang.isEmpty() || s(o, "lang").equalsIgnoreCase(lang);
    }

    private static Reply listReply(JsonArray data, String empty) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", data.size() > 0 ? "true" : "false");
        out.put("data", data);
        if (data.size() == 0) out.put("message", empty);
        return json(out);
    }

    /** A stored relative media path ("uploads/x.png") as a full URL; empty stays empty. */
    private String abs(String path) {
        if (path.isEmpty() || path.equals("null") || path.startsWith("http")) return path;
        return baseUrl() + path;
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static int toInt(String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Age in whole years from a "dd-MM-yyyy" birth date; 0 when it can't be read. */
    private static int age(String dob) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(dob));
            Calendar today = Calendar.getInstance();
            int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) years--;
            return Math.max(0, years);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String mediaType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".ogg")) return "audio/ogg";
        if (n.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------
    // Generated media

    /** A 16x16 PNG of one colour. */
    private static byte[] makePng(int rgb) {
        int w = 16, h = 16;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        byte[] buf = new byte[1024];
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        def.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** About one second of silence: 40 MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono. */
    private static byte[] makeMp3() {
        int frame = 417; // 144 * 128000 / 44100, no padding
        byte[] out = new byte[frame * 40];
        for (int f = 0; f < 40; f++) {
            out[f * frame] = (byte) 0xFF;
            out[f * frame + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            out[f * frame + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz
            out[f * frame + 3] = (byte) 0xC0; // mono
        }
        return out;
    }
}
