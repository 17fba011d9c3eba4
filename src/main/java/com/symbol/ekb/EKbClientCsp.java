/*
 * A bound Android service that lets a single verified management client read and write the
 * keyboard's settings through an ICspEkbService binder. Every binder call first passes
 * isValidRequest, which admits a caller only when its uid's package name matches CSP_PKG (ignoring
 * case) and SignatureVerifier accepts its public key, then caches that uid. The incoming name is
 * turned into a SETTINGS_NAMES constant. getSettingValueAsString reads the default
 * SharedPreferences, often through Settings helpers, and encodes most flags as "1" (on) or "2"
 * (off). setSettingValueFromString decodes "0" as leave unchanged and "2" as off or system
 * default, clamps numbers, and commits one editor.
 */
package com.symbol.ekb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.SelectNavigationPreference;
import com.android.inputmethod.latin.settings.SelectTabPreference;
import com.android.inputmethod.latin.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;

public class EKbClientCsp extends Service {
	// the string used to tag log message
	private static final String TAG = EKbClientCsp.class.getSimpleName() ;
	private static String msError = null;

	// the DSD version supported
	private static final String DSD_VERSION = "7.1";
	
	// the CSPs compound name
	private static final String MX_CSP_TLC = "EnterpriseKeyboard";

	// the MX CSP
	private static final String CSP_PKG = "com.symbol.mxmf.csp.ekbmgr" ;
	
	//Constant Strings to get messages.
	public static final String ERR_MSG_COULD_NOT_HANDLE = "the request could not be handled" ;
	private static final String UNSUPPORTED_PARAMS = "Unsupported parameter";
	private static final String INVALID_PARAMS="Invalid parameter value";
	
	// the uid of the allowed process to process messages
	private ArrayList<Integer> allowedProcess = new ArrayList<Integer>() ;
	
	// the context
	private Context ctx = null ;
	
  //Internal tab index.
	private final String KEY_NUMERIC_INDEX = "1";
	/**
	 * External tab indexes "1" to "4" accepted by convertIntoTabModeConstant; any other value
	 * converts to "-1".
	 */
	private final String KEY_ALPHA_NUMERIC_INDEX ="2";
	private final String KEY_SYMBOL_INDEX = "3";
	private final String KEY_SCAN_INDEX= "4";
	
	
	//Navigation Mode. These values are internal values which is used by EKB.
	private final String NAVIGATION_TABS = "1";
	/**
	 * External navigation values: "2" selects legacy, and every other value, "1" included,
	 * converts to the tabs value.
	 */
	private final String NAVIGATION_LEGACY = "2";


	/**
	 * Each of the 32 entries is the mixed-case spelling of the SETTINGS_NAMES constant at the same
	 * position, so the two lists must be kept in the same order.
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
		"Flick",
		"NumericLayoutMode",
		"ShowNumericTab",
		"ShowAlphaNumericTab",
		"ShowSymbolTab",
		"SelectPreferTab",
		"NavigationMode",
		"RemapNumericP1",
		"RemapNumericP2",
		"RemapNumericP3",
		"RemapNumericP4",
		"RemapAlphaP1"
	};
	
	/**
	 * The binder methods resolve the incoming name with valueOf, so callers must send these exact
	 * upper-case spellings; "AutoCapitalization" would not match AUTOCAPITALIZATION.
	 */
	public enum  SETTINGS_NAMES
	{		
		VERSION ,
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
		FLICK,
		NUMERICLAYOUTMODE,
		SHOWNUMERICTAB,
		SHOWALPHANUMERICTAB,
		SHOWSYMBOLTAB,		
		SELECTPREFERTAB,
		NAVIGATIONMODE,		
		REMAPNUMERICP1,
		REMAPNUMERICP2,
		REMAPNUMERICP3,
		REMAPNUMERICP4,
		REMAPALPHAP1
	};
	
	
	
	/**
	 * ctx is read by the signature check in isValidRequest; Android runs onCreate before onBind
	 * hands out the binder, so it is set before any call arrives.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// get the context
		ctx = this.getApplicationContext() ;
	}
	
	/**
	 * Every bind, whatever the intent, gets the same stub instance, so all clients share the one
	 * allowedProcess cache.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Even when started with startService, the system will not recreate this service after killing
	 * it; clients reach it by binding.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy() ;
	}
	
	/**
	 * Binder calls can arrive on several binder threads at once, which is why isValidRequest, the
	 * only method touching allowedProcess, is synchronized.
	 */
	private final ICspEkbService.Stub mBinder = new ICspEkbService.Stub(){


		@Override
		public String getEkbSetting(String req) 
		{
			try 
			{
				// A rejected caller falls through and receives "", the same reply as a setting
				// whose value reads as empty.
				if( isValidRequest ()  )
				{
					// valueOf throws IllegalArgumentException for an unknown name; the catch below
					// covers only the checked NameNotFoundException that getSettingValueAsString
					// declares.
					return getSettingValueAsString(SETTINGS_NAMES.valueOf(req));
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}	
			// An empty reply does not tell the caller whether access was denied, the lookup failed
			// or the value is empty.
			return "";
		}	
		
		@Override
		public  void setEkbSetting(String name, String value)
		{	
		// A rejected set is dropped silently, since the interface method returns nothing.
		if( isValidRequest ()  )
		{
			// value is passed through in its external encoding; setSettingValueFromString does all
			// decoding and clamping.
			setSettingValueFromString(SETTINGS_NAMES.valueOf(name),value);
		}
		}
	};
	
	// the access control should be manages in the service as well as in the CSPs
	private synchronized boolean isValidRequest () {
		// don't process the request unless requesting process is in the list of allowed process
		boolean ret = true ;
		// Only one verified uid is cached at a time: a newly verified caller replaces the previous
		// one. A cached uid skips the package-name and signature checks on later calls. A pid is
		// not cached, since another app can later receive the same pid.
		// get the MX CSP UID
		int callingUid = Binder.getCallingUid() ;
		if ( ! allowedProcess.contains( callingUid ) ) {
			// The caller starts out rejected and is accepted only after both the package-name and
			// signature checks pass.
			ret = false;
			// validate the MX CSP
			String sCallerName = getPackageManager().getNameForUid(callingUid);
			// check if requesting process is MX CSP
			if ((sCallerName.equalsIgnoreCase(CSP_PKG))) {
				// check the signature
				if ( SignatureVerifier.CheckPublicKey(ctx, sCallerName) ) {
					// remove all entries from the list
					allowedProcess.clear();
					// process the request
					ret = true;
					// and cache the requesting app's uid
					allowedProcess.add( callingUid );
				}
			}
		}
		// true either because the uid was already cached or because it was just verified and
		// cached.
		return ret ;
	}
	
	/**
	 * Checks whether the requested preferred tab is currently enabled.
	 */
	private boolean isValidForFocusTab(String name, String value)
	{
		// Only the exact name "SELECTPREFERTAB" can yield true; every other name returns false
		// without reading preferences.
		boolean ret = false;
		//Validate focused tab.
		if( name.equals("SELECTPREFERTAB"))
		{

			// Get shared preferences for enabled tabs
			HashMap<String, Boolean> enabledTabs = Settings.readEnabledTabs(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()));
			// The external index "1" to "4" is converted to the stored tab constant, which is the
			// key looked up in enabledTabs; an unmatched value becomes "-1".
			String tabIndex = convertIntoTabModeConstant(value);
			
			// Check received parameter is valid or not against what is enabled.
			if(enabledTabs.containsKey(tabIndex))
			{
				// A tab listed with false counts as disabled, the same as an absent key.
				if(enabledTabs.get(tabIndex))
				{
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * A read-only pass over the default SharedPreferences: one case per setting builds the reply
	 * string, and an unhandled name such as VERSION leaves ret as "".
	 */
	private String getSettingValueAsString(SETTINGS_NAMES name ) throws PackageManager.NameNotFoundException
	{
		// read the current values from SharedPreferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		Resources res = getResources();
		String ret = "";

		switch (name) {

		case AUTOCAPITALIZATION:	
			// An absent key reads as the default given here (true), so a never-set preference
			// reports "1".
			if(prefs.getBoolean("auto_cap",true)){ret = "1";}			
			 else ret = "2";
			break ;

		case DOUBLESPACEPERIOD:
			if( prefs.getBoolean("pref_key_use_double_space_period",true) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case VIBRATEONKEYPRESS:
			if( Settings.readVibrationEnabled(prefs, res)){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case SOUNDONKEYPRESS:
			if( Settings.readKeypressSoundEnabled(prefs, res) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case POPUPONKEYPRESS:
			if( Settings.readKeyPreviewPopupEnabled(prefs, res) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case VOICEINPUTKEY:
			if( Settings.readHasVoiceInputSupport(this) && prefs.getBoolean("pref_voice_input_key",true)){
				ret =  "1";
			} 				
			else  ret = "2";				
			break ;
			
		case SHOWSCANTAB:
			if( Settings.readShowScanTab(prefs) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case FLICK:           
			if( Settings.readFlick(prefs,res) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case NUMERICLAYOUTMODE:
			if( Settings.readReverseNumeric(prefs, res) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case SHOWNUMERICTAB:
			if( Settings.readShowNumericTab(prefs) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case SHOWALPHANUMERICTAB:
			if( Settings.readShowAlphaTab(prefs) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case SHOWSYMBOLTAB:
			if( Settings.readShowSpecialCharTab(prefs) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case SELECTPREFERTAB:
			// Returned exactly as Settings gives it; unlike the setter, no conversion back to the
			// external "1" to "4" indexes is applied.
			ret = Settings.readPreferredFocussedTabForAlphaNumeric( prefs,res);	
			break ;
			
		case NAVIGATIONMODE:
			// Replies with a localized label from resources, not with "1" or "2"; an unset or
			// unrecognized stored value reports the tabs label.
			String value = prefs.getString("pref_navigation", "");
			switch (value) {
			case SelectNavigationPreference.TABS_VALUE:
				ret = getResources().getString(R.string.tabs);
				break;
			case SelectNavigationPreference.LEGACY_VALUE:
				ret = getResources().getString(R.string.legacy);
				break;
			default:
				 ret = getResources().getString(R.string.tabs);
				break;
			}
			break;
			
		case BLOCKOFFENSIVEWORDS:
			if( Settings.readBlockPotentiallyOffensive(prefs,res) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case AUTOCORRECTION:
			// Unlike most flags here, auto-correction defaults to off when the key is absent.
			if( prefs.getBoolean("pref_key_auto_correction", false) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case SHOWCORRECTIONSUGGESTIONS:
			if( prefs.getBoolean("show_suggestions", true) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case PERSONALIZEDSUGGESTIONS:
			if( prefs.getBoolean("pref_key_use_personalized_dicts", true) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case SUGGESTCONTACTNAMES:
			if( prefs.getBoolean("pref_key_use_contacts_dict", true) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case NEXTWORDSUGGESTIONS:
			// The fallback comes from a boolean resource, so an unset preference follows the build
			// configuration.
			if( prefs.getBoolean("next_word_prediction", res.getBoolean(R.bool.config_default_next_word_prediction)) ){ ret = "1";}			
			else  ret = "2";
			break ;
			
		case KEYPRESSVIBRATIONDURATIONMODE:
			// "2" means the stored duration equals the default, "1" that it differs; a custom
			// duration set to exactly the default therefore reads back as "2".
			if(Settings.readKeypressVibrationDuration(prefs, res) == Settings.readDefaultKeypressVibrationDuration(res))
			{
				ret =  "2";
			}
			else
			{
				ret = "1";
			}			
			break ;
			
		case KEYPRESSVIBRATIONDURATION:			
			// A negative duration is reported as "" rather than as a number.
			if(  Settings.readKeypressVibrationDuration(prefs, res) < 0){ ret = "";}			
			else  ret = String.valueOf( Settings.readKeypressVibrationDuration(prefs, res) );			
			break ;
			
		case KEYPRESSSOUNDVOLUMEMODE:
			if(Settings.readKeypressSoundVolume(prefs, res) == Settings.readDefaultKeypressSoundVolume(res))
			{				
				ret = "2";
			}
			else
			{
				ret = "1";
			}			
			break ;
			
		case KEYPRESSSOUNDVOLUME:
			if( Settings.readKeypressSoundVolume(prefs, res)<0){ ret = "";}			
			else  ret = String.valueOf( Math.round(Settings.readKeypressSoundVolume(prefs, res)*100));
			break ;
			
		case KEYLONGPRESSDELAYMODE:
			// Always "1": the setter has no case for this mode, so it cannot be changed here.
			ret = "1";			
			break ;
			
		case KEYLONGPRESSDELAY:
			ret = String.valueOf( Settings.readKeyLongpressTimeout(prefs, res)  );			
			break ;
			
		case REMAPNUMERICP1: 	
			ret = prefs.getString("pref_remapping_numeric_p1", res.getString(R.string.key_remapping_default_numeric_p1));
			break;
			
		case REMAPNUMERICP2: 	
			ret = prefs.getString("pref_remapping_numeric_p2", res.getString(R.string.key_remapping_default_numeric_p2));
			break;
			
		case REMAPNUMERICP3:
			// The && short-circuits, so the LatinIME instance is read only in legacy mode; when
			// the symbol tab is also shown, the symbols selector label is reported instead of the
			// stored remap.
			if( Settings.isInLegacyMode(prefs, res) && Settings.readShowSpecialCharTab( PreferenceManager.getDefaultSharedPreferences( LatinIME.getLatineIMEInstance().getApplicationContext() ) ) ){
				ret = getResources().getString(R.string.keyboard_selector_symbols);
			}
			else {			
				ret = prefs.getString("pref_remapping_numeric_p3", res.getString(R.string.key_remapping_default_numeric_p3));
			}
			break;
			
		case REMAPNUMERICP4: 	
			// Same legacy-mode rule as P3, reporting the alpha selector label when the alpha tab
			// is shown.
			if( Settings.isInLegacyMode(prefs, res) && Settings.readShowAlphaTab( PreferenceManager.getDefaultSharedPreferences( LatinIME.getLatineIMEInstance().getApplicationContext() ) ) ){
				ret = getResources().getString(R.string.keyboard_selector_alpha);
			}
			else {		
			ret = prefs.getString("pref_remapping_numeric_p4", res.getString(R.string.key_remapping_default_numeric_p4));
			}
			break;
			
		case REMAPALPHAP1: 	
			// Same legacy-mode rule, reporting the numeric selector label when the numeric tab is
			// shown.
			if( Settings.isInLegacyMode(prefs, res) && Settings.readShowNumericTab( PreferenceManager.getDefaultSharedPreferences( LatinIME.getLatineIMEInstance().getApplicationContext() ) ) ){
				ret = getResources().getString(R.string.keyboard_selector_numeric);
			}
			else {		
			ret = prefs.getString("pref_remapping_alpha_p1", res.getString(R.string.key_remapping_default_alpha_p1));
			}
			break;
			
		default:			
			break;
		}	
		return ret;
	}
		
	
	
	/**
	 * Writes into one editor that is committed after the switch. Flags use "0" for no change, "2"
	 * for off and any other non-empty value for on; numbers are clamped and remap strings are
	 * stored verbatim.
	 */
	private  void setSettingValueFromString(SETTINGS_NAMES name,String value)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		Resources res = getResources();

		switch (name) {

		case AUTOCAPITALIZATION:
			Log.d(TAG, "AUTOCAPITALIZATION cond=" + (!isValueDontChange(value)));
			// A null or empty value is not treated as "no change", and isValueNotNo returns false
			// for it, so it turns the setting off.
			if( !isValueDontChange(value) ){
				Log.d(TAG, "AUTOCAPITALIZATION set=" + isValueNotNo(value));
				// e.g. "1" writes true, "2" writes false; "0" never reaches this line.
				editor.putBoolean("auto_cap",isValueNotNo(value));
			}
			break;

		case DOUBLESPACEPERIOD:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_key_use_double_space_period",isValueNotNo(value));}				
			break ;
			
		case VIBRATEONKEYPRESS:			
			if( !isValueDontChange(value) ){editor.putBoolean("vibrate_on",isValueNotNo(value));}				
			break ;
			
		case SOUNDONKEYPRESS:			
			if( !isValueDontChange(value) ){editor.putBoolean("sound_on",isValueNotNo(value));}				
			break ;
			
		case POPUPONKEYPRESS:			
			if( !isValueDontChange(value) ){editor.putBoolean("popup_on",isValueNotNo(value));}				
			break ;
			
		case VOICEINPUTKEY:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_voice_input_key",isValueNotNo(value));}				
			break ;
			
		case SHOWSCANTAB:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_show_scan_tab",isValueNotNo(value));}				
			break ;
			
		case FLICK: 
			if( !isValueDontChange(value) ){editor.putBoolean("pref_flick",isValueNotNo(value));}			
			break ;
			
		case NUMERICLAYOUTMODE:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_reverse_numeric", isValueNotNo(value));}				
			break ;
			
		case SHOWNUMERICTAB:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_show_numeric_tab", isValueNotNo(value));}				
			break ;
			
		case SHOWALPHANUMERICTAB:		
			if( !isValueDontChange(value) ){editor.putBoolean("pref_show_aplha_tab", isValueNotNo(value));}				
			break ;
			
		case SHOWSYMBOLTAB:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_show_symbol_char_tab", isValueNotNo(value));}				
			break ;
			
		case SELECTPREFERTAB:	
			if( !isValueDontChange(value) ){
				// An unmatched value is stored as "-1"; this path does not check the tab against
				// isValidForFocusTab.
				String tabIndex = convertIntoTabModeConstant(value);
				editor.putString("current_preffered_tab", tabIndex);	
			}

			break ;
			
		case NAVIGATIONMODE:	
			if( !isValueDontChange(value) ){
				// Any value other than "2" stores the tabs mode.
				String navigationIndex = convertIntoNavigationModeConstant(value);
				editor.putString("pref_navigation", navigationIndex);
			}
			break ;
			
		case BLOCKOFFENSIVEWORDS:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_key_block_potentially_offensive", isValueNotNo(value));}				
			break ;
			
		case AUTOCORRECTION:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_key_auto_correction", isValueNotNo(value));}				
			break ;
			
		case SHOWCORRECTIONSUGGESTIONS:					
			if( !isValueDontChange(value) ){editor.putBoolean("show_suggestions", isValueNotNo(value));}
			break ;
			
		case PERSONALIZEDSUGGESTIONS:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_key_use_personalized_dicts", isValueNotNo(value));}				
			break ;
			
		case SUGGESTCONTACTNAMES:			
			if( !isValueDontChange(value) ){editor.putBoolean("pref_key_use_contacts_dict", isValueNotNo(value));}				
			break ;
			
		case NEXTWORDSUGGESTIONS:			
			if( !isValueDontChange(value) ){editor.putBoolean("next_word_prediction", isValueNotNo(value));}				
			break ;
			
		case KEYPRESSVIBRATIONDURATIONMODE:			
			// Only "2" acts, resetting the duration to the resource default; "1" writes nothing
			// and leaves the custom duration to KEYPRESSVIBRATIONDURATION.
			if( ( !isValueDontChange(value) ) && isValueSystemDefault(value) ){					
				editor.putInt("pref_vibration_duration_settings", Settings.readDefaultKeypressVibrationDuration(res));
			}				
			break ;
			
		case KEYPRESSVIBRATIONDURATION:			
			// Clamped to 0 through the configured maximum; "-5" stores 0, and non-numeric text
			// also stores 0 because getIntValue returns 0.
			if( !TextUtils.isEmpty(value) ) {  
				int minVibrationDuration =0;
				int maxVibrationDuration =res.getInteger(R.integer.config_max_vibration_duration);
				int returnValue  = getIntValue(value);
				returnValue = minVibrationDuration > returnValue ? minVibrationDuration : returnValue;
				returnValue = maxVibrationDuration < returnValue ? maxVibrationDuration : returnValue;
				editor.putInt("pref_vibration_duration_settings",returnValue );
			}					
			break ;
			
		case KEYPRESSSOUNDVOLUMEMODE:			
			// Only "2" acts, writing the default volume; "1" leaves the stored volume as it is.
			if( ( !isValueDontChange(value) ) && (isValueSystemDefault(value)) ){					
				editor.putFloat("pref_keypress_sound_volume", Settings.readDefaultKeypressSoundVolume(res));
			}					
			break ;

		case KEYPRESSSOUNDVOLUME:			
			if( !TextUtils.isEmpty(value) ) {  
				int minVolume =0;
				final int maxVolume = 100;
				int returnValue  = getIntValue(value);
				returnValue = minVolume > returnValue ? minVolume : returnValue;
				returnValue = maxVolume < returnValue ? maxVolume : returnValue;
				// Clamped to 0 through 100, then stored as a fraction: "35" becomes 0.35f, "150"
				// is clamped to 100 and stored as 1.0f.
				editor.putFloat("pref_keypress_sound_volume",(float)returnValue/(float)maxVolume );
			}			
			break ;
			
		case KEYLONGPRESSDELAY:			
			if( !TextUtils.isEmpty(value) )
			{  
				// Both bounds come from resources; unparsable text becomes 0 and is then raised to
				// the minimum.
				int minLongPressDuration = res.getInteger(R.integer.config_min_longpress_timeout);
				int maxLongPressDuration = res.getInteger(R.integer.config_max_longpress_timeout);
				int returnValue  = getIntValue(value);
				returnValue = minLongPressDuration > returnValue ? minLongPressDuration : returnValue;
				returnValue = maxLongPressDuration < returnValue ? maxLongPressDuration : returnValue;				
				editor.putInt("pref_key_longpress_timeout", returnValue);			
			}					
			break ;		
			
		case REMAPNUMERICP1:		
			// Remap strings are stored verbatim; an empty value leaves the stored mapping
			// unchanged.
			if( !TextUtils.isEmpty(value) ){editor.putString("pref_remapping_numeric_p1", value);}
			break ;

		case REMAPNUMERICP2:			
			if( !TextUtils.isEmpty(value) ){editor.putString("pref_remapping_numeric_p2", value);}				
			break ;
			
		case REMAPNUMERICP3:				
			if( !TextUtils.isEmpty(value) ){editor.putString("pref_remapping_numeric_p3", value);}				
			break ;
			
		case REMAPNUMERICP4:			
			if( !TextUtils.isEmpty(value) ){editor.putString("pref_remapping_numeric_p4", value);}					
			break ;
			
		case REMAPALPHAP1:			
			if( !TextUtils.isEmpty(value) ){editor.putString("pref_remapping_alpha_p1", value);}					
			break ;
			
		// VERSION and KEYLONGPRESSDELAYMODE land here and write nothing.
		default:
			break;
		}	
		// Runs on every path, so even an ignored value triggers a synchronous commit, which in
		// that case has no edits to write.
		editor.commit();
	}
	
	
	// maps the external tab index to the keyboard mode stored in the preferences
	private String convertIntoTabModeConstant( String value ){
		// "-1" is returned for any value outside "1" to "4", and that is what the SELECTPREFERTAB
		// case stores.
		String index = "-1";
		switch(value)
		{
		case KEY_NUMERIC_INDEX:
			index = SelectTabPreference.ELEMENT_NUMBER;
			break;
		case KEY_ALPHA_NUMERIC_INDEX:
			index = SelectTabPreference.ELEMENT_ALPHABET;
			break;
		case KEY_SYMBOL_INDEX:
			index = SelectTabPreference.ELEMENT_SYMBOLS;
			break;
		case KEY_SCAN_INDEX:
			index = SelectTabPreference.ELEMENT_SCANNER;
			break;
		default:
			Log.d(TAG, "return tab iindex "+index + " SOMETHING IS WRONG!!");
			break;
		}

		return index;
	}

	private String convertIntoNavigationModeConstant( String value ){
		// Starts as tabs, so unmatched input returns the tabs value rather than an error marker.
		String index = SelectNavigationPreference.TABS_VALUE;
		switch(value)
		{
		case NAVIGATION_TABS:
			index = SelectNavigationPreference.TABS_VALUE;
			break;
		case NAVIGATION_LEGACY:
			index = SelectNavigationPreference.LEGACY_VALUE;
			break;

		default:
			Log.d(TAG, "return default navigation mode SOMETHING IS WRONG!!");
			break;
		}

		return index;
	}



	/**
	 * true only for the exact string "0"; null, "" and values such as " 0" or "00" return false.
	 */
	private boolean isValueDontChange(String value)
	{
		boolean ret = false;
		if(value == null || value.isEmpty())
		{
			ret = false;
		}
		else if(value.compareTo("0") == 0)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
	
	
	/**
	 * true only for the exact string "2"; callers use it to choose a reset to the resource
	 * default.
	 */
	private boolean isValueSystemDefault(String value)
	{
		boolean ret = false;
		
		if(value == null || value.isEmpty())
		{
			ret = false;
		}
		else if(value.compareTo("2") == 0)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * true for any non-empty value except "2", including "0", so callers check isValueDontChange
	 * first.
	 */
	private boolean isValueNotNo(String value)
	{
		boolean ret = false;
		
		if(value == null || value.isEmpty())
		{
			ret = false;
		}
		else if(value.compareTo("2") == 0)
		{
			ret = false;
		}
		else
		{
			ret = true;
		}
		
		return ret;
	}

	/**
	 * @param value the value to get the integer value for
	 * @return the integer value, Zero if the supplied value is invalid
	 */
	private int getIntValue(String value) {
		// e.g. "12" gives 12, while "12a" or the overflowing "2147483648" make parseInt throw and
		// give 0.
		int ret = 0;
		if(value == null || value.isEmpty())
		{	    	        
			ret = 0;
		}
		else
		{
			try
			{            
				ret =Integer.parseInt(value);
			}
			catch(NumberFormatException ex)
			{           
				ret = 0;
			}
		}
		
		return ret;
	}

}
