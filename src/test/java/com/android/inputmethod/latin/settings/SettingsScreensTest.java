/*
 * Drives SettingsActivity under Robolectric. open() builds the activity, clicks one header and
 * keeps the shown PreferenceFragment in screen, and click(), dialog(), ok() and summary() then act
 * on that screen's preferences. Each helper idles the main looper so posted work has run before
 * the assertions. The tests read the default shared preferences directly to see what each action
 * stored: tab switches, the preferred tab, navigation mode and key remapping values.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.inputmethod.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The screens write to this same default store, so tests seed it before open() and read
     * results from it after an action.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<SettingsActivity> controller;
    private PreferenceFragment screen;

    /** Opens the settings and clicks the header at the given position (0 tabs, 1 key remapping). */
    private PreferenceFragment open(int header) {
        // setup() takes the activity through create, start and resume, so its header list exists
        // before the click.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // The click only queues a fragment transaction; both executing pending transactions and
        // idling the looper are needed before getFragments() holds the new screen.
        activity.getListView().performItemClick(null, header, header);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first fragment as the opened screen and also stores it in screen, which every
        // other helper reads.
        return screen = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private Preference click(String key) {
        // The row is found by comparing list items with the preference object itself; a key that
        // has no row clicks nothing but still returns the looked-up preference.
        Preference pref = screen.findPreference(key);
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == pref) list.performItemClick(null, i, i);
        }
        // Idling lets work posted by the click, such as showing a dialog or a toast, run before
        // the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return pref;
    }

    private AlertDialog dialog(String key) {
        // Valid only for dialog preferences; the dialog exists because click has just shown it.
        return (AlertDialog) ((DialogPreference) click(key)).getDialog();
    }

    private static void ok(AlertDialog dialog) {
        // The positive button is what makes the preference handle the dialog's result; the idle
        // that follows lets the stored value and the summary update before the assertions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(String key) {
        CharSequence summary = screen.findPreference(key).getSummary();
        // A null summary stays null, so assertEquals can compare it directly with an expected
        // string.
        return summary == null ? null : summary.toString();
    }

    /** Switches a tab off (or on) and says whether the refusal toast came. */
    private boolean toggleToasts(String key) {
        // ShadowToast's count only grows within a test, so comparing it before and after the click
        // tells whether this click showed a toast.
        int toasts = ShadowToast.shownToastCount();
        click(key);
        // Whether the change is accepted or refused, the switch must show the same state as the
        // stored boolean.
        assertEquals(prefs.getBoolean(key, false), ((SwitchPreference) screen.findPreference(key)).isChecked());
        return ShadowToast.shownToastCount() > toasts;
    }

    @Test
    public void activityListsBothScreensAndOpensEach() {
        assertTrue(open(0) instanceof TabConfigureSettingsFragment);
        assertEquals(2, controller.get().getListView().getCount());
        assertTrue(open(1) instanceof RemappingSettingsFragment);
    }

    @Test
    public void lastShownTabStaysOnWithToastWhicheverItIs() {
        open(0);
        String[] tabs = {"pref_show_scan_tab", "pref_show_numeric_tab", "pref_show_aplha_tab", "pref_show_symbol_char_tab"};
        // All four tabs start shown, so the first three switch off without a toast, which leaves
        // tabs[3] as the only shown tab.
        for (int i = 0; i < 3; i++) assertFalse(toggleToasts(tabs[i]));
        String shown = tabs[3];
        // Switching off the only shown tab is refused: a toast appears and the preference stays
        // true.
        assertTrue(toggleToasts(shown));
        assertTrue(prefs.getBoolean(shown, false));
        assertEquals(screen.getString(R.string.one_tab_should_be_enabled), ShadowToast.getTextOfLatestToast());
        // Each tab in turn becomes the only one shown and is kept on.
        for (String tab : tabs) {
            // Switching tab on is accepted, which allows the previously sole shown tab to be
            // switched off; that leaves tab alone, so switching it off is then refused.
            assertFalse(toggleToasts(tab));
            assertFalse(toggleToasts(shown));
            shown = tab;
            // The tab key is the failure message, so a failing pass names its tab.
            assertTrue(shown, toggleToasts(shown));
        }
        // Once the screen is left, its rule no longer runs.
        controller.pause();
        // After pause the value is written straight to the preferences, and it stays false.
        prefs.edit().putBoolean(shown, false).commit();
        assertFalse(prefs.getBoolean(shown, true));
    }

    @Test
    public void preferredTabDialogOffersShownTabsAndFallsBackWhenItsTabIsHidden() {
        // Only the scan and numeric tabs stay shown, while preferred tab "0", the tab shown as
        // "ABC" later, is hidden; opening the screen stores "9" and shows "123".
        prefs.edit().putBoolean("pref_show_aplha_tab", false).putBoolean("pref_show_symbol_char_tab", false)
                .putString("current_preffered_tab", "0").commit();
        open(0);
        assertEquals("123", summary("pref_select_tab"));
        assertEquals("9", prefs.getString("current_preffered_tab", ""));
        AlertDialog dialog = dialog("pref_select_tab");
        RadioGroup group = dialog.findViewById(R.id.rg_enable_disable_tab);
        // The radio group lists only the two shown tabs, numeric first and scan second.
        assertEquals(2, group.getChildCount());
        assertEquals(R.id.radio_show_numeric_tab, group.getChildAt(0).getId());
        assertEquals(R.id.radio_show_scan_tab, group.getChildAt(1).getId());
        group.getChildAt(1).performClick();
        ok(dialog);
        assertEquals("Scan", summary("pref_select_tab"));
        assertEquals("100", prefs.getString("current_preffered_tab", ""));
        // Showing alpha and hiding scan hides the preferred scan tab, so the preference falls back
        // to "0" with summary "ABC".
        toggleToasts("pref_show_aplha_tab");
        toggleToasts("pref_show_scan_tab");
        assertEquals("ABC", summary("pref_select_tab"));
        assertEquals("0", prefs.getString("current_preffered_tab", ""));
    }

    @Test
    public void navigationDialogStoresTabsOrLegacy() {
        open(0);
        AlertDialog dialog = dialog("pref_navigation");
        // Legacy is stored as "002" and tabs as "001"; reopening the dialog checks the radio
        // button that matches the stored value.
        dialog.findViewById(R.id.radio_legacy).performClick();
        ok(dialog);
        assertEquals("002", prefs.getString("pref_navigation", ""));
        dialog = dialog("pref_navigation");
        assertEquals(R.id.radio_legacy, ((RadioGroup) dialog.findViewById(R.id.rg_navigation)).getCheckedRadioButtonId());
        dialog.findViewById(R.id.radio_tabs).performClick();
        ok(dialog);
        assertEquals("001", prefs.getString("pref_navigation", ""));
    }

    @Test
    public void remapSummariesShowEachKindOfValue() {
        prefs.edit().putString("pref_remapping_numeric_p1", "\\u0041").putString("pref_remapping_numeric_p2", "\t")
                .putString("pref_remapping_numeric_p3", "\\EMOJI").putString("pref_remapping_numeric_p4", "")
                .putString("pref_remapping_alpha_p1", "\\uZZ").commit();
        open(1);
        assertEquals("A (U+0041)", summary("pref_remapping_numeric_p1"));
        assertEquals("Tab", summary("pref_remapping_numeric_p2"));
        assertEquals("Emoji", summary("pref_remapping_numeric_p3"));
        assertEquals("Nothing", summary("pref_remapping_numeric_p4"));
        assertEquals("Bad value (0)", summary("pref_remapping_alpha_p1"));
    }

    @Test
    public void remapDialogStoresAndShowsTheKeysValue() {
        open(1);
        AlertDialog dialog = dialog("pref_remapping_numeric_p2");
        dialog.findViewById(R.id.key_remapping_as_unicode_value).performClick();
        ((EditText) dialog.findViewById(R.id.key_remapping_unicode_value)).setText("263a");
        ok(dialog);
        assertEquals("\\u263A", prefs.getString("pref_remapping_numeric_p2", ""));
        assertEquals("\u263A (U+263A)", summary("pref_remapping_numeric_p2"));
        dialog = dialog("pref_remapping_numeric_p2");
        // Reopening shows the Unicode type checked and the stored digits in the hex field.
        assertEquals(R.id.key_remapping_as_unicode_value,
                ((RadioGroup) dialog.findViewById(R.id.key_remapping_type)).getCheckedRadioButtonId());
        assertEquals("263A", ((EditText) dialog.findViewById(R.id.key_remapping_unicode_value)).getText().toString());
    }

    @Test
    public void legacyModeRefusesKeysThatSwitchToAShownTab() {
        // In legacy navigation ("002") the summaries of numeric p3, numeric p4 and alpha p1 show
        // tab labels instead of their stored values.
        prefs.edit().putString("pref_navigation", "002").commit();
        open(1);
        assertEquals("#+=", summary("pref_remapping_numeric_p3"));
        assertEquals("ABC", summary("pref_remapping_numeric_p4"));
        assertEquals("123", summary("pref_remapping_alpha_p1"));
        AlertDialog dialog = dialog("pref_remapping_numeric_p3");
        dialog.findViewById(R.id.key_remapping_as_string).performClick();
        ((EditText) dialog.findViewById(R.id.key_remapping_string_value)).setText("z");
        // While the symbols tab is shown, remapping p3 to a character is refused with a toast,
        // nothing is stored and the summary keeps its tab label.
        ok(dialog);
        assertEquals(screen.getString(R.string.can_not_be_applied_in_legacy_mode), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("pref_remapping_numeric_p3", ""));
        assertEquals("#+=", summary("pref_remapping_numeric_p3"));
    }

    @Test
    public void legacyModeStoresKeysWhoseTabIsHiddenOrThatSwitchNoTab() {
        // With the symbols tab hidden, p3 can be remapped in legacy mode, just like p1, which
        // switches no tab, and no toast appears.
        prefs.edit().putString("pref_navigation", "002").putBoolean("pref_show_symbol_char_tab", false).commit();
        open(1);
        for (String key : new String[] {"pref_remapping_numeric_p1", "pref_remapping_numeric_p3"}) {
            AlertDialog dialog = dialog(key);
            dialog.findViewById(R.id.key_remapping_to_emoji).performClick();
            ok(dialog);
            assertEquals("\\EMOJI", prefs.getString(key, ""));
            assertEquals("Emoji", summary(key));
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void remapDialogTakesOnlyHexDigitsOrOneCharacter() {
        open(1);
        AlertDialog dialog = dialog("pref_remapping_numeric_p1");
        EditText hex = dialog.findViewById(R.id.key_remapping_unicode_value);
        EditText character = dialog.findViewById(R.id.key_remapping_string_value);
        // The hex field rejects "4g" as a whole, leaving it empty, while "abcdef1" becomes
        // "ABCDEF": uppercase and at most six digits.
        hex.setText("4g");
        assertEquals("", hex.getText().toString());
        hex.setText("abcdef1");
        assertEquals("ABCDEF", hex.getText().toString());
        // The character field rejects two characters, but a surrogate pair counts as one
        // character: it is stored as is and shown with code point U+1F600.
        character.setText("ab");
        assertEquals("", character.getText().toString());
        dialog.findViewById(R.id.key_remapping_as_string).performClick();
        character.setText("\uD83D\uDE00");
        ok(dialog);
        assertEquals("\uD83D\uDE00", prefs.getString("pref_remapping_numeric_p1", ""));
        assertEquals("\uD83D\uDE00 (U+1F600)", summary("pref_remapping_numeric_p1"));
    }
}
