/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver with Gson), its state in memory, answering each call the app makes with
 * the keys its parsing code reads, in the envelope {"status":true,"data":..} or
 * {"status":false,"error":".."}. OTPs go to its log (the SMS gateway's part). Start it with
 *   mvn -q test-compile exec:java -Dexec.mainClass=apistub.ApiServer -Dexec.classpathScope=test -Dexec.args="8080"
 * Optional arguments after the port: the app release it announces and whether it is forced
 * ("1.1 1"). Besides the app's own paths it has the acts of the customer and the administrator
 * (see Customer and Admin below), which tests and try-outs call.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    /** A request's fields, and its uploaded files by part name. */
    public static class Request {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    public static class Upload {
        public final String name, fileName;
        public final byte[] data;

        Upload(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A refused call: answered as {"status":false,"error":message}. */
    public static class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }

    interface Handler {
        JsonElement handle(Request request);
    }

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Map<String, Handler> handlers = new HashMap<>();
    final Set<String> authentications = ConcurrentHashMap.newKeySet();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Catalogue catalogue;
    final Accounts accounts = new Accounts(this);
    final Tasks tasks = new Tasks(this);
    final Notifications notifications = new Notifications(this);
    private final HttpServer http;
    String releaseVersion = "1.0", forceUpdate = "0";

    public ApiServer(int port) throws IOException {
        catalogue = new Catalogue(java.nio.file.Paths.get(System.getProperty("apistub.catalogue", "stubs/api/services.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        open("Auth/authentication", request -> {
            String value = token(32);
            authentications.add(value);
            JsonObject data = new JsonObject();
            data.addProperty("authentication", value);
            return data;
        });
        accounts.register();
        accounts.registerAdmin();
        accounts.registerProfile();
        tasks.register();
        tasks.registerCustomer();
        tasks.registerRecords();
        notifications.register();
    }

    /** A path of the app's API that the caller must carry the authentication value to. */
    void path(String path, Handler handler) {
        handlers.put(path, request -> {
            if (!authentications.contains(request.get("authentication"))) {
                throw new Refusal("Authentication failed");
            }
            return handler.handle(request);
        });
    }

    /** A path open to every caller (the authentication call and the extra acts). */
    void open(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/tasker_api/v1/";
    }

    /** The app release that Auth/provider_device_token announces. */
    public void setRelease(String version, String forceupdate) {
        releaseVersion = version;
        forceUpdate = forceupdate;
    }

    String token(int length) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() < length) builder.append(Integer.toHexString(random.nextInt(16)));
        return builder.toString();
    }

    String otp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    String store(Upload upload) {
        String name = token(12) + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(name, upload.data);
        return "http://127.0.0.1:" + port() + "/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.contains("/files/")) {
            byte[] data = files.get(path.substring(path.lastIndexOf('/') + 1));
            exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
            if (data != null) exchange.getResponseBody().write(data);
            exchange.close();
            return;
        }
        String[] segments = path.split("/");
        String key = segments.length < 2 ? "" : segments[segments.length - 2] + "/" + segments[segments.length - 1];
        Handler handler = handlers.get(key);
        JsonObject reply = new JsonObject();
        int code = 200;
        if (handler == null) {
            code = 404;
            reply.addProperty("status", false);
            reply.addProperty("error", "No such path: " + path);
        } else {
            try {
                JsonElement data;
                synchronized (this) {
                    data = handler.handle(parse(exchange));
                }
                reply.addProperty("status", true);
                reply.add("data", data);
            } catch (Refusal refusal) {
                reply.addProperty("status", false);
                reply.addProperty("error", refusal.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                reply.addProperty("status", false);
                reply.addProperty("error", String.valueOf(e));
            }
        }
        System.out.println("[api] " + exchange.getRequestMethod() + " " + key + " -> " + code);
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) decodeForm(query, request);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void decodeForm(String form, Request request) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void decodeMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName != null) {
                String partName = name;
                for (int i = 2; request.files.containsKey(partName); i++) partName = name + "#" + i;
                request.files.put(partName, new Upload(name, fileName, content));
            } else if (name != null) {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String attribute) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) server.setRelease(args[1], args[2]);
        server.start();
        System.out.println("[api] listening on " + server.baseUrl());
    }
}
