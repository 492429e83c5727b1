/*
 * Holds four strings, a barcode, its image URL, an expiry and a store name. They are set through
 * the constructor or the agregar setters and read back through the obtener getters, stored as
 * given with no checks.
 */
package com.raltelor.welot;

public class Conekta{

	private String barcode_url;
	private String barcode;
	private String expires_at;
	private String store_name;
	
	public Conekta(String barcode_url, String barcode, String expires_at, String store_name){
		
		this.barcode_url = barcode_url;
		this.barcode = barcode;
		this.expires_at = expires_at;
		this.store_name = store_name;
		
	}

	/**
	 * Leaves all four fields null until the setters are called.
	 */
	public Conekta(){}
	
	public void agregarBarcodeUrl(String barcode_url) {
		this.barcode_url = barcode_url;		
	}
	
	public String obtenerBarcodeUrl() {
		return barcode_url;
	}
	
	public void agregarBarcode(String barcode) {
		this.barcode = barcode;		
	}
	
	public String obtenerBarcode() {
		return barcode;
	}

	public void agregarExpiresAt(String expires_at) {
		this.expires_at = expires_at;		
	}
	
	public String obtenerExpiresAt() {
		return expires_at;
	}

	public void agregarStoreName(String store_name) {
		this.store_name = store_name;
		
	}
	
	public String obtenerStoreName(){
		return this.store_name;
	}
	
}
