/*
 * Time spans in milliseconds, each built from the one before.
 */
package com.raltelor.welot;

public final class Parametro {
	
	public static final class WS {
		public static final String URL_BD = "";
		
		public static final String URL_GCM = "";
	}
	
	public static final class TIEMPO {
		public static final long SEGUNDO = 1000;
		public static final long MINUTO = SEGUNDO * 60;
		public static final long HORA = MINUTO * 60;
		public static final long DIA = HORA * 24;
		public static final long SEMANA = DIA * 7;
		/**
		 * A month here is exactly four weeks, 2419200000 ms, beyond int range, hence long.
		 */
		public static final long MES = SEMANA * 4;
	}
}
