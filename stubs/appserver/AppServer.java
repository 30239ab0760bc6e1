package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's own server (login, crash reports, live points): speaks what
 * server.ServerClient speaks and keeps what it gets as plain files in one folder. users.txt holds
 * the known accounts, one "name password" a line; crash reports go to crash/USER_N.txt (N from 1),
 * live points ("time latitude longitude altitude" lines) are appended to live/USER.txt and shown
 * by GET /biking/USER/create_page.cgi.
 *
 * Run: java -cp target/classes appserver.AppServer FOLDER PORT
 */
public class AppServer {
    HttpServer server;
    final File folder;

    /**
     * Port 0 takes a free port; getPort() tells which.
     */
    public AppServer(File dataFolder, int port) throws IOException {
        folder = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> q = fields(ex.getRequestURI().getRawQuery());
        String user = q.get("user");
        boolean known = password(user) != null;
        if (method.equals("POST") && path.equals("/login")) {
            Map<String, String> form = fields(new String(body, StandardCharsets.UTF_8));
            String password = password(form.get("user"));
            if (password == null) answer(ex, 404, "text/plain", "unknown user");
            else if (!password.equals(form.get("password"))) answer(ex, 403, "text/plain", "wrong password");
            else answer(ex, 200, "text/plain", "ok");
        } else if (method.equals("POST") && (path.equals("/crash") || path.equals("/live"))) {
            boolean crash = path.equals("/crash");
            if (!known && !(crash && "no_check".equals(q.get("check")))) {
                answer(ex, 403, "text/plain", "unknown user");
                return;
            }
            File dir = new File(folder, path.substring(1));
            dir.mkdirs();
            if (crash) {
                int n = 1;
                while (new File(dir, safe(user) + "_" + n + ".txt").exists()) n++;
                Files.write(new File(dir, safe(user) + "_" + n + ".txt").toPath(), body);
            } else {
                Files.write(new File(dir, safe(user) + ".txt").toPath(), body,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            answer(ex, 200, "text/plain", "ok");
        } else if (method.equals("GET") && path.matches("/biking/[^/]+/create_page\\.cgi")) {
            String name = path.split("/")[2];
            File f = new File(folder, "live/" + safe(name) + ".txt");
            if (!f.isFile()) {
                answer(ex, 404, "text/plain", "no live points");
                return;
            }
            String points = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            answer(ex, 200, "text/html; charset=utf-8", "<html><head><title>Live: " + html(name)
                    + "</title></head><body><h1>Live: " + html(name) + "</h1>\n<pre>\n" + html(points)
                    + "</pre></body></html>\n");
        } else {
            answer(ex, 404, "text/plain", "not found");
        }
    }

    /**
     * The password of a user in users.txt, or null for an unknown user.
     */
    String password(String user) throws IOException {
        File f = new File(folder, "users.txt");
        if (user == null || !f.isFile()) return null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.trim().split("\\s+", 2);
            if (p[0].equals(user) && !user.isEmpty()) return p.length > 1 ? p[1] : "";
        }
        return null;
    }

    static Map<String, String> fields(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A user name as a file name: anything but letters, digits, '-' and '_' becomes '_'. */
    static String safe(String user) {
        return user == null ? "" : user.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void answer(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("app server on http://127.0.0.1:" + s.getPort() + "/, data in " + args[0]);
    }
}
