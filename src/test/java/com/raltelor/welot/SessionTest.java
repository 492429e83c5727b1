/*
 * Logs in through the drawer form and checks the decrypted preferences, the drawer and the GPS
 * service, then logs out and checks that the flags and services are cleared. The other tests cover
 * field errors, a wrong password, a lost connection, and a password holding URL form characters.
 */
package com.raltelor.welot;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.raltelor.welot.host.Host;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SessionTest extends AppTest {

    @Test
    public void logInStoresTheDriverEncryptedThenLogOutClearsIt() throws Exception {
        login("6649876543", "volante2024");
        // nombre and id are stored encrypted, and decrypting them with KEY recovers the server's
        // values.
        assertEquals("Maria Lopez", AES.decrypt(KEY, taxi().getString("nombre", "")));
        assertEquals("2", AES.decrypt(KEY, taxi().getString("id", "")));
        assertTrue(host.screen().contains("drawer: Maria Lopez | BCN-5678 | Salir"));

        host.tap("Estado");
        // Going active starts GPSNETWORKService. Salir must stop it, leaving the service map
        // empty, and reset both log and estado.
        assertTrue(host.services.containsKey(GPSNETWORKService.class.getName()));
        host.tap("Salir");
        assertTrue(host.waitFor(15, () -> host.screen().contains("drawer: Acceder")));
        assertFalse(taxi().getBoolean("log", true));
        assertFalse(taxi().getBoolean("estado", true));
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void passwordWithFormCharactersLogsInAndOut() {
        // The characters &, =, + and % would split or alter a form body if sent unencoded.
        // Registration goes straight to the backend with the password URL-encoded, so the app's
        // own login must encode it the same way for the account to match.
        String password = "clave&x=1+%2";
        Host.backend("registro.php", "NOMBRES=Rosa Vega&TELEFONO=6645550007&CORREO=rosa%40correo.mx&SIM=1&PASSWORD="
                + URLEncoder.encode(password, StandardCharsets.UTF_8));
        Host.backend("registro_fin.php", "TELEFONO=6645550007&CODIGO=" + Host.smsCode("6645550007"));
        login("6645550007", password);
        host.tap("Salir");
        assertTrue(host.waitFor(15, () -> host.screen().contains("drawer: Acceder")));
    }

    @Test
    public void loginFieldChecks() {
        submitLogin("664123", "123456");
        EditText phone = host.current().findViewById(R.id.telefono_acceder);
        EditText pass = host.current().findViewById(R.id.pass_acceder);
        assertEquals("Telefono debe tener 10 digitos", phone.getError().toString());
        assertNotNull(pass.getError());
        // Both fields show errors and no waiting dialog opens, so nothing was sent.
        assertNull(host.dialog());
    }

    @Test
    public void wrongPasswordAndNoConnectionHaveTheirMessages() {
        submitLogin("6641234567", "otraclave");
        assertTrue(host.toast(15, "EL USUARIO NO EXISTE O PASSWORD INVALIDO"));
        // The form still holds the wrong password, so the second Acceder resends it with the
        // network down and gets the connection error. The message is matched only by its prefix.
        host.networkDown(true);
        host.tap("Acceder");
        assertTrue(host.waitFor(15, () -> host.lastToast().startsWith("ERROR VERIFIQUE SU CONEXI")));
        assertFalse(taxi().getBoolean("log", false));
    }
}
