/*
 * Binds Csp as an IMxFrameworkService and sends it wap-provisioningdoc XML built by doc() and
 * parm(), checking both the XML reply and the shared preferences it writes. bindAs() maps a fixed
 * uid to the given package name, so the caller check sees that package. The tests cover queries,
 * sets with clamped values, per-parm errors that still let later parms apply, a newer DSD version
 * and an unknown caller, and the last two store nothing.
 */
package com.symbol.mxmf.csp.enterprisekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symbol.mxmf.IMxFrameworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class CspTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Binds the CSP and calls it as the given package, as the MX framework does as its own. */
    private static IMxFrameworkService bindAs(String callerPackage) {
        // A fixed uid is mapped to callerPackage, so the service sees that package as the binder
        // caller.
        ShadowBinder.setCallingUid(10099);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(10099, callerPackage);
        Csp csp = Robolectric.buildService(Csp.class).create().get();
        return IMxFrameworkService.Stub.asInterface(csp.onBind(new Intent()));
    }

    /**
     * Wraps body in one EnterpriseKeyboard element of the given name and version inside the root
     * element; the strings are joined without escaping, so values must hold no quotes or angle
     * brackets.
     */
    private static String doc(String characteristic, String version, String body) {
        return "<wap-provisioningdoc><" + characteristic + " type=\"EnterpriseKeyboard\" version=\""
                + version + "\">" + body + "</" + characteristic + "></wap-provisioningdoc>";
    }

    /**
     * One parm element with name and value attributes, the form that both requests and replies
     * use.
     */
    private static String parm(String name, String value) {
        return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    @Test
    public void answersQueriesAndAppliesSetsWithTheStoredValues() throws Exception {
        // With auto_cap false the query reports AutoCapitalization "2", and a delay never set
        // reports "300".
        prefs.edit().putBoolean("auto_cap", false).commit();
        IMxFrameworkService mx = bindAs("com.symbol.mxmf");

        // The reply lists the parms in the order they were queried.
        assertEquals(doc("characteristic", "6.0", parm("AutoCapitalization", "2") + parm("KeyLongPressDelay", "300")),
                mx.processXmlRequest(doc("characteristic", "6.0",
                        "<parm-query name=\"AutoCapitalization\"/><parm-query name=\"KeyLongPressDelay\"/>"), null));

        // The delay comes back as stored: clamped to the maximum; the volume as the percent set.
        assertEquals(doc("characteristic", "6.0", parm("AutoCapitalization", "1") + parm("KeyLongPressDelay", "700")
                        + parm("KeypressSoundVolume", "53")),
                mx.processXmlRequest(doc("characteristic", "6.0", parm("AutoCapitalization", "1")
                        + parm("KeyLongPressDelay", "5000") + parm("KeypressSoundVolume", "53")), null));
        // AutoCapitalization 1 stores true in auto_cap, and delay 5000 is stored as 700.
        assertTrue(prefs.getBoolean("auto_cap", false));
        assertEquals(700, prefs.getInt("pref_key_longpress_timeout", 0));
    }

    @Test
    public void marksUnsupportedParmsAndInvalidValuesAndKeepsTheOthersInPlace() throws Exception {
        IMxFrameworkService mx = bindAs("com.symbol.mxmf");

        // An unsupported query gets a parm-error with only its name, and Version still answers
        // "1.0".
        assertEquals(doc("characteristic", "6.0",
                "<parm-error desc=\"Unsupported parameter\" name=\"Flick\"/>" + parm("Version", "1.0")),
                mx.processXML(doc("characteristic", "6.0", "<parm-query name=\"Flick\"/><parm-query name=\"Version\"/>")));

        // Toggles take 0..2 and KeyLongPressDelayMode 0..1; the parm after the errors still applies.
        assertEquals(doc("characteristic", "6.0",
                "<parm-error desc=\"Unsupported parameter\" name=\"Flick\" value=\"1\"/>"
                        + "<parm-error desc=\"Invalid parameter value\" name=\"SoundOnKeypress\" value=\"3\"/>"
                        + "<parm-error desc=\"Invalid parameter value\" name=\"AutoCorrection\" value=\"on\"/>"
                        + "<parm-error desc=\"Invalid parameter value\" name=\"KeyLongPressDelayMode\" value=\"2\"/>"
                        + parm("DoubleSpacePeriod", "2")),
                mx.processXML(doc("characteristic", "6.0", parm("Flick", "1") + parm("SoundOnKeypress", "3")
                        + parm("AutoCorrection", "on") + parm("KeyLongPressDelayMode", "2")
                        + parm("DoubleSpacePeriod", "2"))));
        // None of the parms that errored reached the preferences, while DoubleSpacePeriod 2 after
        // them stored false.
        assertFalse(prefs.contains("pref_flick") || prefs.contains("sound_on") || prefs.contains("pref_key_auto_correction"));
        assertFalse(prefs.getBoolean("pref_key_use_double_space_period", true));
    }

    @Test
    public void rejectsANewerDsdVersion() throws Exception {
        // Version 6.1 is above the supported DSD; the error repeats the type with version "6.0",
        // and nothing is stored.
        assertEquals("<wap-provisioningdoc><characteristic-error desc=\"The DSD version is higher than current"
                + " supported DSD\" type=\"EnterpriseKeyboard\" version=\"6.0\"/></wap-provisioningdoc>",
                bindAs("com.symbol.mxmf").processXML(doc("characteristic", "6.1", parm("AutoCapitalization", "2"))));
        assertFalse(prefs.contains("auto_cap"));
    }

    @Test
    public void rejectsAnUnknownCaller() throws Exception {
        // The error text joins its prefix and the caller's package without a space, and nothing is
        // stored.
        assertEquals("<wap-provisioningdoc><characteristic-error desc=\"EnterpriseKeyboardCspcom.example.evil is"
                + " Unauthorized!\" type=\"Permission Error\"/></wap-provisioningdoc>",
                bindAs("com.example.evil").processXML(doc("characteristic", "6.0", parm("AutoCapitalization", "2"))));
        assertFalse(prefs.contains("auto_cap"));
    }
}
