package com.android.inputmethod.latin.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.inputmethod.latin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RemapPreference extends DialogPreference {
    /**
     * Used as the stored value when no radio button is checked, and as the fallback when nothing
     * has been persisted yet.
     */
    protected final String DEFAULT_VALUE = "";

    /**
     * Holds the value last loaded or saved; each newly built dialog view is filled from it.
     */
    protected String mCurrentValue;

    protected RadioButton mSelectToEmoji;
    protected RadioButton mSelectAsHex;
    protected RadioButton mSelectAsString;
    protected ViewGroup mHexValueGroup;
    protected EditText mHexValue;
    protected EditText mStringValue;

    public RemapPreference(Context context) {
        super(context);

        setDialogLayoutResource(R.layout.remap_preference);
        setPersistent(true);
    }

    public RemapPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.remap_preference);
        setPersistent(true);
    }

    /**
     * With restorePersistedValue false, the XML default from onGetDefaultValue is taken and
     * written at once, so storage and mCurrentValue agree from the start.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mCurrentValue = getPersistedString(DEFAULT_VALUE);
        } else {
            mCurrentValue = (String) defaultValue;
            persistString(mCurrentValue);
        }
    }

    /**
     * A false positiveResult, from cancelling the dialog, leaves both mCurrentValue and storage
     * unchanged.
     */
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // This is assigned before the legacy check. A refused save sets it back to the stored
            // value.
            mCurrentValue = getCurrentValue();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            Resources res = getContext().getResources();
            // In legacy mode, numeric_p3 is blocked while readShowSpecialCharTab is on, numeric_p4
            // while readShowAlphaTab is on, and alpha_p1 while readShowNumericTab is on. A blocked
            // save shows the toast and resets mCurrentValue, so the next dialog shows the stored
            // value. Every other key, and every key outside legacy mode, is stored before the
            // change listener is told.
            if(Settings.isInLegacyMode(prefs, res)) {

                switch (getKey()) {
                    case "pref_remapping_numeric_p3":if(Settings.readShowSpecialCharTab(prefs)){
                        Toast toast=Toast.makeText(getContext(),getContext().getResources().getString(R.string.can_not_be_applied_in_legacy_mode),Toast.LENGTH_SHORT);
                        toast.show();
                        mCurrentValue = getPersistedString(DEFAULT_VALUE);}
                    else{
                        persistString(mCurrentValue);
                        callChangeListener(mCurrentValue);
                    }
                        break;
                    case "pref_remapping_numeric_p4":if(Settings.readShowAlphaTab(prefs)){
                        Toast toast=Toast.makeText(getContext(),getContext().getResources().getString(R.string.can_not_be_applied_in_legacy_mode),Toast.LENGTH_SHORT);
                        toast.show();
                        mCurrentValue = getPersistedString(DEFAULT_VALUE);}
                    else{
                        persistString(mCurrentValue);
                        callChangeListener(mCurrentValue);
                    }
                        break;
                    case "pref_remapping_alpha_p1":if(Settings.readShowNumericTab(prefs)){
                        Toast toast=Toast.makeText(getContext(),getContext().getResources().getString(R.string.can_not_be_applied_in_legacy_mode),Toast.LENGTH_SHORT);
                        toast.show();
                        mCurrentValue = getPersistedString(DEFAULT_VALUE);}
                    else
                    {
                        persistString(mCurrentValue);
                        callChangeListener(mCurrentValue);
                    }
                        break;
                    default:persistString(mCurrentValue);
                        callChangeListener(mCurrentValue);
                        break;
                }
            }
            else {
                persistString(mCurrentValue);
                callChangeListener(mCurrentValue);
            }
        }
    }

    /**
     * Wires the buttons so only the editor for the chosen type is shown, then installs the input
     * filters. initControls runs last because it needs every control field already set.
     */
    @Override
    protected View onCreateDialogView() {
        View v = super.onCreateDialogView();

        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.key_remapping_type);
        mSelectToEmoji = (RadioButton) radioGroup.findViewById(R.id.key_remapping_to_emoji);
        mSelectAsHex = (RadioButton) radioGroup.findViewById(R.id.key_remapping_as_unicode_value);
        mSelectAsString = (RadioButton) radioGroup.findViewById(R.id.key_remapping_as_string);
        mHexValueGroup = (ViewGroup) radioGroup.findViewById(R.id.key_remapping_unicode_value_group);
        mHexValue = (EditText) radioGroup.findViewById(R.id.key_remapping_unicode_value);
        mStringValue = (EditText) radioGroup.findViewById(R.id.key_remapping_string_value);

        // Emoji needs no input: the hex row turns INVISIBLE and keeps its space, while the text
        // box is removed from the layout.
        mSelectToEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHexValueGroup.setVisibility(View.INVISIBLE);
                mStringValue.setVisibility(View.GONE);
            }
        });

        // Focus moves to the hex field with the cursor at its end, so typing continues after the
        // existing digits.
        mSelectAsHex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHexValueGroup.setVisibility(View.VISIBLE);
                mHexValue.requestFocus();
                mHexValue.setSelection(mHexValue.getText().length());
                mStringValue.setVisibility(View.GONE);
            }
        });

        // The filters run in array order: letters are upper-cased, text past six characters is
        // cut, then any insertion with a non-hex character is dropped whole. Returning "" refuses
        // the change and null keeps it. For example, "1F6G" is refused, while "1f600" becomes
        // "1F600". Six digits cover the highest code point, 10FFFF.
        mHexValue.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(6),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for(int i = start; i < end; i++){
                            String checkMe = String.valueOf(source.charAt(i));
                            Pattern pattern = Pattern.compile("[A-Fa-f0-9]");
                            Matcher matcher = pattern.matcher(checkMe);
                            boolean valid = matcher.matches();
                            if(!valid){
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });

        mSelectAsString.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHexValueGroup.setVisibility(View.GONE);
                mStringValue.setVisibility(View.VISIBLE);
                mStringValue.requestFocus();
                mStringValue.setSelection(mStringValue.getText().length());
            }
        });

        // The text box holds at most one code point and is only ever replaced whole. An edit that
        // starts after position 0, or keeps part of the old text, is refused. The loop counts code
        // points, so an emoji stored as a surrogate pair counts once, while "ab" counts two and is
        // refused. Empty input counts zero, so the whole text can be cleared.
        mStringValue.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (dstart != 0) {
                            return "";
                        }
                        if (dend - dstart < dest.length()) {
                            return "";
                        }

                        int glyphCount = 0;
                        String newString = source.subSequence(start, end).toString();
                        for(int i = 0, len = newString.length(); i < len; ){
                            i += Character.charCount(newString.codePointAt(i));
                            glyphCount++;
                        }
                        if(glyphCount > 1)
                            return "";

                        return null;
                    }
                }
        });

        initControls(mCurrentValue);

        return v;
    }

    /**
     * Passes the default value attribute on as a string; onSetInitialValue then uses it.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    private String getCurrentValue() {
        String value;
        if(mSelectToEmoji.isChecked()) {
            value = "\\EMOJI";
        } else if(mSelectAsHex.isChecked()) {
            value = "\\u" + mHexValue.getText().toString();
        } else if(mSelectAsString.isChecked()) {
            value = mStringValue.getText().toString();
        } else {
            value = DEFAULT_VALUE;
        }
        return value;
    }

    private void initControls(String value) {
        if("\\EMOJI".equals(value)) {
            mSelectToEmoji.setChecked(true);
            mHexValueGroup.setVisibility(View.INVISIBLE);
            mStringValue.setVisibility(View.GONE);
        } else if(value.startsWith("\\u")) {
            mSelectAsHex.setChecked(true);
            int codepoint = 0;
            try {
                codepoint = Integer.parseInt(value.substring("\\u".length()), 16);
            } catch(Exception e) {}
            mHexValue.setText(String.format("%04X", codepoint));
            mHexValueGroup.setVisibility(View.VISIBLE);
            mHexValue.requestFocus();
            mHexValue.setSelection(mHexValue.getText().length());
            mStringValue.setVisibility(View.GONE);
        } else {
            mSelectAsString.setChecked(true);
            mHexValueGroup.setVisibility(View.GONE);
            mStringValue.setText(value);
            mStringValue.setVisibility(View.VISIBLE);
            mStringValue.requestFocus();
            mStringValue.setSelection(mStringValue.getText().length());
        }
    }

    /* Keeps the dialog's unsaved input while the dialog is showing. */

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only an open dialog gets a SavedState; otherwise the base state is returned as is.
        final Parcelable superState = super.onSaveInstanceState();
        final Dialog dialog = getDialog();
        if(dialog == null || !dialog.isShowing())
            return superState;
        final SavedState myState = new SavedState(superState);
        myState.value = getCurrentValue();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state type comes from a closed dialog and goes straight to the base class.
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        // The base state is restored first because it reopens the dialog. That builds the
        // controls, which initControls then overwrites with the unsaved value.
        super.onRestoreInstanceState(myState.getSuperState());

        initControls(myState.value);
    }

    /**
     * The parcel holds the base state followed by the one string; the Parcel constructor reads
     * them in the same order writeToParcel writes them.
     */
    static final class SavedState extends Preference.BaseSavedState {
        String value;

        public SavedState(Parcel source) {
            super(source);

            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(value);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
