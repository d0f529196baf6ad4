package com.prinolix.suyogpatiltrading.trading;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {

    public String getStringValue(JSONObject object) throws Exception {
        return object.getString("Value");
    }

    /**
     * Reads "Value" as an array of rows; each row's columns follow the order of fields.
     */
    public String[][] parseDataTable(JSONObject object, String[] fields) throws Exception {
        JSONArray rows = object.getJSONArray("Value");
        String[][] table = new String[rows.length()][fields.length];
        for (int i = 0; i < rows.length(); i++) {
            for (int j = 0; j < fields.length; j++) {
                table[i][j] = rows.getJSONObject(i).getString(fields[j]);
            }
        }
        return table;
    }
}
