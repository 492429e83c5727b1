/*
 * Registers a driver through the drawer's Registrarse form and completes the registration either
 * by a delivered SMS or by typing its code on SendSMSActivity. It then checks the screen, the
 * stored encrypted id and the backend's login answer. fill types all five fields and taps
 * Registrar. The field checks read each EditText's error, and both SMS flows wait until the
 * backend holds a code and the app has set ServerRegistroOK before going on.
 */
package com.raltelor.welot;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.raltelor.welot.host.Host;

import org.junit.Test;

/** Registration with the code SMS, and the code typed by hand, from the logged-out drawer. */
public class RegistroTest extends AppTest {

    private void fill(String name, String phone, String email, String pass, String confirm) {
        host.type("Nombre", name);
        host.type("Telefono (10 digitos)", phone);
        host.type("Correo", email);
        host.type("Contraseña", pass);
        host.type("Confirmar contraseña", confirm);
        host.tap("Registrar");
    }

    private CharSequence error(int id) {
        return ((EditText) host.current().findViewById(id)).getError();
    }

    @Test
    public void fieldChecks() {
        host.launch();
        host.tap("Registrarse");
        // Each of the five values fails its own check, so all five fields carry an error at once.
        fill("Ana", "664", "ana@correo", "corta", "otra");
        assertEquals("Email Invalido", error(R.id.email_usuario).toString());
        assertNotNull(error(R.id.password_usuario));
        assertEquals("No concuerdan contraseñas", error(R.id.password_usuario_c).toString());
        assertEquals("Telefono debe tener 10 digitos", error(R.id.telefono_usuario).toString());
        assertEquals("Nombre debe tener mas de 3 caracteres", error(R.id.nombre_usuario).toString());
        // Only the name is wrong this time: 40 characters still gets a name error, so the form is
        // not sent and no waiting dialog opens.
        fill("A".repeat(40), "6640000001", "ana@correo.mx", "secreta1", "secreta1");
        assertNotNull(error(R.id.nombre_usuario));
        assertNull(host.dialog());
    }

    @Test
    public void registrationCompletedByTheCodeSms() throws Exception {
        host.launch();
        host.tap("Registrarse");
        fill("Pedro Ruiz", "6645550001", "pedro@correo.mx", "secreta1", "secreta1");
        // Both conditions must hold before the SMS is delivered: the backend has an SMS record for
        // the phone, and the app has stored its registration flag.
        assertTrue(host.waitFor(15, () -> !Host.backend("sms.php", "TELEFONO=6645550001").isEmpty()
                && taxi().getBoolean("ServerRegistroOK", false)));
        host.deliverSms("6645550001");
        assertTrue(host.toast(15, "CUENTA REGISTRADA"));
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(host.screen().contains("drawer: Pedro Ruiz"));
        assertTrue(host.screen().contains("Salir"));
        // The id the app stored, once decrypted, must appear in the backend's login answer for the
        // same phone. This ties the stored session to the new account.
        String id = AES.decrypt(KEY, taxi().getString("id", ""));
        // An answer starting with "[" is a JSON array, the form a successful login takes, rather
        // than a code.
        assertEquals("[", Host.backend("login_taxi.php", "TELEFONO=6645550001&PASSWORD=secreta1").substring(0, 1));
        assertTrue(Host.backend("login_taxi.php", "TELEFONO=6645550001&PASSWORD=secreta1").contains("\"id\":\"" + id + "\""));
    }

    @Test
    public void codeTypedByHand() throws Exception {
        host.launch();
        host.tap("Registrarse");
        fill("Luisa Diaz", "6645550002", "luisa@correo.mx", "secreta2", "secreta2");
        assertTrue(host.waitFor(15, () -> taxi().getBoolean("ServerRegistroOK", false)));
        // The real code is read from the backend before leaving the form, so that the wrong guess
        // below can be chosen to differ from it.
        String code = Host.smsCode("6645550002");
        host.back();
        host.tap("Ingresar código");
        assertTrue(host.current() instanceof SendSMSActivity);
        // Three characters against a seven-character code are rejected on the device with a field
        // error, without a request.
        host.type("Codigo recibido por SMS (7 caracteres)", "ABC");
        host.tap("Enviar");
        assertNotNull(((EditText) host.current().findViewById(R.id.enviar_sms_c)).getError());
        // Picks a seven-character code that cannot equal the real one, so the server rejects it
        // and the app shows its error toast.
        host.type("Codigo recibido por SMS (7 caracteres)", code.equals("AAAAAAA") ? "BBBBBBB" : "AAAAAAA");
        host.tap("Enviar");
        assertTrue(host.toast(15, "ERROR INTENTE MAS TARDE"));
        host.type("Codigo recibido por SMS (7 caracteres)", code);
        host.tap("Enviar");
        assertTrue(host.toast(15, "CUENTA REGISTRADA"));
        // A correct code sets the SMS flag and stores a non-empty encrypted id.
        assertTrue(taxi().getBoolean("ServerRegistroSMSOK", false));
        assertFalse(AES.decrypt(KEY, taxi().getString("id", "")).isEmpty());
    }
}
