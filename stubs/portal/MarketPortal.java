/*
 * Stand-in for the market portal at DBClass.webURL, which can't be had here. A small working
 * server on 127.0.0.1 that takes the app's POSTed {"method": ..., "parameters": {...}} and answers
 * {"Value": ...}. Users and Firebase ids are kept in memory; the broker list is stubs/brokers.tsv.
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketPortal {

    /** Registered users by mobile number, as "userid/mobileno/name". */
    final Map<String, String> users = new HashMap<>();
    /** Every Firebase id that GetFirebaseIdOfUser was sent, in order. */
    public final List<String> firebaseIds = new ArrayList<>();
    final HttpServer server;

    /** Starts serving on the given port, or on a free one for 0. */
    public MarketPortal(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String reply;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = new JSONObject().put("Value", answer(request.getString("method"), request.getJSONObject("parameters"))).toString();
            } catch (Exception e) {
                status = 400;
                reply = e.toString();
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized Object answer(String method, JSONObject parameters) throws Exception {
        switch (method) {
            case "Register":
                String mobileno = parameters.getString("mobileno");
                if (users.containsKey(mobileno)) {
                    return "exists";
                }
                users.put(mobileno, (users.size() + 1) + "/" + mobileno + "/" + parameters.getString("name"));
                return "success";
            case "Login":
                return users.getOrDefault(parameters.getString("mobileno"), "failed");
            case "GetFirebaseIdOfUser":
                firebaseIds.add(parameters.getString("firebaseid"));
                return "success";
            case "BrokerWebsiteList":
                JSONArray rows = new JSONArray();
                for (String line : Files.readAllLines(Paths.get("stubs/brokers.tsv"))) {
                    String[] columns = line.split("\t");
                    rows.put(new JSONObject().put("BrokerName", columns[0]).put("BrokerWebsite", columns[1]));
                }
                return rows;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }
}
