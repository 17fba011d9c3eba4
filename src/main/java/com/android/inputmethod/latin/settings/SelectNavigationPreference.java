/*
 * A dialog preference lets the user pick one of two navigation modes with radio buttons and stores
 * the pick as a string code under the "pref_navigation" key. onCreateDialogView finds the buttons,
 * and initControls checks the one matching the stored code. onDialogClosed reads the checked
 * button through getCurrentValue, writes the code to that key and through persistString, then
 * notifies the change listener. While the dialog is showing, onSaveInstanceState packs the
 * unconfirmed choice into SavedState, and onRestoreInstanceState checks that choice again after
 * resetting the buttons from storage.
 */
package com.android.inputmethod.latin.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.inputmethod.latin.R;

public class SelectNavigationPreference extends DialogPreference {

  
    /**
     * Codes written to storage. DEFAULT_VALUE is returned when neither button is checked and is
     * the fallback when nothing is stored yet.
     */
    public static final String TABS_VALUE = "001";
    public static final String LEGACY_VALUE = "002";
    public static final String DEFAULT_VALUE = "101";
    /**
     * Assigned only in onCreateDialogView, so initControls, getCurrentValue and the restore path
     * need the dialog view to exist first.
     */
    protected RadioButton mSelectTabs, mSelectLegacy;
    protected String mCurrentValue;


    public SelectNavigationPreference(Context context) {
        super(context);
        
        setDialogLayoutResource( R.layout.select_navigation_preference);

        setPersistent(true);

    }
    public SelectNavigationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.select_navigation_preference);

        setPersistent(true);
    }

    
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // On restore the persisted string is read, falling back to DEFAULT_VALUE; otherwise the
        // XML default from onGetDefaultValue is taken and persisted at once.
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
            // initControls reads only this fixed key, so the dialog shows this choice the next
            // time it opens.
            getSharedPreferences().edit().putString("pref_navigation", mCurrentValue).commit();
            persistString(mCurrentValue);
            // The listener runs after both writes, so a false return from it does not undo the
            // stored value.
            callChangeListener(mCurrentValue);
            
            
        }
        
        
    }

    @Override
    protected View onCreateDialogView() {
        View v = super.onCreateDialogView();
        
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_navigation);
         
        mSelectTabs = (RadioButton)radioGroup.findViewById(R.id.radio_tabs);
        mSelectLegacy = (RadioButton)radioGroup.findViewById(R.id.radio_legacy);
        initControls();
        return v;
}

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
    
    /**
     * Tabs is checked before legacy. If neither is checked, for example because the stored code
     * was DEFAULT_VALUE and initControls checked nothing, the result is DEFAULT_VALUE.
     */
    private String getCurrentValue() {
        String value;
        if(mSelectTabs.isChecked())
            value = TABS_VALUE;
        else if(mSelectLegacy.isChecked())
            value = LEGACY_VALUE;
        else
            value = DEFAULT_VALUE;
        
        return value;

    }
    private void initControls() {
    	 SharedPreferences sp = getSharedPreferences();
         String storedValue = sp.getString("pref_navigation", DEFAULT_VALUE );
         	
         // A stored code matching neither case, such as DEFAULT_VALUE, leaves both buttons
         // unchecked.
         switch(storedValue) {
         case TABS_VALUE:
        	 mSelectTabs.setChecked(true);   	 
          	 break;
         case LEGACY_VALUE: 
          	  mSelectLegacy.setChecked(true);
        	   break;   
       }   
     
        
    }
    /*
     * Holds the selection while the dialog is showing
     */
    static final class SavedState extends BaseSavedState {
        /**
         * One of the codes from getCurrentValue. It is written after the superclass state and read
         * back in the same order by the Parcel constructor.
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
        // The unconfirmed choice is saved only while the dialog is showing; otherwise the plain
        // superclass state is returned and onRestoreInstanceState takes its first branch.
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
        // The buttons are set again from the stored preference through initControls, then the
        // choice that was not yet confirmed is checked again.
        super.onRestoreInstanceState(myState.getSuperState());
        
        initControls();
        // A value matching neither code keeps whatever initControls checked.
        if (TABS_VALUE.equals(myState.value)) mSelectTabs.setChecked(true);
        else if (LEGACY_VALUE.equals(myState.value)) mSelectLegacy.setChecked(true);
    }
    
    
}
