/*
 * Example run that hosts the keyboard through KeyboardHost and prints what a user would see. It
 * shows the tabs and the text typed into a field, saves a picture of the input view, lists the
 * broadcasts and SwipeAssist messages caused by holding the scan tab, and lists the settings
 * entries. Small helpers format the strip labels, type key by key, and switch tabs by clicking
 * strip items. Each step idles the main looper before printing so posted work has run. Nothing is
 * asserted, so the run shows behaviour rather than checking it.
 */
package com.android.inputmethod.latin;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.android.inputmethod.keyboard.ScannerView;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.settings.TabConfigureSettingsFragment;
import com.symbol.swipeassist.comm.proto.Dispatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric hosts the keyboard as Android would, and this prints what a person sees.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardExample {

    private static String tabs(KeyboardHost host) {
        StringBuilder tabs = new StringBuilder();
        for (String label : host.tabLabels()) {
            // A label that is blank once trimmed is the scan tab's icon, so it prints by name
            // instead of as spaces.
            tabs.append('[').append(TextUtils.isEmpty(label.trim()) ? "scan icon" : label).append("] ");
        }
        // For a plain text field this yields "[123] [EN] [#+=] [scan icon]  focused: 1".
        return tabs + " focused: " + host.tabView().getCurrentItem();
    }

    private static void type(KeyboardHost host, String keys) {
        for (char key : keys.toCharArray()) {
            // Each char serves as its key code, so every character must exist as a key on the
            // current page; otherwise tapKey throws AssertionError.
            host.tapKey(key);
        }
        System.out.println("  typed " + keys + ", the field shows \"" + host.field.getText() + "\"");
    }

    private static void tapTab(KeyboardHost host, int index) {
        // Labels are at even children with dividers between them, so tab index 3 maps to child 6.
        View item = host.strip().getChildAt(2 * index);
        item.performClick();
        KeyboardHost.idle();
        System.out.println("  tapped tab " + index + ": " + tabs(host));
    }

    @Test
    public void run() throws Exception {
        KeyboardHost host = new KeyboardHost();
        // A DataWedge older than 6.4.2: the scan tab drives it by broadcast.
        host.installPackage("com.symbol.datawedge", "6.3.0");
        host.startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);
        System.out.println("Keyboard shown for a text field of com.example.notes");
        System.out.println("  tabs: " + tabs(host));
        type(host, "hello");
        // The picture is taken after typing, while the alpha page is still shown.
        saveInputView(host);
        tapTab(host, 0);
        type(host, "42");

        // Tab 3 is the scan tab. The receiver is registered only after the tab opens, so the list
        // holds only broadcasts sent from here on.
        tapTab(host, 3);
        final List<String> broadcasts = new ArrayList<>();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + " " + intent.getStringExtra(ScannerView.dataWedgeExtraTag));
            }
        }, new IntentFilter(ScannerView.dataWedgeAction), Context.RECEIVER_EXPORTED);
        ScannerView scanner = (ScannerView) host.tabView().getCurrentPage();
        scanner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The 300 ms of looper time, followed by an idle, lets any scan start delayed by less than
        // that fire while the finger is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        KeyboardHost.idle();
        scanner.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 10, 0));
        KeyboardHost.idle();
        System.out.println("  held the scan tab for 300 ms and let go; broadcasts sent:");
        for (String broadcast : broadcasts) {
            System.out.println("    " + broadcast);
        }
        System.out.println("  the SwipeAssist stand-in received:");
        // Dispatch.toString prints each message's class, type number and data, if any.
        for (Dispatch dispatch : host.swipeAssist.getReceived()) {
            System.out.println("    " + dispatch);
        }

        // setup runs the activity through create, start and resume, so the header list exists
        // before its adapter is read.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("Settings activity entries:");
        ListAdapter headers = settings.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            System.out.println("  " + ((PreferenceActivity.Header) headers.getItem(i)).getTitle(settings.getResources()));
        }
        // EXTRA_SHOW_FRAGMENT opens the activity directly on the tab configuration fragment, which
        // is then taken as the first fragment of the fragment manager.
        Intent open = new Intent(host.app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, TabConfigureSettingsFragment.class.getName());
        PreferenceActivity tabScreen = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceScreen screen = ((PreferenceFragment) tabScreen.getFragmentManager()
                .getFragments().get(0)).getPreferenceScreen();
        System.out.println("Tabs screen:");
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference pref = screen.getPreference(i);
            // Two-state preferences print on or off; others print their summary, or nothing when
            // the summary is null.
            String state = pref instanceof TwoStatePreference ? (((TwoStatePreference) pref).isChecked() ? "on" : "off")
                    : pref.getSummary() != null ? pref.getSummary().toString() : "";
            System.out.println("  " + pref.getTitle() + ": " + state);
        }
    }

    /** Draws the input view into target/keyboard.png when Robolectric's native graphics work here. */
    private static void saveInputView(KeyboardHost host) {
        // Catches Throwable rather than only Exception, because drawing can fail with an error
        // where native graphics are unavailable. The run then goes on after printing the cause.
        try {
            View view = host.ime.getWindow().getWindow().getDecorView();
            // Sized from the decor view's laid-out size; a zero width or height makes createBitmap
            // throw, which the catch reports.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, so the target directory
            // must exist or opening the stream fails.
            try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved a picture of the keyboard: target/keyboard.png");
        } catch (Throwable e) {
            System.out.println("  no picture: " + e);
        }
    }
}
