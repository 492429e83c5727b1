/*
 * The start: launches the app's launcher activity under Robolectric, with the backend stand-in,
 * and prints what the screen shows; then does the steps given in -Dpasos, printing the screen
 * after each. Run by `mvn -q test -Pstart [-Dpasos="..."]` (see README).
 */
package com.raltelor.welot.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelotStart {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        System.out.println(host.screen());
        String cliente = "0";
        for (String paso : System.getProperty("pasos", "").split(";")) {
            String[] p = paso.trim().split(" ", 2);
            String arg = p.length > 1 ? p[1].trim() : "";
            String[] n = arg.split(" ");
            String[] field = arg.split("=", 2);
            switch (p[0]) {
                case "": continue;
                case "toca": host.tap(arg); break;
                case "escribe": host.type(field[0], field[1]); break;
                case "codigo": host.type(field[0], Host.smsCode(field[1])); break;
                case "elige": host.choose(arg); break;
                case "marcador": host.tapMarker(arg, false); break;
                case "ventana": host.tapMarker(arg, true); break;
                case "atras": host.back(); break;
                case "gps": host.gps(Double.parseDouble(n[0]), Double.parseDouble(n[1])); break;
                case "pasajero":
                    cliente = Host.backend("pasajero_pedir.php", "LATITUD=" + n[0] + "&LONGITUD=" + n[1]
                            + "&NOMBRE=Ana&TELEFONO=6640001111");
                    break;
                case "cancela": Host.backend("pasajero_cancelar.php", "CLID=" + cliente); break;
                case "sms": host.deliverSms(arg); break;
                case "espera": host.waitFor(Double.parseDouble(arg), () -> false); break;
                default: throw new IllegalArgumentException("unknown step: " + paso);
            }
            System.out.println("> " + paso.trim() + "\n" + host.screen());
        }
    }
}
