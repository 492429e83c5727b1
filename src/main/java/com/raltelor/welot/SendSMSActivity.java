/*
 * Sends a registration code typed by the user. A valid code is posted with the phone decrypted
 * from the taxi preferences to the same endpoint that RegistroActivity's SMS receiver uses. The
 * post runs on a background thread while a progress dialog is shown. Any reply other than "-1" is
 * saved encrypted as the id and sets ServerRegistroSMSOK. The handler then dismisses the dialog
 * and shows a toast on the main thread. Unlike the SMS path, it neither sets the log flag nor
 * leaves this screen.
 */
package com.raltelor.welot;

import static com.raltelor.welot.POST_GET.encodeParam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;


public class SendSMSActivity extends Activity {

	private ImageButton enviar_sms;
	private EditText codigo_sms;
	private Context context;
	private SharedPreferences sharedpreferences;
	/**
	 * The reply from the last post, written by the worker thread and compared against "-1".
	 */
	private String  s="0"; 
	private String TELEFONO;
	private Handler handler;
	
	private static final String key="ABCDEF0123456789";
	private static final String preferencias_taxi="preferencias_taxi";
	private static final String Telefono="telefono" ;
	private static final String id="id";
	private static final String ServerRegistroSMSOK="ServerRegistroSMSOK";
	
	private ProgressDialog dialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_sms);
		context=this; 
		enviar_sms=(ImageButton) findViewById(R.id.enviar_sms);
		codigo_sms=(EditText) findViewById(R.id.enviar_sms_c);
		sharedpreferences=getSharedPreferences(preferencias_taxi,Context.MODE_PRIVATE);  
		
		    /*
		     * Menejador para para plicar mensajes en el canvas
		     * */
		 handler=new Handler(){
	        	// Code 1 means the code was accepted and code 2 that it was rejected. Both act
	        	// only when dialog exists, which is true after any valid submit.
	        	@Override	
	            public void handleMessage(Message msg) {
	        		switch(msg.what){
                   case 1:
                   	if(dialog!=null){
                   		dialog.dismiss();
                   		Toast.makeText(context, "CUENTA REGISTRADA", Toast.LENGTH_LONG).show();
                   	}
                   break;
                   case 2:
                   	if(dialog!=null){
                   		dialog.dismiss();
                   		Toast.makeText(context, "ERROR INTENTE MAS TARDE", Toast.LENGTH_LONG).show();
                   	}
                   break;
                   default:
                   break;

                   }
	        	}
		 };
		 /*
		     * Hacmeos un chequeo antes de hacer el post
		     * 
		     * */
		    enviar_sms.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					boolean valid=true;
					final String code =codigo_sms.getText().toString();
					if (!isValidCode(code)) {
						codigo_sms.setError("Código no valido"); 
			            valid=false;
			            Log.e("NIT","no        validoooooooooooooooo");
			        }
					if(valid){
						Log.e("NIT","validoooooooooooooooo");  
						// The dialog is shown before the thread starts, so the handler always
						// finds it set for messages from this press.
						dialog=ProgressDialog.show(context, "Conectando", "Porfavor espere...", true);
						/*
						     * Iniciamos HILO
						     * Llamamos al web service para su registro extra
						     * */
						    Thread thread = new Thread() {
								 @Override
				 					public void run() {
				 						try {
				 							// Uses the phone stored encrypted during registration.
				 							// If decryption throws, the exception is printed and
				 							// the previous TELEFONO value is posted.
				 							TELEFONO = AES.decrypt(key, sharedpreferences.getString(Telefono,"00"));
				 						} catch (Exception e) {
				 							 e.printStackTrace();
				 						}
				 						s = POST_GET.executePost("https://server.example/pruebas/registro_fin.php","CODIGO="+encodeParam(code)+"&TELEFONO="+encodeParam(TELEFONO));
				 						// "-1" is the only rejection, and any other reply becomes
				 						// the id. If encryption throws, nothing is committed and
				 						// no message is sent, so the dialog stays open.
				 						if(!s.contentEquals("-1")){
											 try {
												 SharedPreferences.Editor editor = sharedpreferences.edit();
												 editor.putString(id, AES.encrypt(key, s));
						                    	 editor.putBoolean(ServerRegistroSMSOK, true);
												 editor.commit();
												handler.sendEmptyMessage(1);
											} catch (Exception e) {
												Log.e("NIT","Normal Text error"+e.getMessage() );
												
											}
				 							
				 						}else{
				 							handler.sendEmptyMessage(2);
				 						}
				 					}
				 				};
				 				thread.start(); 

					}
						
				}
			});
		 
		}
	
	/**
	 * Only the length is checked, so "abc 123" passes while "12345678" fails.
	 */
	private boolean isValidCode(String code) {
		if(code != null && code.length() == 7){
			return true;
		}else{
		    return false;
		}
	}
}
