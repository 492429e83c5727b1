/*
 * Runs a taxi driver's main screen: a map that follows the driver's position, a side drawer menu,
 * and buttons that switch availability and report boarding, finishing or cancelling a trip to a
 * web server. Two broadcast receivers feed it: one brings position fixes, and the other brings
 * trip status that updates the buttons, the fare panel, the passenger marker and a drawn route.
 * State is shared through the "preferencias_taxi" SharedPreferences, whose "estado", "viaje",
 * "abordo" and login flags decide which icons show and whether the location service runs; onStart,
 * onRestart and onResume each work the button out again from them. Network requests run on plain
 * threads and report back through a Handler whose message codes 1 to 5 choose which dialog or
 * toast to show.
 */
package com.raltelor.welot;

import static com.raltelor.welot.POST_GET.encodeParam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainActivity extends FragmentActivity {
	/**
	 * Action of the broadcast that carries "latitud", "longitud" and "proveedor" extras; receiver
	 * handles it.
	 */
	public static final String BROADCAST = "GPS_NETWORK";
	public static final String BROADCAST_V = "VIAJE";
	/**
	 * Action of the trip-status broadcast handled by receiverV, whose extras fill an EstadoViaje.
	 */
	public static final String BROADCAST_ESTADO_VIAJE = "ESTADO_VIAJE";
    public ObtenerJSONURL jsonurl;
    /**
     * Formats kilometres with two decimals, e.g. 3456 m / 1000 = 3.456 gives "3.46"; the optional
     * integer digit means 0.5 gives ".50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");

	/**
	 * Name of a SharedPreferences file; the keys below are read from it or from preferencias_taxi,
	 * so equal key strings such as "telefono" in both files do not clash.
	 */
	private static final String preferencias_usuario = "preferencias_usuario";
	private static final String log = "log";
	private static final String nombre_usuario = "nombre";
	private static final String correo_usuario = "correo";
	private static final String telefono_usuario = "telefono";
	private static final String ServerRegistroOK = "ServerRegistroOK";
	private static final String ServerRegistroSMSOK = "ServerRegistroSMSOK";
	private static final String preferencias_taxi = "preferencias_taxi";
	
	/**
	 * Boolean in preferencias_taxi: true while the driver is active, which is also when the
	 * location service is started.
	 */
	private static final String estado = "estado";
	private static final String aceptado = "aceptado";
	private static final String descripcion = "descripcion";
	/**
	 * Int key "viaje" in preferencias_taxi: nonzero means a trip is assigned, which turns the
	 * availability button into a cancel button.
	 */
	private static final String estado_viaje = "viaje";
	
	/**
	 * Boolean set after the server accepts the boarding report and cleared after it accepts the
	 * finish report; it picks which of the two requests the next press sends.
	 */
	private static final String abordo_taxi = "abordo";
	private static final String viaje_finalizado = "viaje_finalizado";
	private static final String telefono_taxi = "telefono";
	private static final String nombre_taxi = "nombre";
	private static final String latitud_taxi = "latitud";
	private static final String longitud_taxi = "longitud";
	private static final String foto_taxista = "foto";
	private static final String matricula = "matricula";
	private static final String licencia = "licencia";
	private static final String id = "id";
	private static final String Pass = "pass";
	/**
	 * Key passed to AES.decrypt for every encrypted driver field read in onCreate.
	 */
	private static final String key = "ABCDEF0123456789";

	private Context context;
	private LocationManager accederGPS;
	private LocationListener gps;
	private Intent intent_registro;
	
	private Handler handler;
	private C_dialog dialog_serv;
	private Application app;
	private ImageButton miposicion;
	private ImageButton menu;
	private ImageButton activo_ocupado;
	private ImageButton abordo_finalizar;
	private SharedPreferences sharedpreferences_usuario;
	private SharedPreferences sharedpreferences_taxi;
	private TextView t_distancia;
	private TextView t_tiempo;
	private TextView t_precio;
	private LinearLayout etiqueta_precio;

	private CameraPosition position;
	
	/**
	 * ID starts as "0" and only changes after a successful decrypt, so requests sent before login
	 * carry ID=0.
	 */
	private String NOMBRE, CORREO, TELEFONO, MATRICULA, PASS, ID="0";

	private GoogleMap mapa = null;
 
	
	/**
	 * Taxi list drawn on the map when the handler receives message 1; the old taxi markers are
	 * cleared first.
	 */
	List<taxi> taxilist = new ArrayList<taxi>();
	private Marker pMarker = null;
	private AccountHeader headerResult = null;
	private Drawer result = null;
	private PowerManager.WakeLock wl;
	private Intent servicio_GPS_NETWORK=null;
 
	Intent servicioT;
	private Marker marcador_usuario=null,marcador_taxi=null;
	/**
	 * latitud/longitud are the coordinates sent with server requests and the _gps pair drives the
	 * position button; both pairs get the same fix, and 0,0 means no fix has arrived yet.
	 */
	private Double latitud=0d, longitud=0d, latitud_gps = 0d, longitud_gps = 0d ;
	private boolean mark_gps=true;
	private C_dialog_AC dialog=null;
	private Intent servicio_pedir_taxi;
	private Bitmap bitmap_fotoT;
	
	DibujarMarcador dibujar;
	/**
	 * Null while no route is drawn; it is set once per pickup and cleared when the passenger
	 * boards or the driver is no longer occupied.
	 */
	DibujarRuta dib=null;
	
	private Timer timer_dibujar, timer_pedir_t, 
	   timer_pedir_ta;

	
	private static final int PROFILE_SETTING = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		
	    t_distancia=(TextView)findViewById(R.id.distancia);
	    t_precio=(TextView)findViewById(R.id.precio);
	    t_tiempo=(TextView)findViewById(R.id.tiempo);
	    etiqueta_precio=(LinearLayout)findViewById(R.id.etiqueta_precio);
	    // The fare panel stays hidden until a trip-status broadcast reports the passenger aboard.
	    etiqueta_precio.setVisibility(View.GONE);
	    
		app = getApplication();
		miposicion = (ImageButton) findViewById(R.id.miposicion);
		menu = (ImageButton) findViewById(R.id.menu);
		
		
		// getMap can return null, for example when Play services are unavailable, so later map
		// calls in this class check mapa first.
		mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
		if (mapa != null) {
			mapa.getUiSettings().setMyLocationButtonEnabled(false);
			mapa.setMyLocationEnabled(false);
			 
			 // Fixed starting point shown at zoom 10 until the first position fix moves the camera
			 // to zoom 15.
			 LatLng tijuana = new LatLng(32.5175785, -117.033577);
	    	
	    	 position = new CameraPosition.Builder()
		        .target(tijuana)             
		        .zoom(10)                     
		        .build();
	    	 
	    	 CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(position);
		     mapa.animateCamera(camUpd);
		     
			   
				
		}
		
		// One intent object is reused for every startService and stopService, so they all target
		// the same service.
		servicio_GPS_NETWORK= new Intent(MainActivity.this, GPSNETWORKService.class);
		
		
		// Dialog shown while boarding and finishing requests are in flight; handler messages 2 and
		// 3 dismiss it.
		dialog_serv= new C_dialog(this,R.style.cust_dialog);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    // The full wake lock keeps the screen on while the map is shown; it is released in onPause
	    // and onDestroy and acquired again in onResume.
	    wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NIT");  
	    wl.acquire();
	    
	    // REGISTRO DE BROADCAST RECEIVER
	    IntentFilter filter= new IntentFilter();
		filter.addAction(BROADCAST);
		// Both receivers are registered here and unregistered only in onDestroy, so they keep
		// updating fields and views while the activity is stopped.
		registerReceiver(receiver, filter);
		
		
		IntentFilter filterV= new IntentFilter();
		filterV.addAction(BROADCAST_ESTADO_VIAJE);
		registerReceiver(receiverV, filterV);
		
		sharedpreferences_usuario = getSharedPreferences(preferencias_usuario, Context.MODE_PRIVATE);
		sharedpreferences_taxi = getSharedPreferences(preferencias_taxi, Context.MODE_PRIVATE);
		
		activo_ocupado = (ImageButton) findViewById(R.id.activo_ocupado);
		abordo_finalizar = (ImageButton) findViewById(R.id.abordo_finalizar);
		abordo_finalizar.setVisibility(View.GONE);
		// Active with a trip shows the cancel icon, active without one shows the active icon, and
		// either way the location service is started; a resting driver gets the rest icon and no
		// service start.
		if (sharedpreferences_taxi.getBoolean(estado, false)) {
			if(sharedpreferences_taxi.getInt(estado_viaje, 0)!=0){
				activo_ocupado.setBackgroundResource(R.drawable.cancelar);
				startService(servicio_GPS_NETWORK);
			}else{
				activo_ocupado.setBackgroundResource(R.drawable.activo);
				startService(servicio_GPS_NETWORK);
			}
		} else {
			activo_ocupado.setBackgroundResource(R.drawable.descanso);
		}

		try {
			
			// Both registration flags must be true; otherwise NOMBRE, MATRICULA, TELEFONO and PASS
			// stay null, ID stays "0", and the drawer header shows no profile data.
			if (sharedpreferences_taxi.getBoolean(ServerRegistroOK, false)
					&& sharedpreferences_taxi
							.getBoolean(ServerRegistroSMSOK, false)) {
			
				
				NOMBRE = AES.decrypt(key,sharedpreferences_taxi.getString(nombre_taxi, "NOMBRE"));
				MATRICULA = AES.decrypt(key,sharedpreferences_taxi.getString(matricula, "EMAIL") );
				TELEFONO =  AES.decrypt(key,sharedpreferences_taxi.getString(telefono_taxi, "TELEFONO"));
				// The photo is stored as plain Base64 without AES, so dBase64 decodes it directly.
				bitmap_fotoT  = dBase64(sharedpreferences_taxi.getString(foto_taxista, "000"));
				PASS = AES.decrypt(key,sharedpreferences_taxi.getString(Pass, "0"));
				ID = AES.decrypt(key,sharedpreferences_taxi.getString(id, "0"));

			}
			
		} catch (Exception e) {
			// A failed decrypt or decode lands here; fields assigned before the failure keep their
			// values and later ones keep their defaults.
			Log.e("NIT", "Normal Text error" + e.getMessage());

		}
		final IProfile profile = new ProfileDrawerItem().withName(NOMBRE)
				.withEmail(MATRICULA)
				.withIcon(bitmap_fotoT);
		
		
		headerResult = new AccountHeaderBuilder().withActivity(this)
				.withCompactStyle(true)
				.withSelectionListEnabled(false)
				.withHeaderBackground(R.drawable.header).addProfiles(profile)
				.withSavedInstance(savedInstanceState).build();


		// Logged-out menu, by identifier: 1 register, 2 log in, 3 SMS code, 4 help, 5 terms, 6
		// contact. The block after build swaps it for the logged-in menu.
		result = new DrawerBuilder()
				.withActivity(this)
				.withTranslucentStatusBar(false)
				.withAccountHeader(headerResult)
				.addDrawerItems(
						new PrimaryDrawerItem().withName(
								R.string.drawer_acceder)
								.withIcon(FontAwesome.Icon.faw_sign_in)
								.withIdentifier(2).withCheckable(false),
						new PrimaryDrawerItem().withName(
								R.string.drawer_registro)
								.withIcon(FontAwesome.Icon.faw_user_plus)
								.withIdentifier(1).withCheckable(false),
						new PrimaryDrawerItem().withName(
								R.string.drawer_codigo)
								.withIcon(FontAwesome.Icon.faw_envelope)
								.withIdentifier(3).withCheckable(false),
						new SectionDrawerItem()
								.withName(R.string.drawer_informacion_general),
						new SecondaryDrawerItem()
								.withName(R.string.drawer_ayuda)
								.withIcon(FontAwesome.Icon.faw_question)
								.withIdentifier(4).withCheckable(false),
						new SecondaryDrawerItem()
								.withName(R.string.drawer_terminos)
								.withIcon(FontAwesome.Icon.faw_gavel)
								.withIdentifier(5).withCheckable(false),
						new SecondaryDrawerItem()
								.withName(R.string.drawer_contacto)
								.withIcon(FontAwesome.Icon.faw_bullhorn)
								.withIdentifier(6).withCheckable(false))
				.withOnDrawerItemClickListener(
						new Drawer.OnDrawerItemClickListener() {
							@Override
							public boolean onItemClick(AdapterView<?> parent,
									View view, int position, long id,
									IDrawerItem drawerItem) {
								// Items that set intent open an activity after the chain; 5 and 6
								// show dialogs; 7 logs out on a thread; 4 leaves intent null, so
								// nothing happens.
								if (drawerItem != null) {
									Intent intent = null;
									if (drawerItem.getIdentifier() == 1) {
										intent = new Intent(MainActivity.this,
												RegistroActivity.class);
									} else if (drawerItem.getIdentifier() == 2) {
										intent = new Intent(MainActivity.this,
												AccederActivity.class);
									} else if (drawerItem.getIdentifier() == 3) {
										intent = new Intent(MainActivity.this,
												SendSMSActivity.class);
									} else if (drawerItem.getIdentifier() == 4) {
									} else if (drawerItem.getIdentifier() == 5) {
										new AlertDialog.Builder(context)
												.setTitle("Terminos y condiciones")
												.setPositiveButton(
														"SALIR",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
															}
														})
												.setMessage(
														R.string.terminos_condiciones)
												.show();
									} else if (drawerItem.getIdentifier() == 6) {
										new AlertDialog.Builder(context)
												.setTitle("Contacto")
												.setIcon(R.drawable.nit)
												.setPositiveButton(
														"SALIR",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
															}
														})
												.setMessage(
														"Example Company S.A. de C.V.\n www.fleetservice.example"
																+ " \n info@fleetservice.example \n 555-000-0000")
												.show();

									}else if (drawerItem.getIdentifier() == 7) {
										// Logout runs off the UI thread because executePost
										// blocks. A response of exactly "1" clears the stored
										// login and restarts this screen; any other response posts
										// message 4.
										Thread a = new Thread() {
											public void run() {

												String response = POST_GET
														.executePost(
																" https://fleetservice.example/pruebas/logout_taxi.php",

																"TELEFONO="
																		+ encodeParam(TELEFONO)
																		+ "&PASSWORD="
																		+ encodeParam(PASS));
												Log.e("NIT", " " + response);
												if (response.contentEquals("1")) {
													try {
														Editor in = sharedpreferences_taxi
																.edit();
														// The fields are overwritten with a space instead of
														// being removed; clearing ServerRegistroOK is what
														// stops onCreate from trying to decrypt them.
														in.putString(nombre_taxi, " ");
														in.putString(telefono_taxi, " ");
														in.putString(matricula, " ");
														in.putString(foto_taxista, " ");
														in.putString(MainActivity.id, " ");
														in.putString(Pass, " ");
														in.putBoolean(ServerRegistroOK,false);
														in.putBoolean(ServerRegistroSMSOK,false);
														in.putBoolean(log,false);
														// finish followed by startActivity with the same
														// intent rebuilds the screen, so onCreate sees log
														// false and shows the logged-out menu.
														Intent intent=getIntent();
														Log.e("NIT", " ocupado");
														in.putBoolean(estado, false);
														// Logging out also sets the driver to resting and
														// stops the location service, matching the
														// rest-button path.
														stopService(servicio_GPS_NETWORK);
														in.commit();
														finish();
														startActivity(intent);
													} catch (Exception e) {
														Log.e("NIT",
																"Normal Text error"
																		+ e.getMessage());
														handler.sendEmptyMessage(2);
													}

												} else {
													handler.sendEmptyMessage(4);

												}
											}
										};
										a.start();
										
									}else if (drawerItem.getIdentifier() == 8) {
										intent = new Intent(MainActivity.this,
												RecargaActivity.class);
									}else if (drawerItem.getIdentifier() == 9) {
										intent = new Intent(MainActivity.this,
												TaxiActivity.class);
									}
									// Identifiers 8 and 9 open on top of this screen, and every
									// other opened activity replaces it through finish.
									if (intent != null) {
										startActivity(intent);
										overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
										if(drawerItem.getIdentifier()!=8 &&  drawerItem.getIdentifier()!=9)
											finish();
									}
								}
								// Returning false leaves the drawer's default click handling in
								// place.
								return false;
							}
						}).withSavedInstance(savedInstanceState).build();
		// The log flag swaps in the logged-in menu: 7 log out, 9 trip status, 8 balance, plus the
		// same help, terms and contact items.
		if(sharedpreferences_taxi.getBoolean(log,false)){
			result.getDrawerItems().clear();
			result.addItems(
					new PrimaryDrawerItem().withName(
							R.string.drawer_salir)
							.withIcon(FontAwesome.Icon.faw_sign_out)
							.withIdentifier(7).withCheckable(false),
					new PrimaryDrawerItem().withName(
							"Estado de viaje")
							.withIcon(FontAwesome.Icon.faw_suitcase)
							.withIdentifier(9).withCheckable(false),
					new PrimaryDrawerItem().withName(
							R.string.drawer_dinero)
							.withIcon(FontAwesome.Icon.faw_usd)
							.withIdentifier(8).withCheckable(false),
					new SectionDrawerItem()
							.withName(R.string.drawer_informacion_general),
					new SecondaryDrawerItem()
							.withName(R.string.drawer_ayuda)
							.withIcon(FontAwesome.Icon.faw_question)
							.withIdentifier(4).withCheckable(false),
					new SecondaryDrawerItem()
							.withName(R.string.drawer_terminos)
							.withIcon(FontAwesome.Icon.faw_gavel)
							.withIdentifier(5).withCheckable(false),
					new SecondaryDrawerItem()
							.withName(R.string.drawer_contacto)
							.withIcon(FontAwesome.Icon.faw_bullhorn)
							.withIdentifier(6).withCheckable(false));
			
		}
		// No item added here uses identifier 11, so the call leaves no item selected.
		result.setSelectionByIdentifier(11, false);
		
		// DibujarMarcador gets mapa as it is, even when getMap returned null.
		dibujar=new DibujarMarcador(context
				,mapa);
		 // The Handler is built on the main thread, so handleMessage runs there and worker threads
		 // can use it to touch views. Codes: 1 redraw taxis, 2 dismiss dialog plus error toast, 3
		 // dismiss dialog, 4 error toast, 5 login-required toast.
		 handler=new Handler() {
				 public void handleMessage(Message msg) {
					
						
					
					 switch(msg.what)
					 {
					    case 1:
					    	dibujar.limpiarTaxi();
				        	dibujar.insertarMarcadores(taxilist);
				        	
			
					    break;
					  
					    case 2: 
					    	// The toast is tied to the dialog showing, so a code 2 sent while no
					    	// dialog is up, as the cancel request does, shows nothing.
					    	if(dialog_serv.isShowing()){
								dialog_serv.dismiss();
					    		Toast.makeText(context, "ERROR INTENTE EN UNOS MOMENTOS",
				    					Toast.LENGTH_LONG).show();
							}
					    break;
					    
					   

					    case 3:
					    	if(dialog_serv.isShowing()){
								dialog_serv.dismiss();
							}
					    break;
					
					    case 4:
					    	Toast.makeText(context, "ERROR INTENTE EN UNOS MOMENTOS",
					    					Toast.LENGTH_LONG).show();
					    break;
					    case 5:
								Toast.makeText(context, "NECESITA ACCEDER PRIMERO",
				    					Toast.LENGTH_LONG).show();
					    break;
					    
					    default:break;
					   
					 }
				 
				 }
				
			};
			
			
			 
			
			if (mapa != null) {
			mapa.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {
				
			    @Override
			    public boolean onMarkerClick(Marker marker) {
			    	   // Only the passenger marker reacts: a tap starts turn-by-turn navigation to
			    	   // its position. Returning true consumes every marker tap, so the default
			    	   // centring and info window do not run.
			    	   if(marker.equals(marcador_usuario)){
		                	Log.w("Click", "test");
		                	
		                		Uri gmmIntentUri = Uri.parse("google.navigation:q="+marker.getPosition().latitude+","+marker.getPosition().longitude);
		                				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		                				mapIntent.setPackage("com.google.android.apps.maps");
		                				startActivity(mapIntent);
		                			
		                	
		                	
		                }
			    	
				    return true;
				  }
				} );
			mapa.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {
				
			    @Override
			    public void onInfoWindowClick(Marker marker) {
			    	   // The passenger marker's title holds the client's phone number, set when
			    	   // the marker is created, so tapping its info window opens the dialer with
			    	   // it.
			    	   if(marker.equals(marcador_usuario)){
		                	Log.w("Click", "test");
		                	Intent callIntent = new Intent(Intent.ACTION_DIAL);
		            		callIntent.setData(Uri.parse("tel:"+marker.getTitle()));
		            		startActivity(callIntent);
		                	  
		                	
		                }
				  }
				} );
			}
			
			abordo_finalizar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The stored abordo flag picks the request: false sends a boarding report,
					// true sends a finish report. The second condition is the complement of the
					// first, so exactly one branch runs.
					if(!sharedpreferences_taxi.getBoolean(abordo_taxi, false)){
						dialog_serv.show();
					 	Thread a = new Thread() {
		 		    	     public void run() {
		 		    	    	  
		 		    	    	  // Sends the driver ID, the latest fix and ABORDADO=1; only a
		 		    	    	  // response of exactly "1" stores abordo true and switches the
		 		    	    	  // icon to the finish image.
		 		    	    	  String response =
		 		    	    			  POST_GET.executePost("http://fleetservice.example/pruebas/serv_taxi.php",
		 		    	    					  
		 		    	    			        "ID="+ID+
		 		    	    					"&LONGITUD="+String.valueOf(longitud)+
		 		    	    					"&LATITUD="+String.valueOf(latitud)+
		 		    	    					"&ABORDADO=1");
		 		    	    	  
		 		    	    	  				    	    	  
		 		    	    	  
		 		    	    Log.e("NIT", " "+response);
		 		    	    if(response.contentEquals("1")){
		 		    	    
		 		    	    Editor in = sharedpreferences_taxi.edit();
		 				    	 in.putBoolean(abordo_taxi, true);
		 				    	
		 				    	 in.commit();
		 				    	runOnUiThread(new Runnable() {
			                		      public void run() {
			                		    	  abordo_finalizar.setBackgroundResource(R.drawable.indicar_finalizo);
			                		    	  
			                		      }
			                		});
		 		    	    	handler.sendEmptyMessage(3);
		 		    	
		 		    	    }else{
		 		    	    	handler.sendEmptyMessage(2);
		 		    	    	
		 		    	    }
		 		    	   
		 		    	     dialog_serv.dismiss();
		 		    	     }
		 		    	};
		 		    	a.start();
					}else if(sharedpreferences_taxi.getBoolean(abordo_taxi, false)){
						dialog_serv.show();
					 	Thread b = new Thread() {
		 		    	     public void run() {
		 		    	    	  
		 		    	    	  // Finish report with the same ID and coordinates plus
		 		    	    	  // FINALIZADO=1; on "1" the button is hidden, viaje_finalizado is
		 		    	    	  // set to 2 and abordo is cleared, so the next trip starts with a
		 		    	    	  // boarding report.
		 		    	    	  String response =
		 		    	    			  POST_GET.executePost("http://fleetservice.example/pruebas/serv_taxi_cm24oct.php",
		 		    	    					  
		 		    	    			        "ID="+ID+
		 		    	    					"&LONGITUD="+String.valueOf(longitud)+
		 		    	    					"&LATITUD="+String.valueOf(latitud)+
		 		    	    					"&FINALIZADO=1");
		 		    	    	  
		 		    	    	  				    	    	  
		 		    	    	  
		 		    	    Log.e("NIT", " "+response);
		 		    	    if(response.contentEquals("1")){
		 		    	    	
		 				    	runOnUiThread(new Runnable() {
			                		      public void run() {
			                		    	  abordo_finalizar.setVisibility(View.GONE);
			                		    	  
			                		    	  
			                		      }
			                		});
		 				    	
		 				    	Editor in = sharedpreferences_taxi.edit();
		 				    	in.putInt(viaje_finalizado, 2);
		 				    	 in.putBoolean(abordo_taxi, false);
		 				    	
		 				    	 in.commit();
		 		    	    	handler.sendEmptyMessage(3);
		 		    	
		 		    	    }else{
		 		    	    	handler.sendEmptyMessage(2);
		 		    	    	
		 		    	    }
		 		    	     }
		 		    	};
		 		    	b.start();
					}
				}
			});
			
			activo_ocupado.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This is the same view as activo_ocupado, captured as a final local so the
					// UI-thread runnable can change its icon.
					final ImageButton b= (ImageButton) findViewById(R.id.activo_ocupado);
					Editor in = sharedpreferences_taxi.edit();
					// Requires ServerRegistroOK, otherwise message 5. Then three cases: a trip is
					// assigned, so cancel it on the server; the driver is active, so rest; the
					// driver is resting, so activate.
					if (sharedpreferences_taxi.getBoolean(ServerRegistroOK,false)){
						
						if(sharedpreferences_taxi.getInt(estado_viaje, 0)!=0){
							  
							  	 // The cancel request carries the ID, latest fix and CANCELAR=1.
							  	 // On "1" the icon goes back to active and viaje is reset to 0 on
							  	 // the UI thread, so the next press toggles to rest.
							  	 Thread a = new Thread() {
							  	     public void run() {
							  	    	  
							  	    	  String response =
							  	    			  POST_GET.executePost("http://fleetservice.example/pruebas/serv_taxi_cm24oct.php",
							  	    					  
							  	    			        "ID="+ID+
							  	    					"&LONGITUD="+String.valueOf(longitud)+
							  	    					"&LATITUD="+String.valueOf(latitud)+
							  	    					"&CANCELAR=1");
							  	    	Log.e("NIT", " "+response);
							  	    	
							  	    	if(response.contentEquals("1")){
							  	    			

							  	    		runOnUiThread(new Runnable() {
							                		      public void run() {
							                		    	 
							                		    	  b.setBackgroundResource(R.drawable.activo);
							                		    		Editor in = sharedpreferences_taxi.edit();
								 							in.putInt(estado_viaje, 0);
								 							
								 							in.commit();
							                		    	 
							                		      }
							                		});
							  	    		}else{
							  	    			handler.sendEmptyMessage(2);
							  	    			
							  	    		}	
							  	    		
							  	     }

							  	    	
							  	    	
							  	    	
							  	    };
							  	 a.start();
							}else if (sharedpreferences_taxi.getBoolean(estado,false)){
								
									
								Log.e("NIT", " ocupado");
								// Going to rest stops the location service; commit writes the flag
								// before the method returns.
								in.putBoolean(estado, false);
								stopService(servicio_GPS_NETWORK);
								b.setBackgroundResource(R.drawable.descanso);
								in.commit();
								
							}else{
								Log.e("NIT", "activo ");
								// Becoming active starts the location service, whose fixes come
								// back through receiver.
								in.putBoolean(estado, true);
								b.setBackgroundResource(R.drawable.activo);

								startService(servicio_GPS_NETWORK);
								in.commit();
							}
									
					}else{
						handler.sendEmptyMessage(5);
					}
				}
			});
			menu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					result.openDrawer();
				}
			});
			
			
			
			
			
			
			
			miposicion.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 0,0 means no fix has arrived since the screen was created; the toast says to
					// wait for GPS when active, or reports resting.
					if(latitud_gps==0d && longitud_gps==0d){
						
							if (sharedpreferences_taxi.getBoolean(estado, false)){
								Toast.makeText(context, R.string.espera_gps, Toast.LENGTH_SHORT).show();
				      			
							}else{
								Toast.makeText(context,"Usted se encuentra en descanso", Toast.LENGTH_SHORT).show();
							}
						
							
					}
					else if(mapa!=null){
						 // With a fix, the camera centres on it at zoom 15, and the taxi marker is
						 // created first if the location receiver has not made one yet.
						 LatLng point = new LatLng(latitud_gps, longitud_gps);
						
							 if(marcador_taxi==null){
								marcador_taxi=mapa.addMarker(new MarkerOptions()
						                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.mp))                                    
						                   .position( point ));
								
								position = mapa.getCameraPosition();
						    	 CameraPosition.Builder CP =new  CameraPosition.Builder();
						    	 CP.zoom(15);
						    	 CP.target(point);
						     	  CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(CP.build());
							      mapa.animateCamera(camUpd);

							 }else{
								 marcador_taxi.setPosition(point);
						    	 CameraPosition.Builder CP =new  CameraPosition.Builder();
							     	  
							     	  
							     	  CP.zoom(15);
							     	  
							     	  CP.target(point);
							     	  CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(CP.build());
								      mapa.animateCamera(camUpd);
							 }
					   
					 
					}
	                
					
	                	
				}
			});
	}
	/**
	 * onStart, onRestart and onResume repeat the onCreate check so icon and service follow
	 * preference changes made while away; startService on a running service delivers another start
	 * instead of creating a second instance.
	 */
	@Override
	public void onStart() {

		super.onStart();
		if (sharedpreferences_taxi.getBoolean(estado, false)){
			if(sharedpreferences_taxi.getInt(estado_viaje, 0)!=0){
				activo_ocupado.setBackgroundResource(R.drawable.cancelar);
				startService(servicio_GPS_NETWORK);
			}else{
				activo_ocupado.setBackgroundResource(R.drawable.activo);
				startService(servicio_GPS_NETWORK);
			}
		}else{
			activo_ocupado.setBackgroundResource(R.drawable.descanso);
		}
		
		
	}
	@Override
	public void onRestart() {

		super.onRestart();
		if (sharedpreferences_taxi.getBoolean(estado, false)){
			if(sharedpreferences_taxi.getInt(estado_viaje, 0)!=0){
				activo_ocupado.setBackgroundResource(R.drawable.cancelar);
				startService(servicio_GPS_NETWORK);
			}else{
				activo_ocupado.setBackgroundResource(R.drawable.activo);
				startService(servicio_GPS_NETWORK);
			}
		}else{
			activo_ocupado.setBackgroundResource(R.drawable.descanso);
		}
	}
	@Override
	public void onResume() {

		super.onResume();
		// Takes back the wake lock released in onPause.
		if (!wl.isHeld()) wl.acquire();
		if (sharedpreferences_taxi.getBoolean(estado, false)){
			if(sharedpreferences_taxi.getInt(estado_viaje, 0)!=0){
				activo_ocupado.setBackgroundResource(R.drawable.cancelar);
				startService(servicio_GPS_NETWORK);
			}else{
				activo_ocupado.setBackgroundResource(R.drawable.activo);
				startService(servicio_GPS_NETWORK);
			}
		}else{
			activo_ocupado.setBackgroundResource(R.drawable.descanso);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		
		// Releasing a wake lock that is not held throws, and the catch ignores that when both
		// onPause and onDestroy release.
		try{wl.release();}catch(Exception e){}
		if(dialog_serv.isShowing()){
			dialog_serv.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		 // Timers are cancelled and set to null so their null checks read them as gone.
		 if(timer_dibujar!=null)
 		   {
 	        	timer_dibujar.cancel();
 	        	timer_dibujar=null;
 			   
 		   }
 	      if(timer_pedir_t!=null)
 		   {
 	        	timer_pedir_t.cancel();
 	        	timer_pedir_t=null;
 			   
 		   }
 	    
		if(dialog_serv.isShowing()){
			dialog_serv.dismiss();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver(receiverV);
		// dialog is only dismissed when it was set, since it starts as null.
		if(dialog!=null)
			dialog.dismiss();
	
		
		 if(timer_dibujar!=null){
	 	       	timer_dibujar.cancel();
	 	       	timer_dibujar=null;
	 			   
	 		   }
	 	      if(timer_pedir_t!=null){
	 	       	timer_pedir_t.cancel();
	 	       	timer_pedir_t=null;
	 			   
	 		 }
	
		
		
		try{wl.release();}catch(Exception e){}
		if(dialog_serv.isShowing()){
			dialog_serv.dismiss();
		}
		
	}
	@Override
	public void onBackPressed() {
		//handle the back press :D close the drawer first and if the drawer is closed close the activity
		if (result != null && result.isDrawerOpen()) {
			result.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle bundle = result.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        super.onSaveInstanceState(headerResult.saveInstanceState(bundle));
    }

		
	 /**
	  * Copies each fix into both coordinate pairs. The first fix creates the taxi marker and zooms
	  * to 15; later fixes only move the marker and leave the camera alone.
	  */
	 private BroadcastReceiver receiver = new BroadcastReceiver(){
		 
			private Bundle bundle;
			private Double b_latitud =0d, b_longitud=0d;
			private String proveedor;
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    
		    //Obtenemos la informacion que envia el broadcast.
		    bundle= intent.getExtras();
		    b_latitud = bundle.getDouble("latitud");
	      	b_longitud = bundle.getDouble("longitud");
	      	proveedor = bundle.getString("proveedor");
	      	Log.e("NIT","BROADCAST GPS_NETWORK" );
	      	Log.e("NIT",Double.toString(b_latitud) );	
		  	Log.e("NIT",Double.toString(b_longitud) );
		  	Log.e("NIT",proveedor);
		  	
		  	// Chained assignment: each fix updates both the request coordinates and the
		  	// position-button coordinates.
		  	latitud_gps = latitud = b_latitud;
		  	longitud_gps = longitud = b_longitud;
		  	LatLng point = new LatLng(b_latitud,b_longitud);
			
		 
		  	
		  	                    if(marcador_taxi==null && mapa!=null){
		  	                    	
		  	                    	
		  	                    	
				  	 	    	  marcador_taxi=mapa.addMarker(new MarkerOptions()
				  	                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.mp))                                    
				  	                   .position( point ));

				  	 	    	  
				             	 	    	  
				             	  position = mapa.getCameraPosition();
				             	  
				             	  CameraPosition.Builder CP =new  CameraPosition.Builder();
				             	  
				             	  
				             	  CP.zoom(15);
				             	  
				             	  CP.target(point);
				             	 
				             	  CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(CP.build());
				                mapa.animateCamera(camUpd);
				                    }else if(marcador_taxi!=null){
				                    	marcador_taxi.setPosition(point);
				                    }    
		     
		     }
	  };

			
	      /**
	       * One EstadoViaje is reused for every broadcast, and each call overwrites all its
	       * fields; missing extras read as Bundle defaults, so 0 for ints and doubles and null for
	       * strings.
	       */
	      private BroadcastReceiver receiverV= new BroadcastReceiver(){
			 
			private Bundle bundle;
			EstadoViaje estadoViaje= new EstadoViaje();
		 
		    @Override
		    public void onReceive(Context context, Intent intent) {
		       
		    	bundle= intent.getExtras();
		           
			    if(bundle!=null){
			    
		        	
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
		        	estadoViaje.agregarNombre(bundle.getString("cliente"));
		        	estadoViaje.agregarTelefono(bundle.getString("telefono"));
		        	estadoViaje.agregarAcumpos(bundle.getDouble("acumpos"));
		        	estadoViaje.agregarAcumtimeandando(bundle.getDouble("acumtimeandando"));
		        	estadoViaje.agregarAcumtime(bundle.getDouble("acumtime"));
		        	estadoViaje.agregarAcumtimeparado(bundle.getDouble("acumtimeparado"));
		        	estadoViaje.agregarTarifa(bundle.getDouble("tarifa"));
		        	
		        	Log.e("NIT","SHARED "+sharedpreferences_taxi.getBoolean(estado, false));
		        	// Same button logic as the lifecycle methods, plus the boarding/finishing
		        	// button: not aboard shows the boarding image, aboard shows the finish image
		        	// and the fare panel.
		        	if(sharedpreferences_taxi.getBoolean(estado,false)){
	  						if(sharedpreferences_taxi.getInt(estado_viaje, 0)!=0){
		  						
		  							  activo_ocupado.setBackgroundResource(R.drawable.cancelar);
		  							  startService(servicio_GPS_NETWORK);
		  							// Accepted but not yet aboard hides the fare panel left over
		  							// from an earlier trip.
		  							if(estadoViaje.obtenerAbordo()==0 && estadoViaje.obtenerAceptar()==1){
		  								etiqueta_precio.setVisibility(View.GONE);
		  								
		  							}
		  							if(estadoViaje.obtenerAbordo()==0){
		  								
		  								abordo_finalizar.setVisibility(View.VISIBLE);
		  								abordo_finalizar.setBackgroundResource(R.drawable.indicar_abordo);
		  									
		  									
		  									
		  							}else{
		  								abordo_finalizar.setVisibility(View.VISIBLE);
		  								abordo_finalizar.setBackgroundResource(R.drawable.indicar_finalizo);
		  								etiqueta_precio.setVisibility(View.VISIBLE);
		  								
		  								Log.e("NIT","tiempo"+estadoViaje.obtenerAcumtime().intValue()); 
		  								 // Integer minutes: acumtime 754 gives 754 / 60 = 12,
		  								 // shown as "12min". acumpos is in metres, e.g. 3456 shows
		  								 // "3.46Km".
		  								 t_tiempo.setText(estadoViaje.obtenerAcumtime().intValue()/60+"min");
				  	  					 t_distancia.setText(df.format(estadoViaje.obtenerAcumpos()/1000)+"Km");
				  	  					// The fare has a floor of 35 and drops decimals: tarifa
				  	  					// 28.9 becomes 28, which is below 35, so "$35" shows; 47.8
				  	  					// shows "$47".
				  	  					if(estadoViaje.obtenerTarifa().intValue()<35)
						    	 				t_precio.setText("$35");
						    	 			else
				  	  						t_precio.setText("$"+estadoViaje.obtenerTarifa().intValue());
		  							}
		  							
		  					                	
		  							
		  							
		  					}else{
		  							abordo_finalizar.setVisibility(View.GONE);
		  						  	activo_ocupado.setBackgroundResource(R.drawable.activo);
		  						  	startService(servicio_GPS_NETWORK);
		  							
		  					}
		        			
		        	}else{
		  				activo_ocupado.setBackgroundResource(R.drawable.descanso);
		  			}
		        	
		        	
		        	// Occupied and not aboard is the pickup phase: the passenger marker and the
		        	// route are shown. Any other state removes both.
		        	if(estadoViaje.obtenerOcupado()==1){
		        		
		        		
		        		if(estadoViaje.obtenerAbordo()==0){
		        		
		        			
		        			LatLng point = new LatLng(estadoViaje.obtenerLatitud(), estadoViaje.obtenerLongitud());
		                   if(marcador_usuario==null && mapa!=null){
		                    	  
		                    	 	      
		 	                       // The snippet carries the client name and the title the phone
		 	                       // number, which the info-window click dials.
		 	                       marcador_usuario=mapa.addMarker(new MarkerOptions()
		 	                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.usuario))
		 	                        .position( point ).snippet(estadoViaje.obtenerNombre()).title(estadoViaje.obtenerTelefono()));
		 	                 	
		     	 	    	  position = mapa.getCameraPosition();
		                   
		     	             CameraPosition.Builder CP =new  CameraPosition.Builder();
		                   
		                    
		                   CP.zoom(15);
		                   
		                   CP.target(point);
		                   CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(CP.build());
		               	mapa.animateCamera(camUpd);        
		                               
		                   
		                     }else if(marcador_usuario!=null){
		                    	
		
		                    	 marcador_usuario.setPosition(point);
		                    	 // Reopening the info window on every update keeps the name and
		                    	 // phone visible as the marker moves.
		                    	 marcador_usuario.showInfoWindow();
		     	        }
						
		                   
		                   
		                   // The route is requested once per pickup and only after the taxi marker
		                   // exists; while dib is set, later broadcasts do not redraw it even if
		                   // either position changes.
		                   if(dib==null && marcador_taxi!=null){
		                	   dib=new DibujarRuta();
		                	   dib.parametrosRuta(MainActivity.this,context
		                			   ,mapa,marcador_taxi.getPosition().latitude,marcador_taxi.getPosition().longitude,estadoViaje.obtenerLatitud(),estadoViaje.obtenerLongitud());
		                	   dib.execute();
		                   }
		        		             
		                 		
		        		}else{
		        			// Boarding removes the passenger marker and route; nulling both lets
		        			// the next pickup create fresh ones.
		        			if(marcador_usuario!=null){	
	        					marcador_usuario.remove();
	        					marcador_usuario = null;
		        			}
		        			if(dib!=null){
		        				Log.e("NIT", "BORRAR RUTAAAAAAAAAAAAAAAAAAAAAAAAAAAA 1111");
		        				dib.cleanRuta();
		        				dib = null;
		        			}
		        			
		        			
		        		}
			         }else{
		        			if(marcador_usuario!=null){	
        					marcador_usuario.remove();
        					marcador_usuario = null;
	        			}
	        			if(dib!=null){
	        				Log.e("NIT", "BORRAR RUTAAAAAAAAAAAAAAAAAAAAAAAAAAAA 1111");
	        				dib.cleanRuta();
	        				dib = null;
	        			}
		        	}
		        	}
		     
		  	

	  }
	  };

	  /**
	   * Compresses to JPEG at quality 100 and Base64-encodes with DEFAULT flags, which insert line
	   * breaks; dBase64 reverses it.
	   */
	  public static String img2Base64(Bitmap imagen){
			
			ByteArrayOutputStream bO = new ByteArrayOutputStream();
			imagen.compress(Bitmap.CompressFormat.JPEG,100, bO);
					String imagEnc =Base64.encodeToString(bO.toByteArray(),Base64.DEFAULT);
			return imagEnc;
			
		}
		/**
		 * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
		 * returns null when the bytes are not an image.
		 */
		public static Bitmap dBase64(String s){
			byte[] decodedByte = Base64.decode(s, Base64.DEFAULT);
	        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
			
		}
		
		/**
		 * Restarts an activity by launching a new instance of its own class and then finishing the
		 * current one.
		 */
		public static void reiniciarActivity(Activity actividad) {
			Intent intent = new Intent();
			intent.setClass(actividad, actividad.getClass());
			// llamamos a la actividad
			actividad.startActivity(intent);
			// finalizamos la actividad actual
			actividad.finish();
		}
		
}
