/*
 * Turns a string map into JSON text.
 */
package com.braledor.sas4_manager.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonEncoder {
    JSONObject obj;
    HashMap map ;

    public JsonEncoder(HashMap<String, String> map) {
        this.map = new HashMap<>();
        this.map.clear();
        // The caller's map is kept by reference, so entries changed later still appear in getJson.
        this.map = map;
    }


    public String getJson() {
        obj = new JSONObject(map);
        return obj.toString();
    }
}
