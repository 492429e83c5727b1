/*
 * Feeds answer strings in the server's format through the StringJSONArray converters and checks
 * what each returns. Depending on the answer code, the keys present and the second argument, the
 * result is an empty list, a filled object or null.
 */
package com.raltelor.welot;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's answers as the converters read them: codes, arrays and broken elements. */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    @Test
    public void taxiListFromCodesArraysAndBrokenElements() {
        // The answer "0" converts into no elements, so the taxi list comes back empty rather than
        // null.
        assertTrue(StringJSONArrayTaxi.conversionJSONArrayTaxilist(StringJSONArrayTaxi.conversionStringJSONArray("0", "Taxista"), 1).isEmpty());
        String driver = "{\"id\":\"1\",\"latitud\":1.5,\"longitud\":2,\"nombre\":\"N\",\"licencia\":\"L\",\"descripcion\":\"D\",\"matricula\":\"M\"";
        // With second argument 0, the seven keys in driver are enough. The closing brace is
        // appended at each use so that the same unfinished prefix serves both calls.
        assertEquals("N", StringJSONArrayTaxi.conversionJSONArrayTaxilist(
                StringJSONArrayTaxi.conversionStringJSONArray("[" + driver + "}]", "Taxista"), 0).get(0).obtenerNombre());
        // the login form (1) also needs foto, aceptado and telefono
        assertNull(StringJSONArrayTaxi.conversionJSONArrayTaxilist(
                StringJSONArrayTaxi.conversionStringJSONArray("[" + driver + "}]", "Taxista"), 1));
    }

    @Test
    public void tripStateNeedsEveryKey() {
        // A null array still yields an object, while an element missing keys yields null.
        assertNotNull(StringJSONArrayEstadoViaje.conversionJSONArrayEstadoViaje(null));
        assertNull(StringJSONArrayEstadoViaje.conversionJSONArrayEstadoViaje(
                StringJSONArrayEstadoViaje.conversionStringJSONArray("[{\"abordado\":1}]", "EstadoViaje")));
    }

    @Test
    public void passengerAndPaymentReadElementZeroOnly() {
        Usuario u = StringJSONArrayUsuario.conversionJSONArrayUsuario(StringJSONArrayUsuario.conversionStringJSONArray(
                "[{\"id\":\"7\",\"latitud\":32.5,\"longitud\":-117}]", "Usuario"));
        // A numeric latitude comes back as its string form, so 32.5 reads as "32.5".
        assertEquals("32.5", u.obtenerLatitud());
        // Both the code -2 and an empty array convert to null rather than to an empty object.
        assertNull(StringJSONArrayUsuario.conversionJSONArrayUsuario(StringJSONArrayUsuario.conversionStringJSONArray("-2", "Usuario")));
        assertNull(StringJSONArrayConekta.conversionJSONArrayConekta(StringJSONArrayConekta.conversionStringJSONArray("[]", "Coneckta")));
    }
}
