/*
 * The host's part, on Robolectric: what Android and the phone do around the app. It starts the
 * backend stand-in (stubs/backend) as its own process, launches the app's activities and services
 * as the system does when the app starts them, grants the install-time permissions, gives GPS
 * fixes, delivers SMS from the phone network, plays sounds, shows what the screen shows, and taps
 * and types as a user would. Used by the start (WelotStart) and the tests.
 */
package com.raltelor.welot.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.raltelor.welot.MainActivity;
import com.raltelor.welot.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {
    private static Process backend;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (navigation, dialer), which this device does not have. */
    public final List<Intent> otherApps = new ArrayList<>();
    private int toastsSeen;

    public Host() {
        startBackend();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** Starts the backend stand-in unless it already listens, and waits until it does. */
    public static synchronized void startBackend() {
        if (listening()) {
            return;
        }
        try {
            File java = new File(System.getProperty("java.home"), "bin/java");
            backend = new ProcessBuilder(java.getPath(), "stubs/backend/Backend.java", "target/generated/backend.p12")
                    .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            for (int i = 0; i < 300 && !listening(); i++) {
                if (!backend.isAlive()) {
                    throw new IllegalStateException("the backend stand-in stopped: see target/backend.log");
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 443)) {
            try (Socket t = new Socket("127.0.0.1", 80)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** A request to the backend stand-in from outside the app (the passenger's side, the SMS). */
    public static String backend(String file, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/pruebas/" + file).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The network goes down (true) or comes back: connections then fail. */
    public static void networkDown(boolean down) {
        for (String scheme : new String[] {"http", "https"}) {
            if (down) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /** The device shuts down: the app's services stop. */
    public void shutdown() {
        networkDown(false);
        services.values().forEach(ServiceController::destroy);
        services.clear();
    }

    /** The launcher activity, as the home screen starts it. */
    public Activity launch() {
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        return current();
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Runs what is due on the main thread and does the system's part of what the app asked. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent i;
            while ((i = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
                if (s != null) {
                    s.destroy();
                }
                changed = true;
            }
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                startService(i);
                changed = true;
            }
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(i);
                changed = true;
            }
            for (int k = activities.size() - 1; k >= 0; k--) {
                ActivityController<? extends Activity> a = activities.get(k);
                if (a.get().isFinishing()) {
                    boolean top = k == activities.size() - 1;
                    activities.remove(k);
                    // The finishing activity is destroyed before the one below comes back; Android
                    // pauses the finishing one, restarts and resumes the one below, and only then
                    // stops and destroys the finishing one.
                    a.pause().stop().destroy();
                    if (top && !activities.isEmpty()) {
                        activities.get(activities.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> s = services.get(name);
        if (s == null) {
            try {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, s);
        }
        // Every start request passes start id 1 here, while Android gives each start of a service
        // that is already running a new, higher start id, so a check of the start id in the
        // service sees the same value each time.
        s.startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        // An intent with no component, or one for another package, is only recorded here; Android
        // would resolve it to an installed app that handles it and throw ActivityNotFoundException
        // from the app's startActivity call when none does.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            otherApps.add(intent);
            return;
        }
        if (!activities.isEmpty()) {
            // The screen below is paused and stopped before the new one is created, whereas
            // Android pauses it, creates, starts and resumes the new activity, and only then stops
            // the old one.
            activities.get(activities.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Intent flags and launch modes are ignored, and every start pushes a new instance;
            // Android would honour flags such as clearing the activities above a target or reusing
            // the top instance.
            activities.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets real time pass (the app's threads and the server work) until the condition holds. */
    public boolean waitFor(double seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with that text. */
    public boolean toast(double seconds, String text) {
        return waitFor(seconds, () -> text.equals(lastToast()));
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A GPS fix, as the location provider reports it. */
    public void gps(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(5);
        l.setTime(java.time.Instant.now().toEpochMilli());
        // a second passes between fixes on the device's clock too
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
        settle();
    }

    /** The SMS that the backend sent to that phone, delivered by the phone network. */
    public void deliverSms(String phone) throws Exception {
        String[] sms = backend("sms.php", "TELEFONO=" + phone).split("\n", 2);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, (byte) sms[0].length(), (byte) 0x81});
        for (int i = 0; i < sms[0].length(); i += 2) {
            int hi = i + 1 < sms[0].length() ? sms[0].charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | (sms[0].charAt(i) - '0'));
        }
        pdu.write(new byte[] {0x00, 0x00, 0x62, 0x21, 0x71, 0x00, 0x00, 0x00, 0x00});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(sms[1]));
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        settle();
    }

    /** The map of the topmost screen that has one. */
    public GoogleMap map() {
        for (int k = activities.size() - 1; k >= 0; k--) {
            if (activities.get(k).get() instanceof MainActivity) {
                MainActivity a = (MainActivity) activities.get(k).get();
                return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
            }
        }
        return null;
    }

    /** The name of the drawable resource that a view shows as its background. */
    public static String drawableName(View v) {
        Drawable d = v.getBackground();
        int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return id <= 0 ? "" : v.getResources().getResourceEntryName(id);
    }

    private static String label(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        String d = v.getContentDescription() == null ? "" : v.getContentDescription().toString();
        String name = drawableName(v);
        return name.isEmpty() || name.startsWith("boton_") ? d : d + ": " + name;
    }

    private static boolean inDrawer(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getId() > 0 && "slider_layout".equals(p.getResources().getResourceEntryName(p.getId()))) {
                return true;
            }
        }
        return false;
    }

    private static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** Taps the button, field or drawer item that shows this text or description. */
    public void tap(String text) {
        List<View> all = new ArrayList<>();
        views(root(), all);
        for (View v : all) {
            boolean drawer = inDrawer(v);
            if ((v.isShown() || drawer) && (label(v).equals(text) || label(v).startsWith(text + ": "))) {
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) p.getParent();
                        int pos = list.getPositionForView(p);
                        list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                        settle();
                        return;
                    }
                    if (p.isClickable()) {
                        p.performClick();
                        settle();
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("nothing to tap shows \"" + text + "\":\n" + screen());
    }

    /** Picks the item that shows this text in a list that drops down (a spinner). */
    public void choose(String text) {
        List<View> all = new ArrayList<>();
        views(root(), all);
        for (View v : all) {
            if (v instanceof Spinner && v.isShown()) {
                Spinner spinner = (Spinner) v;
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                        spinner.setSelection(i);
                        settle();
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no list offers \"" + text + "\":\n" + screen());
    }

    /** Taps the map's marker whose title or snippet is this text (info: then its info window). */
    public void tapMarker(String text, boolean info) {
        for (Marker m : map().getMarkers()) {
            if (text.equals(m.getTitle()) || text.equals(m.getSnippet())) {
                if (info) {
                    map().tapInfoWindow(m);
                } else {
                    map().tapMarker(m);
                }
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no marker \"" + text + "\":\n" + screen());
    }

    /** The device's back key. */
    public void back() {
        current().onBackPressed();
        settle();
    }

    /** The code in the SMS that the backend sent to that phone, as the user reads it: its last word. */
    public static String smsCode(String phone) {
        String sms = backend("sms.php", "TELEFONO=" + phone).trim();
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    /** Types into the field whose hint is this text. */
    public void type(String hint, String value) {
        List<View> all = new ArrayList<>();
        views(root(), all);
        for (View v : all) {
            if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
                ((EditText) v).setText(value);
                return;
            }
        }
        throw new IllegalArgumentException("no field \"" + hint + "\":\n" + screen());
    }

    /** What the screen shows: its texts, fields, buttons, the drawer, the map, a dialog, a toast. */
    public String screen() {
        settle();
        if (current() == null) {
            return "== home screen: the app shows nothing ==\n";
        }
        StringBuilder s = new StringBuilder("== " + current().getClass().getSimpleName() + " ==\n");
        List<View> all = new ArrayList<>();
        views(current().getWindow().getDecorView(), all);
        StringBuilder drawer = new StringBuilder();
        for (View v : all) {
            String l = label(v);
            if (inDrawer(v)) {
                if (v instanceof TextView && !l.isEmpty()) {
                    drawer.append(drawer.length() == 0 ? "drawer: " : " | ").append(l);
                }
            } else if (v.isShown()) {
                describe(v, l, s);
            }
        }
        if (drawer.length() > 0) {
            s.append(drawer).append('\n');
        }
        GoogleMap map = current() instanceof MainActivity ? map() : null;
        if (map != null) {
            s.append("map: camera ").append(map.getCameraPosition().target).append(" zoom ")
                    .append(map.getCameraPosition().zoom).append('\n');
            for (Marker m : map.getMarkers()) {
                s.append("map marker: ").append(current().getResources().getResourceEntryName(m.getIconResource()))
                        .append(' ').append(m.getPosition());
                if (m.getTitle() != null) {
                    s.append(" title ").append(m.getTitle()).append(" snippet ").append(m.getSnippet());
                }
                s.append('\n');
            }
            map.getPolylines().forEach(p -> s.append("map route: ").append(p.getPoints()).append('\n'));
        }
        Dialog d = dialog();
        if (d != null) {
            s.append("dialog:\n");
            List<View> dv = new ArrayList<>();
            views(d.getWindow().getDecorView(), dv);
            for (View v : dv) {
                if (v.isShown()) {
                    describe(v, label(v), s);
                }
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            s.append("toast: ").append(lastToast()).append('\n');
        }
        otherApps.forEach(i -> s.append("asked another app: ").append(i.getAction()).append(' ').append(i.getData()).append('\n'));
        return s.toString();
    }

    private static void describe(View v, String l, StringBuilder s) {
        if (v instanceof EditText) {
            s.append("  field ").append(((EditText) v).getHint()).append(": ").append(l);
            if (((EditText) v).getError() != null) {
                s.append(" (error: ").append(((EditText) v).getError()).append(')');
            }
            s.append('\n');
        } else if (v instanceof Button || v instanceof ImageButton) {
            s.append("  [").append(l).append("]\n");
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() <= 0) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            s.append("  image ").append(b == null ? "none" : b.getWidth() + "x" + b.getHeight()).append('\n');
        } else if (v instanceof TextView && !l.isEmpty()) {
            s.append("  ").append(l).append('\n');
        }
    }
}
