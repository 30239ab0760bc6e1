/*
 * Robolectric tests that open the activity's settings dialogs, change their widgets, press a
 * dialog button and check that the values reach the screen, charts, map overlay and window. Every
 * test starts from a freshly set-up sTracksActivity, and restart builds a new one to check that
 * stored values come back. Helpers chain in a fixed order: entry opens a dialog, the test edits
 * it, button confirms or cancels, and idle drains the main looper so posted work finishes before
 * any assertion. Private state is read through reflection or through the activity's
 * package-visible fields.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyratia.Host;
import com.cyratia.stracks_full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Replaced by every restart, so views and dialogs taken from an earlier instance must not be
     * reused after it.
     */
    sTracksActivity screen;

    @Before
    public void start() throws Exception {
        Host.device();
        // Robolectric resets preferences between tests, so each test begins from stored defaults.
        restart();
    }

    void restart() {
        // The build_time extra is passed on every launch, so the first start and any restart see
        // the same intent.
        Intent main = new Intent("com.cyratia.main.sTracksActivity").putExtra("build_time", Host.BUILD_TIME);
        screen = Robolectric.buildActivity(sTracksActivity.class, main).setup().get();
        // Queued startup work has to run before a test reads the activity.
        idle();
    }

    void idle() {
        // Clicks, dialog shows and setting changes can post work to the main looper; this runs
        // everything due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens settings entry row of the settings menu (main menu 6); returns the entry's dialog. */
    AlertDialog entry(int row) {
        // The settings dialog is a list; performItemClick passes a null view, so the item handler
        // gets only the position and id. If the row opens no new dialog, the settings list itself
        // is returned, which is why everyEntryOpensItsDialog checks that the two differ.
        screen.mainMenu.onItemClick(6);
        idle();
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        menu.performItemClick(null, row, row);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void germanAndImperial() {
        // Spinner position 1 and radio id 2001 are what the later German and feet assertions rely
        // on; the positive button applies both together.
        AlertDialog d = entry(9);
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(1);
        idle();
        ((RadioGroup) d.findViewById(R.id.radio_group)).check(2001);
        button(d, DialogInterface.BUTTON_POSITIVE);
    }

    void button(AlertDialog d, int which) {
        // Fails with a NullPointerException if the dialog has no button of that kind.
        d.getButton(which).performClick();
        idle();
    }

    List<CheckBox> boxes(View v, List<CheckBox> found) {
        return views(v, CheckBox.class, found);
    }

    /**
     * Depth-first walk that adds a matching view before its children, so index 0 is the first
     * match in layout order. A ViewGroup that matches is still searched, and the caller's list is
     * filled and returned.
     */
    static <T> List<T> views(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    Object overlay(String name) {
        // Reads a private field by name, so renaming that field in the overlay breaks these tests
        // at runtime, not at compile time.
        return ReflectionHelpers.getField(screen.mapOverlay, name);
    }

    @Test
    public void everyEntryOpensItsDialog() {
        screen.mainMenu.onItemClick(6);
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The settings list must have exactly 11 rows; the loop below and the menu-key check rely
        // on that count.
        assertEquals(11, ((ListView) shadowOf(menu).getView()).getAdapter().getCount());
        for (int row = 0; row < 11; row++) {
            if (row == 3) continue;                               // the map settings: see the map page tests
            AlertDialog d = entry(row);
            assertNotSame(row + "", menu, d);
            assertTrue(row + "", d.isShowing());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneEveryDataPagesRowCanBeScrolledTo() {
        // Row 0 lists one checkbox per data page, and the last one is the row at the bottom of the
        // scroll.
        List<CheckBox> pages = boxes(shadowOf(entry(0)).getView(), new ArrayList<>());
        CheckBox last = pages.get(pages.size() - 1);
        View scroll = last;
        while (!(scroll instanceof ScrollView)) scroll = (View) scroll.getParent();
        // ScrollView clamps the scroll offset, so 10000 simply means the bottom of the content.
        scroll.scrollTo(0, 10000);
        // On a 360 by 640 dp screen this is true only if the last row can be scrolled into view.
        assertTrue(last.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void mapAndExpertValuesReachTheMapAtStartAndBreaksAddNoMovingTime() {
        screen.showMapConfig();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.checkbox_srtm3)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.checkbox_calibration_points)).setChecked(true);
        button(d, DialogInterface.BUTTON_POSITIVE);
        screen.showExpertConfig();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit6)).setText("2.5");
        ((EditText) d.findViewById(R.id.edit7)).setText("500");
        button(d, DialogInterface.BUTTON_POSITIVE);
        // simplifyBound takes effect as soon as the dialog closes, before any restart.
        assertEquals(500, overlay("simplifyBound"));
        screen.trackBorderWidth = 4;
        screen.pointWidth = 14;
        // Width fields set directly are written only by this save, which is what makes them
        // survive the restart.
        screen.savePreferences(true);
        restart();
        assertEquals("true true 2.5 500 4 14", overlay("showSrtm3") + " " + overlay("showCalibrationPoints") + " "
                + overlay("simplifyEps") + " " + overlay("simplifyBound") + " " + overlay("trackBorderWidth") + " " + overlay("pointWidth"));

        screen.startTracking();
        for (long t : new long[] { 0, 10000, 310000 }) {           // 10 s, then 5 minutes: a break (limit 90 s)
            // Integer division gives steps 0, 1 and 31, so latitude is 46.5, 46.50045 and 46.51395
            // while time is 0 s, 10 s and 310 s.
            android.location.Location l = Host.location(46.5 + t / 10000 * 0.00045, 10.4, 1500);
            l.setTime(1700000000000L + t);
            screen.handleLocation(l, 1500, -9999, -9999, -9999, -9999, 5f, 0f);
        }
        // Field 36 counts only the first 10 s; the 300 s gap before the third fix adds no moving
        // time.
        assertEquals("0:00:10", screen.fieldValue(36));
    }

    @Test
    public void theDisplaysBrightnessHoldsAfterARestartAndTheBacklightTimesOutUntilATouch() {
        AlertDialog d = entry(8);
        List<SeekBar> seeks = views(shadowOf(d).getView(), SeekBar.class, new ArrayList<>());
        // Progress 50 later reads back as a window brightness of 0.5.
        seeks.get(0).setProgress(50);                              // brightness
        seeks.get(1).setProgress(30);                              // backlight: 30 s
        button(d, DialogInterface.BUTTON_POSITIVE);
        int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // With a 30 s timeout, 31 s of looper time is enough to clear the keep-screen-on flag.
        assertEquals(0, screen.getWindow().getAttributes().flags & keepOn);     // at once, without a touch
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A touch-down sets the flag again.
        assertTrue((screen.getWindow().getAttributes().flags & keepOn) != 0);
        d = entry(8);
        views(shadowOf(d).getView(), SeekBar.class, new ArrayList<>()).get(1).setProgress(0);   // Off
        button(d, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // With the timeout at 0 the flag is still set after the same 31 s.
        assertTrue((screen.getWindow().getAttributes().flags & keepOn) != 0);
        restart();
        assertEquals(0.5f, screen.getWindow().getAttributes().screenBrightness, 1e-6);
        assertTrue((screen.getWindow().getAttributes().flags & keepOn) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        // After restart both brightness and the 0 timeout are restored, so the flag stays set.
        assertTrue((screen.getWindow().getAttributes().flags & keepOn) != 0);
    }

    @Test
    public void aDataPageSwitchedOffLeavesThePagerButTheFirstCannot() {
        AlertDialog d = entry(0);
        List<CheckBox> pages = boxes(shadowOf(d).getView(), new ArrayList<>());
        // The first page's checkbox is disabled, so it can't be switched off.
        assertFalse(pages.get(0).isEnabled());
        pages.get(1).setChecked(false);
        button(d, DialogInterface.BUTTON_POSITIVE);
        // Unchecking page 1 and confirming leaves the pager with 6 pages, and the restart below
        // shows the choice was stored.
        assertEquals(6, screen.pager.getCount());
        restart();
        assertEquals(6, screen.pager.getCount());
        pages = boxes(shadowOf(entry(0)).getView(), new ArrayList<>());
        pages.get(4).setChecked(false);
        // The negative button drops the unchecked page 4, so the count stays at 6.
        button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(6, screen.pager.getCount());
    }

    String shown(Spinner row) {
        // Builds the adapter view for the selected position, so the check is on the text the user
        // sees, not the adapter item.
        return ((TextView) row.getAdapter().getView(row.getSelectedItemPosition(), null, row)).getText().toString();
    }

    boolean key(int code) {
        // Only a key-down is sent; the result shows whether the activity consumed the key.
        return screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void buttonsKeysAndClicksReadAndDoTheActionChosenInTheirRows() {
        AlertDialog d = entry(5);
        String[] chosen = { "Lock", "Statistics", "Next Page", "Map" };   // Button 1, Button 3, Volume +, Short Click
        int[] rows = { R.id.key1_spinner, R.id.key3_spinner, R.id.key8_spinner, R.id.key6_spinner };
        for (int i = 0; i < rows.length; i++) {
            Spinner row = d.findViewById(rows[i]);
            // Selects by matching the item string; if nothing matches the selection stays as it
            // was and the next assertion fails.
            for (int p = 0; p < row.getCount(); p++) if (row.getAdapter().getItem(p).equals(chosen[i])) row.setSelection(p);
            idle();
            assertEquals(chosen[i], shown(row));
        }
        assertEquals("Settings", shown(d.findViewById(R.id.key4_spinner)));   // the Menu key's row
        button(d, DialogInterface.BUTTON_POSITIVE);
        restart();
        assertEquals("Lock", ((Button) screen.findViewById(R.id.button_1)).getText().toString());
        assertEquals("Statistics", ((Button) screen.findViewById(R.id.button_3)).getText().toString());
        screen.findViewById(R.id.button_1).performClick();
        // Button 1, set to Lock in the dialog, locks the screen after the restart.
        assertTrue(screen.screenLocked);
        android.graphics.drawable.Drawable lock = screen.lockButton.getDrawable();
        screen.lockButton.performClick();                          // the map page's lock unlocks
        // Unlocking from the map page puts back the lock button's original drawable, compared by
        // constant state.
        assertEquals(lock.getConstantState(), screen.lockButton.getDrawable().getConstantState());   // its own icon again
        screen.findViewById(R.id.button_3).performClick();
        idle();
        // Button 3 opens the statistics dialog, whose message includes fieldNames[1].
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(screen.fieldNames[1]));

        screen.cells[0][0].performClick();                         // a single click: the map page
        // Moves the clock 400 ms forward so work the click posts with a delay up to then runs
        // before the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(3, screen.getPageType(screen.viewPager.getCurrentItem()));
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));               // the next page
        assertEquals(4, screen.getPageType(screen.viewPager.getCurrentItem()));
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        idle();
        assertEquals(11, ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getAdapter().getCount());
        // false means the activity let the search key pass on unhandled.
        assertFalse(key(KeyEvent.KEYCODE_SEARCH));                 // "-": left to Android
    }

    /** Each of the button row's labels shows whole, broken only between words. */
    void buttonLabelsBreakBetweenWords() {
        for (int id : new int[] { R.id.button_1, R.id.button_2, R.id.button_3 }) {
            Button b = (Button) screen.findViewById(id);
            // Measuring at the button's current size exactly builds the text layout that the
            // checks below read.
            b.measure(View.MeasureSpec.makeMeasureSpec(b.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(b.getHeight(), View.MeasureSpec.EXACTLY));
            String text = b.getLayout().getText().toString();
            // The laid-out text must equal the full label, so nothing was cut off or replaced.
            assertEquals(b.getText().toString(), text);
            // Every line except the last must end in a space, so lines break only between words; a
            // single word that fits on one line passes.
            for (int line = 0; line < b.getLayout().getLineCount() - 1; line++)
                assertEquals(text, ' ', text.charAt(b.getLayout().getLineEnd(line) - 1));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void germanRelabelsTheScreenAndImperialChangesTheUnits() {
        buttonLabelsBreakBetweenWords();
        germanAndImperial();
        buttonLabelsBreakBetweenWords();
        screen.buttonActions[3] = 16;                              // "Einstellungen": one long word
        screen.updateButtons();
        buttonLabelsBreakBetweenWords();
        // The speed chart's x axis gets 0.621371192 and the altitude chart's y axis 3.280839895
        // without waiting for a restart.
        assertEquals(0.621371192, ReflectionHelpers.getField(screen.speedChart, "xFactor"), 1e-9);      // the charts at once
        assertEquals(3.280839895, ReflectionHelpers.getField(screen.altitudeChart, "yFactor"), 1e-9);
        assertEquals("Zeit", screen.cellLabels[0][0].getText().toString());
        screen.altitude = 1000;
        screen.refresh();
        // 1000 × 3.280839895 = 3280.84, shown rounded as 3281.
        assertEquals("3281", screen.fieldValue(9));                 // feet
        ViewGroup menu = (ViewGroup) ((ViewGroup) screen.mainMenu.getContentView()).getChildAt(0);
        assertEquals("Wegpunkte", ((TextView) menu.getChildAt(1)).getText().toString());
        assertEquals("Höhe", screen.altitudeChartTitle.getText().toString());
        restart();
        assertEquals("Deutsch", screen.language);
        screen.altitude = 1000;
        assertEquals("3281", screen.fieldValue(9));                 // the stored units, not the country's
        assertEquals(3.280839895, ReflectionHelpers.getField(screen.altitudeChart, "yFactor"), 1e-9);
        AlertDialog d = entry(9);
        ((RadioGroup) d.findViewById(R.id.radio_group)).check(2000);
        button(d, DialogInterface.BUTTON_POSITIVE);
        // Radio id 2000 sets both altitude chart factors back to 1.
        assertEquals(1, ReflectionHelpers.getField(screen.altitudeChart, "xFactor"), 1e-9);
        assertEquals(1, ReflectionHelpers.getField(screen.altitudeChart, "yFactor"), 1e-9);
    }

    @Test
    public void resetBringsBackTheCheckedGroupsDefaultsOnly() {
        screen.lapTime = 30;
        screen.buttonActions[1] = 10;
        // The saved lapTime of 30 and buttonActions[1] of 10 are stored before the reset.
        screen.savePreferences(true);
        germanAndImperial();
        AlertDialog d = entry(10);
        List<CheckBox> groups = boxes(shadowOf(d).getView(), new ArrayList<>());
        groups.get(0).setChecked(true);                           // settings, not the buttons
        button(d, DialogInterface.BUTTON_POSITIVE);
        // Only group 0 was checked, so lapTime returns to 10 while buttonActions[1] keeps the 10
        // set above.
        assertEquals(10, screen.lapTime);
        assertEquals(10, screen.buttonActions[1]);
        // Titles and menu labels switch back to English right away.
        assertEquals(screen.altitudeLabel, screen.altitudeChartTitle.getText().toString());   // English at once
        assertEquals(screen.barChartLabel, screen.barChart1TitleLeft.getText().toString());
        ViewGroup menu = (ViewGroup) ((ViewGroup) screen.mainMenu.getContentView()).getChildAt(0);
        assertEquals("Waypoints", ((TextView) menu.getChildAt(1)).getText().toString());
        assertEquals(1, ReflectionHelpers.getField(screen.altitudeChart, "yFactor"), 1e-9);   // m and km
        assertEquals(1, ReflectionHelpers.getField(screen.altitudeChart, "xFactor"), 1e-9);
    }

    @Test
    public void expertAltitudeStyleAndWebUrlValuesAreAppliedAndABadBirthDateIsKept() throws Exception {
        screen.showExpertConfig();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit1)).setText("5.5");
        ((EditText) d.findViewById(R.id.edit6)).setText("abc");      // not a number: kept
        button(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5.5f, screen.ascentFilter, 1e-6);
        // "abc" can't be parsed, so simplifyEps keeps its previous value of 0.
        assertEquals(0f, screen.simplifyEps, 1e-6);

        screen.showAltitudeConfig();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.srtm3_check)).setChecked(true);
        button(d, DialogInterface.BUTTON_POSITIVE);
        // With the SRTM3 box checked, the mode becomes 1.
        assertEquals(1, screen.altitudeMode);                       // SRTM3, there is no barometer

        screen.showStyleConfig();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) d.findViewById(R.id.radio_group_dialog_style)).check(3001);
        button(d, DialogInterface.BUTTON_POSITIVE);
        // Radio id 3001 makes the dialog builder's shared default style 1.
        assertEquals(1, dialog.DialogBuilder.defaultStyle);

        screen.showWebUrlDialog();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(" " + Host.url("web/extra.txt") + " ");
        button(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("-", screen.fieldValue(43));                  // nothing came yet
        for (String served : new String[] { "42.5", "43.0" }) {    // what the URL serves, at the timer's pace
            new File(Host.SERVED, "web").mkdirs();
            Files.write(new File(Host.SERVED, "web/extra.txt").toPath(), (served + "\n").getBytes());
            // Each pass rewrites the served file, then calls onTimer until field 43 shows the new
            // number; the lambda returns non-null only on a match, so assertNotNull fails if that
            // doesn't happen within the wait.
            assertNotNull(Host.waitFor(5000, () -> {
                screen.onTimer(0);
                return screen.fieldValue(43).equals(served) ? "" : null;
            }));
        }

        long birth = screen.birthDate;
        d = entry(6);
        ((EditText) d.findViewById(R.id.birth_edit)).setText("31.02.");
        ((EditText) d.findViewById(R.id.weight_edit)).setText("70.5");
        button(d, DialogInterface.BUTTON_POSITIVE);
        // "31.02." is not a valid date, so birthDate keeps its value, while the weight in the same
        // dialog is still applied.
        assertEquals(birth, screen.birthDate);
        assertEquals(70.5f, screen.weight, 1e-6);
        restart();
        // Both the weight and the expert ascent filter come back after restart, so both were
        // stored.
        assertEquals(70.5f, screen.weight, 1e-6);
        assertEquals(5.5f, screen.ascentFilter, 1e-6);
    }
}
