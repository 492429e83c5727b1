/*
 * Holds one trip-state record as plain fields, each with a setter that replaces it and a getter
 * that returns it, and no other logic. The fields are integer flags and counters, a position, a
 * name and a phone, and Double accumulators and fare.
 */
package com.raltelor.welot;

public class EstadoViaje {

	/**
	 * The int fields keep exactly what they are given and start at 0. Nothing here limits them to
	 * 0 and 1 or checks them against each other.
	 */
	private int logged;
	private int aceptar;
	private int abordo;
	private int cancelarus;
	private int cancelar;
	private int requerido;
	private int id;
	private int ocupado;
	private int finalizado;
	private int vetado;
	private int saldoviajes;
	/**
	 * The Double fields are boxed, so they start as null and a getter returns null until its
	 * setter runs. Unboxing such a value into a double throws NullPointerException.
	 */
	private Double latitud;
	private Double longitud;
	private String nombre;
	private String telefono;
	/**
	 * The acum fields are replaced wholesale by their setters. Nothing in this class adds to a
	 * previous value, so any accumulating happens wherever the values are computed.
	 */
	private Double acumpos;
	private Double acumtimeandando;
	private Double acumtime;
	private Double acumtimeparado;
	private Double tarifa;

	/**
	 * Each agregar method overwrites its field, despite the name. Calling it twice keeps only the
	 * second value.
	 */
	public void agregarLogged(int logged) {
		this.logged = logged;
	}

	public int obtenerLogged() {
		return logged;
	}

	public void agregarAceptar(int aceptar) {
		this.aceptar = aceptar;
	}

	public int obtenerAceptar() {
		return aceptar;
	}

	public void agregarAbordo(int abordo) {
		this.abordo = abordo;
	}

	public int obtenerAbordo() {
		return abordo;
	}

	public void agregarCancelarUS(int cancelarus) {
		this.cancelarus = cancelarus;
	}

	public int obtenerCancelarUS() {
		return cancelarus;
	}

	public void agregarCancelar(int cancelar) {
		this.cancelar = cancelar;
	}

	public int obtenerCancelar() {
		return cancelar;
	}

	public void agregarRequerido(int requerido) {
		this.requerido = requerido;
	}

	public int obtenerRequerido() {
		return requerido;
	}

	public void agregarID(int id) {
		this.id = id;
	}

	public int obtenerID() {
		return id;
	}

	public void agregarOcupado(int ocupado) {
		this.ocupado = ocupado;
	}

	public int obtenerOcupado() {
		return ocupado;
	}

	public void agregarFinalizado(int finalizado) {
		this.finalizado = finalizado;
	}

	public int obtenerFinalizado() {
		return finalizado;
	}

	public void agregarVetado(int vetado) {
		this.vetado = vetado;
	}

	public int obtenerVetado() {
		return vetado;
	}

	public void agregarSaldoviajes(int saldoviajes) {
		this.saldoviajes = saldoviajes;
	}

	public int obtenerSaldoviajes() {
		return saldoviajes;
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

	public void agregarTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String obtenerTelefono() {
		return telefono;
	}

	public void agregarAcumpos(Double acumpos) {
		this.acumpos = acumpos;
	}

	public Double obtenerAcumpos() {
		return acumpos;
	}

	public void agregarAcumtimeandando(Double acumtimeandando) {
		this.acumtimeandando = acumtimeandando;
	}

	public Double obtenerAcumtimeandando() {
		return acumtimeandando;
	}

	public void agregarAcumtime(Double acumtime) {
		this.acumtime = acumtime;
	}

	public Double obtenerAcumtime() {
		return acumtime;
	}

	public void agregarAcumtimeparado(Double acumtimeparado) {
		this.acumtimeparado = acumtimeparado;
	}

	public Double obtenerAcumtimeparado() {
		return acumtimeparado;
	}

	public void agregarTarifa(Double tarifa) {
		this.tarifa = tarifa;
	}

	public Double obtenerTarifa() {
		return tarifa;
	}
}
