/*
 * Holds one taxi's data as plain fields, each with a setter that replaces it and a getter that
 * returns it. DibujarMarcador reads the coordinates, name and plate from these getters to build a
 * map marker.
 */
package com.raltelor.welot;

public class taxi {

	private String id;
	/**
	 * Boxed Double fields: unset coordinates read back as null, and DibujarMarcador unboxes them
	 * into a LatLng, which throws on null.
	 */
	private Double latitud;
	private Double longitud;
	private String nombre;
	private String licencia;
	private String descripcion;
	private String matricula;
	private String foto;
	/**
	 * Kept as a string like every non-coordinate field. No parsing or checking happens in this
	 * class.
	 */
	private String aceptado;
	private String telefono;

	public void agregarID(String id) {
		this.id = id;
	}

	public String obtenerID() {
		return id;
	}

	public void agregarLatitud(Double latitud) {
		this.latitud = latitud;
	}

	public Double obtenerLatitud() {
		return latitud;
	}

	public void agregarLongitud(Double longitud) {
		this.longitud = longitud;
	}

	public Double obtenerLongitud() {
		return longitud;
	}

	public void agregarNombre(String nombre) {
		this.nombre = nombre;
	}

	public String obtenerNombre() {
		return nombre;
	}

	public void agregarLicencia(String licencia) {
		this.licencia = licencia;
	}

	public String obtenerLicencia() {
		return licencia;
	}

	public void agregarDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String obtenerDescripcion() {
		return descripcion;
	}

	public void agregarMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String obtenerMatricula() {
		return matricula;
	}

	public void agregarFoto(String foto) {
		this.foto = foto;
	}

	public String obtenerFoto() {
		return foto;
	}

	public void agregarAceptado(String aceptado) {
		this.aceptado = aceptado;
	}

	public String obtenerAceptado() {
		return aceptado;
	}

	public void agregarTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String obtenerTelefono() {
		return telefono;
	}
}
