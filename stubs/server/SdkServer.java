// Stand-in for the SDK server, which can't be had (identify, relay), on loopback at the given port
package server;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.net.http.*;
import java.net.http.HttpRequest.BodyPublishers;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SdkServer {
    // "name":"text" or "name":value of flat JSON, with escapes such as "\/"
    private static final Pattern FIELD = Pattern.compile("\"([^\"]+)\":(?:\"((?:\\\\.|[^\"])*)\"|([^,}]+))");
    static final Map<String, Map<String, String>> RECORDS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game/sdk/identify", ex -> {
            Map<String, String> record = parse(ex.getRequestBody().readAllBytes());
            if (List.of("platformOpenId", "realName", "identify").stream().anyMatch(k -> record.getOrDefault(k, "").isEmpty())) {
                reply(ex, 1, "platformOpenId, realName and identify are required", "");
                return;
            }
            RECORDS.put(record.get("platformOpenId"), record);
            reply(ex, 0, "", "");
        });
        server.createContext("/handle_request", ex -> {
            Map<String, String> relay = parse(ex.getRequestBody().readAllBytes());
            try {
                String type = relay.get("type"), data = decode(relay.get("data")), form = parse(data.getBytes(UTF_8)).entrySet().stream()
                        .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), UTF_8)).collect(Collectors.joining("&"));
                var request = HttpRequest.newBuilder(URI.create(decode(relay.get("url")) + ("get".equals(type) ? "?" + form : "")));
                parse(decode(relay.get("headers")).getBytes(UTF_8)).forEach(request::header);
                switch (type) {
                    case "get" -> request.GET();
                    case "postForm" -> request.header("Content-Type", "application/x-www-form-urlencoded").POST(BodyPublishers.ofString(form));
                    case "postJson" -> request.header("Content-Type", "application/json").POST(BodyPublishers.ofString(data));
                    default -> throw new IllegalArgumentException("unknown type " + type);
                }
                byte[] body = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray()).body();
                reply(ex, 0, "", "\"urlResData\":\"" + Base64.getEncoder().encodeToString(body) + "\"");
            } catch (Exception e) {
                reply(ex, 2, e.toString(), "");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parse(byte[] json) {
        Map<String, String> fields = new HashMap<>();
        for (Matcher m = FIELD.matcher(new String(json, UTF_8)); m.find(); ) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        return fields;
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String msg, String data) throws IOException {
        byte[] out = ("{\"code\":" + code + ",\"msg\":\"" + msg.replace('"', '\'') + "\",\"data\":{" + data + "}}").getBytes(UTF_8);
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
