package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Bellemex ad server, which is an ad service and is not rebuilt here. A GET with
 * sid=S answers the file S.json of the ads folder ({"type": ..., "markup": ...}), or 204 when there
 * is none. Alone: java stubs/adserver/adserver/AdServer.java PORT DIR
 */
public class AdServer {

    public static HttpServer start(int port, final File ads) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String sid = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("sid=")) {
                    sid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            File ad = new File(ads, sid + ".json");
            boolean found = !sid.isEmpty() && ad.isFile();
            System.out.println("ad server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (found ? " -> " + ad.getName() : " -> no ad"));
            if (!found) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(ad.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]).getAbsoluteFile());
        System.out.println("ad server on port " + args[0] + ", ads from " + args[1]);
    }
}
