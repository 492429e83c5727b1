/*
 * Adds one map marker per taxi in a list, built from each taxi's coordinates, name and plate, and
 * keeps the markers so that limpiarTaxi can later remove all of them from the map at once.
 */
package com.raltelor.welot;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the taxis of a list on the map, one marker each, and clears them again.
 */
public class DibujarMarcador {

	private GoogleMap mapa;
	/**
	 * Holds every marker added since the last clear. insertarMarcadores appends to it, so calling
	 * it twice without limpiarTaxi in between leaves both sets on the map.
	 */
	private List<Marker> marcadores = new ArrayList<Marker>();

	public DibujarMarcador(Context context, GoogleMap mapa) {
		this.mapa = mapa;
	}

	public void insertarMarcadores(List<taxi> taxilist) {
		for (taxi t : taxilist) {
			// The taxi's Double coordinates are unboxed into the LatLng, so a taxi whose latitude
			// or longitude was never set throws NullPointerException here.
			marcadores.add(mapa.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.mp))
					.position(new LatLng(t.obtenerLatitud(), t.obtenerLongitud()))
					.title(t.obtenerNombre()).snippet(t.obtenerMatricula())));
		}
	}

	public void limpiarTaxi() {
		for (Marker m : marcadores) {
			m.remove();
		}
		marcadores.clear();
	}
}
