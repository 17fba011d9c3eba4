/*
 * Binds EKbClientCsp through ICspEkbService as an outside app would, with the calling uid mapped
 * to a chosen package name. bind() can seed the private allowedProcess list through reflection, so
 * calls pass the caller check without a real signature. Refused callers neither store nor read
 * settings. Accepted callers read back values that are clamped or mapped, and the navigation mode
 * changes what remap keys report.
 */
package com.symbol.ekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.KeyboardHost;
import com.android.inputmethod.latin.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EKbClientCspTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Binds the service as the MX CSP app does. Cached: an id held as if an earlier call had
     * passed the package and signature check, or null.
     */
    private static ICspEkbService bind(Integer cached) {
        // Each bind creates a new service instance, so allowedProcess starts empty unless it is
        // seeded here.
        EKbClientCsp service = Robolectric.buildService(EKbClientCsp.class).create().get();
        if (cached != null) {
            List<Integer> allowed = ReflectionHelpers.getField(service, "allowedProcess");
            allowed.add(cached);
        }
        return ICspEkbService.Stub.asInterface(service.onBind(new Intent()));
    }

    private static void callAs(String packageName) {
        // One fixed uid is mapped to whichever package the test needs, so the latest callAs
        // decides the caller's name.
        ShadowBinder.setCallingUid(10077);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(10077, packageName);
    }

    @Test
    public void refusesAnUnknownCallerAndTheCspPackageWithoutItsKey() throws Exception {
        callAs("com.example.evil");
        ICspEkbService service = bind(null);
        service.setEkbSetting("AUTOCAPITALIZATION", "2");
        // A refused get returns the empty string rather than the stored value.
        assertEquals("", service.getEkbSetting("AUTOCAPITALIZATION"));

        // The right package name, installed but not signed with the key SignatureVerifier holds.
        PackageInfo csp = new PackageInfo();
        csp.packageName = "com.symbol.mxmf.csp.ekbmgr";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(csp);
        callAs(csp.packageName);
        service.setEkbSetting("AUTOCAPITALIZATION", "2");
        assertEquals("", service.getEkbSetting("AUTOCAPITALIZATION"));

        // Another app that now has the pid of the process that passed the check.
        callAs("com.example.evil");
        // Even with the current calling pid in allowedProcess, this set stores nothing, as the
        // empty preferences show.
        bind(Binder.getCallingPid()).setEkbSetting("AUTOCAPITALIZATION", "2");
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void setsAndReadsBackSettingsBehindTheCallerCheck() throws Exception {
        // As in a process where the keyboard has not started.
        ReflectionHelpers.setField(Settings.getInstance(), "mContext", null);
        // Seeding the calling uid lets every call in this test pass the caller check.
        ICspEkbService service = bind(Binder.getCallingUid());
        // Each row is key, value set, value read back: AUTOCAPITALIZATION "0" leaves "2", delay
        // 5000 reads 700, vibration -3 reads 0, SELECTPREFERTAB 1 reads 9, NAVIGATIONMODE reads
        // its name.
        String[][] setAndRead = {
                {"AUTOCAPITALIZATION", "2", "2"},
                {"AUTOCAPITALIZATION", "0", "2"},
                {"SHOWSCANTAB", "2", "2"},
                {"SHOWSCANTAB", "1", "1"},
                {"KEYLONGPRESSDELAY", "5000", "700"},
                {"KEYPRESSVIBRATIONDURATION", "-3", "0"},
                {"SELECTPREFERTAB", "1", "9"},
                {"NAVIGATIONMODE", "2", "Legacy"},
                {"NAVIGATIONMODE", "1", "Tabs"},
                {"REMAPNUMERICP1", "\\u0041", "\\u0041"},
                {"REMAPNUMERICP1", "0", "0"},
                {"REMAPNUMERICP3", "x", "x"},
                {"KEYPRESSSOUNDVOLUME", "53", "53"},
        };
        for (String[] row : setAndRead) {
            service.setEkbSetting(row[0], row[1]);
            // The message names the key and value, so a failing row can be found.
            assertEquals(row[0] + "=" + row[1], row[2], service.getEkbSetting(row[0]));
        }
        // The last NAVIGATIONMODE set was 1, which is stored as "001".
        assertEquals("001", prefs.getString("pref_navigation", null));
    }

    @Test
    public void unparsableNumbersClampAndModesResetToTheDefault() throws Exception {
        ICspEkbService service = bind(Binder.getCallingUid());
        // An unparsable delay is not rejected; "soon" reads back as "100".
        service.setEkbSetting("KEYLONGPRESSDELAY", "soon");
        assertEquals("100", service.getEkbSetting("KEYLONGPRESSDELAY"));

        // Volume 150 reads as 100 in mode 1; switching to mode 2 makes it read 50, and mode then
        // reads "2".
        service.setEkbSetting("KEYPRESSSOUNDVOLUME", "150");
        assertEquals("100", service.getEkbSetting("KEYPRESSSOUNDVOLUME"));
        assertEquals("1", service.getEkbSetting("KEYPRESSSOUNDVOLUMEMODE"));
        service.setEkbSetting("KEYPRESSSOUNDVOLUMEMODE", "1");
        assertEquals("100", service.getEkbSetting("KEYPRESSSOUNDVOLUME"));
        service.setEkbSetting("KEYPRESSSOUNDVOLUMEMODE", "2");
        assertEquals("50", service.getEkbSetting("KEYPRESSSOUNDVOLUME"));
        assertEquals("2", service.getEkbSetting("KEYPRESSSOUNDVOLUMEMODE"));
    }

    @Test
    public void legacyNavigationReportsTabKeysInsteadOfTheirRemaps() throws Exception {
        // The keyboard host is created before binding, so the keyboard is running when the remap
        // value is read.
        new KeyboardHost();
        ICspEkbService service = bind(Binder.getCallingUid());
        service.setEkbSetting("REMAPNUMERICP3", "x");
        service.setEkbSetting("NAVIGATIONMODE", "2");
        // In legacy mode with the symbols tab shown, p3 reports the tab label "#+=" instead of its
        // stored "x".
        assertEquals("#+=", service.getEkbSetting("REMAPNUMERICP3"));

        service.setEkbSetting("SHOWSYMBOLTAB", "2");
        // After SHOWSYMBOLTAB is set to 2, the stored "x" is reported.
        assertEquals("x", service.getEkbSetting("REMAPNUMERICP3"));
    }
}
