/*
 * Dialog that lets a driver accept or decline a request at a given latitude and longitude.
 * onCreate loads the driver's id from the "preferencias_taxi" file written by the login screen.
 * Each button then posts that id, the position and the choice to the same service on a new thread.
 * Declining sets the trip state to 0. After an accept, any reply other than the four failure codes
 * sets the state to 2, stores the passenger's id and position in "preferencias_usuario" and opens
 * MainActivity. Every branch of both button threads ends in dismiss, which also stops the waiting
 * animation that show starts.
 */
package com.raltelor.welot;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.json.JSONArray;

public class C_dialog_AC extends Dialog {

	
	//VARIABLES DE CONEXION
	private Double latitud,longitud;
	//VARIABLES SHARED
	private static final String preferencias_usuario = "preferencias_usuario";
	private SharedPreferences sharedpreferences_usuario;
    private static final String id="id";
	private static final String latitud_taxista="latitud";
	private static final String longitud_taxista="longitud";
    private static final String preferencias_taxi = "preferencias_taxi";
	private SharedPreferences sharedpreferences_taxi;
	private static final String estado_viaje="viaje";

	
    private static final String ServerRegistroOK="ServerRegistroOK";
	private static final String ServerRegistroSMSOK="ServerRegistroSMSOK";
	
    private static final String Nombre_Taxista="nombre";
	private static final String Telefono_Taxista="telefono";
	private static final String matricula="matricula";
	private static final String foto_taxista="foto";
	private static final String key="ABCDEF0123456789";
	private static final String Pass="pass";
	private static final String log="log";
    
    private static final String Nombre="nombre";
	private static final String Telefono="telefono";
	private static final String descripcion="descripcion";
	private static final String aceptado="aceptado";
	private static final String Correo="correo";
	private static final String estado="estado";
	
	private String CORREO;
	private String NOMBRE;
	private String TELEFONO;
	private String MATRICULA;
	private String PASS;
    /**
     * "0" is sent when the login flags are not both true or when decrypting the id throws.
     */
    private String ID="0";
    
    //VARIABLES LAYOUT
	private ImageButton aceptar_cliente,cancelar_cliente;
	private AnimationDrawable animation;
	
	
	
	//OTROS
	private MediaPlayer mp;
	private Vibrator vib;
	private Context context;

	
	 /**
	  * Leaves context, latitud and longitud null.
	  */
	 public C_dialog_AC(final Context context){ 
		  super(context);
	 }
	 
	 public C_dialog_AC(final Context context, int theme, Double latitud,Double longitud){
		  super(context, theme);
		  
		  this.latitud=latitud;
		  this.longitud=longitud;
	      this.context=context;
	 }
	 
	 
	 /**
	  * Returns a C_dialog with no title bar that back presses and outside touches cannot cancel.
	  */
	 public static Dialog init(final Context context, int theme) {
		    final C_dialog dialog = new C_dialog(context, theme);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setCancelable(false);
		    return dialog;
	  }
	 
	  @Override
	    protected void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialog_ac);
	        
	        ImageView img = (ImageView) findViewById(R.id.espera_registro);
	        img.setBackgroundResource(R.drawable.espera);
	        // show and dismiss call start and stop on this animation, so they rely on it being
	        // read here.
	        animation = (AnimationDrawable) img.getBackground();
	     
	        	        
	        
	        cancelar_cliente=(ImageButton) findViewById(R.id.cancelar_cliente);
	        aceptar_cliente=(ImageButton) findViewById(R.id.aceptar_cliente);
	        
	        
	        sharedpreferences_taxi=getContext().getSharedPreferences(preferencias_taxi, Context.MODE_PRIVATE);
	        sharedpreferences_usuario=getContext().getSharedPreferences(preferencias_usuario, Context.MODE_PRIVATE);
	        
    try{
        	
		// Fields are read only when both login flags are true; a failed decrypt is logged and
		// leaves the fields read before it set.
		if(sharedpreferences_taxi.getBoolean(ServerRegistroOK, false) && sharedpreferences_taxi.getBoolean(ServerRegistroSMSOK, false)){
		   NOMBRE=AES.decrypt(key,sharedpreferences_taxi.getString(Nombre_Taxista, "Nombre"));
		   MATRICULA=AES.decrypt(key,sharedpreferences_taxi.getString(matricula, "Email"));
		   TELEFONO=AES.decrypt(key,sharedpreferences_taxi.getString(Telefono_Taxista, "Telefono"));
		   ID=AES.decrypt(key,sharedpreferences_taxi.getString(id, "0"));

		}	
				
	    }catch(Exception e){ 
	      Log.e("NIT", "Normal Text error"+e.getMessage());
	    }
	    
        
        
	  	  cancelar_cliente.setOnClickListener(new View.OnClickListener(){
	     		@Override
	     		public void onClick(View v) {

	     		Thread t = new Thread() {
					
				    public void run() {
	    			 
				      // ACEPTAR=0 and NOACEPTAR=1 mark a decline; the reply is only logged.
				      String POST="ID="+ID+"&LONGITUD="+String.valueOf(longitud)+"&LATITUD="+String.valueOf(latitud)+"&ACEPTAR=0&NOACEPTAR=1";
		    		  String data = POST_GET.executePost("https://server.example/pruebas/serv_taxi.php",POST);
		    		  Log.e("NIT", " "+data);
		    		  
		    		  
		    		  SharedPreferences.Editor obj_editor=sharedpreferences_taxi.edit();
		    		  // The trip state is reset to 0 whatever the reply is, and both branches
		    		  // below dismiss.
		    		  obj_editor.putInt(estado_viaje, 0);
							    
		    		  obj_editor.commit();
 
		    		  
		    		  if (data.contentEquals("1")){
	   			   C_dialog_AC.this.dismiss();

		    		  }else{
		    			  C_dialog_AC.this.dismiss();
		    		  }

				      
	    		    }
				};
				t.start();
	    	}
	    	}); 
      
    aceptar_cliente.setOnClickListener(new View.OnClickListener(){
     		@Override
     		public void onClick(View v) {

     		Thread t = new Thread() {
				
			    public void run() {
    			 
			      // ACEPTAR=1 and OCUPADO=1 mark an accept.
			      String POST="ID="+ID+"&LONGITUD="+String.valueOf(longitud)+"&LATITUD="+String.valueOf(latitud)+"&ACEPTAR=1&OCUPADO=1";
	    		  String data = POST_GET.executePost("https://server.example/pruebas/serv_taxi.php",POST);
	    		  Log.e("NIT ACEPTAR CLIENTE", " "+data);
	    		  
	    		  // These four replies count as a failure: the dialog closes with no state change.
	    		  // Any other reply is treated as passenger JSON.
	    		  if (data.contentEquals("-9") || data.contentEquals("-1") || data.contentEquals("0") || data.contentEquals("-2")){
	    		     
		    		  C_dialog_AC.this.dismiss();

	    		  }else{
	    			  	    		  
		    		  SharedPreferences.Editor obj_editor=sharedpreferences_taxi.edit();
		    		  // Trip state 2 is committed before the reply is parsed, so it stays saved
		    		  // even if parsing fails.
		    		  obj_editor.putInt(estado_viaje, 2);
		    		  obj_editor.commit();		    		  
	    			  // Parsed under the "Usuario" name; the passenger's id and position reuse the
	    			  // id, latitud and longitud keys in the passenger file.
	    			  JSONArray jArray= StringJSONArrayUsuario.conversionStringJSONArray(data, "Usuario");
				      Usuario usuario=StringJSONArrayUsuario.conversionJSONArrayUsuario(jArray);
		    		  obj_editor= sharedpreferences_usuario.edit();
		    		  obj_editor.putString(id, usuario.obtenerID());
		    		  obj_editor.putString(latitud_taxista, usuario.obtenerLatitud());
		    		  obj_editor.putString(longitud_taxista, usuario.obtenerLongitud());
		    		  obj_editor.commit();
			    	  C_dialog_AC.this.dismiss();

		    		  // Opened after dismiss; in DialogActivity, that dismiss also finishes the
		    		  // hosting activity through its listener.
		    		  Intent i = new Intent(C_dialog_AC.this.getContext(),MainActivity.class);
		    		  C_dialog_AC.this.getContext().startActivity(i);
	    		  }

			      
    		    }
			};
			t.start();
    	}
    	});

	  }
	  
	  
	  /**
	   * super.show() runs onCreate on the first call, so animation is set before it is started.
	   */
	  public void show(){
		  super.show();
		  animation.start();
	  }
	  
	  /**
	   * Stops the animation after closing; dismiss listeners, such as the one in DialogActivity,
	   * fire on this call.
	   */
	  public void dismiss(){
		  super.dismiss();
		  animation.stop();
	  }
}
