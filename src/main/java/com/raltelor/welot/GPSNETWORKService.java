/*
 * Runs as a sticky background service. It listens for GPS fixes, rebroadcasts those that improve
 * on the last one sent, and after the first fix polls a server every three seconds with the driver
 * ID and the latest position. onCreate builds both broadcast intents, registers the listener,
 * opens two preference files and decrypts the driver details when both registration flags are set.
 * Each poll parses the reply into trip state and broadcasts it. The stored "viaje" integer then
 * decides whether to open the request dialog or reset, and a user cancel triggers a finalize
 * request. onDestroy removes the listener and cancels the timer.
 */
package com.raltelor.welot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class GPSNETWORKService extends Service {
	
	public LocationManager locationManager;
	public Gps_Network GPS_NETWORK;
	Intent intent_estado_viaje;
	int counter = 0;
	/**
	 * Last fix that was broadcast, null until the first one; isBetterLocation compares each new
	 * fix against it.
	 */
	public Location previousBestLocation = null;
	public static final String BROADCAST = "GPS_NETWORK";
	/**
	 * One minute (60000 ms): a fix more than this much newer or older than the current best
	 * decides the comparison regardless of accuracy.
	 */
	private static final long TIME = Parametro.TIEMPO.MINUTO;
	/**
	 * Stays null until the first fix, which is how onLocationChanged starts the polling timer only
	 * once.
	 */
	private Timer timer = null;
	/**
	 * Reused for every position broadcast; each accepted fix overwrites its three extras.
	 */
	Intent intent = null;
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then repeats the whole setup.
		return START_STICKY;
	}
	
	 @Override
		public void onCreate() {
		    super.onCreate();
		    
		    intent = new Intent(BROADCAST);
		   intentViaje = new Intent(BROADCAST_ESTADO_VIAJE);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		GPS_NETWORK = new Gps_Network();
		
		// Minimum interval one second and minimum distance 0, so only time limits updates;
		// registered from onCreate, the callbacks arrive on the main thread.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,Parametro.TIEMPO.SEGUNDO,0,GPS_NETWORK);

		sharedpreferences_taxi = getSharedPreferences(preferencias_taxi, Context.MODE_PRIVATE);
		sharedpreferences_usuario = getSharedPreferences(preferencias_usuario, Context.MODE_PRIVATE);
	
		// Created on the main thread so conecServ, running on the timer thread, can show the
		// cancel toast by sending message 1.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					Toast.makeText(getBaseContext(),"EL USUARIO CANCELO EL VIAJE",Toast.LENGTH_LONG).show();
					break;
				}
			}
			
		};
		
		
		try{
			
			// Driver details are decrypted only when both registration flags are true; otherwise
			// ID keeps "0" and polls send that.
			if(sharedpreferences_taxi.getBoolean(ServerRegistroOK, false) && 
			   sharedpreferences_taxi.getBoolean(ServerRegistroSMSOK, false)) {
				
				NOMBRE= AES.decrypt(key, sharedpreferences_taxi.getString(Nombre_Taxista, "Nombre"));
				MATRICULA= AES.decrypt(key, sharedpreferences_taxi.getString(matricula, "Matricula"));
				TELEFONO= AES.decrypt(key, sharedpreferences_taxi.getString(Telefono_Taxista, "Telefono"));
				ID= AES.decrypt(key, sharedpreferences_taxi.getString(id, "0"));
			}
			
		}catch(Exception e){
			// Any decryption or preference failure is only logged, leaving the fields at their
			// defaults.
			Log.e("NIT", "SERVICE "+e.getMessage());
		}

	    }
	 
	    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



	/**
	 * Example: a fix 90000 ms newer wins outright since 90000 > TIME; one 30000 ms newer with
	 * accuracy 250 m against 30 m gives accuracyDelta 220, significantly less accurate, so it
	 * loses even from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
		    // A new location is always better than no location
		    return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TIME;
		boolean isSignificantlyOlder = timeDelta < -TIME;
		boolean isNewer = timeDelta > 0;

		// If it's been more than one minute since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
		    return true;
		// If the new location is more than one minute older, it must be worse
		} else if (isSignificantlyOlder) {
		    return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
		    return true;
		} else if (isNewer && !isLessAccurate) {
		    return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		return true;
		}
		return false;
	}
	/**
	 * Two null providers count as the same; one null and one non-null do not.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	if (provider1 == null) {
	  return provider2 == null;
	}
	return provider1.equals(provider2);
	}
	
	public class Gps_Network implements LocationListener {
		
		@Override
		public void onLocationChanged(Location loc) {
			// The polled position comes from every fix, including ones rejected below.
			latitud =loc.getLatitude();
			longitud= loc.getLongitude();
			Log.e("NIT","onLocationChanged");
			if(isBetterLocation(loc, previousBestLocation)){
			intent.putExtra("latitud",loc.getLatitude());
			intent.putExtra("longitud",loc.getLongitude());
			intent.putExtra("proveedor",loc.getProvider());
			GPSNETWORKService.this.sendBroadcast(intent);
			// Updated only after broadcasting, so the next fix is compared with the last one
			// actually sent.
			previousBestLocation = loc;
			}
			// Start polling the server once the first fix arrives
			if( timer==null){
				timer = new Timer();
				// No initial delay, then every 3000 ms on the Timer's own background thread, which
				// lets conecServ block on network I/O.
				timer.scheduleAtFixedRate( new TimerTask() {
		            public void run() {
		            	conecServ();
		            }
		        },0 , 3000);
			}
		}
	@Override
		public void onProviderDisabled(String provider) {
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
			Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GPSNETWORKService.this.getApplicationContext().startActivity(viewIntent);
		}
	   @Override
		public void onProviderEnabled(String provider) {
		    Toast.makeText(GPSNETWORKService.this.getApplicationContext(),"GPS ACTIVO",Toast.LENGTH_SHORT).show();
		}
	    @Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
	}

	
	public static final String BROADCAST_ESTADO_VIAJE = "ESTADO_VIAJE";
	Intent intentViaje = null;
	private C_dialog dialog;
	private String NOMBRE;
	private String TELEFONO;
	private String MATRICULA;
	private String PASS;
	private String CORREO;
	private static final String abordo_taxi = "abordo";
	private static final String foto_taxista = "foto";		
	private static final String id="id";
	private static final String licencia="licencia";
	private static final String Nombre_Taxista = "nombre";
	private static final String Telefono_Taxista = "telefono";	
	private static final String latitud_taxista ="latitud";
	private static final String longitud_taxista ="longitud";
	private static final String matricula ="matricula";
	private static final String ServerRegistroOK ="ServerRegistroOK";
	private static final String ServerRegistroSMSOK ="ServerRegistroSMSOK";
	private static final String key= "ABCDEF0123456789";
	private SharedPreferences sharedpreferences_taxi;
	private SharedPreferences sharedpreferences_usuario;
	private static final String aceptado ="aceptado";
	/**
	 * Key of the stored trip flag: 0 means no request dialog shown, 1 means it was opened;
	 * conecServ moves it between the two.
	 */
	private static final String estado_viaje ="viaje";
	private static final String preferencias_taxi ="preferencias_taxi";
	private static final String preferencias_usuario ="preferencias_usuario";
	private static final String descripcion = "descripcion";
	private static final String estado = "estado";
	private EstadoViaje estadoViaje;
	/**
	 * Written by each fix on the main thread and read by conecServ on the timer thread.
	 */
	private Double latitud=0.0;
	private Double longitud=0.0;
	private String ID="0";
	
	private Handler handler;
	// Sends the current position to the server and broadcasts the returned trip state
	public void conecServ(){
	// Polls do nothing until this flag is set; the SMS flag checked in onCreate is not required
	// here.
	if(sharedpreferences_taxi.getBoolean(ServerRegistroOK, false)){
		
		String URL = "https://api.example/pruebas/checkestados.php";
		// Example body with ID "7" and a fix at latitude 2.5, longitude 1.5:
		// ID=7&LONGITUD=1.5&LATITUD=2.5.
		String outputPOST = "ID="+ID+"&LONGITUD="+longitud+"&LATITUD="+latitud;
		String res = POST_GET.executePost(URL,outputPOST);
		estadoViaje = StringJSONArrayEstadoViaje.conversionJSONArrayEstadoViaje(StringJSONArrayEstadoViaje.conversionStringJSONArray(res,"EstadoViaje")); 
		Log.e("NIT_TIMERss"," "+res);
		// "0" and "-1" (what executePost returns on an I/O error) count as no data: nothing is
		// broadcast and no state changes.
		if(res.contentEquals("0")||res.contentEquals("-1")){ 
		}else{
			
			intentViaje.putExtra("saldoviajes", estadoViaje.obtenerSaldoviajes());
			intentViaje.putExtra("vetado", estadoViaje.obtenerVetado());
			intentViaje.putExtra("requerido", estadoViaje.obtenerRequerido());
			intentViaje.putExtra("ocupado", estadoViaje.obtenerOcupado());
			intentViaje.putExtra("canceladoporus", estadoViaje.obtenerCancelarUS());
			intentViaje.putExtra("finalizado", estadoViaje.obtenerFinalizado());
			
			intentViaje.putExtra("abordado", estadoViaje.obtenerAbordo());
			intentViaje.putExtra("aceptar", estadoViaje.obtenerAceptar());
			intentViaje.putExtra("id", estadoViaje.obtenerID());
			
			intentViaje.putExtra("cancelar", estadoViaje.obtenerCancelar());
			intentViaje.putExtra("logged", estadoViaje.obtenerLogged());
			intentViaje.putExtra("longitud", estadoViaje.obtenerLongitud());
			intentViaje.putExtra("latitud", estadoViaje.obtenerLatitud());
			
			intentViaje.putExtra("requerido", estadoViaje.obtenerRequerido());
			intentViaje.putExtra("cliente", estadoViaje.obtenerNombre());
			intentViaje.putExtra("telefono", estadoViaje.obtenerTelefono());
			
			intentViaje.putExtra("acumpos", estadoViaje.obtenerAcumpos());
			intentViaje.putExtra("acumtimeandando", estadoViaje.obtenerAcumtimeandando());
			intentViaje.putExtra("acumtime", estadoViaje.obtenerAcumtime());
			intentViaje.putExtra("acumtimeparado", estadoViaje.obtenerAcumtimeparado());
			intentViaje.putExtra("tarifa", estadoViaje.obtenerTarifa());
			
			
			
			// Sent on every successful poll, whether or not anything changed.
			GPSNETWORKService.this.sendBroadcast(intentViaje);
			
			// Opens DialogActivity only on the step from stored 0 to requested; storing 1 first
			// keeps later polls from reopening it, so replies with requerido 1, 1, 1 open it once.
			if(estadoViaje.obtenerRequerido() == 1  && sharedpreferences_taxi.getInt(estado_viaje,0) == 0){
				SharedPreferences.Editor editor = sharedpreferences_taxi.edit();
				editor.putInt(estado_viaje, 1);
				editor.commit();
				Intent intent = new Intent(GPSNETWORKService.this, DialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("requerido", 1);
				Log.e("NIT LATITUD","="+latitud);
				Log.e("NIT LONGITUD","="+longitud);
				intent.putExtra("latitud", latitud);
				intent.putExtra("longitud", longitud);
				startActivity(intent);
				

			}else
				if(sharedpreferences_taxi.getInt(estado_viaje,0) != 0 && 
					estadoViaje.obtenerRequerido() == 0 &&
					estadoViaje.obtenerOcupado() == 0){

					Log.e("NIT---------------", "estado_viaje 0");
				
					// Reset once the server reports neither a request nor an occupied trip, so a
					// later request can open the dialog again.
					SharedPreferences.Editor editor = sharedpreferences_taxi.edit();
					editor.putInt(estado_viaje, 0);
					editor.commit();
			}
			
			// Checked on every successful poll, apart from the branches above: clears the trip and
			// boarded flags, toasts through the main-thread handler, then posts taxi and client
			// ids to finalize.
			if(estadoViaje.obtenerCancelarUS() == 1){
				
				SharedPreferences.Editor editor = sharedpreferences_taxi.edit();
				editor.putInt(estado_viaje, 0);
				editor.putBoolean(abordo_taxi, false);
				editor.commit();
				handler.sendEmptyMessage(1);
				String URLF = "https://api.example/pruebas/finalizar.php";
				String outputPOSTF = "TAXID="+ID+"&CLID="+sharedpreferences_usuario.getString(id, "0");
				 res = POST_GET.executePost(URLF,outputPOSTF);
					Log.e("ExampleCo",res+"error");
			}

		}
		}
	}
	
			@Override
			public void onDestroy() {
		    super.onDestroy();
		Log.e("NIT","onDestroy GPS_NETWORK");
		// A service recreated through START_STICKY registers again in onCreate and restarts the
		// timer on its first fix.
		locationManager.removeUpdates(GPS_NETWORK);
		if(timer!=null)
		timer.cancel();
		      }
			
			
			

}
