/*
 * Turns a server reply into a Conekta object in two steps: conversionStringJSONArray wraps the raw
 * text under a key and parses it as a JSONArray, then conversionJSONArrayConekta reads the first
 * element's barcode, barcode URL, expiry and store name. Both steps return null on failure, so the
 * second can take the first's output directly.
 */
package com.raltelor.welot;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringJSONArrayConekta {
    public static JSONArray conversionStringJSONArray(String cadena,String nombre){
        JSONArray jsonArray=null;
        try {
            JSONObject jsonobjet = new JSONObject(("{"+nombre+":"+cadena+"}"));
            jsonArray=jsonobjet.getJSONArray(nombre);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        return jsonArray;
    }

    public static Conekta conversionJSONArrayConekta(JSONArray json){
        Conekta conek=new Conekta();
        if(json!=null){
            try {

                // An empty array throws here, so it yields null just like a missing key.
                JSONObject jsonobject= json.getJSONObject(0);

                conek.agregarBarcode(jsonobject.getString("barcode"));
                conek.agregarBarcodeUrl(jsonobject.getString("barcode_url"));
                conek.agregarExpiresAt(jsonobject.getString("expires_at"));
                conek.agregarStoreName(jsonobject.getString("store_name"));

            } catch (JSONException ke) {
                ke.printStackTrace();
                Log.e("NIT","error="+ke);
                conek=null;
            }
        }else{
            conek=null;
        }
        return conek;
    }
}
