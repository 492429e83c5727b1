/*
 * Reads a user's id, latitude and longitude from the first object of a server array, after
 * conversionStringJSONArray has wrapped the raw text under a key and parsed it. A null array, an
 * empty array or any missing field yields null instead of a Usuario.
 */
package com.raltelor.welot;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringJSONArrayUsuario {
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

    public static Usuario conversionJSONArrayUsuario(JSONArray json){
        Usuario user= new Usuario();

        if(json!=null){
            try {
                Log.e("NIT","jsonnonull");
                JSONObject jsonobject= json.getJSONObject(0);

                user.agregarID(jsonobject.getString("id"));
                // Coordinates are kept as strings here, unlike the double fields of the other
                // converters.
                user.agregarLatitud(jsonobject.getString("latitud"));
                user.agregarLongitud(jsonobject.getString("longitud"));

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("NIT","eeeeeeee");
                user=null;
            }
        }else{
            user=null;
        }
        return user;
    }
}
