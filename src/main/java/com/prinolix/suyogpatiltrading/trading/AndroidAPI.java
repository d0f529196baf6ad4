/*
 * Client for the portal's single JSON endpoint. Each public method packs its arguments under fixed
 * keys into a parameters object and hands it, with a method name, to call. call does one blocking
 * POST and parses the whole reply body. Network, HTTP and JSON failures surface as exceptions, so
 * callers run these methods off the main thread and catch what they throw.
 */
package com.prinolix.suyogpatiltrading.trading;

import com.prinolix.suyogpatiltrading.DBClass;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class AndroidAPI {

    /**
     * POSTs {"method": method, "parameters": parameters} to DBClass.webURL and returns the reply,
     * whose "Value" holds the result.
     */
    private JSONObject call(String method, JSONObject parameters) throws Exception {
        JSONObject request = new JSONObject().put("method", method).put("parameters", parameters);

        HttpURLConnection connection = (HttpURLConnection) new URL(DBClass.webURL).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setDoOutput(true);
        try {
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();

            // The \A delimiter makes the Scanner return the whole stream as one token. An empty
            // body yields "", which the JSONObject constructor rejects with an exception.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            // Releases the connection on every path, including when writing or parsing throws.
            connection.disconnect();
        }
    }

    public JSONObject Login(String mobileno, String password, String installationid) throws Exception {
        return call("Login", new JSONObject()
                .put("mobileno", mobileno)
                .put("password", password)
                .put("installationid", installationid));
    }

    public JSONObject Register(String name, String mobileno, String installationid) throws Exception {
        return call("Register", new JSONObject()
                .put("name", name)
                .put("mobileno", mobileno)
                .put("installationid", installationid));
    }

    public JSONObject GetFirebaseIdOfUser(String firebaseId) throws Exception {
        return call("GetFirebaseIdOfUser", new JSONObject().put("firebaseid", firebaseId));
    }

    public JSONObject BrokerWebsiteList() throws Exception {
        return call("BrokerWebsiteList", new JSONObject());
    }
}
