package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's version server, which can't be had. It answers POST
 * checkUpVersionForProject (form fields clientType and project) from a data file whose lines each
 * hold a project, its versionNum and its updateInfo, separated by tabs: a project it holds gets
 * {"result":1,"versionNum":n,"updateInfo":"..."}, any other {"result":0}.
 * Run on its own: java server.VersionServer PORT DATA_FILE
 */
public class VersionServer {

    private final HttpServer server;

    public VersionServer(int port, String dataFile) throws IOException {
        final Map<String, String[]> projects = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 3);
            if (fields.length == 3) {
                projects.put(fields[0], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/checkUpVersionForProject", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                String[] project = projects.get(formField(readBody(exchange.getRequestBody()), "project"));
                String json = project == null ? "{\"result\":0}"
                        : "{\"result\":1,\"versionNum\":" + Integer.parseInt(project[1].trim())
                        + ",\"updateInfo\":\"" + project[2].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        new VersionServer(Integer.parseInt(args[0]), args[1]);
    }
}
