// Stand-in for the jam portal: serves its five API paths on localhost from a JSON data file.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

public class JamPortal {
    public static void main(String[] args) throws IOException {
        var data = new Gson().fromJson(Files.readString(Path.of(args[0])), JsonObject.class);
        var server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("Jam portal stand-in on port " + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, JsonObject data) throws IOException {
        var path = exchange.getRequestURI().getPath();
        var query = exchange.getRequestURI().getQuery();
        // the one parameter each path takes, such as contest=2
        var param = Pattern.compile("(\\w+)=(-?\\d{1,9})").matcher(query == null ? "" : query);
        var key = param.matches() ? param.group(1) : "";
        var id = key.isEmpty() ? 0 : Integer.parseInt(param.group(2));
        var contests = data.getAsJsonArray("contests");
        var teams = data.getAsJsonArray("teams");
        var users = data.getAsJsonArray("users");
        String json = null;
        if (path.equals("/api/v1/contest")) {
            json = contests.toString();
        } else if (path.equals("/api/v1/contest/current") && data.has("current")) {
            var current = where(contests, "id", data.get("current").getAsInt());
            json = current.isEmpty() ? null : current.get(0).toString();
        } else if (path.equals("/api/v1/contest/teams") && key.equals("contest")) {
            json = where(teams, "contest", id).toString();
        } else if (path.equals("/api/v1/team/members") && key.equals("team") && !where(teams, "id", id).isEmpty()) {
            json = where(users, "team", id).toString();
        } else if (path.equals("/api/v1/users/intro") && key.equals("contest")) {
            var contestants = new JsonArray();
            for (var team : where(teams, "contest", id)) {
                contestants.addAll(where(users, "team", team.getAsJsonObject().get("id").getAsInt()));
            }
            json = contestants.toString();
        }
        var bytes = (json == null ? "Not found" : json).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(json == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static JsonArray where(JsonArray items, String key, int value) {
        var result = new JsonArray();
        for (var item : items) {
            if (item.getAsJsonObject().get(key).getAsInt() == value) {
                result.add(item);
            }
        }
        return result;
    }
}
