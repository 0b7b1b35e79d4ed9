/*
 * Stand-in for the SDK's ad and reward server, which cannot be had here. It runs in-process on the
 * JDK's HttpServer at 127.0.0.1, speaks the protocol the SDK's code fixes (AES-GCM over gzip under
 * the SDK key) and keeps the state of one user in memory. Its init config comes from config.json
 * beside it, with "{host}" replaced by the server's own address.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {

    public static final File DEFAULT_DATA = new File("stubs/adserver/config.json");

    private final byte[] key = new byte[32];
    private final File dataFile;
    /** The data file, read once at start with the server's own address put in. */
    private JSONObject data;
    private HttpServer server;

    private final Map<String, Integer> trackHits = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    /** Counters per placement: rewards, spent, available. */
    private final Map<String, int[]> counters = new LinkedHashMap<>();
    private final Set<String> rewardedSteps = new HashSet<>();
    private int rewardReports;
    private final Set<String> completedTasks = new HashSet<>();
    /** GSpace orders by order number; each holds its paid flag. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();

    public AdServer(String sdkKey) {
        this(sdkKey, DEFAULT_DATA);
    }

    public AdServer(String sdkKey, File dataFile) {
        byte[] keyBytes = sdkKey.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyBytes, 0, key, 0, Math.min(key.length, keyBytes.length));
        this.dataFile = dataFile;
    }

    public synchronized String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = new JSONObject(text.replace("{host}", url()));
        server.start();
        return url();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized int trackHits(String placementId) {
        return trackHits.getOrDefault(placementId, 0);
    }

    /** How many playtime steps the SDK reported, refused ones included. */
    public synchronized int rewardReports() {
        return rewardReports;
    }

    /** The events the SDK posted to the log, oldest first. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if ("GET".equals(exchange.getRequestMethod())) {
            if (path.startsWith("/page/") || path.startsWith("/tml/")) {
                send(exchange, 200, page().getBytes(StandardCharsets.UTF_8), "text/html");
            } else if (path.startsWith("/click/")) {
                synchronized (this) {
                    trackHits.merge(parts[2], 1, Integer::sum);
                }
                send(exchange, 200, new byte[0], "text/plain");
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
            return;
        }
        JSONObject request;
        try {
            request = new JSONObject(new String(gunzip(decrypt(readAll(exchange.getRequestBody()))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "request does not decrypt under the SDK key".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        if (path.equals("/init")) {
            send(exchange, 200, encrypt(gzip(config().toString().getBytes(StandardCharsets.UTF_8))), "application/octet-stream");
            return;
        }
        JSONObject answer;
        synchronized (this) {
            answer = answer(path, request);
        }
        if (answer == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/log":
                events.add(request.optJSONObject("event"));
                return ok(null);
            case "/ow/reward": {
                rewardReports++;
                String pid = request.optString("pid");
                int step = request.optInt("step");
                if (!rewardedSteps.add(pid + "/" + request.optInt("cid") + "/" + step)) {
                    return error("step " + step + " already rewarded");
                }
                int amount = step * data.optInt("stepReward", 1);
                int[] counter = counter(pid);
                counter[0] += amount;
                counter[2] += amount;
                return ok(amount).put("content", "Reward for step " + step);
            }
            case "/rewards": {
                JSONObject placements = new JSONObject();
                JSONArray pls = config().getJSONArray("pls");
                for (int i = 0; i < pls.length(); i++) {
                    String pid = pls.getJSONObject(i).optString("id");
                    int[] counter = counter(pid);
                    placements.put(pid, new JSONObject().put("rewards", counter[0]).put("spent", counter[1])
                            .put("available", counter[2]).put("extra", "placement " + pid));
                }
                return ok(placements);
            }
            case "/payout": {
                int paid = 0;
                for (int[] counter : counters.values()) {
                    paid += counter[2];
                    counter[1] += counter[2];
                    counter[2] = 0;
                }
                return ok(paid);
            }
            case "/pub/task": {
                String taskId = request.optString("tid");
                if (taskId.isEmpty() || !completedTasks.add(taskId)) {
                    return error("task " + taskId + " already completed");
                }
                JSONObject params = request.optJSONObject("params");
                String orderNo = "GS" + (orders.size() + 1);
                orders.put(orderNo, new JSONObject().put("no", orderNo).put("rid", "R-" + taskId)
                        .put("ts", System.currentTimeMillis()).put("amount", params == null ? 1 : params.optInt("amount", 1))
                        .put("pext1", taskId).put("paid", false));
                return ok(null);
            }
            case "/gs/rewards": {
                JSONArray unpaid = new JSONArray();
                for (JSONObject order : orders.values()) {
                    if (!order.getBoolean("paid")) {
                        unpaid.put(new JSONObject(order.toString()).put("paid", (Object) null));
                    }
                }
                return ok(unpaid);
            }
            case "/gs/payout": {
                JSONArray paying = request.optJSONArray("orders");
                if (paying == null || paying.length() == 0) {
                    return error("no orders given");
                }
                for (int i = 0; i < paying.length(); i++) {
                    JSONObject order = orders.get(paying.getJSONObject(i).optString("no"));
                    if (order == null || order.getBoolean("paid")) {
                        return error("order " + paying.getJSONObject(i).optString("no") + " is unknown or paid");
                    }
                }
                for (int i = 0; i < paying.length(); i++) {
                    orders.get(paying.getJSONObject(i).optString("no")).put("paid", true);
                }
                return ok(null);
            }
            default:
                return null;
        }
    }

    private int[] counter(String pid) {
        return counters.computeIfAbsent(pid, k -> new int[3]);
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private JSONObject config() throws Exception {
        return data.getJSONObject("config");
    }

    /** A placement page: its script tells the SDK that the page and its data are loaded. */
    private static String page() {
        return "<!DOCTYPE html><html><body><script>"
                + "sdk.executeM(JSON.stringify({data:{m:'loaded'},cb:'onLoaded'}));"
                + "sdk.executeM(JSON.stringify({data:{m:'dataLoaded'},cb:'onDataLoaded'}));"
                + "</script></body></html>";
    }

    /** Ciphertext with tag, then the IV in four 4-byte pieces, each followed by one random byte. */
    private byte[] decrypt(byte[] body) throws Exception {
        int cipherLength = body.length - 20;
        byte[] iv = new byte[16];
        for (int i = 0; i < 4; i++) {
            System.arraycopy(body, cipherLength + i * 5, iv, i * 4, 4);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(body, 0, cipherLength);
    }

    /** Ciphertext with tag, then the 16-byte IV, as the SDK's AesGcmUtils.decrypt reads it. */
    private byte[] encrypt(byte[] data) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(sealed, sealed.length + 16);
        System.arraycopy(iv, 0, out, sealed.length, 16);
        return out;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
