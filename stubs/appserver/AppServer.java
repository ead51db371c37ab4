package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Replacement for the app's server, on this machine. It keeps every form posted to it by path, signs
 * users in (each new access token makes a new uid with its own token; a phone signs in once with the
 * code last sent to it), refuses a form whose token is not the one it gave that uid, refuses data
 * that is not JSON, makes orders for signed-in users' goods (kernelId), keeps each user's class and
 * chapter progress as last posted and hands it back at login, and serves the files of one folder by
 * path, resuming from an HTTP Range. The app
 * reaches it through HttpRequests' "mgarden.server" setting.
 */
public class AppServer {
    private final HttpServer server;
    private final File files;
    private final Map<String, List<Map<String, String>>> posted = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** By uid, then "cls" or "ch": the rows last posted, by u_cls_id and u_ch_id. */
    private final Map<String, Map<String, Map<String, JSONObject>>> progress = new ConcurrentHashMap<>();

    public AppServer(int port, File files) throws IOException {
        this.files = files;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Runs the server on its own: arguments are the port and the folder of files to serve. */
    public static void main(String[] args) throws IOException {
        System.out.println("serving " + new File(args[1]).getAbsolutePath() + " at " + new AppServer(Integer.parseInt(args[0]), new File(args[1])).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The forms posted to a path, oldest first. */
    public List<Map<String, String>> posted(String path) {
        return posted.getOrDefault(path, Collections.emptyList());
    }

    /** The code last sent to a phone, as its text message tells it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                posted.computeIfAbsent(exchange.getRequestURI().getPath(), k -> Collections.synchronizedList(new ArrayList<>())).add(form);
                answer(exchange, 200, "application/json", JSON.toJSONString(answerForm(exchange.getRequestURI().getPath(), form)).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> answerForm(String path, Map<String, String> form) {
        if (path.endsWith("/loginOrRegister")) {
            return login(form.get("accessToken"));
        }
        if (path.endsWith("/sendSmsCode")) {
            smsCodes.put(String.valueOf(form.get("phone")), String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000)));
            return result(1, "验证码已发送");
        }
        if (path.endsWith("/loginByCode")) {
            return smsCodes.remove(String.valueOf(form.get("phone")), form.get("code")) ? login("phone:" + form.get("phone")) : result(0, "验证码错误");
        }
        if (form.containsKey("token") && !form.get("token").equals(tokens.get(String.valueOf(form.get("uid"))))) {
            return result(0, "登录已失效");
        }
        if (form.containsKey("data") && !JSON.isValid(form.get("data"))) {
            return result(0, "数据格式错误");
        }
        if (path.endsWith("_createOrder.do")) {
            return order(form);
        }
        if (path.endsWith("_updateClassProgress.do")) {
            keepProgress(form.get("uid"), JSON.parseObject(form.get("data")));
        }
        return result(1, "成功");
    }

    /** Keeps the posted rows without the device's own row id and sync flag. */
    private void keepProgress(String uid, JSONObject data) {
        for (String kind : new String[]{"cls", "ch"}) {
            JSONArray rows = data.getJSONArray(kind);
            Map<String, JSONObject> kept = progress.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>());
            for (int i = 0; rows != null && i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                row.remove("_id");
                row.remove("is_need_sync");
                kept.put(row.getString("u_cls_id") + "|" + row.getString("u_ch_id"), row);
            }
        }
    }

    private Map<String, Object> order(Map<String, String> form) {
        if (!form.containsKey("token") || form.get("kernelId") == null || form.get("kernelId").isEmpty()) {
            return result(0, "下单失败");
        }
        String orderId = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> answer = result(1, "下单成功");
        JSONObject info = new JSONObject();
        info.put("orderId", orderId);
        info.put("orderInfo", "out_trade_no=" + orderId + "&goods_id=" + form.get("kernelId") + "&channel=" + form.get("channel"));
        answer.put("info", info);
        return answer;
    }

    private Map<String, Object> login(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return result(0, "登录失败");
        }
        boolean newUser = !users.containsKey(accessToken);
        String uid = users.computeIfAbsent(accessToken, k -> String.valueOf(10000 + users.size()));
        String token = UUID.randomUUID().toString();
        tokens.put(uid, token);
        Map<String, Object> answer = result(1, "登录成功");
        JSONObject info = new JSONObject();
        info.put("uid", uid);
        info.put("token", token);
        info.put("needComplementInfo", newUser ? 1 : 0);
        Map<String, Map<String, JSONObject>> kept = progress.getOrDefault(uid, Collections.emptyMap());
        info.put("classRecords", kept.getOrDefault("cls", Collections.emptyMap()).values());
        info.put("chapterRecords", kept.getOrDefault("ch", Collections.emptyMap()).values());
        answer.put("info", info);
        return answer;
    }

    private static Map<String, Object> result(int result, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("description", description);
        return answer;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(files, exchange.getRequestURI().getPath());
        if (!file.getCanonicalPath().startsWith(files.getCanonicalPath()) || !file.isFile()) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        byte[] body = new byte[(int) (file.length() - start)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            in.readFully(body);
        }
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        answer(exchange, start > 0 ? 206 : 200, "application/octet-stream", body);
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
