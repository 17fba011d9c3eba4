/*
 * Pages between keyboard tabs as a ViewPager fed by a KeyboardTabViewAdapter, keeping a
 * KeyboardTabStripView, the ime's keyboard type and shared preferences in step. init must run
 * first: it links strip and adapter, sets this pager's adapter and installs the observers and page
 * listener. A selected page then initialises its keyboard, highlights the strip and requests the
 * matching layout through onKeyboardTypeListener. select goes the other way, moving to the page
 * for a keyboard chosen by the ime. needToSwipe and isScanIME carry a forced page refresh from one
 * select call to a later one.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.OnKeyboardTypeListener;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.KeyboardTabViewConfiguration;
import com.android.inputmethod.latin.settings.SelectNavigationPreference;
import com.android.inputmethod.latin.settings.SelectTabPreference;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.KeyboardSelectionRequest;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.symbol.util.Log;

public class KeyboardTabView extends ViewPager {

    private static final String TAG = "KeyboardTabView";

    private OnKeyboardTypeListener onKeyboardTypeListener;

    private OnKeyboardTabViewAnimationListener onKeyboardTabViewAnimationListener;

    private KeyboardTabStripView strip;
    private KeyboardTabViewAdapter adapter;
    /**
     * Set by init and by some select calls. While it is set, the next non-user select that takes
     * the swipe branch re-selects page 0, which clears it.
     */
    private boolean needToSwipe = false;
    /**
     * Set when select sees privateImeOptions equal to "scan". It forces the same page 0 refresh as
     * needToSwipe and is cleared together with it.
     */
    private boolean isScanIME = false;
     
     public KeyboardTabView(Context context) {
        super(context);
    }

    /**
     * Creates the adapter that init and select depend on; the single-argument constructor leaves
     * it unset.
     */
    public KeyboardTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        adapter = new KeyboardTabViewAdapter(context);
    }

    public KeyboardTabView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    /**
     * Dumps the current tabs state as a multi-line entry in the Log.
     *
     * @param context identifies the context in which the dump is triggered
     */
    private void dump(String context) {

        if (Log.isLoggable(TAG, android.util.Log.VERBOSE)) {

            Log.v(TAG, String.format("dump(%s) tabs: %d", context, getChildCount()));

            for ( int i=0 ; i < getChildCount() ; i++) {
                // Children are numbered from 1 in the log, so child[1] is getChildAt(0).
                Log.v(TAG, String.format("dump(%s) child[%d]: %s", context, 1 + i, getChildAt(i)));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*to update tab view accordingly when setting changes*/
	public void updateTabView(SharedPreferences sharedPreferences) {
		// Outside alphanumeric modes the strip is always shown. In alphanumeric mode tabs
		// navigation shows it, legacy navigation shows it only while show_suggestions is on, and
		// any other navigation value leaves its visibility unchanged. Before init there is no
		// strip, so nothing happens.
		boolean isAlphaMode = isAlphaNumericMode(LatinIME.getLatineIMEInstance().getCurrentInputEditorInfo());
		
		if (strip != null) {
	        if (isAlphaMode) {
                String navigation = sharedPreferences.getString("pref_navigation", SelectNavigationPreference.DEFAULT_VALUE);
                if (navigation.equals(SelectNavigationPreference.TABS_VALUE)) {
                    strip.setVisibility(View.VISIBLE);
                } else if (navigation.equals(SelectNavigationPreference.LEGACY_VALUE) && getSuggestionStripViewStatus(sharedPreferences)) {
                    strip.setVisibility(View.VISIBLE);
                } else if (navigation.equals(SelectNavigationPreference.LEGACY_VALUE) && !getSuggestionStripViewStatus(sharedPreferences)) {
                    strip.setVisibility(View.GONE);
                }
            } else {
                strip.setVisibility(View.VISIBLE);
            }
	    }
	}

    public void init(KeyboardTabStripView strip) {
        // Makes the first non-user select after init refresh page 0 through the swipe branch.
        needToSwipe = true;
        Log.d(TAG, "init >>>");

        this.strip = strip;

        /* register shared preference change listener*/
        registerSharedPrefChangeListener();

        /* check for strip visibility as per setting value*/
        updateTabView(PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance().getApplicationContext()));

        // The strip gets this pager before it builds labels, because its reload reads
        // getCurrentItem. The observer is registered before adapter.init, so any change reported
        // during that init already reaches initKeyboard.
        strip.setAdapter(this, adapter);
        setAdapter(adapter);
        adapter.registerDataSetObserver(adapterObserver);

        adapter.init();

        setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset is the fraction, from 0 up to 1, of the way toward the next page.
                if (onKeyboardTabViewAnimationListener != null) {
                     onKeyboardTabViewAnimationListener.onAnimating(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                dump("onPageSelected");
                // Activates the newly current keyboard and deactivates the others before its
                // layout is requested.
                initKeyboard();

                // The position maps to a tab type, then to a tab id and its configuration. The
                // true flag marks the layout request as coming from a page change.
                String tabId = KeyboardTabViewAdapter.keyboardIdToTabId(adapter.getTabType(position));

                KeyboardTabViewConfiguration conf = KeyboardTabViewAdapter.tabIdToConfiguration(getContext(), tabId);

                Log.d(TAG, String.format("onTabChanged: [%d] %s", position, conf));

                requestLayoutUpdate(conf, true);
                strip.select(position);
                // Each page that implements OnTabSelectionListener gets exactly one call per page
                // change, telling it whether it is now the selected page.
                for (int i = 0; i < adapter.getCount(); i++) {
                    View page = adapter.getPage(i);
                    if (page instanceof OnTabSelectionListener) {
                        if (position == i) {
                            ((OnTabSelectionListener) page).onSelected();
                        } else {
                            ((OnTabSelectionListener) page).onUnSelected();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        Log.d(TAG, "init <<<");
    }

    /**
     * Re-initialises the keyboards whenever the adapter's pages change, since the view at the
     * current position may now be different.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            initKeyboard();
            dump("onChanged");
        }
    };

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly. A change
     * to any key reruns updateTabView.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener tabConfigurationListener 
    			= new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                updateTabView(sharedPreferences);
        }
    };

    /**
     * Only MainKeyboardView children are touched. The one equal to the adapter's page at the
     * current position gets init and every other one gets uninit, so one keyboard is active at a
     * time.
     */
    private void initKeyboard() {
        View curr = adapter.getPage(getCurrentItem());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MainKeyboardView) {
                MainKeyboardView keyboard = (MainKeyboardView) child;
                if (keyboard.equals(curr)) {
                    keyboard.init();
                } else {
                    keyboard.uninit();
                }
            }
        }
    }

    private void rollover(int currentPosition) {
        // Hands this pager and the position to the adapter's rollover.
        adapter.rollover(KeyboardTabView.this, currentPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the height at the tallest child from the last measure pass and ignores the parent's
        // height spec. Example: children measured at 180 and 240 give AT_MOST 240. Before any
        // child has been measured every height is 0, so the keyboard height from ResourceUtils and
        // the current settings is used instead.
        int largestHeight = 0;

        for ( int index=0 ; index < getChildCount() ; index++) {

        	View child = getChildAt(index);
            int childHeight = child.getMeasuredHeight();

            if (childHeight > largestHeight)
            {
                largestHeight = childHeight;
            }
        }
        if(largestHeight == 0) {
             largestHeight = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent());
             Log.v(TAG, String.format("onMeasure: largestHeight=%d from ResourceUtils.getKeyboardHeight()", largestHeight));
        }
        int newHeight = MeasureSpec.makeMeasureSpec(largestHeight, MeasureSpec.AT_MOST);
        Log.v(TAG, String.format("onMeasure: largestHeight=%d, heightMeasureSpec=0x%x", largestHeight, newHeight));
        super.onMeasure(widthMeasureSpec, newHeight);
    }

    public View getCurrentPage() {
        return adapter.getPage(getCurrentItem());
    }

    public void setOnKeyboardTypeListener(OnKeyboardTypeListener onKeyboardTypeListener) {
        this.onKeyboardTypeListener = onKeyboardTypeListener;
    }

    public void setOnKeyboardTabViewAnimationListener(OnKeyboardTabViewAnimationListener onKeyboardTabViewAnimationListener) {
        this.onKeyboardTabViewAnimationListener = onKeyboardTabViewAnimationListener;
    }

    public void select(Keyboard keyboard, KeyboardSelectionRequest request, EditorInfo currentEditorInfo) {
        // Entry point for a keyboard chosen by the ime. It updates the adapter for the editor,
        // retitles page 0 from the subtype and, unless the user made the request, moves the pager
        // to that keyboard's page or to a preferred tab. A keyboard without a tab configuration
        // leads to a new request for the active tab's layout.
        dump("select");

        Log.d(TAG, String.format("select(%s, %s, %s)", keyboard, request, currentEditorInfo));

        adapter.update(currentEditorInfo);

        String qwertyTabId = KeyboardTabViewAdapter.keyboardIdToTabId(0);

        KeyboardTabViewAdapter.tabIdToConfiguration(getContext(), qwertyTabId);

        // Page 0 is titled with at most two upper-cased letters of the subtype's middle display
        // name, so "English" becomes "EN". A one-letter name is kept as it is, just upper-cased.
        // An empty or null name leaves the title alone, and the title is only written when it
        // differs.
        String shortDisplayName = keyboard.mId.mSubtype.getMiddleDisplayName();
        if (!TextUtils.isEmpty(shortDisplayName)) {
            if (shortDisplayName.length() > 2) {
                shortDisplayName = shortDisplayName.substring(0, 2);
            }
            shortDisplayName = shortDisplayName.toUpperCase();
            if (!shortDisplayName.equals(adapter.getPageTitle(0))) {
                adapter.setPageTitle(0, shortDisplayName);
            }
        }

        // The keyboard's mElementId serves as the requested tab type and as the key of its
        // configuration; the active one comes from the page now shown.
        int currentTab = keyboard.mId.mElementId;
        String currentTabId = KeyboardTabViewAdapter.keyboardIdToTabId(currentTab);
        String activeTabId = KeyboardTabViewAdapter.keyboardIdToTabId(
                adapter.getTabType(getCurrentItem()));

        KeyboardTabViewConfiguration requestedTabConfig =
                KeyboardTabViewAdapter.tabIdToConfiguration(getContext(), currentTabId);
        KeyboardTabViewConfiguration activeTabConfig =
                KeyboardTabViewAdapter.tabIdToConfiguration(getContext(), activeTabId);

        Log.d(TAG, String.format("select: %s, current: %s",
                requestedTabConfig != null ? requestedTabConfig.toString(getContext()) : currentTabId,
                activeTabConfig != null ? activeTabConfig.toString(getContext()) : activeTabId));

        if (requestedTabConfig == null) {

            // The requested layout has no tab; keep the current one.

            Log.d(TAG, String.format("select: requested unsupported layout %s, enforcing %s",
                    currentTabId, activeTabConfig));

            // Sent with fromAnimation false, since no page change caused it.
            requestLayoutUpdate(activeTabConfig, false);
        }
        else {

            // We have a supported layout. Lets check if we need to scroll to the corresponding page.
            reportLayoutUpdate(currentTab);

            // A request from the user leaves the pager where it is.
            if (!request.isFromUser()) {

                // The request did not come from the user; scroll to the matching page.

            	int focusedTab = adapter.getPageIndex(requestedTabConfig.id);

                // A configuration id with no page falls back to the first page.
                if (focusedTab == -1) {
                    focusedTab = 0;
                }

                // Shift counts only when both the shift flag and the touch-fired flag are stored
                // as true. The same rule holds for a double-tapped shift with the shift lock flag.
                boolean isShift = PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance()
                            .getApplicationContext()).getBoolean("pref_key_shift_pressed", false)
                            && PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance()
                                    .getApplicationContext()).getBoolean("pref_key_on_touch_fired",
                                    false);

                boolean isDoubleTappedShift = PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance()
                            .getApplicationContext()).getBoolean("pref_key_shift_lock_pressed", false)
                            && PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance()
                                    .getApplicationContext()).getBoolean("pref_key_on_touch_fired",
                                    false);

                if (isShift) {
                	
                    // A single shift is used once: both flags are cleared with commit, which
                    // writes synchronously, so the next select reads them as false. The shift lock
                    // flag is not cleared here.
                    PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance()
                            .getApplicationContext()).edit().putBoolean("pref_key_shift_pressed", false).commit();
                    PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance()
                            .getApplicationContext()).edit().putBoolean("pref_key_on_touch_fired", false).commit();
                }

                /* remember a scan request so that the tab swipe below is forced */
                if (currentEditorInfo.privateImeOptions != null &&
                        currentEditorInfo.privateImeOptions.equals("scan")) {
                    isScanIME = true;
                }

                if (KeyboardTabView.isAlphaNumericMode(currentEditorInfo) && !isShift && !isDoubleTappedShift ) {
					String key;
				   /*for a scan request, the tab is the scanner if the scan tab setting is on,
					* else the focused tab is the preferred one from the settings
					*/
                    if (currentEditorInfo.privateImeOptions != null &&
                            currentEditorInfo.privateImeOptions.equals("scan")) {

                        if (Settings.readShowScanTab(PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()))) {
                            key = SelectTabPreference.ELEMENT_SCANNER;

                        } else {
                            key = Settings.readPreferredFocussedTabForAlphaNumeric(
                                    PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()), getContext().getApplicationContext().getResources());

                        }
                    } else {
                        key = Settings.readPreferredFocussedTabForAlphaNumeric(
                                PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()), getContext().getApplicationContext().getResources());

                    }
                    // createSummary turns the setting key into a tab title, and the page is looked
                    // up by that title. An unknown key gives "-1", which matches no page, so index
                    // 0 is used.
                    int focussedIndex = adapter.getPageIndex(createSummary(key));
                    if (focussedIndex == -1) {
                        Log.d(TAG, "focussedIndex= -1..something WRONG.");
                        focussedIndex = 0;
                    }

                    focusedTab = focussedIndex;
				}
                

                Log.d(TAG, String.format("select: scrolling from %d to %d", getCurrentItem(), focusedTab));
                // In the workaround case without shift, the pager bounces to page 1 and back to
                // page 0 instead of going to focusedTab. Because ViewPager reports onPageSelected
                // only when the item changes, passing through page 1 makes page 0 a fresh
                // selection. Its keyboard is then initialised and requested again.
                if (adapter.isWorkAroundExceptScan(focusedTab, requestedTabConfig.id) && !isShift
                        && !isDoubleTappedShift) {

                    if (Settings.inOnlyOneTabEnabled(PreferenceManager.getDefaultSharedPreferences(getContext()
                                    .getApplicationContext()))
                            && !Settings.readShowScanTab(PreferenceManager.getDefaultSharedPreferences(getContext()
                            .getApplicationContext()))) {

                        setCurrentItem(1, false);
                        setCurrentItem(0, false);
                        // With only one tab enabled and no scan tab, the scan page at position 1
                        // is removed once the bounce is done.
                        adapter.removeScanPage(1);

                    }else {

                        // Any of these conditions sets needToSwipe. It stays set until a swipe
                        // below consumes it.
                        if (adapter.getTabType(0) != 0
                                || getCurrentItem() != adapter.getTabType(focusedTab)
                                || ((MainKeyboardView) getCurrentPage()).getKeyboard() == null
                                || ((MainKeyboardView) getCurrentPage()).getKeyboard() != null
                                        && ((MainKeyboardView) getCurrentPage())
                                        .getKeyboard().getId().mElementId > 4)
                            needToSwipe = true;

                        // The casts above expect the current page to be a MainKeyboardView. In
                        // effect, needToSwipe is set when the first tab type is not 0, when the
                        // current position differs from the focused tab's type, or when the
                        // current keyboard is missing or has an element id above 4. One bounce
                        // clears both flags, so a scan request forces one refresh at a time.
                        if (needToSwipe || isScanIME) {
                        	needToSwipe = false;
                            isScanIME = false;
                            setCurrentItem(1, false);
                            setCurrentItem(0, false);
                        }
                    }
                }
                else
                {
                	/* for a tab of type 5, pass through the preceding page first */
                   if (focusedTab > 0 && adapter.getTabType(focusedTab) == 5) {
                       // Passing through focusedTab - 1 makes focusedTab a change even when it is
                       // already shown, so onPageSelected fires for it. Example: with focusedTab 3
                       // already current, the pager goes 3, 2, 3.
                       setCurrentItem(focusedTab - 1, false);
                    }
                    setCurrentItem(focusedTab, false);

                }
            }
        }
    }

	/**
	 * Returns the tab title for a focused tab setting value.
	 * 
	 * @param key
	 *            focused tab setting value
	 * @return the tab title, or "-1" for an unknown value
	 */
	private String createSummary(String key) {
        String summary = "-1";
        // A null key throws NullPointerException, because a switch on a String dereferences it.
        switch (key) {
            case SelectTabPreference.ELEMENT_SCANNER:
                summary = getResources().getString(R.string.keyboard_selector_scanner);
			break;
            case SelectTabPreference.ELEMENT_NUMBER:
                summary = getResources().getString(R.string.keyboard_selector_numeric);
                break;
            case SelectTabPreference.ELEMENT_SYMBOLS:
                summary = getResources().getString(R.string.keyboard_selector_symbols);
                break;
            case SelectTabPreference.ELEMENT_ALPHABET:
                summary = getResources().getString(R.string.keyboard_selector_alpha);
                break;
        }
        
        return summary;
    }

    /**
     * Returns if the current keyboard mode is an alphanumeric mode.
     *
     * @param currentInputEditorInfo
     * @return if the current keyboard mode is an alphanumeric mode
     */
    public static boolean isAlphaNumericMode(EditorInfo currentInputEditorInfo) {
        final int currentMode = KeyboardLayoutSet.Builder.getKeyboardMode(currentInputEditorInfo);
        // The five listed modes share one assignment, which ends the switch; every other mode,
        // unknown ones included, counts as alphanumeric.
        boolean isAlphaNumericMode = true;
        switch (currentMode) {
            case KeyboardLayoutSet.MODE_PHONE:
            case KeyboardLayoutSet.MODE_NUMBER:
            case KeyboardLayoutSet.MODE_DATE:
            case KeyboardLayoutSet.MODE_TIME:
            case KeyboardLayoutSet.MODE_DATETIME:
                isAlphaNumericMode = false;
        }
        return isAlphaNumericMode;
    }

    private void reportLayoutUpdate(int tabKeyboardLayoutId) {

        // Only logs the tab configuration for the layout id, or the raw tab id when there is none;
        // it changes no state.
        String targetTabId = KeyboardTabViewAdapter.keyboardIdToTabId(tabKeyboardLayoutId);
        KeyboardTabViewConfiguration targetTabConf =
                KeyboardTabViewAdapter.tabIdToConfiguration(getContext(), targetTabId);

        Log.d(TAG, String.format("reportLayoutUpdate: %s",
                targetTabConf == null ? targetTabId : targetTabConf.toString(getContext())));
    }

    private void requestLayoutUpdate(KeyboardTabViewConfiguration conf, boolean fromAnimation) {

        // conf must not be null, because its id is read directly. fromAnimation is true from a
        // page change and false from select's fallback, and it travels in the
        // KeyboardSelectionRequest. Without a listener the request is dropped.
        String targetTabId = KeyboardTabViewAdapter.keyboardIdToTabId(conf.id);
        KeyboardTabViewConfiguration targetTabConf =
                KeyboardTabViewAdapter.tabIdToConfiguration(getContext(), targetTabId);

        Log.d(TAG, String.format("requestLayoutUpdate: %s",
                targetTabConf == null ? targetTabId : targetTabConf.toString(getContext())));

        switch (conf.id) {
            case 100:
                // The scanner tab changes no layout; no event is sent to the ime.
                reportLayoutUpdate(conf.id);
                break;
            default:
                // Request for kbd type change
                if (onKeyboardTypeListener != null) {
                    onKeyboardTypeListener.onKeyboardTypeSelected(
                            new KeyboardSelectionRequest(conf.id, fromAnimation));
                }
                break;
        }
    }

    public void registerSharedPrefChangeListener() {
            // Called from init, so each init run registers the same listener object again on the
            // ime instance's default preferences.
            PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance())
                    .registerOnSharedPreferenceChangeListener(tabConfigurationListener);
    }

    private boolean getSuggestionStripViewStatus(SharedPreferences prefs) {	
		// A missing show_suggestions value counts as on.
		return prefs.getBoolean("show_suggestions", true);
	}
}
