/*
 * A loopback HTTP server, started by the constructor on a free port, answers /pipl/policy. Without
 * a non-empty bundle-identifier it returns 400. Otherwise it returns 200 with the version it was
 * started with and URLs under its own address that repeat the request's bundle-identifier and
 * platform as a query.
 */
package privacyservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the privacy-policy service, which can't be had here: an HTTP server on loopback
 * that answers the app's request with the policy data for the version it was started with, the
 * URLs built from its own address and the request's parameters.
 */
public class PrivacyServiceStub {
    private final HttpServer server;
    private final int version;

    public PrivacyServiceStub(int version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pipl/policy", this::handle);
        server.start();
    }

    public String getUrl() {
        return base() + "pipl/policy";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String bundle = query.get("bundle-identifier");
        int status = 400;
        String body = "{\"error\":\"bundle-identifier missing\"}";
        if (bundle != null && !bundle.isEmpty()) {
            String app = "?bundle-identifier=" + bundle + "&platform=" + query.get("platform");
            try {
                body = new JSONObject()
                        .put("region", "CN")
                        .put("version", version)
                        .put("privacyPolicyUrl", base() + "privacy/v" + version + app)
                        .put("urlGlobal", base() + "privacy/global/v" + version + app)
                        .put("urlThirdPartySdkList", base() + "privacy/third-party-sdks" + app)
                        .put("urlUserProfileList", base() + "privacy/user-profile" + app)
                        .put("urlAutoRenewAgreement", base() + "privacy/auto-renew" + app)
                        .toString();
                status = 200;
            } catch (JSONException e) {
                status = 500;
                body = "{}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
