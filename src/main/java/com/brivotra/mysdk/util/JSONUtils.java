package com.brivotra.mysdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * True for a JSON object or array; false for null or any other text.
     */
    public static boolean isJSONValid(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
