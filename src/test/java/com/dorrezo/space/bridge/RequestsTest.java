package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /** A page's own server: echoes the method, a header and the (gunzipped) body; /moved redirects. */
    private static HttpServer pageServer() throws Exception {
        // Port 0 takes a free port, and the loopback address keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            // Inflates only when the request says gzip, so the echo shows the plain body either
            // way.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The echo reads "METHOD X-Page body", e.g. "GET p1 " for a GET with no body. A
            // missing X-Page header shows as null.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Page") + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Echo", "yes");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", "/echo");
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Strips "cb(" and the closing ")" before parsing. For example, cb({"code":-1}) becomes
     * {"code":-1}.
     */
    private static JSONObject send(Host host, String request) throws Exception {
        String answer = TestHosts.call(host, "1002", "sendRequest", request);
        return new JSONObject(answer.substring(3, answer.length() - 1));
    }

    @Test
    public void pageSendsGetAndPostRequests() throws Exception {
        Host host = TestHosts.initialized();
        HttpServer server = pageServer();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The header field is a JSON string that holds an object, hence the quoting.
        String header = JSONObject.quote("{\"X-Page\":\"p1\"}");

        // With redirect true, /moved is followed to /echo, so code 200 comes with the echo. The
        // JDK server may change a header name's case, so the check lowers it.
        JSONObject get = send(host, "{\"url\":\"" + url + "/moved\",\"method\":\"GET\",\"header\":" + header + ",\"redirect\":true}").getJSONObject("data");
        assertEquals(200, get.getInt("code"));
        assertEquals("GET p1 ", get.getString("response"));
        assertTrue(get.getJSONObject("header").toString().toLowerCase().contains("\"x-echo\":\"yes\""));
        // With redirect false, the 302 itself is returned.
        assertEquals(302, send(host, "{\"url\":\"" + url + "/moved\",\"method\":\"GET\",\"redirect\":false}").getJSONObject("data").getInt("code"));

        String gzipHeader = JSONObject.quote("{\"X-Page\":\"p2\",\"Content-Encoding\":\"gzip\"}");
        // The server inflates only on Content-Encoding, which the page sets in its own header
        // alongside gzip true.
        JSONObject post = send(host, "{\"url\":\"" + url + "/echo\",\"method\":\"POST\",\"header\":" + gzipHeader + ",\"gzip\":true,\"body\":\"a=1\"}").getJSONObject("data");
        assertEquals("POST p2 a=1", post.getString("response"));

        // An empty url fails the whole call, so code is read at the top level, not under data.
        assertEquals(-1, send(host, "{\"url\":\"\",\"method\":\"GET\"}").getInt("code"));
        // A request whose connection fails gives only code -1, with no data.
        assertTrue(send(host, "{\"url\":\"http://127.0.0.1:1/\",\"method\":\"GET\"}").toString().equals("{\"code\":-1}"));
        server.stop(0);
    }
}
