/*
 * Stand-in for the app's own API server, which can't be had here. JDK and Gson only.
 *
 * POST <base>/api takes multipart/form-data with the fields
 * method, page, title, id, description, type, cat_id, date, email, password, name, phone, uid,
 * video_url and the file parts image and gallery, and answers one JSON object.
 * GET <base>/files/<name> serves uploaded files (and a tiny PNG for any other image name).
 *
 * Actions answered: get_app_details, get_news, get_category_latest, get_video_news,
 * users_favourite_news, get_recent_news, get_relative_news, get_top_news, search_news,
 * get_category, get_sources, get_comments, user_comment, remove_comment, user_login,
 * user_profile, edit_profile, reporter_request, users_uploaded_news, upload_news,
 * edit_uploaded_news, delete_news. Data comes from a seed file and is kept in memory.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API server stand-in: serves the seed data from memory, with filtering, paging (10 a page,
 * 1-based), search, logins, inserts, updates, deletes and kept uploads.
 */
public class ApiServer {

    private static final int PAGE_SIZE = 10;
    private static final byte[] TINY_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private final int requestedPort;
    private HttpServer server;

    private Map<String, Object> app;
    private List<Map<String, Object>> categories;
    private List<Map<String, Object>> sources;
    private List<Map<String, Object>> users;
    private List<Map<String, Object>> news;
    private List<Map<String, Object>> comments;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int fileCount = 0;

    /** One uploaded file part. */
    private static class FilePart {
        String filename;
        byte[] data;
    }

    /** The fields and file parts of one request. */
    private static class Form {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, List<FilePart>> files = new HashMap<>();

        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        List<FilePart> files(String name) {
            List<FilePart> list = files.get(name);
            return list == null ? new ArrayList<FilePart>() : list;
        }
    }

    /** Loads the seed file; port 0 picks a free port. */
    @SuppressWarnings("unchecked")
    public ApiServer(int port, File seedFile) {
        this.requestedPort = port;
        Map<String, Object> seed;
        try {
            seed = (Map<String, Object>) gson.fromJson(
                    new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new RuntimeException("cannot read seed file " + seedFile, e);
        }
        app = (Map<String, Object>) seed.get("app");
        categories = (List<Map<String, Object>>) seed.get("categories");
        sources = (List<Map<String, Object>>) seed.get("sources");
        users = (List<Map<String, Object>>) seed.get("users");
        news = (List<Map<String, Object>>) seed.get("news");
        comments = (List<Map<String, Object>>) seed.get("comments");
    }

    /** Starts serving on 127.0.0.1. */
    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new RuntimeException("cannot bind port " + requestedPort, e);
        }
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleApi(ex);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleFile(ex);
            }
        });
        server.start();
    }

    /** Stops serving. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bound port (the requested one before start). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** Args: port [seedFile]; defaults 8642 and stubs/server/data/seed.json. Serves until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/data/seed.json");
        ApiServer s = new ApiServer(port, seed);
        s.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + s.getPort() + "/api");
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        Map<String, Object> answer;
        try {
            answer = dispatch(readForm(ex));
        } catch (Exception e) {
            answer = reply("-2", "Bad request: " + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = decode(ex.getRequestURI().getRawPath().substring("/files/".length()));
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        String lower = name.toLowerCase(Locale.ROOT);
        boolean image = lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".webp");
        if (data == null && image) {
            send(ex, 200, "image/png", TINY_PNG);
        } else if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                    : image ? "image/" + lower.substring(lower.lastIndexOf('.') + 1)
                    : "application/octet-stream";
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Form readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Form form = new Form();
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, boundary(type), form);
        }
        return form;
    }

    private static String boundary(String contentType) throws IOException {
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                return param.substring("boundary=".length());
            }
        }
        throw new IOException("multipart without boundary");
    }

    private static void parseMultipart(byte[] body, String boundary, Form form) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        // each pass moves start forward, so the loop ends with the body
        while (start >= 0) {
            int p = start + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') {
                break;
            }
            if (p < body.length && body[p] == '\r') {
                p++;
            }
            if (p < body.length && body[p] == '\n') {
                p++;
            }
            int hEnd = indexOf(body, headerEnd, p);
            if (hEnd < 0) {
                break;
            }
            int end = indexOf(body, next, hEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, p, hEnd - p, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hEnd + 4, end);
            Matcher nm = NAME.matcher(headers);
            if (nm.find()) {
                String name = nm.group(1);
                Matcher fm = FILENAME.matcher(headers);
                if (fm.find()) {
                    if (data.length > 0) {
                        FilePart part = new FilePart();
                        part.filename = fm.group(1);
                        part.data = data;
                        if (!form.files.containsKey(name)) {
                            form.files.put(name, new ArrayList<FilePart>());
                        }
                        form.files.get(name).add(part);
                    }
                } else {
                    form.fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** URL-decodes %xx sequences; a '+' stays a '+'; malformed text comes back as it is. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- actions

    private synchronized Map<String, Object> dispatch(Form f) {
        String method = f.get("method");
        switch (method) {
            case "get_app_details": return appDetails(f);
            case "get_news": return page(byCategory(f.get("cat_id"), null), f);
            case "get_category_latest": return page(byCategory(f.get("cat_id"), null), f);
            case "get_relative_news": return page(byCategory(f.get("cat_id"), f.get("id")), f);
            case "get_video_news": return page(videoNews(), f);
            case "get_top_news": return page(topNews(), f);
            case "get_recent_news": return page(bySources(f.get("id")), f);
            case "search_news": return page(search(decode(f.get("title"))), f);
            case "users_favourite_news": return favourites(f);
            case "users_uploaded_news": return uploaded(f);
            case "get_category": return page(categoryList(), f);
            case "get_sources": return page(new ArrayList<Object>(sources), f);
            case "get_comments": return page(commentsOf(f.get("id")), f);
            case "user_comment": return postComment(f);
            case "remove_comment": return removeComment(f);
            case "user_login": return login(f);
            case "user_profile": return profile(f);
            case "edit_profile": return editProfile(f);
            case "reporter_request": return reporterRequest(f);
            case "upload_news": return uploadNews(f);
            case "edit_uploaded_news": return editNews(f);
            case "delete_news": return deleteNews(f);
            default: return reply("-2", "Unknown method: " + method);
        }
    }

    private Map<String, Object> appDetails(Form f) {
        Map<String, Object> user = findUser(f.get("uid"));
        boolean blocked = user != null && Boolean.TRUE.equals(user.get("blocked"));
        Map<String, Object> r = blocked ? reply("-1", "Your account has been blocked") : reply("1", "OK");
        r.put("category", user == null ? "" : str(user, "category"));
        Map<String, Object> details = new LinkedHashMap<>(app);
        details.put("tv_url", url(str(app, "tv_url")));
        r.put("app", details);
        return r;
    }

    /** The news that keep accepts, newest first, as the app reads them. */
    private List<Object> news(Predicate<Map<String, Object>> keep) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : newestFirst()) {
            if (keep.test(n)) {
                out.add(newsJson(n));
            }
        }
        return out;
    }

    private List<Object> byCategory(String catId, String excludeId) {
        return news(n -> (catId.isEmpty() || inCsv(str(n, "cat_id"), catId))
                && (excludeId == null || !str(n, "id").equals(excludeId)));
    }

    private List<Object> categoryList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", str(c, "id"));
            j.put("name", str(c, "name"));
            j.put("image", url(str(c, "image")));
            out.add(j);
        }
        return out;
    }

    private List<Object> videoNews() {
        return news(n -> "video".equals(str(n, "type")));
    }

    private List<Object> topNews() {
        return news(n -> "1".equals(str(n, "top")));
    }

    private List<Object> bySources(String sourceIds) {
        return news(n -> sourceIds.trim().isEmpty() || inCsv(sourceIds, str(n, "source_id")));
    }

    private List<Object> search(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return new ArrayList<>();
        }
        return news(n -> str(n, "title").toLowerCase(Locale.ROOT).contains(q)
                || str(n, "description").toLowerCase(Locale.ROOT).contains(q));
    }

    private Map<String, Object> favourites(Form f) {
        Map<String, Object> user = findUser(f.get("uid"));
        if (user == null) {
            return listError("-1", "Please login to see your favourites");
        }
        List<?> ids = (List<?>) user.get("favourites");
        return page(news(n -> ids != null && ids.contains(str(n, "id"))), f);
    }

    private Map<String, Object> uploaded(Form f) {
        String uid = f.get("uid");
        if (findUser(uid) == null) {
            return listError("-1", "Unknown user");
        }
        return page(news(n -> uid.equals(str(n, "user_id"))), f);
    }

    private List<Object> commentsOf(String newsId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            if (newsId.equals(str(c, "news_id"))) {
                list.add(c);
            }
        }
        sortNewestFirst(list);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list) {
            out.add(commentJson(c));
        }
        return out;
    }

    private Map<String, Object> postComment(Form f) {
        String uid = f.get("uid");
        if (findUser(uid) == null) {
            return reply("-1", "Please login to comment");
        }
        String text = f.get("description");
        if (text.trim().isEmpty()) {
            return reply("-2", "The comment is empty");
        }
        if (findNews(f.get("id")) == null) {
            return reply("-2", "News not found");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextId(comments));
        c.put("news_id", f.get("id"));
        c.put("user_id", uid);
        c.put("comment", text);
        c.put("date", now("yyyy-MM-dd HH:mm:ss"));
        comments.add(c);
        Map<String, Object> r = reply("1", "Comment posted");
        r.put("comment", commentJson(c));
        return r;
    }

    /** The app (CommentSheet) sends the comment's id only, no uid. */
    private Map<String, Object> removeComment(Form f) {
        Map<String, Object> c = findById(comments, f.get("cat_id"));
        if (c == null) {
            return reply("-2", "Comment not found");
        }
        comments.remove(c);
        return reply("1", "Comment deleted");
    }

    private Map<String, Object> login(Form f) {
        String email = f.get("email").trim();
        Map<String, Object> user = null;
        for (Map<String, Object> u : users) {
            if (!email.isEmpty() && str(u, "email").equalsIgnoreCase(email)) {
                user = u;
            }
        }
        if (user == null) {
            return reply("-1", "No account found for this email");
        }
        if (!str(user, "password").equals(f.get("password"))) {
            return reply("-1", "Wrong password");
        }
        Map<String, Object> r = reply("1", "Login successful");
        r.put("user", userJson(user));
        return r;
    }

    private Map<String, Object> profile(Form f) {
        Map<String, Object> user = findUser(f.get("uid"));
        if (user == null) {
            return reply("-1", "Unknown user");
        }
        Map<String, Object> r = reply("1", "OK");
        r.put("user", userJson(user));
        return r;
    }

    private Map<String, Object> editProfile(Form f) {
        Map<String, Object> user = findUser(f.get("uid"));
        if (user == null) {
            return reply("-1", "Unknown user");
        }
        String email = f.get("email").trim();
        for (Map<String, Object> u : users) {
            if (u != user && !email.isEmpty() && str(u, "email").equalsIgnoreCase(email)) {
                return reply("-2", "This email is already in use");
            }
        }
        if (!email.isEmpty()) {
            user.put("email", email);
        }
        if (!f.get("name").trim().isEmpty()) {
            user.put("name", f.get("name").trim());
        }
        user.put("phone", f.get("phone").trim());
        if (!f.get("password").isEmpty()) {
            user.put("password", f.get("password"));
        }
        List<FilePart> image = f.files("image");
        if (!image.isEmpty()) {
            user.put("image", store(image.get(0)));
        }
        Map<String, Object> r = reply("1", "Profile updated");
        r.put("user", userJson(user));
        return r;
    }

    private Map<String, Object> reporterRequest(Form f) {
        Map<String, Object> user = findUser(f.get("uid"));
        Map<String, Object> r;
        if (user == null) {
            r = reply("-1", "Unknown user");
            r.put("applied", "0");
        } else if ("1".equals(str(user, "reporter"))) {
            r = reply("-2", "You are already a reporter");
            r.put("applied", "0");
        } else if (Boolean.TRUE.equals(user.get("requested"))) {
            r = reply("-2", "You have already applied");
            r.put("applied", "1");
        } else if (!"normal".equals(str(user, "login_type"))
                && (!str(user, "email").equalsIgnoreCase(f.get("email").trim())
                || !str(user, "password").equals(f.get("password")))) {
            r = reply("-1", "Wrong email or password");
            r.put("applied", "0");
        } else {
            user.put("requested", Boolean.TRUE);
            r = reply("1", "Your request has been sent");
            r.put("applied", "1");
        }
        return r;
    }

    private Map<String, Object> uploadNews(Form f) {
        Map<String, Object> user = findUser(f.get("uid"));
        if (user == null) {
            return reply("-1", "Unknown user");
        }
        if (!"1".equals(str(user, "reporter"))) {
            return reply("-2", "Only reporters can upload news");
        }
        Map<String, Object> check = checkNewsForm(f);
        if (check != null) {
            return check;
        }
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", nextId(news));
        n.put("title", f.get("title").trim());
        n.put("description", f.get("description"));
        n.put("date", f.get("date").trim().isEmpty() ? now("yyyy-MM-dd") : f.get("date").trim());
        n.put("type", f.get("type").isEmpty() ? "image" : f.get("type"));
        n.put("video_url", f.get("video_url").trim());
        n.put("cat_id", f.get("cat_id").trim());
        n.put("source_id", "");
        n.put("user_id", str(user, "uid"));
        List<FilePart> image = f.files("image");
        n.put("image", image.isEmpty() ? "" : store(image.get(0)));
        List<Object> gallery = new ArrayList<>();
        for (FilePart p : f.files("gallery")) {
            gallery.add(store(p));
        }
        n.put("gallery", gallery);
        news.add(n);
        Map<String, Object> r = reply("1", "News uploaded");
        r.put("data", newsJson(n));
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> editNews(Form f) {
        String uid = f.get("uid");
        if (findUser(uid) == null) {
            return reply("-1", "Unknown user");
        }
        Map<String, Object> n = findNews(f.get("id"));
        if (n == null) {
            return reply("-2", "News not found");
        }
        if (!uid.equals(str(n, "user_id"))) {
            return reply("-2", "You can only edit your own news");
        }
        Map<String, Object> check = checkNewsForm(f);
        if (check != null) {
            return check;
        }
        n.put("title", f.get("title").trim());
        n.put("description", f.get("description"));
        if (!f.get("date").trim().isEmpty()) {
            n.put("date", f.get("date").trim());
        }
        if (!f.get("type").isEmpty()) {
            n.put("type", f.get("type"));
        }
        n.put("video_url", f.get("video_url").trim());
        n.put("cat_id", f.get("cat_id").trim());
        List<FilePart> image = f.files("image");
        if (!image.isEmpty()) {
            n.put("image", store(image.get(0)));
        }
        List<Object> gallery = (List<Object>) n.get("gallery");
        if (gallery == null) {
            gallery = new ArrayList<>();
            n.put("gallery", gallery);
        }
        for (FilePart p : f.files("gallery")) {
            gallery.add(store(p));
        }
        Map<String, Object> r = reply("1", "News updated");
        r.put("data", newsJson(n));
        return r;
    }

    private Map<String, Object> checkNewsForm(Form f) {
        if (f.get("title").trim().isEmpty()) {
            return reply("-2", "The title is required");
        }
        if (f.get("cat_id").trim().isEmpty()) {
            return reply("-2", "Choose a category");
        }
        return null;
    }

    private Map<String, Object> deleteNews(Form f) {
        String uid = f.get("uid");
        if (findUser(uid) == null) {
            return reply("-1", "Unknown user");
        }
        Map<String, Object> n = findNews(f.get("id"));
        if (n == null) {
            return reply("-2", "News not found");
        }
        if (!uid.equals(str(n, "user_id"))) {
            return reply("-2", "You can only delete your own news");
        }
        news.remove(n);
        String id = str(n, "id");
        Iterator<Map<String, Object>> it = comments.iterator();
        while (it.hasNext()) {
            if (id.equals(str(it.next(), "news_id"))) {
                it.remove();
            }
        }
        for (Map<String, Object> u : users) {
            List<?> fav = (List<?>) u.get("favourites");
            if (fav != null) {
                fav.remove(id);
            }
        }
        return reply("1", "News deleted");
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> reply(String status, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> listError(String status, String message) {
        Map<String, Object> r = reply(status, message);
        r.put("data", new ArrayList<Object>());
        r.put("total", 0);
        return r;
    }

    /** Page is 1-based, 10 a page; page 0 or less gives the whole list. */
    private static Map<String, Object> page(List<Object> all, Form f) {
        int page;
        try {
            page = Integer.parseInt(f.get("page").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        List<Object> data;
        if (page < 1) {
            data = all;
        } else {
            long from = (long) (page - 1) * PAGE_SIZE;
            data = from >= all.size() ? new ArrayList<Object>()
                    : new ArrayList<>(all.subList((int) from, (int) Math.min(from + PAGE_SIZE, all.size())));
        }
        Map<String, Object> r = reply("1", "OK");
        r.put("data", data);
        r.put("total", all.size());
        return r;
    }

    private Map<String, Object> findUser(String uid) {
        if (uid == null || uid.isEmpty() || uid.equals("null")) {
            return null;
        }
        for (Map<String, Object> u : users) {
            if (uid.equals(str(u, "uid"))) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> findNews(String id) {
        return findById(news, id);
    }

    private static Map<String, Object> findById(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (str(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    private List<Map<String, Object>> newestFirst() {
        List<Map<String, Object>> list = new ArrayList<>(news);
        sortNewestFirst(list);
        return list;
    }

    private static void sortNewestFirst(List<Map<String, Object>> list) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(num(str(b, "id")), num(str(a, "id")));
            }
        });
    }

    private static String nextId(List<Map<String, Object>> list) {
        long max = 0;
        for (Map<String, Object> m : list) {
            max = Math.max(max, num(str(m, "id")));
        }
        return String.valueOf(max + 1);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean inCsv(String csv, String value) {
        for (String part : csv.split(",")) {
            if (part.trim().equals(value.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** A stored name becomes an absolute address on this server; full URLs stay as they are. */
    private String url(String name) {
        if (name.isEmpty() || name.contains("://")) {
            return name;
        }
        return "http://127.0.0.1:" + getPort() + "/files/" + name;
    }

    private String store(FilePart part) {
        String clean = part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "upload_" + (++fileCount) + "_" + (clean.isEmpty() ? "file" : clean);
        files.put(name, part.data);
        return name;
    }

    private Map<String, Object> newsJson(Map<String, Object> n) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", str(n, "id"));
        j.put("title", str(n, "title"));
        j.put("description", str(n, "description"));
        j.put("date", str(n, "date"));
        j.put("type", str(n, "type"));
        j.put("image", url(str(n, "image")));
        j.put("video_url", url(str(n, "video_url")));
        List<Object> gallery = new ArrayList<>();
        List<?> stored = (List<?>) n.get("gallery");
        if (stored != null) {
            for (Object g : stored) {
                gallery.add(url(String.valueOf(g)));
            }
        }
        j.put("gallery", gallery);
        j.put("cat_id", str(n, "cat_id"));
        j.put("source_id", str(n, "source_id"));
        j.put("user_id", str(n, "user_id"));
        return j;
    }

    private Map<String, Object> commentJson(Map<String, Object> c) {
        Map<String, Object> user = findUser(str(c, "user_id"));
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", str(c, "id"));
        j.put("user_id", str(c, "user_id"));
        j.put("name", user == null ? "" : str(user, "name"));
        j.put("image", user == null ? "" : url(str(user, "image")));
        j.put("comment", str(c, "comment"));
        j.put("date", str(c, "date"));
        return j;
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("uid", str(u, "uid"));
        j.put("name", str(u, "name"));
        j.put("email", str(u, "email"));
        j.put("phone", str(u, "phone"));
        j.put("image", url(str(u, "image")));
        j.put("reporter", "1".equals(str(u, "reporter")) ? "1" : "0");
        j.put("login_type", str(u, "login_type"));
        j.put("category", str(u, "category"));
        return j;
    }
}
