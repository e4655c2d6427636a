package com.lantelor.bbcall.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * OkHttpUtil against a local HTTP server: the request it sends and how it takes the answer.
 * (OkHttp sees android classes on the class path and takes the Android platform, so it runs
 * under Robolectric.)
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {

    private HttpServer server;
    private String base;
    private String requestContentType;
    private String requestBody;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestContentType = exchange.getRequestHeaders().getFirst("Content-Type");
                requestBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                answer(exchange, 200, "{\"errno\":0}");
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 404, "not found");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsTheMapAsAUrlEncodedForm() throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("uid", "7");
        form.put("info", "e30=\n");

        String answer = OkHttpUtil.post(base + "/echo", form);

        assertEquals("{\"errno\":0}", answer);
        assertTrue(requestContentType, requestContentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("uid=7&info=e30%3D%0A", requestBody);
    }

    @Test
    public void uploadSendsTheFieldsAndTheFileAsUploadedfile() throws IOException {
        File dir = Files.createTempDirectory("okhttputil").toFile();
        FileOutputStream out = new FileOutputStream(new File(dir, "7.db"));
        out.write("file-bytes".getBytes(StandardCharsets.UTF_8));
        out.close();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", "abc");
        params.put("type", "db");

        String answer = OkHttpUtil.upload(base + "/echo", params, dir.getPath() + "/", "7.db");

        assertEquals("{\"errno\":0}", answer);
        assertTrue(requestContentType, requestContentType.startsWith("multipart/form-data; boundary="));
        assertEquals("abc", part("name=\"sign\""));
        assertEquals("db", part("name=\"type\""));
        assertEquals("file-bytes", part("name=\"uploadedfile\"; filename=\"7.db\""));
    }

    @Test
    public void getByteThrowsOnANon2xxAnswer() {
        try {
            OkHttpUtil.getByte(base + "/missing");
            fail("a 404 page was returned as file bytes");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("code=404"));
        }
    }

    /** The content of the multipart part whose Content-Disposition holds the given text. */
    private String part(String disposition) {
        int start = requestBody.indexOf(disposition);
        assertTrue(requestBody, start >= 0);
        int content = requestBody.indexOf("\r\n\r\n", start) + 4;
        return requestBody.substring(content, requestBody.indexOf("\r\n--", content));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
