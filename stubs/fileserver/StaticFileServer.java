package fileserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the tile, radar, SRTM3 elevation and update servers that the program downloads
 * from: serves the files of one folder over HTTP on this machine. GET /a/b.png answers with
 * folder/a/b.png, or 404 where there is no such file; the query string is ignored.
 *
 * Run: java -cp target/classes fileserver.StaticFileServer FOLDER PORT
 */
public class StaticFileServer {
    HttpServer server;

    /**
     * Port 0 takes a free port; getPort() tells which.
     */
    public StaticFileServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File f = new File(folder, exchange.getRequestURI().getPath());
            if (f.isFile()) {
                exchange.sendResponseHeaders(200, f.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(f.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StaticFileServer s = new StaticFileServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on http://127.0.0.1:" + s.getPort() + "/");
    }
}
