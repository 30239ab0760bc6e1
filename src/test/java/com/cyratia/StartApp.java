/*
 * Starts one screen, chosen by the "screen" system property, inside Robolectric as a device would,
 * then prints its visible texts and saves a PNG of it. The screen name picks an intent, and build
 * resolves that intent through the package manager and runs the activity through setup. For "main"
 * and "waypoint" the first activity only leads on, so the activity it starts is built next. The
 * main looper is then idled for about 1.5 s of wall time, and the view tree is drawn twice, so
 * that text posted after the first frame is included in both the printout and the image.
 */
package com.cyratia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.launcher.LauncherActivity;

import zephyr.android.HxMBT.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting a screen, as Android would:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dscreen=NAME
 * Prints the visible views' texts and writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // With no -Dscreen given, the launcher is shown.
        String screen = System.getProperty("screen", "launcher");
        Host.device();
        Context context = RuntimeEnvironment.getApplication();
        File wayPoints = Host.wayPoints(context);
        Intent intent;
        // "main" and "launcher" build the same first activity; "main" differs only in following
        // the intent the launcher starts. "waypoint" opens the list the way "waypoints" does, then
        // clicks a row.
        switch (screen) {
            case "launcher": case "main": intent = new Intent(context, LauncherActivity.class); break;
            case "hxm": intent = new Intent(context, MainActivity.class); break;
            // The picker is pointed at the app's own files folder.
            case "files": intent = new Intent(context, FilePickerActivity.class).putExtra("file_path", context.getFilesDir().getPath()); break;
            case "waypoints": case "waypoint": intent = Host.wayPointList(context, wayPoints); break;
            // An unknown name fails before any activity is built.
            default: throw new IllegalArgumentException("unknown screen: " + screen);
        }
        Activity activity = build(intent);
        // Row 1 of the list, the first child of the content view, is clicked; the activity the
        // list starts is collected below.
        if (screen.equals("waypoint")) {
            ((ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
        }
        if (screen.equals("main") || screen.equals("waypoint")) {
            Activity first = activity;
            // waitFor polls for the started intent for up to 5000 ms. The copy into first is there
            // because the lambda needs a variable that is never reassigned.
            activity = build(Host.waitFor(5000, () -> shadowOf(first).getNextStartedActivity()));
        }
        // 15 rounds of a 100 ms sleep and an idle let background work post its results and have
        // them run on the main thread.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // a first frame lets the views post what they show after drawing (the map's status lines)
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the w360dp-h640dp qualifiers.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        shadowOf(Looper.getMainLooper()).idle();
        // This second draw captures what the idle after the first draw posted.
        root.draw(new Canvas(shot));
        System.out.println("== " + screen + ": " + activity.getClass().getName());
        printTexts(root);
        File png = new File("target/screens/" + screen + ".png");
        // Creates target/screens when it does not exist yet; the result of mkdirs is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png);
    }

    static Activity build(Intent intent) throws ClassNotFoundException {
        // Resolving the intent, rather than taking its component, also works for implicit intents
        // such as the action-only intent the launcher starts. When nothing matches, this throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalStateException("no activity for " + intent);
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    static void printTexts(View v) {
        // A view that is not VISIBLE hides its whole subtree from the printout.
        if (v.getVisibility() != View.VISIBLE) return;
        // Texts are printed depth first in child order, and empty ones are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
