/*
 * Checks TaxiActivity, RecargaActivity and the map's trip label. Each test logs in or sets viaje
 * and estado directly, then sends ESTADO_VIAJE broadcasts built by trip and reads the views after
 * Host.settle. Every broadcast carries the same time, distance, position and passenger. Only the
 * occupied, requested and on-board flags and the fare vary, so the expected texts show how each
 * combination of flags and each fare is rendered.
 */
package com.raltelor.welot;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** The trip status screen, the top-up and the map's trip label, through the drawer and the trip broadcasts. */
public class ScreensTest extends AppTest {

    /**
     * aceptar is fixed at 1. acumtime 125.0 and acumpos 1999.0 are the values behind the expected
     * time and distance texts in both screen tests.
     */
    private static Intent trip(int ocupado, int requerido, int abordado, double tarifa) {
        return new Intent("ESTADO_VIAJE").putExtra("ocupado", ocupado).putExtra("requerido", requerido)
                .putExtra("aceptar", 1).putExtra("abordado", abordado).putExtra("acumtime", 125.0)
                .putExtra("acumpos", 1999.0).putExtra("tarifa", tarifa).putExtra("latitud", 32.5)
                .putExtra("longitud", -117.0).putExtra("cliente", "Ana").putExtra("telefono", "6640001111");
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    @Test
    public void tripStatusScreenShowsTheDriverAndFollowsTheTrip() {
        login("6649876543", "volante2024");
        taxi().edit().putInt("viaje", 2).commit();
        host.tap("Estado de viaje");
        assertTrue(host.current() instanceof TaxiActivity);
        assertEquals("Maria Lopez", text(R.id.nombre_taxi));
        assertEquals("6649876543", text(R.id.telefono_taxi));
        assertEquals("Minivan gris", text(R.id.descripcion_taxi));
        assertEquals("LIC-7788", text(R.id.licencia_taxi));
        // Before any broadcast arrives, the info text says there is no client.
        assertEquals("USTED NO TIENE NINGUN CLIENTE AUN", text(R.id.text_info_taxi));

        host.app.sendBroadcast(trip(1, 1, 0, 0));
        // settle lets the broadcast be delivered and handled before the views are read. Without
        // it, the text would still be the previous one.
        host.settle();
        assertEquals("USTE TIENE UN VIAJE EN PROCESO", text(R.id.text_info_taxi));
        host.app.sendBroadcast(trip(1, 1, 1, 20.7));
        host.settle();
        assertEquals("EL TAXISTA INDICA QUE USTED SE ENCUENTRA A BORDO", text(R.id.text_info_taxi));
        // Worked values: 125 seconds shows as 2min, 1999 shows as 1Km here, and a fare of 20.7
        // shows as $35. The map label below renders the same distance as 2.00Km.
        assertEquals("T:2min D:1Km $35", text(R.id.tiempo) + " " + text(R.id.distancia) + " " + text(R.id.precio));
        host.app.sendBroadcast(trip(0, 0, 1, 48.9));
        host.settle();
        assertEquals("USTE NO TIENE VIAJE EN PROCESO", text(R.id.text_info_taxi));
        // A fare of 48.9 shows as $48, with its decimals dropped.
        assertEquals("$48", text(R.id.precio));
        host.tap("Volver al mapa");
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void mapTripLabelAndButtonsFollowTheTripState() {
        taxi().edit().putBoolean("estado", true).putInt("viaje", 2).commit();
        host.launch();
        host.app.sendBroadcast(trip(1, 1, 0, 0));
        host.settle();
        View label = host.current().findViewById(R.id.etiqueta_precio);
        // While the trip is requested but nobody is on board, the price label stays hidden and the
        // button offers to mark boarding.
        assertFalse(label.isShown());
        assertTrue(host.screen().contains("[Abordo o finalizar: indicar_abordo]"));
        host.app.sendBroadcast(trip(1, 1, 1, 20.7));
        host.settle();
        assertEquals("2.00Km 2min $35", text(R.id.distancia) + " " + text(R.id.tiempo) + " " + text(R.id.precio));
        assertTrue(host.screen().contains("[Abordo o finalizar: indicar_finalizo]"));
        host.app.sendBroadcast(trip(1, 1, 1, 48.9));
        host.settle();
        assertEquals("$48", text(R.id.precio));

        // viaje is reset before the empty broadcast so that the status icon returns to activo.
        // With estado also false, it returns to descanso.
        taxi().edit().putInt("viaje", 0).commit();
        host.app.sendBroadcast(trip(0, 0, 0, 0));
        host.settle();
        assertTrue(host.screen().contains("[Estado: activo]"));
        assertFalse(host.current().findViewById(R.id.abordo_finalizar).isShown());
        taxi().edit().putBoolean("estado", false).commit();
        host.app.sendBroadcast(trip(0, 0, 0, 0));
        host.settle();
        assertTrue(host.screen().contains("[Estado: descanso]"));
    }

    @Test
    public void topUpStoresTheReferenceAndShowsItsBarcode() {
        login("6641234567", "taxista123");
        host.tap("Recargar saldo");
        assertTrue(host.current() instanceof RecargaActivity);
        // Chooses the 120 amount, then waits until the barcode image has loaded as a bitmap.
        host.choose("120");
        host.tap("Recargar");
        ImageView barcode = host.current().findViewById(R.id.barcode_url);
        assertTrue(host.waitFor(15, () -> barcode.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) barcode.getDrawable()).getBitmap() != null));
        // The payment reference is kept in its own preferences file, holding the barcode link and
        // a non-empty expiry.
        String url = host.app.getSharedPreferences("preferencias_coneckta", 0).getString("barcode_url", "");
        assertTrue(url, url.startsWith("https://api.example/pruebas/barcode/9310"));
        assertFalse(host.app.getSharedPreferences("preferencias_coneckta", 0).getString("expires_at", "").isEmpty());
    }

    @Test
    public void topUpWithoutADriverIsAServerError() {
        host.launch();
        // Starts the top-up screen directly while logged out, because the logged-out drawer offers
        // no entry for it. With no driver stored, the request gets the server-error toast.
        host.current().startActivity(new Intent(host.current(), RecargaActivity.class));
        host.settle();
        host.tap("Recargar");
        assertTrue(host.toast(15, "ERROR EN SERVIDOR INTENTE EN UN MOMENTO"));
    }
}
