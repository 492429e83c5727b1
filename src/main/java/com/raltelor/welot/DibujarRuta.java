package com.raltelor.welot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws the route from the taxi to the passenger on the map. No directions service is reached
 * here: the route is the straight line between the two points.
 */
public class DibujarRuta extends AsyncTask<Void, Void, PolylineOptions> {

	private GoogleMap mapa;
	private LatLng origen, destino;
	private Polyline ruta;

	public void parametrosRuta(Activity actividad, Context context, GoogleMap mapa,
			double latitudOrigen, double longitudOrigen, double latitudDestino, double longitudDestino) {
		this.mapa = mapa;
		origen = new LatLng(latitudOrigen, longitudOrigen);
		destino = new LatLng(latitudDestino, longitudDestino);
	}

	@Override
	protected PolylineOptions doInBackground(Void... params) {
		return new PolylineOptions().add(origen, destino).width(8).color(Color.BLUE);
	}

	@Override
	protected void onPostExecute(PolylineOptions opciones) {
		if (!isCancelled()) {
			ruta = mapa.addPolyline(opciones);
		}
	}

	public void cleanRuta() {
		cancel(true);
		if (ruta != null) {
			ruta.remove();
			ruta = null;
		}
	}
}
