// Stand-in for the news site's WordPress REST API, for tests and the start: a JDK HttpServer on 127.0.0.1 that
// answers GET /wp-json/wp/v2/posts (_embed, categories, per_page, page) from a posts file, newest first, and serves
// the images named in it from the uploads folder beside that file. The app's own URLs reach it through the JVM's
// http.proxyHost/http.proxyPort, which useAsProxy() sets.
package wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSite {
    private static final String INVALID_PAGE = "{\"code\":\"rest_post_invalid_page_number\","
            + "\"message\":\"The page number requested is larger than the number of pages available.\",\"data\":{\"status\":400}}";
    private final HttpServer server;
    private final File posts;

    public NewsSite(File posts) throws IOException {
        this.posts = posts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wp-json/wp/v2/posts", exchange -> {
            try {
                answerPosts(exchange);
            } catch (JSONException e) {
                send(exchange, 500, "application/json", JSONObject.quote(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/wp-content/uploads/", exchange -> {
            File image = new File(new File(posts.getParentFile(), "uploads"), new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answerPosts(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        // per_page is taken as given with no cap, unlike WordPress, which answers 400 with
        // rest_invalid_param above 100.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<String> categories = query.containsKey("categories") ? Arrays.asList(query.get("categories").split(",")) : null;

        JSONArray all = new JSONArray(new String(Files.readAllBytes(posts.toPath()), StandardCharsets.UTF_8));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject post = all.getJSONObject(i);
            JSONArray in = post.getJSONArray("categories");
            for (int j = 0; j < in.length(); j++) {
                if (categories == null || categories.contains(in.getString(j))) {
                    found.add(post);
                    break;
                }
            }
        }
        // Only date order, newest first, is served; orderby and order in the query are ignored
        // here, while WordPress honours them.
        found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));

        int pages = (found.size() + perPage - 1) / perPage;
        if (page < 1 || page > Math.max(pages, 1)) {
            send(exchange, 400, "application/json", INVALID_PAGE.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray answer = new JSONArray();
        for (JSONObject post : found.subList((page - 1) * perPage, Math.min(page * perPage, found.size()))) {
            if (!query.containsKey("_embed")) {
                post.remove("_embedded");
            }
            answer.put(post);
        }
        // The answer carries no X-WP-Total or X-WP-TotalPages header, though WordPress sends both
        // with a list of posts.
        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
