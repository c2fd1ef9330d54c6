// Stand-in for Qiniu's upload server (the form upload qiniu-android-sdk 7.3.15 sends for files up to its
// 4 MB putThreshold: multipart POST to "/" with key, token, crc32 and file) and for the bucket's download
// domain (GET /<key>). Listens on 127.0.0.1; files stay in memory.
package cn.weldaren.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Upload tokens are made and checked here with a key pair of its own, in Qiniu's form: access key, ':',
 * URL-safe Base64 of the HMAC-SHA1 of the encoded policy, ':', URL-safe Base64 of the policy JSON
 * {"scope","deadline"}. A bad or expired token gets 401, a wrong crc32 406, as on Qiniu.
 */
public class QiniuStandIn {
    private static final String BUCKET = "weldaren-photos";
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private final String accessKey = UUID.randomUUID().toString();
    private final String secretKey = UUID.randomUUID().toString();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    public QiniuStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Host and port, as the upload host setting and the photo urls take it: "127.0.0.1:PORT". */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Set<String> getKeys() {
        return new TreeSet<>(files.keySet());
    }

    public synchronized boolean hasKey(String key) {
        return files.containsKey(key);
    }

    /** A token for the whole bucket, valid for an hour. */
    public String makeToken() {
        String policy = base64(("{\"scope\":\"" + BUCKET + "\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + sign(policy) + ":" + policy;
    }

    private boolean isValid(String token, String key) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey) || !sign(parts[2]).equals(parts[1]))
            return false;
        JsonObject policy = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[2]),
                StandardCharsets.UTF_8), JsonObject.class);
        String scope = policy.get("scope").getAsString();
        return policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000
                && (scope.equals(BUCKET) || scope.equals(BUCKET + ":" + key));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("GET".equals(exchange.getRequestMethod())) {
            // getPath drops the query, so the imageView2 thumbnail URLs built for orders get the
            // stored file whole and unscaled, unlike Qiniu, which resizes the picture; every file
            // also goes out as image/jpeg, whatever its bytes are.
            byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
            BackendStandIn.send(exchange, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            return;
        }
        Map<String, byte[]> form = parseForm(exchange, body);
        byte[] file = form.get("file");
        String key = form.containsKey("key") ? text(form.get("key")) : null;
        JsonObject answer = new JsonObject();
        int code = 200;
        if (!exchange.getRequestURI().getPath().equals("/")) {
            // the SDK's resumable upload (mkblk, bput, mkfile) for files over 4 MB is not served
            code = 404;
            answer.addProperty("error", "no such entry");
        } else if (!form.containsKey("token") || !isValid(text(form.get("token")), key)) {
            code = 401;
            answer.addProperty("error", "bad token");
        } else if (file == null) {
            code = 400;
            answer.addProperty("error", "file not specified");
        } else if (form.containsKey("crc32") && Long.parseLong(text(form.get("crc32"))) != crc32(file)) {
            code = 406;
            answer.addProperty("error", "crc32 not match");
        } else {
            String hash = etag(file);
            // without a key Qiniu names the file by its hash
            files.put(key != null ? key : hash, file);
            answer.addProperty("hash", hash);
            answer.addProperty("key", key != null ? key : hash);
        }
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        BackendStandIn.send(exchange, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parseForm(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> form = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary="))
            return form;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so string positions are byte positions
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int start = s.indexOf(boundary);
        while (start >= 0) {
            int end = s.indexOf("\r\n" + boundary, start + boundary.length());
            int data = s.indexOf("\r\n\r\n", start);
            if (end < 0 || data < 0 || data > end)
                break;
            Matcher name = PART_NAME.matcher(s.substring(start, data));
            if (name.find())
                form.put(name.group(1), Arrays.copyOfRange(body, data + 4, end));
            start = end + 2;
        }
        return form;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag of a file of one block (up to 4 MB): 0x16 and the SHA-1, URL-safe Base64. */
    private static String etag(byte[] file) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
            byte[] tagged = new byte[21];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, 20);
            return base64(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
