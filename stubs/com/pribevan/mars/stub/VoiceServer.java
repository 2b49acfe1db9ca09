// Stand-in for the SDK's voice server (DSS): a loopback HTTP server that keeps uploaded voices in memory by download key.
package com.pribevan.mars.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST {root}/upload takes the SDK's multipart body (parts "upload_file" and "DSSSession") and
 * answers {"SVRCB":{"0":{"status":..., "downloadKey":...}}}: status 0 stores the file under
 * "voice/N/filename", 1 = no DSS session, 2 = empty file. GET {root}/{downloadKey} gives the file
 * back with its name in Content-Disposition, or 404.
 */
public class VoiceServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger(1);
    private HttpServer http;

    /** Listens on 127.0.0.1:port under the path root, e.g. "/dss". */
    public VoiceServer start(int port, String root) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(root + "/", ex -> serve(ex, ex.getRequestURI().getPath().substring(root.length() + 1)));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex, String key) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            body = buf.toByteArray();
        }
        if (ex.getRequestMethod().equals("POST") && key.equals("upload")) {
            reply(ex, 200, upload(new String(body, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.UTF_8));
        } else if (files.containsKey(key)) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + key.substring(key.lastIndexOf('/') + 1) + "\"");
            reply(ex, 200, files.get(key));
        } else {
            reply(ex, 404, new byte[0]);
        }
    }

    private String upload(String body) {
        String name = "", session = "";
        byte[] data = new byte[0];
        for (String part : body.split("--\\*\\*\\*\\*\\*")) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)); // drop the part's closing CRLF
            if (head.contains("name=\"upload_file\"")) {
                int f = head.indexOf("filename=\"") + 10;
                name = head.substring(f, head.indexOf('"', f));
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (head.contains("name=\"DSSSession\"")) {
                session = content.trim();
            }
        }
        int status = session.isEmpty() || session.equals("null") ? 1 : data.length == 0 ? 2 : 0;
        String key = "";
        if (status == 0) {
            key = "voice/" + next.getAndIncrement() + "/" + name;
            files.put(key, data);
        }
        return "{\"SVRCB\":{\"0\":{\"status\":\"" + status + "\",\"downloadKey\":\"" + key + "\"}}}";
    }

    private static void reply(HttpExchange ex, int code, byte[] out) throws IOException {
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
