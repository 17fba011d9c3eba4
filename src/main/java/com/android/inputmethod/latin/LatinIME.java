/*
 * Runs the input method: onCreate sets up settings, the keyboard API's storers and a broadcast
 * receiver, onCreateInputView builds the tab view, and onStartInputView reloads settings and picks
 * a keyboard for the field. The field's EditorInfo is merged with what the keyboard API stored or
 * broadcast for its app (withInputInfo), mapped to an element id, built into a fresh Keyboard by
 * getKeyboard, and handed to the tab view. The merged info is kept in mEditorInfo for later tab
 * selections. Key events from the pages come back through onKey, which edits text through the
 * current InputConnection. For a programmable key, it either stores a navigation tab and notifies
 * the adapter or types the remapped value.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardTabStripView;
import com.android.inputmethod.keyboard.KeyboardTabView;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.internal.KeyboardNavigationAdapter;
import com.android.inputmethod.keyboard.internal.RemapParams;
import com.android.inputmethod.latin.settings.KeyboardTabViewConfiguration;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.KeyboardSelectionRequest;
import com.android.inputmethod.latin.utils.SwipeAssistManager;
import com.android.util.analytics.Reporter;
import com.symbol.db.enabledisable.DisableStorer;
import com.symbol.db.inputmethodstorer.InputMethodStorer;
import com.symbol.db.util.EKBContracts;
import com.symbol.ekb.EkbImplService;

/**
 * The input method Android starts: a tab strip over a pager of keyboard and scan tabs.
 */
public class LatinIME extends InputMethodService
        implements OnKeyboardTypeListener, KeyboardView.OnKeyboardActionListener {

    // Codes of the programmable keys in res/xml.
    public static final int CODE_NUMERIC_P1 = -201;
    public static final int CODE_NUMERIC_P2 = -202;
    public static final int CODE_NUMERIC_P3 = -203;
    public static final int CODE_NUMERIC_P4 = -204;
    public static final int CODE_ALPHA_P1 = -205;

    /**
     * Set in onCreate and never cleared. MainKeyboardView.init reads it through
     * getLatineIMEInstance, so a page can only init after the service was created.
     */
    private static LatinIME sInstance;

    /**
     * Null until onCreateInputView runs. onStartInputView and setInputViewVisibility check it,
     * while showKeyboardFor, onKeyboardTypeSelected and onKey use it without a check.
     */
    private KeyboardTabView mTabView;
    /**
     * Set from outside through setNavigationAdapter. While it is null, a navigation key only
     * stores the tab id.
     */
    private KeyboardNavigationAdapter mNavigationAdapter;
    // The field being edited, with what the keyboard API set for its app.
    private EditorInfo mEditorInfo = new EditorInfo();

    /**
     * Applies input info broadcast by the keyboard API to the current field, only while the input
     * view is shown and only when the intent carries an EditorInfo extra under "info".
     */
    private final BroadcastReceiver mInputInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final EditorInfo info = intent.getParcelableExtra("info");
            if (info != null && isInputViewShown()) {
                showKeyboardFor(withInputInfo(getCurrentInputEditorInfo(), info));
            }
        }
    };

    public static LatinIME getLatineIMEInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Settings.init(this);
        Reporter.getInstance().init(this);
        // Both storers open the same database name and version. They are opened here because
        // onEvaluateInputViewShown and onStartInputView query them.
        DisableStorer.getInstance().open(this, EKBContracts.DATABASE_NAME, EKBContracts.DATABASE_VERSION);
        InputMethodStorer.getInstance().open(this, EKBContracts.DATABASE_NAME, EKBContracts.DATABASE_VERSION);
        // The receiver is registered as not exported, so broadcasts from other apps are not
        // delivered to it.
        registerReceiver(mInputInfoReceiver, new IntentFilter(EkbImplService.ACTION), Context.RECEIVER_NOT_EXPORTED);
        SwipeAssistManager.getInstance().init(this);
        SwipeAssistManager.getInstance().connect();
    }

    @Override
    public void onDestroy() {
        SwipeAssistManager.getInstance().disconnect();
        unregisterReceiver(mInputInfoReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // Inflated without a parent. The tab view's parent is the view whose visibility
        // onWindowShown and onWindowHidden toggle.
        final View view = getLayoutInflater().inflate(R.layout.input_view, null);
        mTabView = (KeyboardTabView) view.findViewById(R.id.keyboard_tab_view);
        // The tab view gets its strip from the same inflated layout and reports tab choices back
        // to onKeyboardTypeSelected.
        mTabView.init((KeyboardTabStripView) view.findViewById(R.id.keyboard_tab_strip));
        mTabView.setOnKeyboardTypeListener(this);
        return view;
    }

    /**
     * The input view is GONE while the window is hidden, so that its views see it.
     */
    @Override
    public void onWindowShown() {
        super.onWindowShown();
        setInputViewVisibility(View.VISIBLE);
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        setInputViewVisibility(View.GONE);
    }

    /**
     * Does nothing until onCreateInputView has built the view.
     */
    private void setInputViewVisibility(int visibility) {
        if (mTabView != null) {
            ((View) mTabView.getParent()).setVisibility(visibility);
        }
    }

    public void setNavigationAdapter(KeyboardNavigationAdapter adapter) {
        mNavigationAdapter = adapter;
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        // The new field may belong to an app for which the keyboard is disabled, or no longer.
        updateInputViewShown();
    }

    /**
     * No keyboard shows for an app that the keyboard API disabled.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        // The host's own decision must hold and the field's package must not be in the disabled
        // list. A null EditorInfo or package name is never treated as disabled.
        return super.onEvaluateInputViewShown() && !(editorInfo != null && editorInfo.packageName != null
                && DisableStorer.getInstance().hasPackageName(editorInfo.packageName));
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // The host starts the view of a disabled app's field too, though none was created.
        if (mTabView == null) {
            return;
        }
        // Settings reload at every start, so changes made in the settings screens apply to the
        // next field. The tab view then rereads which tabs to show.
        Settings.getInstance().loadSettings();
        mTabView.updateTabView(PreferenceManager.getDefaultSharedPreferences(this));
        // Input info stored for the field's package overrides the field's type and options where
        // the API set them.
        showKeyboardFor(withInputInfo(editorInfo,
                InputMethodStorer.getInstance().getInputInfo(editorInfo.packageName)));
    }

    /**
     * A copy of the field with the input type and private IME options that the keyboard API set,
     * where it set them.
     */
    private static EditorInfo withInputInfo(EditorInfo field, EditorInfo set) {
        // The copy goes through a Parcel, so changing inputType or privateImeOptions leaves the
        // host's EditorInfo as it was. The parcel is rewound to 0 before reading and recycled
        // afterwards.
        final Parcel parcel = Parcel.obtain();
        field.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final EditorInfo info = EditorInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // A type of 0 (TYPE_NULL) or below means the API set none, so the field keeps its own. For
        // example, a stored TYPE_CLASS_PHONE (3) replaces a text field's type and later selects
        // ELEMENT_PHONE.
        if (set.inputType > 0) {
            info.inputType = set.inputType;
        }
        if (!TextUtils.isEmpty(set.privateImeOptions)) {
            info.privateImeOptions = set.privateImeOptions;
        }
        return info;
    }

    private void showKeyboardFor(EditorInfo editorInfo) {
        // Stored first, so that a later onKeyboardTypeSelected selects with the same field info.
        mEditorInfo = editorInfo;
        final Keyboard keyboard = getKeyboard(elementIdFor(editorInfo));
        mTabView.select(keyboard, new KeyboardSelectionRequest(keyboard.mId.mElementId), editorInfo);
    }

    /**
     * Phone fields get the phone element. Number, date, time and datetime fields share the numeric
     * element, and text and every other mode get the alphabet.
     */
    private static int elementIdFor(EditorInfo editorInfo) {
        switch (KeyboardLayoutSet.Builder.getKeyboardMode(editorInfo)) {
            case KeyboardLayoutSet.MODE_PHONE:
                return KeyboardId.ELEMENT_PHONE;
            case KeyboardLayoutSet.MODE_NUMBER:
            case KeyboardLayoutSet.MODE_DATE:
            case KeyboardLayoutSet.MODE_TIME:
            case KeyboardLayoutSet.MODE_DATETIME:
                return KeyboardId.ELEMENT_NUMBER;
            default:
                return KeyboardId.ELEMENT_ALPHABET;
        }
    }

    @Override
    public void onKeyboardTypeSelected(KeyboardSelectionRequest request) {
        final Keyboard keyboard = getKeyboard(request.getLayoutId());
        // The request names a layout of the current page's tab: that page shows it from now on.
        final View page = mTabView.getCurrentPage();
        // Scan pages and other views are left alone. A keyboard page takes the new layout and
        // re-inits, and init then keeps that layout because getKeyboard is no longer null.
        if (page instanceof MainKeyboardView) {
            ((MainKeyboardView) page).setKeyboard(keyboard);
            ((MainKeyboardView) page).init();
        }
        // Selects with the field info that showKeyboardFor saved.
        mTabView.select(keyboard, request, mEditorInfo);
    }

    /**
     * The keyboard of an element; a programmable key that switches tabs shows the tab's name.
     */
    public Keyboard getKeyboard(int elementId) {
        // Element ranges pick the XML: 7 and above load numeric (phone and number share it), 5 and
        // 6 load symbols, and anything below 5 loads alpha. For example, ELEMENT_PHONE (7) loads
        // kbd_numeric.
        final int xml = elementId >= KeyboardId.ELEMENT_PHONE ? R.xml.kbd_numeric
                : elementId >= KeyboardId.ELEMENT_SYMBOLS ? R.xml.kbd_symbols : R.xml.kbd_alpha;
        // A new Keyboard is parsed on every call, tagged with the first locale of the current
        // configuration.
        final Keyboard keyboard = new Keyboard(this, xml, new KeyboardId(elementId,
                new RichInputMethodSubtype(getResources().getConfiguration().getLocales().get(0))));
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Only each key's primary code is checked. A key that navigates in legacy mode is
            // relabelled with its target tab's name.
            final int tab = getNavigationTab(key.codes[0]);
            if (tab != -1) {
                key.label = new KeyboardTabViewConfiguration(tab, 0).getLabel(this);
            }
        }
        return keyboard;
    }

    /**
     * In legacy navigation, numeric P3, numeric P4 and alpha P1 switch to the symbols, alpha and
     * numeric tab while that tab is shown. The tab's id, or -1 for a key that types.
     */
    private int getNavigationTab(int code) {
        // Preferences are read on each call, so toggling legacy mode or a tab's visibility applies
        // to the next keyboard built and the next key press.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!Settings.isInLegacyMode(prefs, getResources())) {
            return -1;
        }
        switch (code) {
            case CODE_NUMERIC_P3:
                // The key navigates only if its target tab is shown. Otherwise -1 makes
                // onProgrammableKey type the key's remap value.
                return Settings.readShowSpecialCharTab(prefs) ? KeyboardId.ELEMENT_SYMBOLS : -1;
            case CODE_NUMERIC_P4:
                return Settings.readShowAlphaTab(prefs) ? KeyboardId.ELEMENT_ALPHABET : -1;
            case CODE_ALPHA_P1:
                return Settings.readShowNumericTab(prefs) ? KeyboardId.ELEMENT_NUMBER : -1;
            default:
                return -1;
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        final InputConnection ic = getCurrentInputConnection();
        // Without a connection to a field the key is dropped, and the shift state does not change.
        if (ic == null) {
            return;
        }
        // Keys come only from keyboard pages, so the current page is cast to MainKeyboardView.
        final MainKeyboardView view = (MainKeyboardView) mTabView.getCurrentPage();
        switch (primaryCode) {
            case Keyboard.KEYCODE_SHIFT:
                // Shift toggles and stays on until the next character key clears it. Delete
                // removes one character before the cursor.
                view.setShifted(!view.isShifted());
                break;
            case Keyboard.KEYCODE_DELETE:
                ic.deleteSurroundingText(1, 0);
                break;
            case '\n':
                sendKeyChar('\n');
                break;
            case CODE_NUMERIC_P1:
            case CODE_NUMERIC_P2:
            case CODE_NUMERIC_P3:
            case CODE_NUMERIC_P4:
            case CODE_ALPHA_P1:
                onProgrammableKey(primaryCode, ic);
                break;
            default:
                // Shift acts once: the character is uppercased and shift is cleared, so 'a' (97)
                // becomes 'A' (65).
                if (view.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                    view.setShifted(false);
                }
                // Character.toChars gives a surrogate pair for code points above U+FFFF, so such
                // characters commit whole.
                ic.commitText(new String(Character.toChars(primaryCode)), 1);
                break;
        }
    }

    private void onProgrammableKey(int code, InputConnection ic) {
        final int tab = getNavigationTab(code);
        if (tab != -1) {
            // commit writes synchronously, so the tab strip, which is notified next, reads the new
            // index.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pref_navigat_index", tab).commit();
            if (mNavigationAdapter != null) {
                mNavigationAdapter.notifyDataSetChanged();
            }
            return;
        }
        // The remap values come from the SettingsValues loaded at the last input start, so edits
        // in the remapping screen apply from the next field.
        final RemapParams remap = Settings.getInstance().getCurrent().mRemapParams;
        final int value;
        switch (code) {
            case CODE_NUMERIC_P1:
                value = remap.mNumericP1;
                break;
            case CODE_NUMERIC_P2:
                value = remap.mNumericP2;
                break;
            case CODE_NUMERIC_P3:
                value = remap.mNumericP3;
                break;
            case CODE_NUMERIC_P4:
                value = remap.mNumericP4;
                break;
            // Only CODE_ALPHA_P1 reaches this case, because onKey calls this method for the five
            // programmable codes only.
            default:
                value = remap.mAlphaP1;
                break;
        }
        // Nothing, a bad value (0), a value that is no character and the emoji key (this keyboard
        // has no emoji page) type nothing.
        if (value > 0 && Character.isValidCodePoint(value)) {
            ic.commitText(new String(Character.toChars(value)), 1);
        }
    }

    @Override
    public void onText(CharSequence text) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    /**
     * Press, release and swipe events are received but have no effect.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
