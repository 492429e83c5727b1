/*
 * Login screen for a driver: it checks for a password of more than six characters and a ten-digit
 * phone, then on a background thread posts both to a login endpoint and turns the reply into a
 * list of taxi records. When the list is not empty, the first record's fields, passed through
 * AES.encrypt with key, are committed to the "preferencias_taxi" file along with the login flags.
 * The worker thread then sends a code to handler, which dismisses the waiting dialog, shows a
 * toast and, on success, opens MainActivity. The dialog field is shared by the click thread, the
 * handler and the lifecycle methods that dismiss it.
 */
package com.raltelor.welot;

import static com.raltelor.welot.POST_GET.encodeParam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class AccederActivity extends Activity {
	
	//VARIABLES DE CONEXION
	private Handler handler;
	/**
	 * Replaced by the worker thread with the parsed login reply; only its first element is read.
	 */
	List<taxi> taxilist = new ArrayList<taxi>();
	/**
	 * Waiting dialog created for each login attempt; it is null until the first attempt, so every
	 * dismissal checks it first.
	 */
	private C_dialog dialog = null;
	
	
	/**
	 * Key string passed to AES.encrypt for every stored value except the photo.
	 */
	private static final String key="ABCDEF0123456789";


	private static final String log="log";
	
	/**
	 * C_dialog_AC reads these two flags and loads the stored driver fields only when both are
	 * true.
	 */
	private static final String ServerRegistroOK="ServerRegistroOK";
	private static final String ServerRegistroSMSOK="ServerRegistroSMSOK";
	
	private static final String Nombre_Taxista="nombre";
	private static final String Telefono_Taxista="telefono";
	private static final String descripcion="descripcion";
	private static final String latitud_taxista="latitud";
	private static final String longitud_taxista="longitud";
	private static final String aceptado="aceptado";
	private static final String id="id";
	private static final String Pass="pass";
	private static final String licencia="licencia";
	private static final String matricula="matricula";
	private static final String foto_taxista="foto";
	/**
	 * Preference file name; C_dialog_AC opens the same name to read what a login stores here.
	 */
	private static final String preferencias_taxi = "preferencias_taxi";
	private SharedPreferences sharedpreferences_taxi;
	/**
	 * Set only here and logged in onCreate.
	 */
	private String SimSerialNumber=" ";
	
	//ELEMENTOS LAYOUT
	private ImageButton acceder;
	private EditText telefono;
	private EditText pass;
	
	//OTROS VARIABLES
	private Context context;
	
	

	@Override
	/* AL INICIO DE LA APLICACION // LUEGO DE SU MOSTRACE LA OPCION DE ACCEDER  */
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_acceder);			 	        
        context=this;

  		Log.e("NIT",SimSerialNumber);
  		sharedpreferences_taxi=context.getSharedPreferences(preferencias_taxi, Context.MODE_PRIVATE);
       
  		// Created on the UI thread in onCreate, so handleMessage runs there; the worker thread
  		// does not touch views and only sends a code.
  		handler= new Handler() {
  			
  			@Override
  		    public void handleMessage(Message msg) {
  		      switch(msg.what)
  		      {
  		        // Code 1 follows a successful commit; the toast and the switch to MainActivity
  		        // depend on dialog, which the click sets before starting the thread.
  		        case 1:
  		        	if (dialog!=null){
  		        		dialog.dismiss();
  		        		Toast.makeText(context,"ACCESO CON EXITO", Toast.LENGTH_LONG).show(); 
  		        		Intent intent = new Intent(AccederActivity.this, MainActivity.class);
  		  				if (intent != null) {
  		  				    startActivity(intent);
  		  				    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
  		  				    // Finishing removes this screen from the back stack once MainActivity
  		  				    // is open.
  		  				    AccederActivity.this.finish();
  		  				}	
  		        	} 
  		        	break;
  		        // Code 2 is sent when the reply is exactly "0".
  		        case 2:
  		        	if(dialog!=null){
  		        		dialog.dismiss();
  		        		Toast.makeText(context,"EL USUARIO NO EXISTE O PASSWORD INVALIDO", Toast.LENGTH_LONG).show(); 
  		        	}
  		        	break;
  		        // Code 3 covers any other reply and any exception thrown while storing the record.
  		        case 3: 
  		        	if (dialog!=null){
  		        		dialog.dismiss();
  		        		Toast.makeText(context,"ERROR INTENTE NUEVAMENTE", Toast.LENGTH_LONG).show();
  		        	}
  		        	break;
			    // Code 4 is sent when the reply is exactly "-1".
			    case 4: 
  		        	if (dialog!=null){
  		        		dialog.dismiss();
  		        		Toast.makeText(context,"ERROR VERIFIQUE SU CONEXI\u00ef\u00bf\u00bdN A INTERNET", Toast.LENGTH_LONG).show();
  		        	}
  		        	break;
  		  
			    case 5: 
  		        	if (dialog!=null){
  		        		dialog.dismiss();
  		        		Toast.makeText(context,"EL NUMERO DE CELULAR DE SU DISPOSITIVO NO CONCUERDA CON EL REGISTRADO", Toast.LENGTH_LONG).show();
  		        	}
  		        	break;
  	        	}
  		      
  		      
			}

  		};
        
        
    telefono=(EditText) findViewById(R.id.telefono_acceder);		
	acceder=(ImageButton) findViewById(R.id.b_acceder);
	pass=(EditText) findViewById(R.id.pass_acceder);
		
	acceder.setOnClickListener(new View.OnClickListener(){
	@Override
	public void onClick(View v) {
		// b collects both checks so both fields can show their errors in the same click, instead
		// of stopping at the first failure.
		boolean b=true;
		
		final String password=pass.getText().toString();
		if (!isValidPassword(password)) {			
			pass.setError("Contrase\u00ef\u00bf\u00bda  debe tener mas de 6 caracteres");
  			b=false;
  		}
		
		final String phone=telefono.getText().toString();   
		if (!isValidPhone(phone)){
			telefono.setError("Telefono debe tener 10 digitos");
  			b=false;
		}
		
		
		if (b){
			
			Log.e("NIT", "POST");					
			// Shown before the thread starts, so handler finds it when a result arrives.
			dialog = new C_dialog(AccederActivity.this, R.style.cust_dialog);
			dialog.show();
			Thread t = new Thread() {
		        
			    public void run() {
			      try {
			    	// Waits 2000 ms before sending; an interrupt is only printed and the request
			    	// still goes out.
			    	sleep(2000);
			      } catch (InterruptedException e) {
			        e.printStackTrace();
			      }
			      
			      // Both values go through encodeParam before being joined as form fields.
			      String POST="TELEFONO="+encodeParam(phone)+"&PASSWORD="+encodeParam(password);
			      String data = POST_GET.executePost("https://server.example/pruebas/login_taxi.php",POST);
			      
			      // The reply is parsed under the "Taxista" name, then turned into a list of taxi
			      // records with the argument 1.
			      JSONArray jArray= StringJSONArrayTaxi.conversionStringJSONArray(data, "Taxista");
			      
			      taxilist=StringJSONArrayTaxi.conversionJSONArrayTaxilist(jArray,1);
			      
			      Log.e("NIT", data);
			          
			      // A non-empty list means the login matched; a null or empty list falls through
			      // to the checks on the raw reply.
			      if(taxilist!=null && !taxilist.isEmpty()){
					try {			    	
						Log.e("NIT", "SIM");
							
						// Every value is put on one editor and committed once, so the fields and
						// the flags are saved together.
						SharedPreferences.Editor obj_editor=sharedpreferences_taxi.edit();
						
						obj_editor.putString(Nombre_Taxista, AES.encrypt(key, taxilist.get(0).obtenerNombre()));
						obj_editor.putString(descripcion, AES.encrypt(key, taxilist.get(0).obtenerDescripcion()));
						obj_editor.putString(licencia, AES.encrypt(key, taxilist.get(0).obtenerLicencia()));
						obj_editor.putString(Nombre_Taxista, AES.encrypt(key, taxilist.get(0).obtenerNombre()));
						obj_editor.putString(Telefono_Taxista, AES.encrypt(key, taxilist.get(0).obtenerTelefono()));
						obj_editor.putString(matricula, AES.encrypt(key, taxilist.get(0).obtenerMatricula()));
						// The password typed by the user is stored as well, through AES.encrypt.
						obj_editor.putString(Pass, AES.encrypt(key, password));
						// The photo value is stored exactly as received.
						obj_editor.putString(foto_taxista, taxilist.get(0).obtenerFoto());


						// These flags mark the session as logged in.
						obj_editor.putBoolean(ServerRegistroOK, true);
						obj_editor.putBoolean(ServerRegistroSMSOK, true);
						obj_editor.putBoolean(log, true);
						// C_dialog_AC decrypts this id and sends it as ID in its requests.
						obj_editor.putString(id, AES.encrypt(key,taxilist.get(0).obtenerID()));
						obj_editor.commit();
						
						handler.sendEmptyMessage(1);
						
						} catch (Exception e) {
					        Log.e("NIT", "Normal Text error"+e.getMessage());
					        Log.e("NIT", "3");
					        handler.sendEmptyMessage(3);

					     }
						
			          }else{
			        	  				          
			          // The whole reply is compared: "0" gives the wrong-user toast, "-1" the
			          // connection toast, anything else the retry toast.
			          if (data.contentEquals("0")){
			        	  handler.sendEmptyMessage(2);
			          }else if(data.contentEquals("-1")){
			        	 handler.sendEmptyMessage(4);
			          }else{
				          handler.sendEmptyMessage(3);
			          }
			          
			          }
			          } 

		    };
			
			t.start();

		}
		}
		
	});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_acceder, menu);
		return true;
	}
	
	/**
	 * The length must be strictly greater than six: "123456" fails and "1234567" passes; null
	 * returns false.
	 */
	private boolean isValidPassword(String pass) {
        if (pass != null && pass.length() > 6) {
            return true;
        }
             return false;   
	 }
	
    /**
     * matches() requires the whole input to be exactly ten digits: "5512345678" passes, while "55
     * 1234 5678" and "551234567" fail.
     */
    private boolean isValidPhone(String phone) {
    	String TELEFONO_PATTERN = "\\d{10}";  
        Pattern pattern = Pattern.compile(TELEFONO_PATTERN);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
	}
    
    @Override
    public void onDestroy() {
       super.onDestroy();
       // Closes a waiting dialog that is still open when the activity is destroyed.
       if (dialog!=null){
		dialog.dismiss();
       }
    }
    
    @Override
    public void onBackPressed() {
    	// Back opens MainActivity with the slide animations and finishes this screen instead of
    	// returning to the previous one.
    	Intent intent = new Intent(this, MainActivity.class);
		if (intent != null) {
		    startActivity(intent);
		    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
		    AccederActivity.this.finish();
	        if (dialog!=null){
			dialog.dismiss();
	        }
		}
		else{
    	 super.onBackPressed();
		}
    }
    
    
    public void onResume() {
        super.onResume();
    }
    public void onPause() {
        super.onPause();
        // Leaving the screen hides the waiting dialog; the worker thread keeps running, and its
        // code is still handled when it arrives.
        if (dialog!=null){
    	dialog.dismiss();
        }
    }
    public void onStop() {
        super.onStop();

    }

}
