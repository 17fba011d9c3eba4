/*
 * A bound Android service through which the package named by MX_FRAMEWORK_PKG reads and changes
 * the keyboard's settings with XML requests. Every request reaches the stub's processXML. That
 * method first checks the calling uid's package, then the DSD version the request declares. It
 * then either answers query parameters by reading settings, or applies set parameters by
 * validating, writing and re-reading each one. Settings live in the default SharedPreferences;
 * they are read through Settings helpers and preference keys and written through an editor. Most
 * replies get DSD_VERSION stamped on them, and the caller and version checks hand their error XML
 * back through the static msError field.
 */
package com.symbol.mxmf.csp.enterprisekeyboard;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.settings.Settings;
import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.Arrays;
import java.util.Map;

public class Csp extends Service {

    private static final String TAG = "EnterpriseKeyboardCsp";

    /**
     * Written by validateCaller or validateDsd when a check fails. Both run inside the
     * synchronized processXML, which reads the field right after the check that set it, so one
     * request's error is not swapped for another's.
     */
    private static String msError = null;

    private static final String  MX_FRAMEWORK_PKG = "com.symbol.mxmf";

    private static final String MX_CSP_TLC = "EnterpriseKeyboard";

    /**
     * Highest DSD version a request may declare, and the version added to replies; validateDsd
     * parses it with Float.valueOf, so it must stay a decimal number.
     */
    private static final String DSD_VERSION = "6.0";

    /**
     * Used when a caught exception has no message and when a request holds neither query nor set
     * parameters.
     */
    public static final String ERR_MSG_COULD_NOT_HANDLE = "the request could not be handled";
    /**
     * Per-parameter error for a name that is not in SETTINGS_PARM_NAMES.
     */
    private static final String UNSUPPORTED_PARAMS   = "Unsupported parameter";
    /**
     * Per-parameter error when isInValidParam rejects a value; the request's value is echoed back
     * unchanged beside it.
     */
    private static final String INVALID_PARAMS = "Invalid parameter value";
    /**
     * Order must match SETTINGS_PARM_NAMES entry for entry: processXML finds a name's index in
     * that array and picks the constant with SETTINGS_NAMES.values()[index]. Adding, removing or
     * reordering in only one of the two maps a parameter to the wrong setting, or throws inside
     * the try and ends in an error reply.
     */
    public enum SETTINGS_NAMES {
        VERSION,
        AUTOCAPITALIZATION,
        DOUBLESPACEPERIOD,
        VIBRATEONKEYPRESS,
        SOUNDONKEYPRESS,
        POPUPONKEYPRESS,
        VOICEINPUTKEY,
        BLOCKOFFENSIVEWORDS,
        AUTOCORRECTION,
        SHOWCORRECTIONSUGGESTIONS,
        PERSONALIZEDSUGGESTIONS,
        SUGGESTCONTACTNAMES,
        NEXTWORDSUGGESTIONS,
        KEYPRESSVIBRATIONDURATIONMODE,
        KEYPRESSVIBRATIONDURATION,
        KEYPRESSSOUNDVOLUMEMODE,
        KEYPRESSSOUNDVOLUME,
        KEYLONGPRESSDELAYMODE,
        KEYLONGPRESSDELAY,
        SHOWSCANTAB,

        REMAPNUMERICP1,
        REMAPNUMERICP2,
        REMAPNUMERICP3,
        REMAPNUMERICP4,
        REMAPALPHAP1,
    }

    /**
     * Parameter names as they appear in request XML; List.indexOf compares with String.equals, so
     * matching is exact and case-sensitive.
     */
    public static final String[] SETTINGS_PARM_NAMES = {
            "Version",
            "AutoCapitalization",
            "DoubleSpacePeriod",
            "VibrateOnKeypress",
            "SoundOnKeypress",
            "PopupOnKeypress",
            "VoiceInputKey",
            "BlockOffensiveWords",
            "AutoCorrection",
            "ShowCorrectionSuggestions",
            "PersonalizedSuggestions",
            "SuggestContactNames",
            "NextWordSuggestions",
            "KeypressVibrationDurationMode",
            "KeypressVibrationDuration",
            "KeypressSoundVolumeMode",
            "KeypressSoundVolume",
            "KeyLongPressDelayMode",
            "KeyLongPressDelay",
            "ShowScanTab",

            "RemapNumericP1",
            "RemapNumericP2",
            "RemapNumericP3",
            "RemapNumericP4",
            "RemapAlphaP1"
    };

    /**
     * The binder handed to every client by onBind; both of its entry points end in processXML.
     */
    private final IMxFrameworkService.Stub mMxKeyboardSettingsCspBinder = new IMxFrameworkService.Stub() {

        // The "LogD" extra sets the static debug flag for this and all later requests.
        // Boolean.parseBoolean makes "true" in any case turn logging on, any other non-null value
        // turns it off, and a missing entry leaves the flag as it was. The map has no other effect
        // on handling.
        @Override
        public String processXmlRequest(String sRequest, Map mapExtra) {

            if (MXDebug.D) {
                Log.d(TAG, "Stub-processXmlRequest()");
            }
            if (mapExtra != null) {
                String sLogD = (String) mapExtra.get("LogD");
                if (sLogD != null && Boolean.parseBoolean(sLogD) ) {
                    MXDebug.D = true;
                }
                else if (sLogD != null && !Boolean.parseBoolean(sLogD)) {
                    MXDebug.D = false;
                }
            }
            if (MXDebug.D) {
                Log.d(TAG, "processXmlRequest: received Mx framework request: sRequest="+sRequest+", mapExtra="+mapExtra);
            }

            return processXML(sRequest);
        }

        // Synchronized on the stub, so binder threads handle requests one at a time; this keeps
        // msError and each set parameter's write-then-read from interleaving with another request.
        // Exceptions thrown inside the query and set loops are turned into error replies.
        @Override
        public synchronized String processXML(String sRequest) {
            if (MXDebug.D) {
                Log.d(TAG, "processXML: received Mx framework request: sRequest="+sRequest);
            }

            //check the caller
            if (!validateCaller()) {
                // A rejected caller gets the permission error XML as built, without the DSD
                // version that other replies carry.
                return msError;
            }

            XmlDoc xdRequest = new XmlDoc(sRequest);
            if (!validateDsd(xdRequest)) {
                // The stored error string is parsed back into a document so that the DSD version
                // can be added to it.
                XmlDoc xdResponse = new XmlDoc(msError);
                return XmlHelper.addOrChangeDSDVersion(xdResponse, MX_CSP_TLC, DSD_VERSION).toString();
            }

            // Queries win: when the request has any query parameters, only they are answered, and
            // any set parameters in the same request are ignored.
            String[] parmQueries = XmlHelper.getParmQueryTypes(xdRequest, MX_CSP_TLC);
            if (parmQueries != null && parmQueries.length > 0) {
                try {
                    // Parallel arrays indexed by i, so slot i describes parmQueries[i]. An unknown
                    // name leaves its value slot null and records an error; a known name reads the
                    // current value. Example: queries {"Version", "Foo"} give values {versionName,
                    // null} and errors {null, "Unsupported parameter"}.
                    String[] parmValues = new String[parmQueries.length];
                    String[] parmErrDesc = new String[parmQueries.length];

                    int i=0;
                    for (String parmQuery : parmQueries) {
                        int index = Arrays.asList(SETTINGS_PARM_NAMES).indexOf(parmQuery);
                        if (-1 == index) {
                            parmErrDesc[i++] = UNSUPPORTED_PARAMS;
                            continue;
                        }
                        parmErrDesc[i] = null;
                        parmValues[i++] = getSettingValueAsString(SETTINGS_NAMES.values()[index]);
                    }

                    XmlDoc xdResponse = XmlHelper.genReturnXMLDoc(null, MX_CSP_TLC, null, parmQueries, parmValues, parmErrDesc);
                    return XmlHelper.addOrChangeDSDVersion(xdResponse, MX_CSP_TLC, DSD_VERSION).toString();
                }catch (Exception e) {
                    // Any exception, such as NameNotFoundException from the Version lookup, drops
                    // all per-parameter results and returns one characteristic error.
                    return generateErrorResponse(xdRequest, e.getMessage() == null ? ERR_MSG_COULD_NOT_HANDLE : e.getMessage());
                }
            } else {
                // Names and values are read separately, and the loop takes parmSetValues[i] to
                // belong to parmSetNames[i]. A null or shorter value array throws inside the try
                // and gives an error reply.
                String[] parmSetNames = XmlHelper.getParmNamesByCharacteristic(xdRequest, MX_CSP_TLC);
                if (parmSetNames != null) {
                    String[] parmSetValues = XmlHelper.getParmValueByCharacteristic(xdRequest, MX_CSP_TLC);
                    if (MXDebug.D) {
                        Log.d(TAG,Arrays.toString(parmSetNames));
                    }
                    // Names are handled in request order and each valid one is committed at once.
                    // A later exception therefore still leaves earlier settings changed, although
                    // the reply becomes a single error.
                    int i=0;
                    try {
                        String[] parmValues = new String[parmSetNames.length];
                        String[] parmErrDesc = new String[parmSetNames.length];

                        for (String parmSetName : parmSetNames) {
                            int index = Arrays.asList(SETTINGS_PARM_NAMES).indexOf(parmSetName);
                            if (-1 == index) {
                                parmErrDesc[i] = UNSUPPORTED_PARAMS;
                                parmValues[i] = parmSetValues[i];
                                i++;
                                continue;
                            }
                            if (isInValidParam(SETTINGS_NAMES.values()[index], parmSetValues[i])) {
                                parmErrDesc[i] = INVALID_PARAMS;
                                parmValues[i] = parmSetValues[i];
                                i++;
                                continue;
                            }
                            // A valid value is stored and then read back, so the reply reports
                            // what was actually saved. Example: KeypressSoundVolume "150" is
                            // clamped to 100, stored as 1.0f, and reported as "100".
                            setSettingValueFromString(SETTINGS_NAMES.values()[index], parmSetValues[i]);
                            parmErrDesc[i] = null;
                            // Reading back reports the resulting state, not the request:
                            // KeypressVibrationDurationMode "1" writes nothing, so the reply stays
                            // "2" while the stored duration still equals the default.
                            parmValues[i++] = getSettingValueAsString(SETTINGS_NAMES.values()[index]);
                        }

                        XmlDoc xdResponse = XmlHelper.genReturnXMLDoc(null, MX_CSP_TLC, null, parmSetNames, parmValues, parmErrDesc);
                        return XmlHelper.addOrChangeDSDVersion(xdResponse, MX_CSP_TLC, DSD_VERSION).toString();
                    } catch (Exception e) {
                        return generateErrorResponse(xdRequest, e.getMessage() == null ? ERR_MSG_COULD_NOT_HANDLE : e.getMessage());
                    }
                }
                // Reached when parmSetNames is null, that is, the characteristic had neither query
                // nor settable parameters.
                return generateErrorResponse(xdRequest, ERR_MSG_COULD_NOT_HANDLE);
            }
        }
    };

    @Override
    public void onCreate() {
        if (MXDebug.D)
            Log.d(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(MXDebug.D)
            Log.d(TAG, "onBind(): intent = "+intent);
        return mMxKeyboardSettingsCspBinder;
    }

    /**
     * No work is done for start requests; START_NOT_STICKY keeps a killed instance from being
     * restarted just for a start command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MXDebug.D)
            Log.d(TAG, "onStartCommand: flags="+flags+" startId="+startId+" intent="+intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(MXDebug.D)
            Log.d(TAG, "onDestroy()");
    }

    /**
     * Binder.getCallingUid gives the client's uid only while a binder call is being served, so
     * this must run on the request's thread. The package name for that uid is compared to
     * MX_FRAMEWORK_PKG ignoring case. On a mismatch a permission error naming the caller goes to
     * msError.
     */
    private boolean validateCaller() {
        if(MXDebug.D) {
            Log.d(TAG, "validateCaller()");
        }
        int iCallingUid = Binder.getCallingUid();
        String sCallerName = getPackageManager().getNameForUid(iCallingUid);
        if(sCallerName.equalsIgnoreCase(MX_FRAMEWORK_PKG)) {
            if(MXDebug.D) {
                Log.d(TAG, "validateCaller() returns true");
            }
            return true;
        } else {
            // Empty arrays: the permission error carries no parameter entries.
            String[] saParm = {};
            String[] saValue = {};
            String[] saError = {};
            msError = XmlHelper.genReturnXMLString(null, "Permission Error", TAG + sCallerName + " is Unauthorized!", saParm, saValue, saError);
            Log.e(TAG, "return sError="+msError);
            if(MXDebug.D) {
                Log.d(TAG, "validateCaller() returns false");
            }
            return false;
        }
    }

    /**
     * Reads the version the request declares for this characteristic. On rejection it stores a
     * characteristic error in msError, which processXML then stamps with DSD_VERSION and returns.
     */
    private boolean validateDsd(XmlDoc xdRequest) {
        if (MXDebug.D) {
            Log.d(TAG, "validateDsd()");
        }
        String xmlDsdVersion = XmlHelper.getDSDVersion(xdRequest, MX_CSP_TLC);

        if (xmlDsdVersion != null) {
            float fDsdVer;
            try {
                fDsdVer = Float.valueOf(xmlDsdVersion);
            } catch (NumberFormatException e) {
                // Catching here keeps a malformed version from escaping the check as an exception.
                fDsdVer = Float.NaN;
            }
            float fSupportedDsdVer = Float.valueOf(DSD_VERSION);
            // The negated form also rejects a version that is not a number, taken as NaN, since
            // every comparison with NaN is false. Versions compare as numbers: "5.3" passes and
            // "6.1" fails. A request without a version is accepted.
            if (!(fDsdVer <= fSupportedDsdVer)) {
                msError = XmlHelper.createCharErrorString(xdRequest, MX_CSP_TLC,"The DSD version is higher than current supported DSD");
                Log.e(TAG, "processXmlRequest: sError = " + msError);
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a characteristic error from the request and logs it. It then parses the error again
     * so that DSD_VERSION is added, giving the same shape as successful replies.
     */
    private String generateErrorResponse(XmlDoc xdRequest, String errorMessage) {
        String sError = XmlHelper.createCharErrorString(xdRequest, MX_CSP_TLC, errorMessage);
        Log.e(TAG, "processXML: sError = "+sError);
        return XmlHelper.addOrChangeDSDVersion(new XmlDoc(sError), MX_CSP_TLC, DSD_VERSION).toString();
    }

    /**
     * Only coded settings are checked. The on/off flags and the two volume and vibration mode
     * settings take integers 0 to 2, and the long press delay mode takes 0 or 1. Any other text,
     * including "" or " 1", fails parseInt and is invalid. Every other parameter passes here,
     * including durations, volume, remap strings and Version; the setter ignores Version, so
     * "setting" it just returns the version name.
     */
    private boolean isInValidParam(SETTINGS_NAMES paramName, String paramValue) {
        boolean isInvalid = false;//true-invalid

        switch (paramName) {
            case AUTOCAPITALIZATION:
            case DOUBLESPACEPERIOD:
            case VIBRATEONKEYPRESS:
            case SOUNDONKEYPRESS:
            case POPUPONKEYPRESS:
            case VOICEINPUTKEY:
            case SHOWSCANTAB:
            case BLOCKOFFENSIVEWORDS:
            case AUTOCORRECTION:
            case SHOWCORRECTIONSUGGESTIONS:
            case PERSONALIZEDSUGGESTIONS:
            case SUGGESTCONTACTNAMES:
            case NEXTWORDSUGGESTIONS:
            case KEYPRESSVIBRATIONDURATIONMODE:
            case KEYPRESSSOUNDVOLUMEMODE: {
                try {
                    int value = Integer.parseInt(paramValue);
                    if (value <0 || value >2) {
                        isInvalid = true;
                    }
                } catch (NumberFormatException e) {
                    isInvalid = true;
                }
            } break;
            case KEYLONGPRESSDELAYMODE: {
                try {
                    int value = Integer.parseInt(paramValue);
                    if (value <0 || value >1) {
                        isInvalid = true;
                    }
                } catch (NumberFormatException e) {
                    isInvalid = true;
                }
            }
            default:
                break;
        }
        return isInvalid;
    }
    /**
     * Flags are reported as "1" for on and "2" for off, the same codes the setter accepts, where
     * "0" means leave unchanged. The defaults given to getBoolean apply to keys that were never
     * stored. Only the Version lookup can throw NameNotFoundException.
     */
    private String getSettingValueAsString(SETTINGS_NAMES name) throws PackageManager.NameNotFoundException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = getResources();
        String ret = "";

        switch (name) {
            case VERSION:
                ret = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                break;
            case AUTOCAPITALIZATION:
                ret = prefs.getBoolean("auto_cap", true)?"1":"2";
                break;
            case DOUBLESPACEPERIOD:
                ret = prefs.getBoolean("pref_key_use_double_space_period", true)?"1":"2";
                break;
            case VIBRATEONKEYPRESS:
                ret = Settings.readVibrationEnabled(prefs, res)?"1":"2";
                break;
            case SOUNDONKEYPRESS:
                ret = Settings.readKeypressSoundEnabled(prefs, res)?"1":"2";
                break;
            case POPUPONKEYPRESS:
                ret = Settings.readKeyPreviewPopupEnabled(prefs, res)?"1":"2";
                break;
            // Reported as on only when the device supports voice input and the preference is on.
            // The setter writes the preference regardless, so a stored "1" can still read back as
            // "2".
            case VOICEINPUTKEY:
                ret = Settings.readHasVoiceInputSupport(Csp.this)
                        && prefs.getBoolean("pref_voice_input_key", true)?"1":"2";
                break;
            case SHOWSCANTAB:
                ret = Settings.readShowScanTab(prefs)?"1":"2";
                break;
            case BLOCKOFFENSIVEWORDS:
                ret = Settings.readBlockPotentiallyOffensive(prefs, res)?"1":"2";
                break;
            case AUTOCORRECTION:
                ret = prefs.getBoolean("pref_key_auto_correction", false)?"1":"2";
                break;
            case SHOWCORRECTIONSUGGESTIONS:
                ret = prefs.getBoolean("show_suggestions", true)?"1":"2";
                break;
            case PERSONALIZEDSUGGESTIONS:
                ret = prefs.getBoolean("pref_key_use_personalized_dicts", true)?"1":"2";
                break;
            case SUGGESTCONTACTNAMES:
                ret = prefs.getBoolean("pref_key_use_contacts_dict", true)?"1":"2";
                break;
            case NEXTWORDSUGGESTIONS:
                ret = prefs.getBoolean(
                        "next_word_prediction",
                        res.getBoolean(R.bool.config_default_next_word_prediction))?"1":"2";
                break;
            case KEYPRESSVIBRATIONDURATIONMODE:
                // The mode is derived, not stored: "2" when the stored duration equals the
                // resource default, otherwise "1". A custom duration that happens to equal the
                // default therefore reads back as default mode.
                if (Settings.readKeypressVibrationDuration(prefs, res) == Settings.readDefaultKeypressVibrationDuration(res)) {
                    ret = "2";
                } else {
                    ret = "1";
                }
                break;
            case KEYPRESSSOUNDVOLUMEMODE:
                if (Settings.readKeypressSoundVolume(prefs, res) == Settings.readDefaultKeypressSoundVolume(res)) {
                    ret = "2";
                } else {
                    ret = "1";
                }
                break;
            // Always "1". The setter has no case for this mode, so a value that passes
            // isInValidParam is still not stored.
            case KEYLONGPRESSDELAYMODE: {
                ret = "1";
            } break;
            case KEYPRESSVIBRATIONDURATION:
                // A negative stored duration is reported as an empty string, not as a number.
                if (Settings.readKeypressVibrationDuration(prefs, res) < 0) {
                    ret = "";
                } else {
                    ret = String.valueOf(Settings.readKeypressVibrationDuration(prefs, res));
                }
                break;
            case KEYPRESSSOUNDVOLUME:
                // A negative stored volume is reported as an empty string.
                if (Settings.readKeypressSoundVolume(prefs, res) < 0) {
                    ret = "";
                } else {
                    // The volume is stored as a float from 0.0 to 1.0 and reported as a whole
                    // percent, for example 0.5f gives "50", rounded to the nearest.
                    ret = String.valueOf(Math.round(Settings.readKeypressSoundVolume(prefs, res)*100));
                }
                break;
            case KEYLONGPRESSDELAY:
                // The setter clamps this value into the configured minimum and maximum long press
                // timeout before storing it.
                ret = String.valueOf(Settings.readKeyLongpressTimeout(prefs, res));
                break;
            case REMAPNUMERICP1:
                // Remap strings fall back to the resource defaults until a value has been stored.
                ret = prefs.getString("pref_remapping_numeric_p1", res.getString(R.string.key_remapping_default_numeric_p1));
                break;
            case REMAPNUMERICP2:
                ret = prefs.getString("pref_remapping_numeric_p2", res.getString(R.string.key_remapping_default_numeric_p2));
                break;
            case REMAPNUMERICP3:
                ret = prefs.getString("pref_remapping_numeric_p3", res.getString(R.string.key_remapping_default_numeric_p3));
                break;
            case REMAPNUMERICP4:
                ret = prefs.getString("pref_remapping_numeric_p4", res.getString(R.string.key_remapping_default_numeric_p4));
                break;
            case REMAPALPHAP1:
                ret = prefs.getString("pref_remapping_alpha_p1", res.getString(R.string.key_remapping_default_alpha_p1));
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Every case puts at most one key into a single editor, which is committed at the end even
     * when nothing was put. For flags, "0" leaves the setting alone, "2" stores false, and any
     * other non-empty value stores true.
     */
    private void setSettingValueFromString(SETTINGS_NAMES name, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Resources res = getResources();

        switch (name) {
            case AUTOCAPITALIZATION:
                // Example: "0" skips the write, "1" stores true and "2" stores false.
                if (!isValueDontChange(value)) {
                    editor.putBoolean("auto_cap", isValueNotNo(value));
                }
                break;
            case DOUBLESPACEPERIOD:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("pref_key_use_double_space_period",
                            isValueNotNo(value));
                }
                break;
            case VIBRATEONKEYPRESS:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("vibrate_on", isValueNotNo(value));
                }
                break;
            case SOUNDONKEYPRESS:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("sound_on", isValueNotNo(value));
                }
                break;
            case POPUPONKEYPRESS:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("popup_on", isValueNotNo(value));
                }
                break;
            case VOICEINPUTKEY:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("pref_voice_input_key", isValueNotNo(value));
                }
                break;
            case SHOWSCANTAB:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("pref_show_scan_tab", isValueNotNo(value));
                }
                break;
            case BLOCKOFFENSIVEWORDS:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("pref_key_block_potentially_offensive",
                            isValueNotNo(value));
                }
                break;
            case AUTOCORRECTION:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("pref_key_auto_correction", isValueNotNo(value));
                }
                break;
            case SHOWCORRECTIONSUGGESTIONS:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("show_suggestions", isValueNotNo(value));
                }
                break;
            case PERSONALIZEDSUGGESTIONS:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("pref_key_use_personalized_dicts", isValueNotNo(value));
                }
                break;
            case SUGGESTCONTACTNAMES:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("pref_key_use_contacts_dict", isValueNotNo(value));
                }
                break;
            case NEXTWORDSUGGESTIONS:
                if (!isValueDontChange(value)) {
                    editor.putBoolean("next_word_prediction", isValueNotNo(value));
                }
                break;
            // Only "2" resets the stored duration to the resource default. "1" keeps whatever is
            // stored, so a custom value has to come from KeypressVibrationDuration.
            case KEYPRESSVIBRATIONDURATIONMODE:
                if (!isValueDontChange(value)) {
                    if (isValueSystemDefault(value)) {
                        editor.putInt("pref_vibration_duration_settings", Settings.readDefaultKeypressVibrationDuration(res));
                    }
                }
                break;
            case KEYPRESSSOUNDVOLUMEMODE:
                if (!isValueDontChange(value)) {
                    if (isValueSystemDefault(value)) {
                        editor.putFloat("pref_keypress_sound_volume", Settings.readDefaultKeypressSoundVolume(res));
                    }
                }
                break;
            case KEYPRESSVIBRATIONDURATION:
                // An empty value leaves the duration unchanged. Otherwise the value is clamped to
                // 0 through config_max_vibration_duration; "-5" stores 0, and non-numeric text
                // parses to 0 through getIntValue.
                if (!TextUtils.isEmpty(value)) {
                    int min = 0;
                    int max = res.getInteger(R.integer.config_max_vibration_duration);
                    int keyVibrationDuration = getIntValue(value);
                    if (min > keyVibrationDuration) {
                        keyVibrationDuration = min;
                    }
                    if (max < keyVibrationDuration) {
                        keyVibrationDuration = max;
                    }
                    editor.putInt("pref_vibration_duration_settings", keyVibrationDuration);
                }
                break;
            case KEYPRESSSOUNDVOLUME:
                // The percent is clamped to 0 to 100 and stored as a float fraction: "75" stores
                // 0.75f, and "abc" becomes 0 and stores 0.0f.
                if (!TextUtils.isEmpty(value)) {
                    int min = 0;
                    int max = 100;
                    int keypressSoundVolume = getIntValue(value);
                    if (min > keypressSoundVolume) {
                        keypressSoundVolume = min;
                    }
                    if (max < keypressSoundVolume) {
                        keypressSoundVolume = max;
                    }
                    editor.putFloat("pref_keypress_sound_volume", keypressSoundVolume/100.f);
                }
                break;
            case KEYLONGPRESSDELAY:
                // Clamped to the configured bounds, so unparsable text, read as 0, is raised to
                // the minimum timeout.
                if (!TextUtils.isEmpty(value)) {
                    final int min = res.getInteger(R.integer.config_min_longpress_timeout);
                    final int max = res.getInteger(R.integer.config_max_longpress_timeout);
                    int timeout = getIntValue(value);
                    if (min > timeout) {
                        timeout = min;
                    }
                    if (max < timeout) {
                        timeout = max;
                    }
                    editor.putInt("pref_key_longpress_timeout", timeout);
                }
                break;
            case REMAPNUMERICP1:
                // Remap strings are stored as given, without checks; an empty value keeps the
                // current mapping.
                if (!TextUtils.isEmpty(value)) {
                    editor.putString("pref_remapping_numeric_p1", value);
                }
                break;
            case REMAPNUMERICP2:
                if (!TextUtils.isEmpty(value)) {
                    editor.putString("pref_remapping_numeric_p2", value);
                }
                break;
            case REMAPNUMERICP3:
                if (!TextUtils.isEmpty(value)) {
                    editor.putString("pref_remapping_numeric_p3", value);
                }
                break;
            case REMAPNUMERICP4:
                if (!TextUtils.isEmpty(value)) {
                    editor.putString("pref_remapping_numeric_p4", value);
                }
                break;
            case REMAPALPHAP1:
                if (!TextUtils.isEmpty(value)) {
                    editor.putString("pref_remapping_alpha_p1", value);
                }
                break;
            default:
                break;
        }
        // commit updates the in-memory preferences before returning, so the read-back in
        // processXML sees the new value.
        editor.commit();
    }

    /**
     * True only for exactly "0"; null and empty give false.
     */
    private boolean isValueDontChange(String value) {
        boolean ret = false;

        if (value != null && !value.isEmpty()) {
            if (value.compareTo("0") == 0) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * True only for exactly "2", the code for system default.
     */
    private boolean isValueSystemDefault(String value) {
        boolean ret = false;

        if (value != null && !value.isEmpty()) {
            if (value.compareTo("2") == 0) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * True for any non-empty value other than "2"; null or empty gives false.
     */
    private boolean isValueNotNo(String value) {
        boolean ret = false;

        if (value != null && !value.isEmpty()) {
            if (value.compareTo("2") != 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns the parsed integer, or 0 for null, empty or unparsable text without any error. The
     * callers then clamp that 0 into their ranges.
     */
    private int getIntValue(String value) {
        int ret = 0;

        if (value != null && !value.isEmpty()) {
            try {
                ret = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }
}
