/*
 * A dialog preference lets the user choose a preferred tab among up to four, numeric, alphabet,
 * symbols and scanner, and stores the choice as a string code under the "current_preffered_tab"
 * key. onCreateDialogView rebuilds the radio group so that it holds only the tabs the Settings
 * readers report as shown. initControls then checks the button matching the stored code. On
 * confirmation, getCurrentValue maps the checked button to its code, accepting a button only if
 * its tab is still enabled, and onDialogClosed writes that code to the fixed key and through
 * persistString. SavedState carries an unconfirmed choice across a state save while the dialog is
 * showing.
 */
package com.android.inputmethod.latin.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.inputmethod.latin.R;

public class SelectTabPreference extends DialogPreference {
    
    /**
     * Fallback code used when nothing is stored yet and when no enabled tab is checked on
     * confirmation.
     */
    protected final String DEFAULT_VALUE ="101" ;
    /**
     * Codes stored for each tab and compared as strings by initControls and
     * onRestoreInstanceState.
     */
    public static final String ELEMENT_NUMBER = "9";
    public static final String ELEMENT_ALPHABET = "0";
    public static final String ELEMENT_SYMBOLS = "5";
    public static final String ELEMENT_SCANNER = "100";
    /**
     * These references are kept even for buttons removed from the group, so later code can still
     * check or test a button whose tab is hidden.
     */
    protected RadioButton mSelectNumTab;
    protected RadioButton mSelectQwertyTab;
    protected RadioButton mSelectSymbolTab;
    protected RadioButton mSelectScanTab;
   
    protected String mCurrentValue;


    public SelectTabPreference(Context context) {
        super(context);

        setDialogLayoutResource(R.layout.select_tab_preference);

        setPersistent(true);
    }
    public SelectTabPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.select_tab_preference);

        setPersistent(true);
    }
    
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // On restore the persisted string is read, falling back to DEFAULT_VALUE; otherwise the
        // XML default is taken and persisted at once.
        if (restore) {
            mCurrentValue = getPersistedString(DEFAULT_VALUE);
        } else {
            mCurrentValue = (String)defaultValue;
            persistString(mCurrentValue);
        }


    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            mCurrentValue = getCurrentValue();
            // The same key initControls reads back when the dialog is next created.
            getSharedPreferences().edit().putString("current_preffered_tab", mCurrentValue).commit();
            persistString(mCurrentValue);
            callChangeListener(mCurrentValue);
            
        }
    }

    @Override
    protected View onCreateDialogView() {
        View v = super.onCreateDialogView();
        
        // All four buttons are located before removeAllViews detaches them; the group is then
        // refilled from these references.
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_enable_disable_tab);
         
        mSelectNumTab = (RadioButton)radioGroup.findViewById(R.id.radio_show_numeric_tab);
        mSelectQwertyTab = (RadioButton)radioGroup.findViewById(R.id.radio_show_qwerty_tab);
        mSelectSymbolTab = (RadioButton)radioGroup.findViewById(R.id.radio_show_symbol_tab);
        mSelectScanTab = (RadioButton)radioGroup.findViewById(R.id.radio_show_scan_tab);
        
        // Only the tabs that are currently enabled are offered
        radioGroup.removeAllViews();
        // Each block reads its tab's flag from the default shared preferences. Enabled buttons are
        // added back in this order, and a disabled one is unchecked and left out of the group.
        if(Settings.readShowNumericTab(PreferenceManager.getDefaultSharedPreferences(getContext()))){
        radioGroup.addView(mSelectNumTab);}
        else {
        	mSelectNumTab.setChecked(false);
        	radioGroup.removeView(mSelectNumTab);
        }
        if(Settings.readShowAlphaTab(PreferenceManager.getDefaultSharedPreferences(getContext()))){
        radioGroup.addView(mSelectQwertyTab);}
        else{
        	mSelectQwertyTab.setChecked(false);
        	radioGroup.removeView(mSelectQwertyTab);
        }
        if(Settings.readShowSpecialCharTab(PreferenceManager.getDefaultSharedPreferences(getContext()))){
        radioGroup.addView(mSelectSymbolTab);}
        else{
        	mSelectSymbolTab.setChecked(false);
        	radioGroup.removeView(mSelectSymbolTab);
        }
        if(Settings.readShowScanTab(PreferenceManager.getDefaultSharedPreferences(getContext()))){
           radioGroup.addView(mSelectScanTab);}
        else{
        	mSelectScanTab.setChecked(false);
        	radioGroup.removeView(mSelectScanTab);
        }
        
        mSelectNumTab.setOnClickListener(new View.OnClickListener() {
            

			@Override
            public void onClick(View v) {
                
           }
        });
        
        mSelectQwertyTab.setOnClickListener(new View.OnClickListener() {
            

			@Override
            public void onClick(View v) {
			
            }
         });
        
        mSelectSymbolTab.setOnClickListener(new View.OnClickListener() {
           

			@Override
            public void onClick(View v) {
            }
        });
        
        mSelectScanTab.setOnClickListener(new View.OnClickListener() {
            

			@Override
            public void onClick(View v) {
            	 
            }
        });
        
        // initControls runs after the rebuild. A stored tab that is now disabled has its detached
        // button checked but not shown, and getCurrentValue ignores it because its tab flag is
        // false.
        initControls();
        return v;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
    
    /**
     * Checks run in numeric, alphabet, symbols, scanner order, and the first button that is both
     * checked and enabled wins. For example, with "9" stored and numeric disabled, the detached
     * numeric button stays checked; if the user picks alphabet, the numeric test fails on its flag
     * and "0" is returned. If nothing qualifies, DEFAULT_VALUE is returned.
     */
    private String getCurrentValue() {
        String value;
        if(mSelectNumTab.isChecked() && Settings.readShowNumericTab(PreferenceManager.getDefaultSharedPreferences(getContext())))
            value = ELEMENT_NUMBER;
        else if(mSelectQwertyTab.isChecked() && Settings.readShowAlphaTab(PreferenceManager.getDefaultSharedPreferences(getContext())))
            value = ELEMENT_ALPHABET;
        else 
        if(mSelectSymbolTab.isChecked() && Settings.readShowSpecialCharTab(PreferenceManager.getDefaultSharedPreferences(getContext())))
            value = ELEMENT_SYMBOLS;
        else if(mSelectScanTab.isChecked() && Settings.readShowScanTab(PreferenceManager.getDefaultSharedPreferences(getContext())))
            value = ELEMENT_SCANNER;
       else
           value = DEFAULT_VALUE;
       return value;

    }
    private void initControls() {
    	 SharedPreferences sp = getSharedPreferences();
         String storedValue = sp.getString("current_preffered_tab", DEFAULT_VALUE );
         
         
         // A stored code matching no case, such as DEFAULT_VALUE, leaves every button unchecked.
         switch(storedValue)
         {
         case ELEMENT_NUMBER:
         	 mSelectNumTab.setChecked(true);
         	 break;
         case ELEMENT_ALPHABET:
         	 mSelectQwertyTab.setChecked(true);
         	 break;
         case ELEMENT_SYMBOLS:
         	 mSelectSymbolTab.setChecked(true);
         	 break;	
         case ELEMENT_SCANNER:
          	 mSelectScanTab.setChecked(true);
          	 break ;
         
         }   
     
        
    }
    /*
     * Holds the selection while the dialog is showing
     */
    static final class SavedState extends BaseSavedState {
        /**
         * One of the five codes from getCurrentValue. It is written after the superclass state and
         * read back in the same order.
         */
        String value;

       
        public SavedState(Parcelable superState) {
            super(superState);
        }
       
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

        /**
         * Standard creator object using an instance of this class
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public SavedState(Parcel in) {
            super(in);
            value = in.readString();
        }

    }

  

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final Dialog dialog = getDialog();
        // Only a showing dialog has an unconfirmed choice worth saving; otherwise the superclass
        // state is returned unwrapped.
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = getCurrentValue();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            // Didn't save our state, so call superclass
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        
        // The buttons are reset from the stored preference, then the choice that was not yet
        // confirmed is checked again.
        initControls();
        // DEFAULT_VALUE matches no code here, so the buttons keep the state initControls gave
        // them.
        if (ELEMENT_NUMBER.equals(myState.value)) mSelectNumTab.setChecked(true);
        else if (ELEMENT_ALPHABET.equals(myState.value)) mSelectQwertyTab.setChecked(true);
        else if (ELEMENT_SYMBOLS.equals(myState.value)) mSelectSymbolTab.setChecked(true);
        else if (ELEMENT_SCANNER.equals(myState.value)) mSelectScanTab.setChecked(true);
    }
    
    
}
