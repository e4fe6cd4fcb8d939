// Stand-in for the app's backend server (web service /ws/*, REST /rest/*, uploads, files /GW_RES/static/*), run on this machine.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

public class BackendServer {
    public interface Service { Object call(Session s, Map<String, Object> params) throws ApiError; }
    public interface Rest { Object call(Session s, Map<String, String> form) throws ApiError; }
    /** Checked before a row of an entity is deleted through save; throws to refuse. */
    public interface DeleteGuard { void check(Session s, Map<String, Object> row) throws ApiError; }
    /** Run after a row of an entity is saved (New or Modify) through save. */
    public interface SaveHook { void saved(Session s, Map<String, Object> row) throws ApiError; }
    /** An entity whose rows are computed from other tables when listed (read-only). */
    public interface View { List<Map<String, Object>> rows(Session s, Map<String, Object> conds) throws ApiError; }

    public static class Session {
        public final Map<String, Object> account;
        Session(Map<String, Object> account) { this.account = account; }
        public String accId() { return String.valueOf(account.get("acc_id")); }
        public String ouid() { return String.valueOf(account.get("ouid")); }
    }

    public final Map<String, Service> services = new ConcurrentHashMap<>();
    public final Map<String, Rest> rests = new ConcurrentHashMap<>();
    public final Map<String, DeleteGuard> deleteGuards = new ConcurrentHashMap<>();
    public final Map<String, SaveHook> saveHooks = new ConcurrentHashMap<>();
    public final Map<String, View> views = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Rewrite a /ws/ body before it is served (e.g. an entity the app names in two ways). */
    public final List<UnaryOperator<JSONObject>> wsRewrites = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });

    public BackendServer(int port, String seedPath) throws IOException {
        store = new Store(seedPath);
        ClassApi.register(this);
        ParkApi.register(this);
        AttendanceApi.register(this);
        ResourceApi.register(this);
        ChatApi.register(this);
        CommunityApi.register(this);
        WorkReportApi.register(this);
        RecruitApi.register(this);
        SchoolBusApi.register(this);
        CircleApi.register(this);
        NoticeApi.register(this);
        TaskApi.register(this);
        StartApi.register(this);
        // each picture the seed names is served as the one placeholder picture beside the seed
        byte[] placeholder = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(seedPath).resolveSibling("placeholder.png"));
        for (String picture : store.pictures()) putFile(picture, placeholder);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/ws/", this::ws);
        http.createContext("/rest/", this::rest);
        http.createContext("/GW_RES/static/", this::file);
        for (String upload : new String[] {"/res/uploadFile", "/file/uploadFileList", "/streamingmedia/uploadmedialist"})
            http.createContext(upload, this::upload);
        http.setExecutor(pool);
    }

    public static BackendServer start(int port, String seedPath) throws IOException {
        BackendServer b = new BackendServer(port, seedPath);
        b.http.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686, args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("Backend stand-in on http://localhost:" + b.port());
    }

    public int port() { return http.getAddress().getPort(); }
    public Store store() { return store; }

    public String openSession(String account) {
        Map<String, Object> row = store.first("Account", Map.of("account", account));
        if (row == null) throw new IllegalArgumentException("no account " + account);
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, new Session(row));
        return id;
    }

    public Session session(String sId) { return sId == null ? null : sessions.get(sId); }

    /** The session's kindergarten id; "未登录" when there is no session. */
    /** Page startpage (from 0; default 0) of count rows (default 10). */
    public static List<Map<String, Object>> page(List<Map<String, Object>> rows, Object startpage, Object count) {
        int n = count == null ? 10 : Integer.parseInt(String.valueOf(count)), from = (startpage == null ? 0 : Integer.parseInt(String.valueOf(startpage))) * n;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + n, rows.size())));
    }

    public static String ouid(Session s) throws ApiError {
        if (s == null) throw new ApiError("未登录");
        return s.ouid();
    }

    /** Stores a file, served under /GW_RES/static/ at the returned path. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return name;
    }

    // ---- web service ----
    private void ws(HttpExchange ex) throws IOException {
        Object result;
        try {
            JSONObject body = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (body == null) body = new JSONObject();
            for (UnaryOperator<JSONObject> r : wsRewrites) body = r.apply(body);
            Session s = session(body.getString("s_id"));
            String op = ex.getRequestURI().getPath().substring("/ws/".length());
            switch (op) {
                case "request": {
                    Service sv = services.get(String.valueOf(body.get("code")));
                    if (sv == null) throw new ApiError("未知的服务代码: " + body.get("code"));
                    JSONObject p = body.getJSONObject("params");
                    result = sv.call(s, p == null ? new JSONObject() : p);
                    break;
                }
                case "list": result = list(s, body); break;
                case "item": { List<Map<String, Object>> l = list(s, body); result = l.isEmpty() ? null : l.get(0); break; }
                case "save": result = save(s, body); break;
                case "kindergarten": result = store.first("Kindergarten", Map.of("ouid", String.valueOf(body.get("ouid")))); break;
                default: throw new ApiError("未知的操作: " + op);
            }
        } catch (ApiError e) {
            reply(ex, e.getMessage(), true);
            return;
        } catch (RuntimeException e) {
            reply(ex, String.valueOf(e), true);
            return;
        }
        reply(ex, result, false);
    }

    private Map<String, Object> scope(Session s, String entity, Map<String, Object> conds) throws ApiError {
        if (store.carries(entity, "ouid")) conds.put("ouid", ouid(s));
        return conds;
    }

    private List<Map<String, Object>> list(Session s, JSONObject body) throws ApiError {
        String entity = body.getString("entity");
        Map<String, Object> conds = new LinkedHashMap<>();
        JSONArray c = body.getJSONArray("conds"), so = body.getJSONArray("sorts");
        if (c != null) for (int i = 0; i < c.size(); i++) conds.put(c.getJSONObject(i).getString("field"), c.getJSONObject(i).get("value"));
        List<String> sorts = new ArrayList<>();
        if (so != null) for (int i = 0; i < so.size(); i++) {
            JSONObject o = so.getJSONObject(i);
            sorts.add((Boolean.FALSE.equals(o.getBoolean("asc")) ? "-" : "") + o.getString("field"));
        }
        if (views.containsKey(entity)) return views.get(entity).rows(s, conds);
        return store.list(entity, scope(s, entity, conds), sorts.toArray(new String[0]));
    }

    private Object save(Session s, JSONObject body) throws ApiError {
        String entity = body.getString("entity"), status = body.getString("status");
        Map<String, Object> item = new LinkedHashMap<>(body.getJSONObject("item"));
        if (store.carries(entity, "ouid") && item.get("ouid") == null) item.put("ouid", ouid(s));
        if ("New".equals(status) || "Modify".equals(status)) {
            Map<String, Object> saved = "New".equals(status) ? store.insert(entity, item) : store.update(entity, item);
            SaveHook h = saveHooks.get(entity);
            if (h != null) h.saved(s, saved);
            return saved;
        }
        if ("Delete".equals(status)) {
            Map<String, Object> row = store.byKey(entity, item);
            DeleteGuard g = deleteGuards.get(entity);
            if (g != null) g.check(s, row != null ? row : item);
            return store.delete(entity, item);
        }
        throw new ApiError("未知的保存状态: " + status);
    }

    // ---- REST ----
    private void rest(HttpExchange ex) throws IOException {
        Rest r = rests.get(ex.getRequestURI().getPath());
        if (r == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        try {
            Session s = session(form.get("s_id"));
            reply(ex, r.call(s != null ? s : session(form.get("sid")), form), false);
        } catch (ApiError e) {
            reply(ex, e.getMessage(), true);
        } catch (RuntimeException e) {
            reply(ex, String.valueOf(e), true);
        }
    }

    // ---- files ----
    private void file(HttpExchange ex) throws IOException {
        byte[] data = files.get(ex.getRequestURI().getPath().substring("/GW_RES/static/".length()));
        if (data == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        String type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        send(ex, data);
    }

    /** A multipart upload: each "file" part is stored under the "dir" part's folder; replies the stored paths. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String dir = "upload";
        List<String> paths = new ArrayList<>();
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            String part = text.substring(at + boundary.length() + 2, next - 2);
            int head = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, head);
            int start = at + boundary.length() + 2 + head + 4;
            if (headers.contains("name=\"dir\"")) dir = part.substring(head + 4);
            else if (headers.contains("filename=\"")) {
                String name = headers.substring(headers.indexOf("filename=\"") + 10);
                name = name.substring(0, name.indexOf('"'));
                paths.add(putFile("client/" + dir.toLowerCase() + "/" + UUID.randomUUID() + name.substring(Math.max(0, name.lastIndexOf('.'))),
                        Arrays.copyOfRange(body, start, next - 2)));
            }
            at = next;
        }
        reply(ex, paths, false);
    }

    private static void reply(HttpExchange ex, Object result, boolean error) throws IOException {
        String content;
        if (error) content = JSON.toJSONString(Map.of("MESSAGE", String.valueOf(result)));
        else content = result == null ? null : JSON.toJSONString(result, SerializerFeature.WriteMapNullValue);
        Map<String, String> env = new LinkedHashMap<>();
        env.put("DATA_TYPE", error ? "EXCEPTION" : "JSON");
        env.put("DATA_CONTENT", content == null ? "" : Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, JSON.toJSONString(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] data) throws IOException {
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }
}
