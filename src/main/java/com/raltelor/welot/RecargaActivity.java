/*
 * Lets the user pick a top-up amount from a spinner and then, on a button press, posts that amount
 * with the stored AES-decrypted id to the server from a background thread. A reply that is a short
 * error code is passed to the handler, which shows a toast on the main thread. Any other reply is
 * parsed by StringJSONArrayConekta into a Conekta object. Its barcode fields are saved to the
 * coneckta preferences, and DownloadImageTask loads the barcode image into the layout's ImageView.
 * The spinner listener and the worker thread share the costo field, so the amount sent is whatever
 * was selected last.
 */
package com.raltelor.welot;

import static com.raltelor.welot.POST_GET.encodeParam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

public class RecargaActivity extends Activity{

	private static final String preferencias_usuario="preferencias_usuario";
	 private static final String preferencias_taxi="preferencias_taxi";
	 private static final String preferencias_coneckta="preferencias_coneckta";
	 /**
	  * RegistroActivity and SendSMSActivity encrypt the taxi preferences with this same value, so
	  * the id they store can be decrypted here.
	  */
	 private static final String key="ABCDEF0123456789";
	 private static final String correo_usuario="correo" ;
	 private static final String nombre_usuario="nombre" ;
	 private static final String telefono_usuario="telefono";
	 private static final String Pass="pass";
	 private static final String id="id";
	 private static final String log="log";
	 private static final String ServerRegistroSMSOK="ServerRegistroSMSOK";
	 private static final String ServerRegistroOK="ServerRegistroOK";
	 
	 /*
	  * Variables Taxi
	  * */
	 private static final String estado_viaje="viaje";
	 private static final String nombre_taxi="nombre";
	 private static final String telefono_taxi="telefono";
	 private static final String licencia="licencia";
	 private static final String matricula="matricula";
	 private static final String foto_taxista="foto";
	 private static final String estado="estado";
	 private static final String latitud_taxi="latitud";
	 private static final String longitud_taxi="longitud";
	 private static final String aceptado="aceptado";
	 private static final String descripcion="descripcion";
	 
	 /*
	  * Valiables Coneckta
	  */
	 private static final String coneckta_barcode_url="barcode_url";
	 private static final String coneckta_barcode="barcode";
	 private static final String coneckta_expires_at="expires_at";
	 private static final String coneckta_store_name="store_name";
	
	 
	private String NOMBRE;
	private String CORREO;
	private String TELEFONO;
	private String PASS;
	private String MATRICULA;
	private String ID="0";
	/**
	 * Amount sent as MONTO. It starts at 50 in onCreate and is rewritten each time the spinner
	 * selection changes.
	 */
	private int costo;
	
	private Intent intent;
	private Context context;
	private Handler handler;
	private	SharedPreferences sharedpreferences_usuario;
	private	SharedPreferences sharedpreferences_taxi;
	private	SharedPreferences sharedpreferences_coneckta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_recarga);
		 Spinner spinner = (Spinner) findViewById(R.id.spinner);
		 Button button=(Button)findViewById(R.id.button);
		 
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		            R.array.costo, android.R.layout.simple_spinner_item);
		    // Specify the layout to use when the list of choices appears
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    // Apply the adapter to the spinner
		    spinner.setAdapter(adapter);
		    // Default that matches position 0 of the mapping in the listener below, so a press
		    // before any selection still sends an amount.
		    costo=50;
		    
		    /*
		 	 * Obtenemos los sharedpreferences
		 	 * */
		 	context=this.getApplicationContext(); 
		 	sharedpreferences_usuario= getSharedPreferences(preferencias_usuario, Context.MODE_PRIVATE);
		 	sharedpreferences_taxi= getSharedPreferences(preferencias_taxi, Context.MODE_PRIVATE);
		 	sharedpreferences_coneckta= getSharedPreferences(preferencias_coneckta, Context.MODE_PRIVATE);
		    /*
		     * Menejador para para plicar mensajes en el canvas
		     * */
			 handler=new Handler(){
		        	@Override	
		            public void handleMessage(Message msg) {
		        		switch(msg.what){
                        case 1:
                        	Toast.makeText(context, "ERROR EN SERVIDOR INTENTE EN UN MOMENTO", Toast.LENGTH_LONG).show();
                        break;
                        case 2:
                        	Toast.makeText(context, "ERROR EN CONEXION DE INTERNET", Toast.LENGTH_SHORT).show();
                        break;
        
                        }
		        	}
			 };
		    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        	
		        	// Maps the spinner position to an amount, e.g. position 3 gives 150. A
		        	// position beyond 7 leaves costo unchanged, so the order of R.array.costo must
		        	// match these cases.
		        	switch(position){
			        	case 0: costo=50; break;
			        	case 1: costo=90; break;
			        	case 2: costo=120; break;
			        	case 3: costo=150; break;
			        	case 4: costo=180; break;
			        	case 5: costo=210; break;
			        	case 6: costo=240; break;
			        	case 7: costo=300; break;
		        	}
		        }

		        public void onNothingSelected(AdapterView<?> parentView) {
		        }
		    });
		    
		    button.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							String s="0";
							try {
								// The id was stored encrypted by the registration screens. If
								// decryption throws, the exception is only printed and ID keeps
								// its previous value, initially "0".
								ID=AES.decrypt(key, sharedpreferences_taxi.getString(id, "0"));
							} catch (Exception e) {
								 e.printStackTrace();
							}  
							// Longitude and latitude are the fixed literals written here.
							// RECARGA=1 goes with every request from this screen.
							s = POST_GET.executePost("http://server.example/pruebas/serv_taxi.php" ,"ID="+encodeParam(ID)+"&MONTO="+costo+"&LONGITUD="+-116.9708811+"&LATITUD="+32.4261572+"&RECARGA=1");
							Log.e("NITss",s);
							// Replies "0", "-9" and "-999" all give the server error toast, and
							// "-1" gives the connection toast. Any other string is treated as the
							// payment payload.
							if(s.contentEquals("0")){
								handler.sendEmptyMessage(1);
							}else if(s.contentEquals("-1")){
								handler.sendEmptyMessage(2);
							}else if(s.contentEquals("-9")){
								handler.sendEmptyMessage(1);
							}else if(s.contentEquals("-999")){
								handler.sendEmptyMessage(1);
							}else{
								JSONArray myJSONArray=StringJSONArrayConekta.conversionStringJSONArray(s,"Coneckta");
								Conekta conekta=StringJSONArrayConekta.conversionJSONArrayConekta(myJSONArray);
								// If the parser returns null, nothing is saved or shown and no
								// message reaches the handler.
								if (conekta != null) {  
									
									SharedPreferences.Editor editor = sharedpreferences_coneckta.edit();
									editor.putString(coneckta_barcode_url,conekta.obtenerBarcodeUrl() );
									editor.putString(coneckta_barcode,conekta.obtenerBarcode());
									editor.putString(coneckta_expires_at,conekta.obtenerExpiresAt());
									editor.putString(coneckta_store_name,conekta.obtenerStoreName());
									// commit writes synchronously, so the four barcode values are
									// on disk before the image download starts.
									editor.commit();
									ImageView  recarga= (ImageView) findViewById(R.id.barcode_url);
									DownloadImageTask barcode = new DownloadImageTask(recarga);
									// The barcode URL just saved is fetched again as an image.
									// Opening the stream and decoding happen in doInBackground.
									barcode.execute(conekta.obtenerBarcodeUrl());
								
							    } 
							}
			        	}	
					};
		   			thread.start();
				}
			});
		}
	@Override
	public void onBackPressed() {
		// super.onBackPressed would also finish the activity, so either call alone closes this
		// screen.
		finish();
		super.onBackPressed();
	}

	
    /**
     * Downloads one image from the first URL argument and sets it on the ImageView given at
     * construction. On any failure the bitmap stays null, and onPostExecute then clears the view's
     * image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Null when the stream could not be opened or BitmapFactory could not decode its
            // bytes.
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
	
	
}
