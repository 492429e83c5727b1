package com.raltelor.welot;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltelor.welot.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app on its host, with the backend stand-in; its drivers are in stubs/backend/taxistas.tsv. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String KEY = "ABCDEF0123456789";
    Host host;

    @Before
    public void startHost() {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.shutdown();
    }

    SharedPreferences taxi() {
        return host.app.getSharedPreferences("preferencias_taxi", Context.MODE_PRIVATE);
    }

    /** Fills and sends the drawer's Acceder screen. */
    void submitLogin(String phone, String password) {
        host.launch();
        host.tap("Acceder");
        host.type("Telefono (10 digitos)", phone);
        host.type("Contraseña", password);
        host.tap("Acceder");
    }

    /** Logs in and waits for the map. */
    void login(String phone, String password) {
        submitLogin(phone, password);
        assertTrue(host.toast(15, "ACCESO CON EXITO"));
        assertTrue(host.current() instanceof MainActivity);
    }
}
