/*
 * Stand-in for the app's backend (login_taxi.php, checkestados.php, serv_taxi.php, ... under
 * /pruebas/ on server.example, api.example and fleetservice.example), which can't be had here.
 * Its behaviour is worked out from the app's callers: drivers with passwords and positions, trips
 * and their state, the distance and time sums while a passenger is aboard and a fare from them,
 * registration by a code sent as SMS, and a top-up answered by billing as an unpaid cash-payment
 * reference. It also plays the passenger's side (another program): pasajero_pedir.php (LATITUD,
 * LONGITUD, NOMBRE, TELEFONO, TIEMPO: seconds the driver has to answer, 30 by default) asks the
 * nearest active driver and answers the passenger's id (CLID), pasajero_cancelar.php (CLID)
 * cancels; sms.php (TELEFONO) shows the SMS sent to a phone, its sender on the first line.
 *

 * Run: java stubs/backend/Backend.java <PKCS12 key store> [<folder of taxistas.tsv>] (http on port 80, https on port 443;
 * the app's JVM maps the three names to 127.0.0.1).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final String SMS_FROM = "5550100000";
    static final int[] MONTOS = {50, 90, 120, 150, 180, 210, 240, 300};
    static final double BANDERAZO = 10, POR_KM = 8, POR_MINUTO = 1.5;

    static class Taxista {
        String id, telefono, password, nombre, licencia, descripcion, matricula, foto;
        boolean logged;
        int saldoviajes = 10;
        double latitud, longitud;
        Viaje viaje;
        int canceladoporus;
    }

    static class Viaje {
        String clid, cliente, telefono;
        double latitud, longitud;
        long expira;
        boolean aceptado, abordado;
        double acumpos, acumtime, acumtimeparado, acumtimeandando;
        double ultLatitud, ultLongitud;
        long ultTiempo;
    }

    static class Pendiente {
        String nombre, telefono, correo, password, codigo;
    }

    final Map<String, Taxista> taxistas = new LinkedHashMap<>();
    final Map<String, Pendiente> pendientes = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final String foto;
    int siguienteId = 1, siguienteCliente = 1;

    Backend(Path dir) throws IOException {
        foto = Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve("foto.png")));
        for (String linea : Files.readAllLines(dir.resolve("taxistas.tsv"))) {
            String[] c = linea.split("\t");
            if (linea.startsWith("#") || c.length < 7) continue;
            Taxista t = new Taxista();
            t.id = c[0]; t.telefono = c[1]; t.password = c[2]; t.nombre = c[3];
            t.licencia = c[4]; t.descripcion = c[5]; t.matricula = c[6]; t.foto = foto;
            taxistas.put(t.id, t);
            siguienteId = Math.max(siguienteId, Integer.parseInt(t.id) + 1);
        }
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/backend");
        Backend backend = new Backend(dir);
        char[] pass = "welotpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", backend::atender);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("backend stand-in on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    void atender(HttpExchange ex) throws IOException {
        byte[] cuerpo;
        String tipo = "text/html; charset=utf-8";
        try {
            String ruta = ex.getRequestURI().getPath();
            String nombre = ruta.substring(ruta.lastIndexOf('/') + 1);
            Map<String, String> p = formulario(ex.getRequestURI().getRawQuery());
            p.putAll(formulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (nombre.endsWith(".png")) {
                cuerpo = codigoDeBarras(nombre.substring(0, nombre.length() - 4));
                tipo = "image/png";
            } else {
                String r;
                synchronized (this) {
                    r = responder(nombre, p);
                }
                cuerpo = r.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    static Map<String, String> formulario(String texto) {
        Map<String, String> p = new HashMap<>();
        if (texto == null || texto.isEmpty()) return p;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                p.put(par.substring(0, i).trim(), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8).trim());
            }
        }
        return p;
    }

    String responder(String nombre, Map<String, String> p) {
        Taxista t = taxistas.get(p.getOrDefault("ID", p.getOrDefault("TAXID", "")));
        switch (nombre) {
            case "login_taxi.php": return login(p.get("TELEFONO"), p.get("PASSWORD"));
            case "logout_taxi.php": return logout(p.get("TELEFONO"), p.get("PASSWORD"));
            case "registro.php": return registro(p);
            case "registro_fin.php": return registroFin(p.get("CODIGO"), p.get("TELEFONO"));
            case "checkestados.php": return t == null ? "0" : estados(t, p);
            case "serv_taxi.php": return t == null ? "0" : servTaxi(t, p);
            case "serv_taxi_cm24oct.php": return t == null ? "0" : terminar(t, p);
            case "finalizar.php":
                if (t == null) return "0";
                t.canceladoporus = 0;
                return "1";
            case "pasajero_pedir.php": return pedir(p);
            case "pasajero_cancelar.php": return cancelarPasajero(p.get("CLID"));
            case "sms.php": return sms.getOrDefault(p.get("TELEFONO"), "");
            default: return "-404";
        }
    }

    Taxista porTelefono(String telefono, String password) {
        for (Taxista t : taxistas.values()) {
            if (t.telefono.equals(telefono) && t.password.equals(password)) return t;
        }
        return null;
    }

    String login(String telefono, String password) {
        Taxista t = porTelefono(telefono, password);
        if (t == null) return "0";
        t.logged = true;
        return "[" + json("id", t.id, "latitud", t.latitud, "longitud", t.longitud, "nombre", t.nombre,
                "licencia", t.licencia, "descripcion", t.descripcion, "matricula", t.matricula,
                "foto", t.foto, "aceptado", "1", "telefono", t.telefono) + "]";
    }

    String logout(String telefono, String password) {
        Taxista t = porTelefono(telefono, password);
        if (t == null) return "0";
        t.logged = false;
        return "1";
    }

    static final Pattern CORREO = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    String registro(Map<String, String> p) {
        String nombre = p.getOrDefault("NOMBRES", ""), telefono = p.getOrDefault("TELEFONO", "");
        String correo = p.getOrDefault("CORREO", ""), password = p.getOrDefault("PASSWORD", "");
        if (nombre.length() < 4 || !telefono.matches("\\d{10}") || !CORREO.matcher(correo).matches()
                || password.length() <= 6) return "0";
        for (Taxista t : taxistas.values()) {
            if (t.telefono.equals(telefono)) return "0";
        }
        Pendiente n = new Pendiente();
        n.nombre = nombre; n.telefono = telefono; n.correo = correo; n.password = password;
        StringBuilder codigo = new StringBuilder();
        String letras = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 7; i++) codigo.append(letras.charAt(random.nextInt(letras.length())));
        n.codigo = codigo.toString();
        pendientes.put(telefono, n);
        sms.put(telefono, SMS_FROM + "\nEnvia este codigo para terminar registro: " + n.codigo);
        return "1";
    }

    String registroFin(String codigo, String telefono) {
        Pendiente n = pendientes.get(telefono);
        if (n == null || !n.codigo.equals(codigo)) return "-1";
        pendientes.remove(telefono);
        Taxista t = new Taxista();
        t.id = String.valueOf(siguienteId++);
        t.telefono = n.telefono; t.password = n.password; t.nombre = n.nombre;
        t.licencia = ""; t.descripcion = ""; t.matricula = ""; t.foto = foto;
        t.logged = true;
        taxistas.put(t.id, t);
        return t.id;
    }

    static double numero(Map<String, String> p, String clave) {
        try {
            return Double.parseDouble(p.get(clave));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Metres between two points (haversine). */
    static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double tarifa(Viaje v) {
        return BANDERAZO + POR_KM * v.acumpos / 1000 + POR_MINUTO * v.acumtime / 60;
    }

    String estados(Taxista t, Map<String, String> p) {
        t.latitud = numero(p, "LATITUD");
        t.longitud = numero(p, "LONGITUD");
        Viaje v = t.viaje;
        long ahora = System.currentTimeMillis();
        if (v != null && !v.aceptado && ahora > v.expira) {
            t.viaje = v = null;
        }
        if (v != null && v.abordado) {
            double metros = distancia(v.ultLatitud, v.ultLongitud, t.latitud, t.longitud);
            double segundos = (ahora - v.ultTiempo) / 1000.0;
            v.acumpos += metros;
            v.acumtime += segundos;
            if (metros < 5) v.acumtimeparado += segundos; else v.acumtimeandando += segundos;
            v.ultLatitud = t.latitud; v.ultLongitud = t.longitud; v.ultTiempo = ahora;
        }
        int ocupado = v == null ? 0 : 1;
        return "[" + json("abordado", v != null && v.abordado ? 1 : 0, "cancelar", 0,
                "aceptar", v != null && v.aceptado ? 1 : 0, "canceladoporus", t.canceladoporus,
                "finalizado", 0, "id", Integer.parseInt(t.id), "logged", t.logged ? 1 : 0,
                "ocupado", ocupado, "requerido", ocupado, "vetado", 0, "saldoviajes", t.saldoviajes,
                "longitud", v == null ? 0 : v.longitud, "latitud", v == null ? 0 : v.latitud,
                "cliente", v == null ? "" : v.cliente, "telefono", v == null ? "" : v.telefono,
                "acumpos", v == null ? 0 : v.acumpos, "acumtime", v == null ? 0 : v.acumtime,
                "acumtimeparado", v == null ? 0 : v.acumtimeparado,
                "acumtimeandando", v == null ? 0 : v.acumtimeandando,
                "tarifa", v == null ? 0 : tarifa(v)) + "]";
    }

    String servTaxi(Taxista t, Map<String, String> p) {
        Viaje v = t.viaje;
        if ("1".equals(p.get("RECARGA"))) return recarga(t, (int) numero(p, "MONTO"));
        if ("1".equals(p.get("NOACEPTAR"))) {
            if (v != null && !v.aceptado) t.viaje = null;
            return "1";
        }
        if ("1".equals(p.get("ACEPTAR"))) {
            if (v == null || v.aceptado || System.currentTimeMillis() > v.expira) {
                t.viaje = null;
                return "-2";
            }
            if (t.saldoviajes <= 0) return "-9";
            v.aceptado = true;
            return "[" + json("id", v.clid, "latitud", v.latitud, "longitud", v.longitud) + "]";
        }
        if ("1".equals(p.get("ABORDADO"))) {
            if (v == null || !v.aceptado) return "0";
            v.abordado = true;
            v.ultLatitud = t.latitud;
            v.ultLongitud = t.longitud;
            v.ultTiempo = System.currentTimeMillis();
            return "1";
        }
        return "0";
    }

    String terminar(Taxista t, Map<String, String> p) {
        if (t.viaje == null) return "0";
        if ("1".equals(p.get("FINALIZADO")) && t.viaje.abordado) t.saldoviajes--;
        t.viaje = null;
        return "1";
    }

    String recarga(Taxista t, int monto) {
        boolean valido = false;
        for (int m : MONTOS) valido |= m == monto;
        if (!valido) return "-9";
        StringBuilder barcode = new StringBuilder("9310");
        for (int i = 0; i < 10; i++) barcode.append(random.nextInt(10));
        return "[" + json("barcode", barcode.toString(),
                "barcode_url", "https://api.example/pruebas/barcode/" + barcode + ".png",
                "expires_at", LocalDate.now().plusDays(3).toString(), "store_name", "Tienda de conveniencia") + "]";
    }

    String pedir(Map<String, String> p) {
        double lat = numero(p, "LATITUD"), lng = numero(p, "LONGITUD");
        Taxista cerca = null;
        for (Taxista t : taxistas.values()) {
            if (t.logged && t.viaje == null && (t.latitud != 0 || t.longitud != 0) && (cerca == null
                    || distancia(lat, lng, t.latitud, t.longitud) < distancia(lat, lng, cerca.latitud, cerca.longitud))) {
                cerca = t;
            }
        }
        if (cerca == null) return "0";
        Viaje v = new Viaje();
        v.clid = String.valueOf(siguienteCliente++);
        v.cliente = p.getOrDefault("NOMBRE", "Pasajero");
        v.telefono = p.getOrDefault("TELEFONO", "");
        v.latitud = lat;
        v.longitud = lng;
        v.expira = System.currentTimeMillis() + (long) (1000 * (p.containsKey("TIEMPO") ? numero(p, "TIEMPO") : 30));
        cerca.viaje = v;
        return v.clid;
    }

    String cancelarPasajero(String clid) {
        for (Taxista t : taxistas.values()) {
            if (t.viaje != null && t.viaje.clid.equals(clid)) {
                t.viaje = null;
                t.canceladoporus = 1;
                return "1";
            }
        }
        return "0";
    }

    static String json(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) s.append(',');
            s.append('"').append(kv[i]).append("\":");
            Object v = kv[i + 1];
            if (v instanceof String) {
                s.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                s.append(v);
            }
        }
        return s.append('}').toString();
    }

    /** A plain barcode picture of the reference: one bar a digit, its width from the digit. */
    static byte[] codigoDeBarras(String codigo) {
        BufferedImage im = new BufferedImage(300, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 90);
        g.setColor(Color.BLACK);
        int x = 10;
        for (char c : codigo.toCharArray()) {
            int w = 1 + (Character.isDigit(c) ? c - '0' : 0) % 4;
            g.fillRect(x, 10, w, 70);
            x += w + 3;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
