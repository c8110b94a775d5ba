/*
 * Stand-in for the app's HTTP API server (the real service can't be reached here). It listens on
 * 127.0.0.1 only, keeps its data in memory, seeds it from seed.json on the class path and answers
 * the paths the stand-in native library "config" gives each ApiInfo getter ("/getDETAIL") plus the
 * literal paths the app writes. The envelope follows the app's code: always HTTP 200, one flat
 * JSON object, errors as error_code/error, query and body merged (last repeated key wins, keys
 * trimmed), any sign accepted. The routes themselves are in Api. Routes under /standin/ are for
 * tests and for running the jobs by hand: reading a sent SMS/voice code, the payment provider's
 * notification, the platform's photo review, expiring tokens, moving the clock.
 */
package com.zallavia.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    private static ExecutorService pool;
    private static Api api;

    private StandInServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with fresh seed data; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return port();
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        api = new Api("http://127.0.0.1:" + s.getAddress().getPort());
        s.createContext("/", StandInServer::handle);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.start();
        server = s;
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            pool = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + port();
    }

    /** The running server's data and routes (for tests that look at the state directly). */
    public static synchronized Api api() {
        return api;
    }

    public static void main(String[] args) throws Exception {
        String env = System.getenv("ZALLAVIA_SERVER_PORT");
        int port = env != null && !env.trim().isEmpty() ? Integer.parseInt(env.trim()) : DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        int p = start(port);
        System.out.println("stand-in server listening on http://127.0.0.1:" + p);
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------

    /** One request: merged parameters (query then body, last wins, keys trimmed) and uploaded files. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> p = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> body = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        /** The value as sent, not trimmed (passwords). */
        public String raw(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }
    }

    /** A non-JSON answer (image or page). */
    public static final class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Req r = new Req(ex.getRequestMethod(), decode(path));
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.body);
            }
            r.p.putAll(r.query);
            r.p.putAll(r.body);
            Object out = api.handle(r);
            if (out instanceof Raw) {
                send(ex, ((Raw) out).type, ((Raw) out).bytes);
            } else {
                send(ex, "application/json; charset=utf-8", Api.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("result", 0);
            err.put("error_code", 2001);
            err.put("error", "server error: " + t);
            send(ex, "application/json; charset=utf-8", Api.GSON.toJson(err).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** application/x-www-form-urlencoded (UTF-8); keys trimmed, a later key replaces an earlier one. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    /** multipart/form-data: text parts become parameters, file parts are kept as bytes. */
    static void parseMultipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.indexOf('"', 1));
        }
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(start, headEnd);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            String value = all.substring(headEnd + 4, next);
            if (name != null) {
                if (filename != null) {
                    r.files.put(name.trim(), value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    r.body.put(name.trim(), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : new String(head.substring(s, e).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // ---- images ------------------------------------------------------------------------------

    /**
     * A PNG of w x h cells of cell pixels each; cell (x, y) is dark when on.test(x, y). Written by
     * hand (zlib + CRC32) so the server needs no AWT.
     */
    public static byte[] png(int w, int h, int cell, int rgb, java.util.function.BiPredicate<Integer, Integer> on) {
        int pw = w * cell;
        int ph = h * cell;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < ph; y++) {
            raw.write(0);
            for (int x = 0; x < pw; x++) {
                boolean dark = on.test(x / cell, y / cell);
                raw.write(dark ? (rgb >> 16) & 0xff : 0xff);
                raw.write(dark ? (rgb >> 8) & 0xff : 0xff);
                raw.write(dark ? rgb & 0xff : 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, pw);
        putInt(ihdr, 4, ph);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }
}
