package com.symbol.ekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;

import com.android.inputmethod.latin.KeyboardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EkbImplServiceTest {

    private static final String APP = "com.example.orders";
    private static final List<String> ALL_TABS = List.of("123", "EN", "#+=", "   ");
    private static final List<String> NUMERIC_TAB = List.of("123", "   ");

    // The keyboard first: its onCreate opens the storers the service writes to.
    private final KeyboardHost host = new KeyboardHost();
    private final IEkbService api = IEkbService.Stub.asInterface(
            Robolectric.buildService(EkbImplService.class).create().get().onBind(new Intent()));

    @Test
    public void setsClearsDisablesAndEnablesTheKeyboardForAnApp() throws Exception {
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertEquals(ALL_TABS, host.tabLabels());

        // At once, through the broadcast, while the app's field is edited; and on its next field.
        // Most apps send no private options.
        api.setKeyboardLayout(APP, InputType.TYPE_CLASS_NUMBER, null);
        KeyboardHost.idle();
        assertEquals(NUMERIC_TAB, host.tabLabels());
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertEquals(NUMERIC_TAB, host.tabLabels());

        api.clearSetting(APP);
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertEquals(ALL_TABS, host.tabLabels());

        // On API 35 isInputViewShown() tells only whether the window shows; the keyboard's own
        // view tells whether the keyboard does.
        api.disableEkb(APP);
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertFalse(host.tabView().isShown());
        host.startInput("com.example.other", InputType.TYPE_CLASS_TEXT);
        assertTrue(host.tabView().isShown());
        api.enableEkb(APP);
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertTrue(host.tabView().isShown());
    }

    @Test
    public void aSecondLayoutReplacesTheFirstAndScanOptionsFocusTheScanTab() throws Exception {
        api.setKeyboardLayout(APP, InputType.TYPE_CLASS_NUMBER, "");
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertEquals(NUMERIC_TAB, host.tabLabels());
        // Input type 0 keeps the field's own type; "scan" focuses the scan tab. The field being
        // edited shows what its app's next field shows.
        api.setKeyboardLayout(APP, 0, "scan");
        KeyboardHost.idle();
        assertEquals(ALL_TABS, host.tabLabels());
        assertEquals(3, host.tabView().getCurrentItem());
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertEquals(ALL_TABS, host.tabLabels());
        assertEquals(3, host.tabView().getCurrentItem());
    }

    @Test
    public void aDisabledAppsFieldFirstShowsNoKeyboardAndAnotherAppsThen() throws Exception {
        api.disableEkb(APP);
        host.startInput(APP, InputType.TYPE_CLASS_TEXT);
        assertNull(host.tabView());
        host.startInput("com.example.other", InputType.TYPE_CLASS_TEXT);
        assertTrue(host.tabView().isShown());
    }
}
