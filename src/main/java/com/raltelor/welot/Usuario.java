/*
 * Holds an id and a position as three strings, each with a replacing setter and a getter. The
 * coordinates stay text here, unlike taxi's Double ones.
 */
package com.raltelor.welot;

public class Usuario {

	private String id;
	private String latitud;
	private String longitud;

	public void agregarID(String id) {
		this.id = id;
	}

	public String obtenerID() {
		return id;
	}

	public void agregarLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String obtenerLatitud() {
		return latitud;
	}

	public void agregarLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String obtenerLongitud() {
		return longitud;
	}
}
