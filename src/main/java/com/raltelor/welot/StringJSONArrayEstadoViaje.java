/*
 * Parses trip-state text from the server into an EstadoViaje. conversionStringJSONArray turns the
 * text into a JSONArray by wrapping it under a given key, and returns null when the value is not
 * an array. conversionJSONArrayEstadoViaje then copies twenty named fields of the array's first
 * object into a new EstadoViaje: flags and counters as ints, coordinates and accumulated values as
 * doubles, and client name and phone as strings.
 */
package com.raltelor.welot;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringJSONArrayEstadoViaje {

    public static JSONArray conversionStringJSONArray(String cadena,String nombre){
        JSONArray jsonArray=null;
        try {
            // The key goes in unquoted, which org.json's lenient parser accepts: nombre "d" and
            // cadena "[{...}]" give {d:[{...}]}. A cadena that is not an array makes getJSONArray
            // throw and the method return null; a null cadena concatenates as the text null and
            // fails the same way.
            JSONObject jsonobjet = new JSONObject(("{"+nombre+":"+cadena+"}"));
            jsonArray=jsonobjet.getJSONArray(nombre);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        return jsonArray;
    }

    public static EstadoViaje conversionJSONArrayEstadoViaje(JSONArray json){
        EstadoViaje s_estadoViaje=new EstadoViaje();
        // Unlike the other converters, a null array returns an empty EstadoViaje rather than null.
        if(json!=null){
            try {

                JSONObject jsonobject= json.getJSONObject(0);
                s_estadoViaje.agregarAbordo(jsonobject.getInt("abordado"));
                s_estadoViaje.agregarCancelar(jsonobject.getInt("cancelar"));
                s_estadoViaje.agregarAceptar(jsonobject.getInt("aceptar"));
                s_estadoViaje.agregarCancelarUS(jsonobject.getInt("canceladoporus"));
                s_estadoViaje.agregarFinalizado(jsonobject.getInt("finalizado"));
                s_estadoViaje.agregarID(jsonobject.getInt("id"));
                s_estadoViaje.agregarLogged(jsonobject.getInt("logged"));
                s_estadoViaje.agregarOcupado(jsonobject.getInt("ocupado"));
                s_estadoViaje.agregarRequerido(jsonobject.getInt("requerido"));
                s_estadoViaje.agregarVetado(jsonobject.getInt("vetado"));
                s_estadoViaje.agregarSaldoviajes(jsonobject.getInt("saldoviajes"));
                s_estadoViaje.agregarLongitud(jsonobject.getDouble("longitud"));
                s_estadoViaje.agregarLatitud(jsonobject.getDouble("latitud"));
                s_estadoViaje.agregarNombre(jsonobject.getString("cliente"));
                s_estadoViaje.agregarTelefono(jsonobject.getString("telefono"));
                s_estadoViaje.agregarAcumpos(jsonobject.getDouble("acumpos"));
                s_estadoViaje.agregarAcumtime(jsonobject.getDouble("acumtime"));
                s_estadoViaje.agregarAcumtimeparado(jsonobject.getDouble("acumtimeparado"));
                s_estadoViaje.agregarAcumtimeandando(jsonobject.getDouble("acumtimeandando"));
                s_estadoViaje.agregarTarifa(jsonobject.getDouble("tarifa"));

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("NIT","ERROR OBTENER ESTADO DE VIAJE"+e.getMessage());
                s_estadoViaje=null;
            }
        }
        return s_estadoViaje;
    }
}
