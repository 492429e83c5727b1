/*
 * Validates name, phone, email and password and, when every check passes, posts them from a
 * background thread to the registration endpoint while a C_dialog is shown. A reply of "1" stores
 * the values AES-encrypted in the taxi preferences and sets ServerRegistroOK, but the dialog stays
 * up. The BroadcastReceiver registered in onCreate waits for an SMS from a fixed sender and
 * extracts the code from it. It posts that code with the stored phone to a second endpoint, then
 * saves the returned id and flags. The handler runs on the main thread: it dismisses the dialog,
 * then either opens MainActivity or shows an error toast.
 */
package com.raltelor.welot;

import static com.raltelor.welot.POST_GET.encodeParam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistroActivity extends Activity  {
	private EditText nombre_usuario;
	private EditText telefono_usuario;
	private EditText password_usuario;
	private EditText email_usuario;
	private EditText password_usuario_c;
	private ImageButton registrar;
	private Context context;
	private Intent intent;
	Timer timer=null;
	/**
	 * Set only on a valid submit. Each handler case dismisses it only when non-null, and onPause,
	 * onDestroy and the back key also dismiss it.
	 */
	private C_dialog dialog=null;
	private SharedPreferences sharedpreferences_taxi;

	private Handler handler; 
    /**
     * The same key is used by RecargaActivity and SendSMSActivity, so the phone and id stored here
     * can be decrypted there.
     */
    private static final String key="ABCDEF0123456789";
	private static final String Nombre="nombre";
	private static final String Correo="correo";
	private static final String Telefono="telefono";
	private static final String Pass="pass";
	private static final String ServerRegistroOK="ServerRegistroOK";
	private static final String ServerRegistroSMSOK="ServerRegistroSMSOK";
	private static final String  preferencias_taxi="preferencias_taxi";
	private static final String  log="log";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_registro);
		 /*
		     * Sharpreferences para guardar variables
		     * 
		     * */
		    sharedpreferences_taxi=getSharedPreferences(preferencias_taxi,Context.MODE_PRIVATE);
		 /*
		  * Seteo de layout 
		  * */
		 nombre_usuario=(EditText) findViewById(R.id.nombre_usuario);
		 telefono_usuario=(EditText) findViewById(R.id.telefono_usuario);
		 password_usuario=(EditText) findViewById(R.id.password_usuario);
		 email_usuario=(EditText) findViewById(R.id.email_usuario);
		 password_usuario_c=(EditText) findViewById(R.id.password_usuario_c);
		 registrar=(ImageButton) findViewById(R.id.registrar);
		 context=this;

		 /*
		     * Menejador para para plicar mensajes en el canvas
		     * */
		 handler=new Handler(){
	        	@Override	
	            public void handleMessage(Message msg) {
	        		switch(msg.what){
                    case 1:
                    		if(dialog!=null){
                    		dialog.dismiss();	
                    		Toast.makeText(context, "CUENTA REGISTRADA", Toast.LENGTH_LONG).show();
                    		Intent intent=new Intent(RegistroActivity.this, MainActivity.class);
           		 				if (intent != null) {
           		 					startActivity(intent);
           		 					overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
           		 					finish();
           		 				}
                    		}
                 
                    break;
                    case 2:
                    	if(dialog!=null){
                    		dialog.dismiss();
                    		Toast.makeText(context, "ERROR INTENTE EN UNOS MOMENTOS", Toast.LENGTH_LONG).show();
                    }      	
                    
                    break;
                    case 3:
                    	if(dialog!=null){
                    		dialog.dismiss();
                    		Toast.makeText(context, "ERROR INTENTE ENVIE EL CÓDIGO MANUALMENTE", Toast.LENGTH_LONG).show();
                    }
                    
                    
                    break;
                    case 4:
                    	if(dialog!=null){
                    		dialog.dismiss();
                    		Toast.makeText(context, "ERROR VERIFIQUE SU CONEXIÓN A INTERNET", Toast.LENGTH_LONG).show();
                    }   
                   
                    break;
                    default:
                    break;

                    }
	        	}
		 };
		 
		 IntentFilter filter = new IntentFilter();
	        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
	        // Registered for the whole activity lifetime and unregistered in onDestroy, so these
	        // two calls must stay paired.
	        registerReceiver(receiver, filter);
		 
		 registrar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				
				
				// All five checks run even after one fails, so every invalid field gets its own
				// error mark in a single press.
				boolean valid=true;
				/**
				 * Hacemos el chequeo para ver si todos los datos son validos
				 *      
				 */
				 
				
				final String email =email_usuario.getText().toString();
				if (!isValidEmail(email)) {
		            email_usuario.setError("Email Invalido");
		            valid=false;
		        }
				final String pass=password_usuario.getText().toString();
				if(!isValidPassword(pass)) {
		        	password_usuario.setError("Contraseña  debe tener mas de 6 caracteres");
		        	valid=false;
		        }
				final String phone=telefono_usuario.getText().toString();
				if(!isValidPhone(phone)) {
					telefono_usuario.setError("Telefono debe tener 10 digitos");
					valid=false;
		        }
				
				final String name=nombre_usuario.getText().toString();
				if(!isValidName(name)) {
					nombre_usuario.setError("Nombre debe tener mas de 3 caracteres");
					valid=false;
		        }
				
				final String pass_c=password_usuario_c.getText().toString();
				// Exact string comparison, so the confirmation must match including case and
				// spaces.
				if(!pass.equals(pass_c)) {
					password_usuario_c.setError("No concuerdan contraseñas");
					valid=false;
		        }
				
				    if(valid){
				    	Log.e("NIT","POST");
				    	dialog = new C_dialog(RegistroActivity.this,R.style.cust_dialog);
						dialog.show();
					    Thread thread = new Thread() {
							 @Override
			 					public void run() {
			 						try {
			 		                    // Waits two seconds before posting, so the dialog is
			 		                    // visible for at least that long.
			 		                    sleep(2000);
			 		                } catch (InterruptedException e) {
			 		                    e.printStackTrace();
			 		                }
			 						String s = POST_GET.executePost("https://server.example/pruebas/registro.php","NOMBRES="+encodeParam(name)+"&TELEFONO="+encodeParam(phone)+"&CORREO="+encodeParam(email)+"&PASSWORD="+encodeParam(pass)+"&SIM="+encodeParam(SimSerialNumber));

			 						// Only "1" stores the data. "0" maps to message 2 and "-1" to
			 						// message 4. Any other reply sends nothing and leaves the
			 						// dialog open, as does success, which then waits for the SMS.
			 						if(s.contentEquals("1")){
										 try {
											 SharedPreferences.Editor editor = sharedpreferences_taxi.edit();
											 editor.putString(Nombre, AES.encrypt(key, name));
											 editor.putString(Correo, AES.encrypt(key, email));
					                    	 editor.putString(Telefono,AES.encrypt(key, phone));
					                    	 editor.putString(Pass,AES.encrypt(key, pass));
					                    	 editor.putBoolean(ServerRegistroOK, true);
											 editor.commit();
			 							} catch (Exception e) {
			 								Log.e("NIT","Normal Text error"+e.getMessage() );
											// The editor is committed only as the last step of the
											// try block, so an encryption failure saves none of
											// the values before the generic error is shown.
											handler.sendEmptyMessage(2);
			 							}
			 						}else if(s.contentEquals("0")){
			 							handler.sendEmptyMessage(2);
			 						}else if (s.contentEquals("-1")){
			 							handler.sendEmptyMessage(4);
			 						}
			 						
			 					}
			 				};
			 				thread.start();
				    }
			}
		 });	
}
	
	 /**
	  * BroadcastReceiver pada mendapatkan balasan SMS
	  * 
	  * */
	 
	 private String SimSerialNumber=" ";
	 /**
	  * num, COD and s are fields of this receiver, so each incoming SMS overwrites them. Only an
	  * SMS whose sender string equals PHONE starts the final registration post.
	  */
	 private BroadcastReceiver receiver = new BroadcastReceiver() {
       private static final String PHONE="5550100000";
       private static final String Telefono="telefono";
       private static final String id="id";
       private static final String key="ABCDEF0123456789";
       private String TELEFONO;
       String num="";
       String COD="";
       String s="0";
       @Override
       public void onReceive(Context context, Intent intent) {
    	   	   
    	   // Reloads the preferences through the receiver's context into the same activity field
    	   // that the click thread and the handler path use.
    	   sharedpreferences_taxi=context.getSharedPreferences(preferencias_taxi,Context.MODE_PRIVATE);
    	   Log.e("NIT","SMSSSSSS");
           Bundle bundle=intent.getExtras();
           SmsMessage[] msg=null;
           String str="";
           if (bundle != null) {
               // A single SMS can arrive as several PDUs. Their bodies are joined in order, and
               // their sender addresses are concatenated the same way.
               Object[] pdus=(Object[])bundle.get("pdus");
               msg=new SmsMessage[pdus.length];
               num="";
               for(int i=0; i<msg.length; i++){
                  msg[i]=SmsMessage.createFromPdu((byte[])pdus[i]);  
                  num+=msg[i].getOriginatingAddress();
                  str+=msg[i].getMessageBody();
               }
              // Strips line breaks and spaces, then removes the fixed prompt text so COD holds
              // only the code. For example, "Envia este codigo para terminar registro: 123 4567"
              // becomes "1234567".
              str=str.replace("\n", "").replace("\r", "").replace(" ","");
              COD=str.replace("Enviaestecodigoparaterminarregistro:", "");
              /*Ya recibi el SMS , hay alguien interno*/
              if(num.contentEquals(PHONE))  {
            	  Thread thread = new Thread() {
					@Override
 					public void run() {
 						try {
 							// The phone was stored encrypted by the registration post. If
 							// decryption throws, the exception is only printed and the post still
 							// goes out with TELEFONO's current value.
 							TELEFONO = AES.decrypt(key, sharedpreferences_taxi.getString(Telefono,"00"));
 						} catch (Exception e) {
 							 e.printStackTrace();
 						}  
 						s = POST_GET.executePost("https://server.example/pruebas/registro_fin.php" ,"CODIGO="+encodeParam(COD)+"&TELEFONO="+encodeParam(TELEFONO));
 						// Any reply other than "-1" is taken as the new id. It is stored
 						// encrypted, with ServerRegistroSMSOK and log set to true. A reply of "-1"
 						// shows the send-manually message.
 						if(!s.contentEquals("-1")){
							 try {
								 SharedPreferences.Editor editor = sharedpreferences_taxi.edit();
								 editor.putString(id, AES.encrypt(key, s));
		                    	 editor.putBoolean(ServerRegistroSMSOK, true);
		                    	 editor.putBoolean(log,true);
								 editor.commit();
								 // Sent only after commit returns, so MainActivity, opened by case
								 // 1, finds the id and flags already saved.
								 handler.sendEmptyMessage(1);
 							} catch (Exception e) {
 								Log.e("NIT","Normal Text error"+e.getMessage() );
 							}
 							 
 						}else{
 							handler.sendEmptyMessage(3);
 						}
 						
 					}
 				};
 				thread.start(); 
              }
           }   
       }
	  };
	  
	  
	private boolean isValidEmail(String email) {
	    String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";  
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
	    Matcher matcher = pattern.matcher(email);
	    return matcher.matches();
	}
	
	private boolean isValidPassword(String pass) {
		// The test is strictly greater than 6, so the minimum is 7 characters and a 6-character
		// password is rejected.
		if(pass != null && pass.length() > 6){
			return true;
		}else{
		    return false;
		}
	}
	private boolean isValidPhone(String phone) {
		// matches() needs the whole string to be exactly ten digits, so spaces, dashes or a
		// leading plus sign fail.
		String TELEFONO_PATTERN = "\\d{10}";
		Pattern pattern = Pattern.compile(TELEFONO_PATTERN);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	
	private boolean isValidName(String name) {
		// Accepts lengths 4 through 39 inclusive. Both 3 and 40 are rejected.
		if(name != null && name.length() > 3  && name.length() < 40 ){
			return true;
		}else{
		    return false;
		}
	}
	
	
    @Override
    public void onDestroy() {
            super.onDestroy();
            // Pairs with registerReceiver in onCreate. After this the receiver gets no more SMS
            // broadcasts.
            unregisterReceiver(receiver);
            if(dialog!=null){
	        	dialog.dismiss();
	        }
           
  }

  
  
	
    @Override
    public void onBackPressed() {
    	        // Back always opens MainActivity instead of returning to the previous screen. Any
    	        // open dialog is dismissed after finish.
    	        intent=new Intent(this, MainActivity.class);
    		 		if (intent != null) {
    		 			startActivity(intent);
    		 			overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
        				finish();
        				if(dialog!=null){
        	        		dialog.dismiss();
        	        		
        	        	}           
    	      }else{
    	    	  super.onBackPressed();
    	      }
     }
    
    @Override
	public void onResume(){
    	super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Dismisses the dialog when the activity leaves the foreground. The field stays set, so a
		// later handler message still calls dismiss and shows its toast.
		if(dialog!=null){
    		dialog.dismiss();
    		
    	}  
	}
	
	
	@Override
	public void onStop(){
		super.onStop();
		
	}
}
