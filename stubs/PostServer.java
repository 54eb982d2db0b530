package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the post service, which can't be had here: serves a folder on 127.0.0.1.
 * GET /p/CODE/?__a=1 answers the post made from the files in FOLDER/CODE/ (its images by name, and
 * its video when it holds an .mp4); any other GET answers that file's bytes, or 404.
 */
public class PostServer {
    private final File folder;
    private final HttpServer server;

    /** Serves folder on port, or on a free one when port is 0. */
    public PostServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path);
        byte[] body = null;
        if ("__a=1".equals(exchange.getRequestURI().getQuery()) && path.matches("/p/[^/]+/")) {
            body = post(path.split("/")[2]);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private byte[] post(String code) {
        File[] files = new File(folder, code).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        JsonObject media = new JsonObject();
        JsonArray edges = new JsonArray();
        media.addProperty("shortcode", code);
        for (File file : files) {
            String url = url() + "/" + code + "/" + file.getName();
            if (file.getName().endsWith(".mp4")) {
                media.addProperty("is_video", true);
                media.addProperty("video_url", url);
            } else {
                if (edges.isEmpty()) {
                    media.addProperty("display_url", url);
                }
                JsonObject node = new JsonObject();
                node.addProperty("display_url", url);
                JsonObject edge = new JsonObject();
                edge.add("node", node);
                edges.add(edge);
            }
        }
        if (edges.size() > 1) {
            JsonObject sidecar = new JsonObject();
            sidecar.add("edges", edges);
            media.add("edge_sidecar_to_children", sidecar);
        }
        JsonObject graphql = new JsonObject();
        graphql.add("shortcode_media", media);
        JsonObject answer = new JsonObject();
        answer.add("graphql", graphql);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }
}
