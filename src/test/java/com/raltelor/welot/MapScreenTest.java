/*
 * Drives the map screen through Host after setting driver preferences, then checks the rendered
 * screen text, toasts, markers and camera. storeDriver writes the driver's text fields encrypted
 * with AES and KEY, the way the app reads them, plus the plain login flags. Where a test needs a
 * different state, it edits the preferences and recreates the activity.
 */
package com.raltelor.welot;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

public class MapScreenTest extends AppTest {

    private void storeDriver() throws Exception {
        // Strings go through AES.encrypt with KEY because the app decrypts them on read, while the
        // booleans stay plain. commit writes synchronously, so the values exist before launch.
        taxi().edit().putString("nombre", AES.encrypt(KEY, "Juan Perez"))
                .putString("matricula", AES.encrypt(KEY, "BCN-1234"))
                .putString("telefono", AES.encrypt(KEY, "6641234567"))
                .putString("pass", AES.encrypt(KEY, "taxista123")).putString("id", AES.encrypt(KEY, "1"))
                .putBoolean("ServerRegistroOK", true).putBoolean("ServerRegistroSMSOK", true)
                .putBoolean("log", true).commit();
    }

    @Test
    public void loggedOutMapRestsAndAsksToLogIn() {
        host.launch();
        String screen = host.screen();
        assertTrue(screen, screen.contains("drawer: Acceder | Registrarse | Ingresar código | Información general"));
        assertTrue(screen.contains("map: camera lat/lng: (32.5175785,-117.033577) zoom 10.0"));
        // With nothing stored, the status button shows its rest icon, and tapping it only produces
        // a toast asking the user to log in.
        assertTrue(screen.contains("[Estado: descanso]"));
        host.tap("Estado");
        assertEquals("NECESITA ACCEDER PRIMERO", host.lastToast());
    }

    @Test
    public void storedDriverInHeaderAndStatusIconByTripState() throws Exception {
        storeDriver();
        // viaje 1 with estado true shows the cancel icon. After viaje is set to 0, the activity is
        // recreated so that it reads the preference again and shows the active icon.
        taxi().edit().putBoolean("estado", true).putInt("viaje", 1).commit();
        host.launch();
        String screen = host.screen();
        assertTrue(screen, screen.contains("drawer: Juan Perez | BCN-1234 | Salir | Estado de viaje | Recargar saldo"));
        assertTrue(screen.contains("[Estado: cancelar]"));
        taxi().edit().putInt("viaje", 0).commit();
        host.current().recreate();
        assertTrue(host.screen().contains("[Estado: activo]"));
    }

    @Test
    public void myPositionWaitsForAFixThenShowsTheTaxi() {
        host.launch();
        host.tap("Mi posicion");
        // The button answers in three ways: at rest, active without a fix, and active with a fix.
        // The fix comes from the GPS_NETWORK broadcast and makes the button place the taxi marker
        // and zoom to 15.
        assertEquals("Usted se encuentra en descanso", host.lastToast());
        taxi().edit().putBoolean("estado", true).commit();
        host.tap("Mi posicion");
        assertEquals(host.app.getString(R.string.espera_gps), host.lastToast());

        host.app.sendBroadcast(new Intent("GPS_NETWORK").putExtra("latitud", 32.5).putExtra("longitud", -117.0)
                .putExtra("proveedor", "gps"));
        host.tap("Mi posicion");
        Marker taxi = host.map().getMarkers().get(0);
        assertEquals(32.5, taxi.getPosition().latitude, 0);
        assertEquals(R.mipmap.mp, taxi.getIconResource());
        assertEquals(15, host.map().getCameraPosition().zoom, 0);
    }

    @Test
    public void termsAndContactDialogs() {
        host.launch();
        host.tap("Términos y condiciones");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Terminos y condiciones"));
        assertTrue(screen.contains(host.app.getString(R.string.terminos_condiciones)));
        // SALIR closes the terms dialog, so none is open before Contacto opens an AlertDialog.
        host.tap("SALIR");
        assertNull(host.dialog());
        host.tap("Contacto");
        assertTrue(host.dialog() instanceof AlertDialog);
        assertTrue(host.screen().contains("info@fleetservice.example"));
    }
}
