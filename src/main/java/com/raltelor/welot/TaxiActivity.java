/*
 * Shows the assigned taxi and live trip progress to a passenger. onCreate binds the views, loads
 * the taxi's stored details from the preferencias_taxi file, decrypting each with the shared key,
 * and registers receiverV for the ESTADO_VIAJE broadcast. onDestroy unregisters it, so each
 * instance registers once. Each broadcast carries the trip state as extras, which receiverV copies
 * into one reused EstadoViaje and turns into status text, elapsed time, distance and fare. The
 * user's stored id replaces the taxi id in ID when both registration flags are set.
 */
package com.raltelor.welot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

public class TaxiActivity extends Activity {
    private Bitmap bitmap;

    private CircleImageView f_taxi;
    private Context context;

    /**
     * Preference keys under which the taxi's details are stored in preferencias_taxi.
     */
    private static final String foto_taxi = "foto";
    private static final String  telefono_taxi = "telefono";
    private static final String  nombre_taxi = "nombre";
    private static final String  matricula = "matricula";
    private static final String  descripcion_taxi = "descripcion";
    private static final String latitud_taxi= "latitud";
    private static final String longitud_taxi = "longitud";
    private static final String licencia_taxi = "licencia";
    private static final String aceptado = "aceptado";
    /**
     * Action string matched by the filter built in onCreate; public so other classes can reference
     * it.
     */
    public static final String BROADCAST_ESTADO_VIAJE="ESTADO_VIAJE";
    /**
     * Int key in preferencias_taxi; onCreate checks it for the value 2.
     */
    private static final String    estado_viaje = "viaje";
    private static final String    viaje_finalizado = "viaje_finalizado";

    private static final String abordo_taxi="abordo";


    /**
     * Boolean flags in the user preferences; both must be true before ID is taken from the user's
     * stored id.
     */
    private static final String ServerRegistroOK="ServerRegistroOK";
    private static final String ServerRegistroSMSOK="ServerRegistroSMSOK";

    //USER PREFERENCES
    private static final String  preferencias_usuario="preferencias_usuario";
    private static final String id="id";
    private static final String  pass_usuario="pass",
            telefono_usuario="telefono",
            nombre_usuario="nombre",
            correo_usuario="correo",
            estado_usuario="estado",
            log_usuario="log",
            foto_usuario="foto",
            longitud_usuario="longitud",
            latitud_usuario="latitud";
    private static final String preferencias_taxi="preferencias_taxi";
    private TextView t_telefono,t_nombre,t_matricula,t_descripcion,t_licencia,text_info_taxi,t_distancia,t_tiempo,t_precio;
    private ImageButton volverMapa;

    private SharedPreferences sharedpreferences_taxi;
    private SharedPreferences sharedpreferences_usuario;
    private int id_taxi;
    private boolean boolean_abordo;
    private ProgressBar espera;
    /**
     * Starts as "0", then holds the decrypted taxi id and, for a fully registered user, the user's
     * id instead.
     */
    private String ID="0";
    private String
            NOMBRE,
            TELEFONO,
            CORREO,
            PASS,
            MATRICULA;
    /**
     * Last position received in a broadcast; 0.0 until the first one arrives.
     */
    private Double latitud=0.0,longitud=0.0;

    private C_dialog_AC dialog;
    private Handler handler;
    /**
     * Single key passed to every AES.decrypt call in this activity.
     */
    private static final String key = "ABCDEF0123456789";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taxi);

        f_taxi = (CircleImageView) findViewById(R.id.foto_taxi);
        // The base context is kept for the Toasts shown from handler.
        context = getBaseContext();
        t_telefono = (TextView) findViewById(R.id.telefono_taxi);
        t_nombre = (TextView) findViewById(R.id.nombre_taxi);
        t_matricula = (TextView) findViewById(R.id.matricula_taxi);
        t_licencia = (TextView) findViewById(R.id.licencia_taxi);
        t_descripcion = (TextView) findViewById(R.id.descripcion_taxi);
        text_info_taxi = (TextView) findViewById(R.id.text_info_taxi);
        volverMapa = (ImageButton) findViewById(R.id.volve_mapa);
        espera = (ProgressBar) findViewById(R.id.progress_espera);
        t_distancia= (TextView) findViewById(R.id.distancia);
        t_precio=(TextView)findViewById(R.id.precio);
        t_tiempo=(TextView)findViewById(R.id.tiempo);

        sharedpreferences_taxi = getSharedPreferences(preferencias_taxi, Context.MODE_PRIVATE);
        sharedpreferences_usuario = getSharedPreferences(preferencias_usuario, Context.MODE_PRIVATE);

        // The spinner stays visible until a broadcast reports boarding or an occupancy state.
        espera.setVisibility(View.VISIBLE);

        IntentFilter filterV = new IntentFilter();
        filterV.addAction(BROADCAST_ESTADO_VIAJE);
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiverV, filterV, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiverV, filterV);
        }


        // A missing value reads as 0, so the message appears only when 2 was stored.
        if(sharedpreferences_taxi.getInt(estado_viaje,0)==2){
            text_info_taxi.setText("USTED NO TIENE NINGUN CLIENTE AUN");
        }



        // Maps message codes 1 to 6 to fixed Toasts on the thread that runs onCreate; other codes
        // are ignored.
        handler =new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what){

                    case 1:
                        Toast.makeText(context,"SE LE INDICO AL TAXISTA QUE USTED AUN NO ABORDA ",Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(context,"USTED SE ENCUENTRA ABORDO",Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(context,"ERROR INTENTE NUEVAMENTE",Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        Toast.makeText(context,"ERROR VERIFIQUE SU CONEXI\u00d3N A INTERNET",Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        Toast.makeText(context,"EL NUMERO DE CELULAR DE SU DISPOSITIVO NO CONCUERDA CON EL REGISTRADO",Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        Toast.makeText(context,"SE LE INDICO AL TAXISTA QUE NO FINALIZA EL VIAJE AUN ",Toast.LENGTH_LONG).show();
                        break;
                    default:break;
                }


            }
        };


        // Absent values default to "0", the photo to "". Any failure stops the remaining fields, so views after the
        // failing one keep their layout text. An image that will not decode gives a null bitmap
        // and an empty image view.
        try{
            // Decoding the photo comes first, so bad Base64 throws IllegalArgumentException and
            // skips every text field.
            bitmap=dBase64(sharedpreferences_taxi.getString(foto_taxi,""));
            // ID is set before any view, so it keeps the decrypted taxi id even if a later field
            // fails.
            ID= AES.decrypt(key, sharedpreferences_taxi.getString(id, "0"));
            f_taxi.setImageBitmap(bitmap);
            t_telefono.setText(AES.decrypt(key, sharedpreferences_taxi.getString(telefono_taxi, "0")));
            t_nombre.setText(AES.decrypt(key, sharedpreferences_taxi.getString(nombre_taxi, "0")));
            t_matricula.setText(AES.decrypt(key, sharedpreferences_taxi.getString(matricula, "0")));
            t_descripcion.setText(AES.decrypt(key, sharedpreferences_taxi.getString(descripcion_taxi, "0")));
            t_licencia.setText(AES.decrypt(key, sharedpreferences_taxi.getString(licencia_taxi, "0")));
        }catch (Exception e){
            Log.e("NIT","ERROR CARGAR DATOS DEL TAXI"+e.getMessage());
            e.printStackTrace();
        }

        volverMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(TaxiActivity.this,MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                // stacking a new one, and finish then removes this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(i!=null){
                    startActivity(i);
                    // The custom transition must be set right after startActivity to take effect.
                    overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
                    finish();
                }
            }
        });

        try {

            // Both flags default to false, so a user with either one missing keeps the taxi id.
            boolean registro = sharedpreferences_usuario.getBoolean(ServerRegistroOK, false) && sharedpreferences_usuario.getBoolean(ServerRegistroSMSOK, false);
            if (registro) {
                ID = AES.decrypt(key, sharedpreferences_usuario.getString(id, "0"));
            }
        }catch (Exception e){
            Log.e("NIT","Normal Text error"+e.getMessage());
        }

    }

    /**
     * Runs on the main thread for each ESTADO_VIAJE broadcast and updates the views directly.
     */
    private BroadcastReceiver receiverV =new BroadcastReceiver() {
        // One instance lives as long as the receiver, so every broadcast overwrites the fields it
        // sets.
        EstadoViaje estadoViaje=new EstadoViaje();

        private Bundle bundle;
        @Override
        public void onReceive(Context context, Intent intent) {
            bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt and getDouble return 0 for a missing key, so an absent flag counts
                // as not set.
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
                estadoViaje.agregarRequerido(bundle.getInt("requerido"));

                estadoViaje.agregarLatitud(bundle.getDouble("latitud"));
                estadoViaje.agregarLongitud(bundle.getDouble("longitud"));

                estadoViaje.agregarAcumpos(bundle.getDouble("acumpos"));
                estadoViaje.agregarAcumtimeandando(bundle.getDouble("acumtimeandando"));
                estadoViaje.agregarAcumtime(bundle.getDouble("acumtime"));
                estadoViaje.agregarAcumtimeparado(bundle.getDouble("acumtimeparado"));
                estadoViaje.agregarTarifa(bundle.getDouble("tarifa"));

                latitud=estadoViaje.obtenerLatitud();
                longitud=estadoViaje.obtenerLongitud();

                t_distancia.setVisibility(View.VISIBLE);
                t_tiempo.setVisibility(View.VISIBLE);

                // Boarded: shows totals by integer division, e.g. acumtime 754 gives T:12min and
                // acumpos 2499 gives D:2Km. The second setText replaces the first message.
                if(estadoViaje.obtenerAbordo()==1){
                    text_info_taxi.setText("EL CLIENTE SE ENCUENTRA ABORDO");
                    espera.setVisibility(View.GONE);
                    t_tiempo.setText("T:"+estadoViaje.obtenerAcumtime().intValue()/60+"min");
                    t_distancia.setText("D:"+estadoViaje.obtenerAcumpos().intValue()/1000+"Km");
                    // The fare is truncated, then raised to at least 35: 34.9 shows $35, while
                    // 52.7 shows $52.
                    if(estadoViaje.obtenerTarifa().intValue()<35){
                        t_precio.setText("$35");
                    }else {
                        t_precio.setText("$"+estadoViaje.obtenerTarifa().intValue());
                    }
                    text_info_taxi.setText("EL TAXISTA INDICA QUE USTED SE ENCUENTRA A BORDO");
                }

                // Checked after the boarded case, so ocupado 0 overrides its message even when
                // abordado is 1.
                if(estadoViaje.obtenerOcupado()==0){
                    text_info_taxi.setText("USTE NO TIENE VIAJE EN PROCESO");
                    espera.setVisibility(View.GONE);
                }
                // Needs abordado 0, so it never competes with the boarded branch.
                if((estadoViaje.obtenerOcupado()==1)&&(estadoViaje.obtenerRequerido()==1)&&(estadoViaje.obtenerAbordo()==0)){
                    text_info_taxi.setText("USTE TIENE UN VIAJE EN PROCESO");
                    espera.setVisibility(View.GONE);
                }

            }
        }
    };

    MostrarNotificacion notific =null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would leak with this
        // activity.
        unregisterReceiver(receiverV);
    }

    /**
     * Compresses at JPEG quality 100; the DEFAULT flag inserts line breaks into the Base64 text,
     * which dBase64 accepts.
     */
    public static String img2Base64(Bitmap imagen){
        ByteArrayOutputStream bO = new ByteArrayOutputStream();
        imagen.compress(Bitmap.CompressFormat.JPEG,100,bO);
        String imagEnc=Base64.encodeToString(bO.toByteArray(),Base64.DEFAULT);

        return imagEnc;
    }

    /**
     * Reverses img2Base64: an empty string decodes to no bytes and a null Bitmap, while malformed
     * Base64 throws IllegalArgumentException.
     */
    public static Bitmap dBase64(String imgBase64){
        byte[] decodedString = Base64.decode(imgBase64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, which would also finish this activity.
        finish();
        super.onBackPressed();
    }

    /**
     * Starts a fresh instance of the same activity class and closes the current one; the new
     * Intent carries none of the original extras.
     */
    public static void reiniciarActivity(Activity actividad){
        Intent intent =new Intent();
        intent.setClass(actividad, actividad.getClass());
        actividad.startActivity(intent);
        actividad.finish();
    }

}
