/*
 * Builds a list of taxi objects from server text. conversionStringJSONArray first wraps the text
 * under a key and extracts the array, returning null on any parse failure.
 * conversionJSONArrayTaxilist then walks every element and fills a taxi from its fields. The ind
 * argument picks the field set: 1 adds photo, accepted flag and phone to the basic id, position,
 * name, licence, description and plate.
 */
package com.raltelor.welot;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringJSONArrayTaxi {


    public static JSONArray conversionStringJSONArray(String cadena,String nombre){
        JSONArray jsonArray=null;
        try {
            // A missing or non-array value under nombre makes getJSONArray throw, which becomes a
            // null return.
            JSONObject jsonobjet = new JSONObject(("{"+nombre+":"+cadena+"}"));
            jsonArray=jsonobjet.getJSONArray(nombre);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        return jsonArray;
    }

    public static List<taxi> conversionJSONArrayTaxilist(JSONArray json,int ind){
        List<taxi> taxilist= new ArrayList<>();
        // A null or empty array gives an empty list, while any parse error gives null, so callers
        // must tell empty apart from failed.
        if(json!=null){
            try {
                for(int i=0;i<json.length();i++) {
                    JSONObject jsonobject = json.getJSONObject(i);
                    taxi t_taxis = new taxi();


                    if(ind==1){
                        // The phone is read for logging before any setter runs, so a missing
                        // telefono fails the element here.
                        Log.e("NIT",jsonobject.getString("telefono"));
                        t_taxis.agregarID(jsonobject.getString("id"));
                        t_taxis.agregarLatitud(jsonobject.getDouble("latitud"));
                        t_taxis.agregarLongitud(jsonobject.getDouble("longitud"));
                        t_taxis.agregarNombre(jsonobject.getString("nombre"));
                        t_taxis.agregarLicencia(jsonobject.getString("licencia"));
                        t_taxis.agregarDescripcion(jsonobject.getString("descripcion"));
                        t_taxis.agregarMatricula(jsonobject.getString("matricula"));
                        t_taxis.agregarFoto(jsonobject.getString("foto"));
                        t_taxis.agregarAceptado(jsonobject.getString("aceptado"));
                        t_taxis.agregarTelefono(jsonobject.getString("telefono"));
                        taxilist.add(t_taxis);
                    }else{ //SOLO PARA LISTA TAXIS
                        t_taxis.agregarID(jsonobject.getString("id"));
                        t_taxis.agregarLatitud(jsonobject.getDouble("latitud"));
                        t_taxis.agregarLongitud(jsonobject.getDouble("longitud"));
                        t_taxis.agregarNombre(jsonobject.getString("nombre"));
                        t_taxis.agregarLicencia(jsonobject.getString("licencia"));
                        t_taxis.agregarDescripcion(jsonobject.getString("descripcion"));
                        t_taxis.agregarMatricula(jsonobject.getString("matricula"));
                        taxilist.add(t_taxis);
                    }



                }

            } catch (JSONException e) {
                e.printStackTrace();

                Log.e("NIT","ERROR OBTENER TAXILIST"+e.getMessage());
                // One bad element discards the whole list, including taxis already added.
                taxilist=null;

            }
        }
        return taxilist;
    }
}
