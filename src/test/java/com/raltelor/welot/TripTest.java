/*
 * Runs whole trips. activeAt logs driver 1 in, turns availability on and gives a GPS fix. request
 * has the backend create a passenger request near that fix and waits for DialogActivity. accept
 * taps Aceptar and waits for the map with viaje at 2. The tests then move the taxi, toggle
 * boarding and finishing, decline a request or let one expire, and cancel from either side,
 * checking markers, the route, outgoing intents, locks and preferences at each step.
 */
package com.raltelor.welot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.raltelor.welot.host.Host;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Availability, the GPS service and a trip from the request to its end, against the stand-in. */
public class TripTest extends AppTest {

    /** Logs driver 1 in, goes active and gives a fix there, so that a passenger there gets this driver. */
    private void activeAt(double lat, double lng) {
        login("6641234567", "taxista123");
        host.tap("Estado");
        assertTrue(host.screen().contains("[Estado: activo]"));
        assertTrue(host.services.containsKey(GPSNETWORKService.class.getName()));
        host.gps(lat, lng);
    }

    private String request(double lat, double lng, int seconds) {
        // A one-element array lets the lambda keep the backend's latest answer. "0" means no
        // request was created, so the loop polls until another value comes back, and that value is
        // returned as the request's id.
        String[] clid = {"0"};
        // the driver is known to be there from the service's next poll on
        assertTrue(host.waitFor(10, () -> !(clid[0] = Host.backend("pasajero_pedir.php", "LATITUD=" + lat
                + "&LONGITUD=" + lng + "&NOMBRE=Ana&TELEFONO=6640001111&TIEMPO=" + seconds)).equals("0")));
        // Waits for both the request activity and its dialog, since the buttons are tapped on the
        // dialog.
        assertTrue(host.waitFor(15, () -> host.current() instanceof DialogActivity && host.dialog() != null));
        return clid[0];
    }

    private void accept() {
        host.tap("Aceptar");
        assertTrue(host.waitFor(15, () -> host.current() instanceof MainActivity));
        // Accepting sets viaje to 2 and brings back the map.
        assertEquals(2, taxi().getInt("viaje", 0));
    }

    private View view(int id) {
        return host.current().findViewById(id);
    }

    @Test
    public void requestAcceptedDrivenAndFinished() {
        activeAt(32.60, -117.10);
        assertEquals(R.mipmap.mp, host.map().getMarkers().get(0).getIconResource());
        request(32.601, -117.101, 60);
        // The request screen makes the device vibrate when it arrives.
        assertTrue(shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        accept();
        // Accepting stores the passenger's id, "1" for this first request, in a separate
        // preferences file.
        assertEquals("1", host.app.getSharedPreferences("preferencias_usuario", 0).getString("id", ""));

        host.gps(32.6001, -117.1001);
        // A new fix after accepting draws exactly one route polyline and adds a passenger marker
        // with the usuario icon.
        assertTrue(host.waitFor(10, () -> host.map().getPolylines().size() == 1));
        Marker passenger = host.map().getMarkers().stream()
                .filter(m -> m.getIconResource() == R.mipmap.usuario).findFirst().get();
        assertEquals("Ana", passenger.getSnippet());
        assertEquals("indicar_abordo", Host.drawableName(view(R.id.abordo_finalizar)));
        // A tap without the second flag opens navigation to the passenger's coordinates. A tap
        // with it opens a dial intent for the passenger's phone. Both intents land in otherApps in
        // that order.
        host.tapMarker("Ana", false);
        assertEquals("google.navigation:q=32.601,-117.101", host.otherApps.get(0).getData().toString());
        host.tapMarker("Ana", true);
        assertEquals(Intent.ACTION_DIAL, host.otherApps.get(1).getAction());
        assertEquals("tel:6640001111", host.otherApps.get(1).getData().toString());

        host.tap("Abordo o finalizar");
        assertTrue(host.waitFor(10, () -> "indicar_finalizo".equals(Host.drawableName(view(R.id.abordo_finalizar)))));
        // Moving from 32.6001 to 32.61 covers about 0.01 degrees of latitude, roughly 1.1 km, so
        // the distance text starts with "1.". The fare shows $35, and the passenger marker is
        // removed once the passenger is aboard.
        host.gps(32.61, -117.10);
        assertTrue(host.waitFor(15, () -> view(R.id.etiqueta_precio).isShown()
                && ((TextView) view(R.id.distancia)).getText().toString().startsWith("1.")));
        assertEquals("$35", ((TextView) view(R.id.precio)).getText().toString());
        assertTrue(host.map().getMarkers().stream().noneMatch(m -> m.getIconResource() == R.mipmap.usuario));

        host.tap("Abordo o finalizar");
        // The second tap finishes the trip: the button hides and viaje returns to 0.
        assertTrue(host.waitFor(15, () -> !view(R.id.abordo_finalizar).isShown() && taxi().getInt("viaje", 1) == 0));
        // The finished marker holds 2 afterwards.
        assertEquals(2, taxi().getInt("viaje_finalizado", 0));
        host.tap("Estado");
        assertTrue(host.screen().contains("[Estado: descanso]"));
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void requestDeclinedThenOneExpires() {
        activeAt(32.70, -117.20);
        request(32.70, -117.20, 60);
        host.tap("Rechazar");
        assertTrue(host.waitFor(10, () -> host.current() instanceof MainActivity));
        assertEquals(0, taxi().getInt("viaje", 1));
        // the request's wake lock and keyguard lock end with its screen
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        // A fresh keyguard lock reads as enabled, so the request screen no longer keeps the
        // keyguard disabled.
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard)).isEnabled());

        // TIEMPO 4 gives the driver four seconds. With no answer, the request ends with a toast,
        // returns to the map and leaves viaje at 0.
        request(32.70, -117.20, 4);
        assertTrue(host.toast(15, "SE TERMINO EL TIEMPO"));
        assertTrue(host.waitFor(10, () -> host.current() instanceof MainActivity && taxi().getInt("viaje", 1) == 0));
    }

    @Test
    public void passengerCancelsThenDriverCancels() {
        activeAt(32.80, -117.30);
        String clid = request(32.80, -117.30, 60);
        accept();
        // abordo is set to true first, so the check below proves that the passenger's cancel
        // clears it.
        taxi().edit().putBoolean("abordo", true).commit();
        Host.backend("pasajero_cancelar.php", "CLID=" + clid);
        assertTrue(host.toast(15, "EL USUARIO CANCELO EL VIAJE"));
        assertEquals(0, taxi().getInt("viaje", 1));
        assertFalse(taxi().getBoolean("abordo", true));
        // Polls the backend's state for driver 1 until its cancel flag reads 0 again, before a
        // second request is made.
        assertTrue(host.waitFor(10, () -> Host.backend("checkestados.php", "ID=1&LATITUD=32.80&LONGITUD=-117.30")
                .contains("\"canceladoporus\":0")));

        request(32.80, -117.30, 60);
        accept();
        // After accepting, the status button offers cancel. Tapping it cancels the trip and
        // returns to activo with viaje at 0.
        assertTrue(host.screen().contains("[Estado: cancelar]"));
        host.tap("Estado");
        assertTrue(host.waitFor(10, () -> host.screen().contains("[Estado: activo]")));
        assertEquals(0, taxi().getInt("viaje", 1));
    }
}
