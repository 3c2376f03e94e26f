/*
 * Small working replacement of the company's server, which can't be had here: its web service
 * (getAppConfig, getAppVersion, getPushInfo), the APK download, the push queue and the picture
 * upload, on one port on localhost. Answers come from settings.properties beside it and from what
 * was posted to it. Start: java stubs/server/StubServer.java [port [settings file]]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StubServer {

    private final Properties settings = new Properties();
    private final File settingsFile;
    private final String base;
    private final File uploads;
    private final List<String[]> pushQueue = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, new File(args.length > 1 ? args[1] : "stubs/server/settings.properties"));
        System.out.println("stub server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port, File settingsFile) throws IOException {
        StubServer stub = new StubServer(port, settingsFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private StubServer(int port, File settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        base = "http://localhost:" + port;
        uploads = Files.createTempDirectory("stub-uploads").toFile();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        if (path.startsWith("/ws/")) {
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            String xml = webService(path.substring(4), form);
            if (xml == null) {
                answer(exchange, 404, "text/plain", new byte[0]);
            } else {
                answer(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/push")) {
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            String id;
            synchronized (pushQueue) {
                id = String.valueOf(pushQueue.size() + 1);
                pushQueue.add(new String[] { id, form.get("systemCode"), form.get("title"), form.get("content") });
            }
            answer(exchange, 200, "text/plain", id.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/upload")) {
            answer(exchange, 200, "application/json", upload(exchange, body).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            serve(exchange, new File(uploads, new File(path).getName()));
        } else if (path.equals("/download")) {
            serve(exchange, new File(settingsFile.getParentFile(), settings.getProperty("download")));
        } else {
            answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The method's XML answer, or null for a method the service does not have. */
    private String webService(String method, Map<String, String> form) {
        StringBuilder xml = new StringBuilder();
        String domain = form.get("domain") + ".";
        if (method.equals("getAppConfig")) {
            element(xml, "hasMember", settings.getProperty(domain + "hasMember"));
            element(xml, "themeAppColor", settings.getProperty(domain + "themeAppColor"));
        } else if (method.equals("getAppVersion")) {
            element(xml, "versionCode", settings.getProperty(domain + "versionCode"));
            element(xml, "downloadUrl", base + "/download");
        } else if (method.equals("getPushInfo")) {
            synchronized (pushQueue) {
                for (String[] push : pushQueue) {
                    if (push[1] != null && push[1].equals(form.get("systemCode"))) {
                        xml.append("<pushInfo>");
                        element(xml, "id", push[0]);
                        element(xml, "title", push[2]);
                        element(xml, "content", push[3]);
                        xml.append("</pushInfo>");
                    }
                }
            }
        } else {
            return null;
        }
        return xml.toString();
    }

    private static void element(StringBuilder xml, String tag, String text) {
        if (text != null) {
            text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
        }
    }

    /** Saves each file part of a multipart body; answers a JSON array of their URLs. */
    private String upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<String> urls = new ArrayList<>();
        for (String part : text.split(boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10)).replaceAll("[^\\w.-]", "_");
            File file = new File(uploads, uploads.list().length + "-" + name);
            Files.write(file.toPath(), part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            urls.add("\"" + base + "/files/" + file.getName() + "\"");
        }
        return "[" + String.join(",", urls) + "]";
    }

    private static void serve(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
