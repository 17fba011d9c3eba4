/*
 * Plays Android's part around the keyboard input method under Robolectric. The constructor runs
 * first. It creates the SwipeAssist service, installs its package, and registers a binding so a
 * bind to that component receives the service's binder. It then creates the input method and gives
 * its window a token. startInput builds an activity with a new EditText, starts input on it and
 * shows the window. The view lookups and tapKey read that window, so they need startInput first.
 * idle runs queued main-looper work after each step so later assertions see its effects.
 */
package com.android.inputmethod.latin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardTabStripView;
import com.android.inputmethod.keyboard.KeyboardTabView;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.symbol.swipeassist.SwipeAssistService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Does Android's part for the keyboard under Robolectric: installs and binds the SwipeAssist
 * stand-in, creates the input method, starts it on an app's text field and shows its window.
 */
public final class KeyboardHost {
    public static final String SWIPEASSIST_PACKAGE = "com.symbol.swipeassist";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created directly by Robolectric, so tests can read the messages it received.
     */
    public final SwipeAssistService swipeAssist;
    public final ServiceController<LatinIME> controller;
    public final LatinIME ime;
    /**
     * Replaced by each startInput call, and null until the first call.
     */
    public EditText field;

    public KeyboardHost() {
        swipeAssist = Robolectric.setupService(SwipeAssistService.class);
        installPackage(SWIPEASSIST_PACKAGE, "1.0");
        final ComponentName component = new ComponentName(SWIPEASSIST_PACKAGE, "com.symbol.swipeassist.SwipeAssistService");
        // Only an Intent naming exactly this component resolves to the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, swipeAssist.onBind(null));
        // create runs only onCreate; the window is shown later, by startInput.
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        // The window token the system hands an input method's window.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        // Runs any work posted during creation before the host is used.
        idle();
    }

    public void installPackage(String packageName, String versionName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        // Registers the package with the shadow package manager, so package lookups by name find
        // it with this version name.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Focuses a new field of the given input type in an app and shows the keyboard for it.
     */
    public KeyboardHost startInput(String packageName, int inputType) {
        // Each call builds a fresh, set-up activity, giving the new field a window and context.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        final EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        // Starts input through the method's public interface with the field's own input
        // connection, so text the keyboard commits lands in field.
        ime.onCreateInputMethodInterface().startInput(field.onCreateInputConnection(info), info);
        // After the window is shown, idle lets layout and posted setup run before tests query the
        // views.
        ime.showWindow(true);
        idle();
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View inputView() {
        // The input method's dialog window; its decor view holds the tab pager and the strip.
        return ime.getWindow().getWindow().getDecorView();
    }

    public KeyboardTabView tabView() {
        return inputView().findViewById(R.id.keyboard_tab_view);
    }

    public KeyboardTabStripView strip() {
        return inputView().findViewById(R.id.keyboard_tab_strip);
    }

    /** The strip's labels, in order; the scan tab's is its icon between spaces. */
    public List<String> tabLabels() {
        final List<String> labels = new ArrayList<>();
        final KeyboardTabStripView strip = strip();
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof KeyboardTabStripView.Item) {
                // Dividers are not Items and are skipped, so a label's list index is half its
                // child index.
                labels.add(((TextView) strip.getChildAt(i).findViewById(R.id.label)).getText().toString());
            }
        }
        return labels;
    }

    public MainKeyboardView keyboardPage() {
        // The cast fails while a page that is not a keyboard, such as the scan tab, is current.
        return (MainKeyboardView) tabView().getCurrentPage();
    }

    /**
     * Taps the key of the current keyboard page that has this code, as a finger would.
     */
    public void tapKey(int code) {
        final MainKeyboardView page = keyboardPage();
        for (android.inputmethodservice.Keyboard.Key key : page.getKeyboard().getKeys()) {
            // Matches only the key's primary code, and the first matching key wins.
            if (key.codes[0] == code) {
                // Touches the key's centre; for example, a key at x 0 with width 30 is pressed at
                // x 15.
                final float x = key.x + key.width / 2f;
                final float y = key.y + key.height / 2f;
                page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                // The down and up events form a 10 ms tap at one point, and idle then lets the
                // keyboard act on it.
                page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        // Reached only when no key on the current page has the code.
        throw new AssertionError("no key " + code);
    }
}
