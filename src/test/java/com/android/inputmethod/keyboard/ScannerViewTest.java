/*
 * Robolectric tests of the scan tab. Holding the tab sends DataWedge soft-scan start and stop
 * broadcasts, a click vibrates according to the vibration preferences, and hiding the keyboard
 * reports a visible area to the SwipeAssist service. The helpers open the scan tab through the
 * strip, record broadcasts with a receiver on the test app, and send touches straight to the view.
 * idleFor advances the main looper's clock so delayed callbacks fire when the test expects them.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.android.inputmethod.latin.KeyboardHost;
import com.symbol.swipeassist.comm.proto.VisibleAreaChanged;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerViewTest {

    /** Opens the scan tab of a text field's keyboard by tapping its strip label. */
    static ScannerView openScanTab(KeyboardHost host) {
        host.startInput("com.example.stock", InputType.TYPE_CLASS_TEXT);
        // The scan label is the fourth strip item, at child 6 because dividers sit between labels.
        // The idle lets the pager settle before the current page is cast to ScannerView.
        host.strip().getChildAt(6).performClick();
        KeyboardHost.idle();
        return (ScannerView) host.tabView().getCurrentPage();
    }

    /** Records the DataWedge soft scan commands as DataWedge receives them. */
    static List<String> dataWedgeCommands(KeyboardHost host) {
        final List<String> commands = new ArrayList<>();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the command extra, so the list reads as the ordered sequence of start
                // and stop commands.
                commands.add(intent.getStringExtra(ScannerView.dataWedgeExtraTag));
            }
        }, new IntentFilter(ScannerView.dataWedgeAction), Context.RECEIVER_EXPORTED);
        // The list fills only as broadcasts are delivered, so callers advance the looper before
        // reading it.
        return commands;
    }

    static void touch(ScannerView scanner, int action) {
        // A single-pointer event at (10,10) with zero timestamps. Any delay comes from the looper
        // clock, not from these times.
        scanner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs tasks whose delay has passed, such as
        // the scan start that the first test expects after PRE_SCAN_DELAY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void holdStartsScanningAndReleaseStopsIt() {
        KeyboardHost host = new KeyboardHost();
        ScannerView scanner = openScanTab(host);
        List<String> commands = dataWedgeCommands(host);

        touch(scanner, MotionEvent.ACTION_DOWN);
        // Idling 50 ms past PRE_SCAN_DELAY lets the delayed start fire while the finger is still
        // down.
        idleFor(ScannerView.PRE_SCAN_DELAY + 50);
        assertEquals(List.of(ScannerView.dataWedgeStart), commands);

        touch(scanner, MotionEvent.ACTION_UP);
        KeyboardHost.idle();
        assertEquals(List.of(ScannerView.dataWedgeStart, ScannerView.dataWedgeStop), commands);
    }

    @Test
    public void shortPressOnlyStops() {
        KeyboardHost host = new KeyboardHost();
        ScannerView scanner = openScanTab(host);
        List<String> commands = dataWedgeCommands(host);

        touch(scanner, MotionEvent.ACTION_DOWN);
        // Releasing at half the delay means the start never fires, even after idling twice the
        // delay. Only the stop from the release is recorded.
        idleFor(ScannerView.PRE_SCAN_DELAY / 2);
        touch(scanner, MotionEvent.ACTION_UP);
        idleFor(ScannerView.PRE_SCAN_DELAY * 2);

        assertEquals(List.of(ScannerView.dataWedgeStop), commands);
    }

    @Test
    public void clickVibratesOnlyWhenVibrationIsOn() {
        KeyboardHost host = new KeyboardHost();
        // The preferences are changed before openScanTab each time, and the tab is reopened after
        // the second change, so the view is built with the values under test.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("vibrate_on", false).commit();
        ScannerView scanner = openScanTab(host);
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);

        scanner.performClick();
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("vibrate_on", true)
                .putInt("pref_vibration_duration_settings", 40).commit();
        scanner = openScanTab(host);
        scanner.performClick();
        // The shadow records the length of the last vibration, which must equal the stored 40 ms
        // duration.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void hidingTheKeyboardReportsTheWholeDisplayAsVisible() {
        KeyboardHost host = new KeyboardHost();
        openScanTab(host);
        // Clears the messages received while the keyboard came up, so only what hiding sends is
        // counted.
        host.swipeAssist.getReceived().clear();

        host.ime.hideWindow();
        KeyboardHost.idle();
        DisplayMetrics display = host.app.getResources().getDisplayMetrics();
        assertEquals(1, host.swipeAssist.getReceived().size());
        // With the keyboard hidden, the area sent is the full display, from (0,0) to its width and
        // height in pixels.
        assertEquals(new Rect(0, 0, display.widthPixels, display.heightPixels),
                ((VisibleAreaChanged) host.swipeAssist.getReceived().get(0)).getArea());
    }
}
