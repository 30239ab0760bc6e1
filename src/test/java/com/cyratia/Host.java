/*
 * Makes a Robolectric run look like a phone that has the app installed. A local file server over a
 * temporary folder answers for tiles, elevation data, radar and the update check. device() points
 * the app's static server lists and preferences at that server and installs a fake package
 * archive. The other helpers start screens, run started services, feed touch and menu input, and
 * wait on background threads. device() also clears the service controllers that runServices keeps
 * in a static map, so each test that calls it starts with none.
 */
package com.cyratia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.maps.MercatorProjection;
import com.cyratia.share.maps.MyMapView;
import com.cyratia.stracks.sTracksRoot;

import fileserver.StaticFileServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What a phone gives the program and Robolectric's shadows lack, for the tests and StartApp.
 */
public class Host {

    /** Build time of the installed package's code: its classes.dex entry's time. */
    public static final long BUILD_TIME = 1700000000000L;

    /** The stand-in file server on this machine (tiles, SRTM3), serving the folder SERVED. */
    public static final File SERVED;
    public static final StaticFileServer SERVER;

    static {
        // Runs once when the class loads; if the folder cannot be created, the error becomes
        // unchecked and the class cannot be used.
        try {
            SERVED = Files.createTempDirectory("served").toFile();
            // Port 0 is passed, and url() asks the server for its port rather than assuming one.
            SERVER = new StaticFileServer(SERVED, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + SERVER.getPort() + "/" + path;
    }

    /**
     * The chime's media info, the installed package's archive, the folder that older versions
     * left on the shared storage, the map's tile URLs pointed at SERVED/N/ (N = the tile source's
     * index) and the settings' server lists at the stand-ins.
     */
    public static void device() throws IOException {
        SERVICES.clear();
        // Tile source i is served from SERVED/i/, with the same four placeholders that serve()
        // fills: subdomain letter, zoom, x and y.
        for (int i = 0; i < MyMapView.tileSourceUrls.length; i++) MyMapView.tileSourceUrls[i] = url(i + "/%c/%d/%d/%d.png");
        // the settings' server lists: the stand-ins (the app server on this machine's port 9667)
        sTracksRoot.demServers[0] = url("srtm3");
        sTracksRoot.wxServers[0] = url("radar/");
        sTracksRoot.serviceServers[0] = "http://127.0.0.1/service";
        sTracksRoot.serviceServerNames[0] = "127.0.0.1";
        sTracksRoot.wpServers[0] = "http://127.0.0.1/waypoints";
        // Every media source reports a 300 ms duration and no preparation delay, so the chime
        // plays without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "base.apk");
        // An archive holding only an empty classes.dex entry; that entry's timestamp is what the
        // app reads as its build time.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry dex = new ZipEntry("classes.dex");
            dex.setTime(BUILD_TIME);
            zip.putNextEntry(dex);
        }
        // Pointing sourceDir at that archive lets code that opens its own package file find it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        new File(Environment.getExternalStorageDirectory(), "sTracks").mkdirs();
        // the update server answers with this version; the main screen asks it at each start
        File update = new File(SERVED, "update/stracks.txt");
        update.getParentFile().mkdirs();
        // The file that Updater fetches from url("update"), in the key=value lines that it parses.
        Files.write(update.toPath(), "version=1.000\nrevision=r1000\nbuild_time=20231114221320\n".getBytes());
        // commit writes synchronously, so the values are stored before any screen starts reading
        // them.
        context.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("update_url", url("update"))
                .putString("dem_server", url("srtm3")).putString("wx_server", url("radar/")).commit();
    }

    /**
     * Polls (in real time, for the program's own threads) until the probe answers non-null.
     */
    public static <T> T waitFor(long ms, Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        T result;
        while ((result = probe.get()) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        return result;
    }

    /**
     * The waypoints folder with Home and one waypoint, as the main screen's menu keeps them.
     */
    public static File wayPoints(Context context) throws IOException {
        File folder = new File(context.getFilesDir(), "WayPoints");
        folder.mkdirs();
        WayPointListActivity.writeWayPoint(folder, "Home", location(46.5, 10.4, 1500));
        WayPointListActivity.writeWayPoint(folder, "Stelvio", location(46.5285, 10.4531, 2757));
        return folder;
    }

    public static Location location(double lat, double lon, double alt) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        return l;
    }

    /**
     * Opens the waypoint list as the main screen's menu item 12 does.
     */
    public static Intent wayPointList(Context context, File folder) {
        // Style 2 is not one that TextListAdapter.isDark counts as dark, and the user name and
        // password are empty.
        return new Intent(context, WayPointListActivity.class).putExtra("extra_file_path", folder.getPath())
                .putExtra("extra_language", "English").putExtra("extra_user_name", "")
                .putExtra("extra_password", "").putExtra("extra_dialog_style", 2).putExtra("extra_srtm3_url", url("srtm3"));
    }

    /** The main screen, started as the launcher starts it. */
    public static <T extends Activity> T mainScreen(Class<T> type) {
        Intent main = new Intent("com.cyratia.main.sTracksActivity").putExtra("build_time", BUILD_TIME);
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what those steps posted.
        T screen = Robolectric.buildActivity(type, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Blue tiles around (lat, lon) at zoom z, rangeX and rangeY tiles each way, under
     * SERVED as the format names them (its arguments: the subdomain a, b or c by x + y, z, x, y).
     */
    public static void serve(String format, int z, double lat, double lon, int rangeX, int rangeY) throws IOException {
        File png = tile(0xff2080c0);
        MercatorProjection p = new MercatorProjection(256);
        p.setZoomLevel(z);
        // The centre tile's indices at zoom z for 256-pixel tiles. The loops cover (2 rangeX + 1)
        // by (2 rangeY + 1) tiles, e.g. 9 tiles for ranges of 1.
        long cx = p.longitudeToTileX(lon), cy = p.latitudeToTileY(lat);
        for (long x = cx - rangeX; x <= cx + rangeX; x++) {
            for (long y = cy - rangeY; y <= cy + rangeY; y++) {
                // The subdomain letter cycles with x + y, so x + y = 10 gives b; the US locale
                // keeps the numbers in ASCII digits.
                File f = new File(SERVED, String.format(Locale.US, format, (char) ('a' + (x + y) % 3), z, x, y));
                f.getParentFile().mkdirs();
                // Every tile is a copy of the one PNG; existing files are replaced, so serving the
                // same area twice works.
                Files.copy(png.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The size of a list that an object keeps (a map overlay's track points, say). */
    public static int size(Object owner, String list) {
        // The field is read by name through reflection, whatever its access, and must hold a List.
        return ReflectionHelpers.<java.util.List<?>>getField(owner, list).size();
    }

    /** A PNG tile of one colour, for the stand-in servers' folders. */
    public static File tile(int color) throws IOException {
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(color);
        File png = File.createTempFile("tile", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            tile.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Keyed by service class name; entries last until device() clears them, so each service is
     * created once per test.
     */
    static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /**
     * Android's part for services: each intent that the program started goes to its service,
     * created once.
     */
    public static void runServices() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        // The queue is polled again after each start, so services started by another service
        // during its startCommand are handled too.
        while ((intent = shadowOf((android.app.Application) context).getNextStartedService()) != null) {
            String name = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            if (!SERVICES.containsKey(name))
                SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
            SERVICES.get(name).withIntent(intent).startCommand(0, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's slow drag by dx from (x, y), in the view's coordinates, as the window hands it on
     * (the decor view: through the parents that may take it).
     */
    public static void drag(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        for (int i = -1; i <= 11; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Sends 13 events, 100 ms apart: DOWN at x, MOVE for i from 0 to 10 at x + dx·i/10,
            // and UP at x + dx. With dx 50 the moves step by 5.
            MotionEvent e = MotionEvent.obtain(t, t + 100 * (i + 1), action, x + dx * Math.min(10, Math.max(0, i)) / 10, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Chooses the popup menu's item that reads label, as a finger does. */
    public static void choose(PopupWindow menu, String label) {
        // The items are the children of the content view's first child, and each of them must be a
        // TextView.
        ViewGroup items = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no menu item " + label);
    }

    public static String read(File f) throws IOException {
        // Decodes the bytes with the platform's default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }
}
