/*
 * Full-screen host for an incoming request. When the start intent's "requerido" is 1, it wakes the
 * screen, vibrates, loops a ringtone, disables the keyguard and shows C_dialog_AC at the intent's
 * latitude and longitude. Closing that dialog finishes the activity, and onDestroy releases the
 * player, wake lock, keyguard and receiver. A receiver for "ESTADO_VIAJE" broadcasts closes the
 * dialog with a timeout toast when a broadcast reports both ocupado and aceptar as 0.
 */
package com.raltelor.welot;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

public class DialogActivity extends Activity {

	private C_dialog_AC dialog = null;
	private MediaPlayer mediaPlayer;
	private PowerManager.WakeLock wl;
	private KeyguardManager.KeyguardLock keyguardLock;
	public static final String BROADCAST_ESTADO_VIAJE = "ESTADO_VIAJE";
	
	
	
	
	/**
	 * Fields missing from a broadcast read as 0 or 0.0, so a broadcast without ocupado and aceptar
	 * also counts as a timeout.
	 */
	private BroadcastReceiver receiverV = new BroadcastReceiver() {
		
		// One EstadoViaje is reused and overwritten by each broadcast.
		EstadoViaje estadoViaje= new EstadoViaje();
		private Bundle bundle;

		@Override
		public void onReceive(Context context, Intent intent) {
			
			bundle = intent.getExtras();
			   
			if (bundle != null) {				 	    
				
				estadoViaje.agregarLogged(bundle.getInt("logged"));
				estadoViaje.agregarAceptar(bundle.getInt("aceptar"));
				estadoViaje.agregarAbordo(bundle.getInt("abordado"));
				estadoViaje.agregarCancelarUS(bundle.getInt("canceladoporus"));
				estadoViaje.agregarCancelar(bundle.getInt("cancelar"));
				estadoViaje.agregarRequerido(bundle.getInt("requerido"));
				estadoViaje.agregarID(bundle.getInt("id"));
				estadoViaje.agregarOcupado(bundle.getInt("ocupado"));
				estadoViaje.agregarFinalizado(bundle.getInt("finalizado"));
				estadoViaje.agregarVetado(bundle.getInt("vetado"));
				estadoViaje.agregarSaldoviajes(bundle.getInt("saldoviajes"));
				estadoViaje.agregarLatitud(bundle.getDouble("latitud"));
				estadoViaje.agregarLongitud(bundle.getDouble("longitud"));
				
				if ((estadoViaje.obtenerOcupado()==0) && (estadoViaje.obtenerAceptar()==0)){
				if (dialog != null && dialog.isShowing()){ 
					dialog.dismiss();
					Toast.makeText(DialogActivity.this.getBaseContext(),"SE TERMINO EL TIEMPO", Toast.LENGTH_LONG).show();
				}
				}
			}
	  }	
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		String x="NADA";
		
		// bundle is read here before the null check below, so the start intent has to carry
		// extras.
		Log.e("NITTTTTTT", bundle.getInt("requerido")+"  "+x);
		Log.e("NITTTTTTT", bundle.getString("latitud")+"  "+x);
		Log.e("NITTTTTTT", bundle.getString("longitud")+"  "+x);

		Log.e("NITTTTTTT", bundle.getDouble("latitud")+"  "+x);
		Log.e("NITTTTTTT", bundle.getDouble("longitud")+"  "+x);

		IntentFilter filterV = new IntentFilter();
		filterV.addAction(BROADCAST_ESTADO_VIAJE);
		// Registered before the dialog is shown so that a timeout can close it, and unregistered
		// in onDestroy.
		registerReceiver(receiverV, filterV);
		
		
		// Sets the music stream, which the looping tone uses, to index 20; flags 0 means no volume
		// panel is shown.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		//change the volume
		audioManager.setStreamVolume (
				AudioManager.STREAM_MUSIC,
                20,
		    0);
		

        
		if (bundle != null) {
			// Unless requerido is 1, nothing is acquired or shown and the activity stays open.
			if (bundle.getInt("requerido")==1){
			
			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
			// held until onDestroy.
			wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			
			wl.acquire();

			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(2000);
			
			mediaPlayer = MediaPlayer.create(DialogActivity.this, R.raw.tono2);
	        mediaPlayer.setLooping(true);
	        mediaPlayer.start();
			
			dialog = new C_dialog_AC(DialogActivity.this, R.style.cust_dialog,bundle.getDouble("latitud"),bundle.getDouble("longitud"));
		    // This listener ties the activity to the dialog: both buttons and the timeout end in
		    // finish.
		    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					DialogActivity.this.finish();									

				}
		    });
			
			dialog.show();
			
			KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock =  keyguardManager.newKeyguardLock("TAG");
			keyguardLock.disableKeyguard();
			
			}
		}
	}
	
	public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        

        
       // Each resource is checked for null because they exist only when requerido was 1.
       if (mediaPlayer != null && mediaPlayer.isPlaying()){
    	   mediaPlayer.stop();
       }
       if (mediaPlayer != null) {
    	   mediaPlayer.release();
       }
       if (wl != null && wl.isHeld()) {
    	   wl.release();
       }
       if (keyguardLock != null) {
    	   keyguardLock.reenableKeyguard();
       }
        if (dialog != null && dialog.isShowing()){
        dialog.dismiss();
        }
        // Runs unconditionally because onCreate always registers the receiver.
        unregisterReceiver(receiverV);
    }

}
