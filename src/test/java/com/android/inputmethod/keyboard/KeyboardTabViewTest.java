/*
 * Robolectric tests that drive the keyboard through KeyboardHost and check its tab pager and the
 * strip of labels above it. They cover which tabs appear for an input type or stored preferences,
 * which tab starts focused, how strip taps and swipes change the page, and that keys on each page
 * type into the field. Each test builds a fresh host and commits preferences before startInput
 * when they must shape the tabs. The main looper is idled after UI actions so posted work runs
 * before assertions.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardHost;
import com.android.inputmethod.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTabViewTest {

    /**
     * Default preferences of the host's application; the tests show that values committed here
     * before startInput change the keyboard that appears.
     */
    private static SharedPreferences prefs(KeyboardHost host) {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    @Test
    public void textFieldShowsAllTabsFocusesPreferredAndTypes() {
        KeyboardHost host = new KeyboardHost().startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);

        // Numeric, alpha titled by the language, symbols, and the scan tab's icon.
        assertEquals(List.of("123", "EN", "#+=", "   "), host.tabLabels());
        // For a plain text field the alpha page, item 1 right after the numeric page, is focused.
        assertEquals(1, host.tabView().getCurrentItem());
        // The strip highlights the alpha label and hides the dividers beside it.
        View alpha = host.strip().getChildAt(2);
        assertEquals(host.app.getColor(R.color.keyboard_background_zebra),
                ((ColorDrawable) alpha.findViewById(R.id.content).getBackground()).getColor());
        // Strip children alternate label and divider, so label k is child 2k. Child 2 is the alpha
        // label, and children 1 and 3 are the dividers on either side of it.
        assertEquals(View.INVISIBLE, host.strip().getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, host.strip().getChildAt(3).getVisibility());

        // Shift capitalises only the next letter, and the later delete removes the x, so the field
        // ends as "Hi ".
        host.tapKey(Keyboard.KEYCODE_SHIFT);
        host.tapKey('h');
        host.tapKey('i');
        host.tapKey(' ');
        host.tapKey('x');
        host.tapKey(Keyboard.KEYCODE_DELETE);
        assertEquals("Hi ", host.field.getText().toString());
    }

    @Test
    public void preferredTabIsFocused() {
        KeyboardHost host = new KeyboardHost();
        // Committed before startInput, since the preferred tab takes effect when input starts. The
        // assertion below expects item 2, whose '#' key then types directly.
        prefs(host).edit().putString("current_preffered_tab", "5").commit();
        host.startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);

        assertEquals(2, host.tabView().getCurrentItem());
        host.tapKey('#');
        assertEquals("#", host.field.getText().toString());
    }

    @Test
    public void stripTapAndSwipeChangeTheTab() {
        KeyboardHost host = new KeyboardHost().startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);

        // Child 0 is the numeric label. The idle lets any posted pager work finish before the
        // current item is checked.
        host.strip().getChildAt(0).performClick();
        KeyboardHost.idle();
        assertEquals(0, host.tabView().getCurrentItem());
        host.tapKey('4');
        assertEquals("4", host.field.getText().toString());

        KeyboardTabView pager = host.tabView();
        // Dragging left by 60% of the pager width, past the halfway point, makes the pager settle
        // on the next page, moving from numeric back to alpha.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        KeyboardHost.idle();
        assertEquals(1, pager.getCurrentItem());
        host.tapKey('a');
        assertEquals("4a", host.field.getText().toString());
    }

    @Test
    public void numberFieldShowsOnlyTheNumericTab() {
        KeyboardHost host = new KeyboardHost().startInput("com.example.notes", InputType.TYPE_CLASS_NUMBER);

        // A number field gets only the numeric page and the scan tab, whose label is three spaces
        // around its icon.
        assertEquals(List.of("123", "   "), host.tabLabels());
        assertEquals(0, host.tabView().getCurrentItem());
        host.tapKey('4');
        host.tapKey('2');
        assertEquals("42", host.field.getText().toString());
    }

    @Test
    public void storedTabConfigurationChangesTheTabs() {
        KeyboardHost host = new KeyboardHost();
        // The scan tab and a bad entry are left out; symbols come before alpha by order, but the
        // strip keeps its fixed order.
        prefs(host).edit().putString("pref_keyboard_tabs_conf", "{\"list\":["
                + "{\"id\":5,\"order\":0,\"sid\":[6]},"
                + "{\"id\":0,\"order\":1,\"sid\":[1,2,3,4]},"
                + "{\"id\":7,\"order\":2,\"sid\":[]}]}").commit();
        // Started after the commit so the stored configuration applies. It replaces the four-label
        // default with the two labels asserted below.
        host.startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);

        assertEquals(List.of("EN", "#+="), host.tabLabels());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSmallerLabelIsHalfAsLargeOnADenseScreen() {
        KeyboardHost host = new KeyboardHost().startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);
        KeyboardTabStripView.Item alpha = (KeyboardTabStripView.Item) host.strip().getChildAt(2);
        TextView label = alpha.findViewById(R.id.label);
        float size = label.getTextSize();
        // The xhdpi qualifier runs this test at density 2. The smaller label must measure half the
        // original pixel size, within 0.01.
        alpha.setLabelSmallerFont("EN");
        assertEquals(size / 2, label.getTextSize(), 0.01f);
    }
}
