/*
 * Supplies the keyboard's tabbed pager, where each tab type is an integer id from
 * KeyboardTabViewConfiguration bound to one inflated View, and the ordered list of types decides
 * pager positions. init inflates a page per configuration and fills that list; update later adds
 * or drops types for the current editor and its settings, then re-sorts them into a fixed order.
 * The PagerAdapter callbacks read positions through the types list and views through the pages
 * map, so the two must stay in step. rollover edits the list so swiping past either end wraps
 * around.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.KeyboardTabViewConfiguration;
import com.android.inputmethod.latin.settings.Settings;
import com.symbol.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class KeyboardTabViewAdapter extends PagerAdapter {
    private static final String TAG = "KeyboardTabViewAdapter";
    /**
     * Ordered tab types: a type's index here is its pager position, and the list size is getCount.
     */
    private ArrayList<Integer> types = new ArrayList<Integer>();
    /**
     * One view per tab type, keyed by type id; removing a type from types leaves its view here, so
     * update can re-add the type without inflating again.
     */
    private HashMap<Integer, View> pages = new HashMap<Integer, View>();
    /**
     * Titles stored by setPageTitle, keyed by the id passed there; getPageTitle returns them
     * before any computed title.
     */
    private HashMap<Integer, CharSequence> titles = new HashMap<Integer, CharSequence>();
    private Context context;

    public KeyboardTabViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds all three collections from the configurations, which also discards titles set
     * earlier, and then refreshes the pager.
     */
    public void init() {
        types.clear();
        pages.clear();
        titles.clear();

        KeyboardTabViewConfiguration configurations[] = KeyboardTabViewConfiguration
                .getConfiguration(context);
        int index = 0;
        for (KeyboardTabViewConfiguration conf : configurations) {
            View page = null;
            switch (conf.id) {
                case 100:
                    // The scan tab (id 100) is inflated only when its setting is on; continue
                    // skips both addPage and the index increment, so the remaining tabs keep
                    // contiguous positions.
                    if (Settings.readShowScanTab(PreferenceManager.getDefaultSharedPreferences(context))) {
                        page = LayoutInflater.from(context).inflate(R.layout.scanner_layout, null);
                    } else {
                        continue;
                    }
                    break;
                default:
                    page = LayoutInflater.from(context).inflate(R.layout.main_keyboard_view, null);
                    break;
            }
            // The configuration is kept as the view's tag so the page can be mapped back to its
            // tab.
            page.setTag(conf);
            addPage(page, index++, conf.id);
            Log.d(TAG, String.format("init: added tab %s", conf.toString(context)));
        }
        notifyDataSetChanged();
    }


    private boolean isTypeAvailable(int type) {
        return types.indexOf(type) >= 0;
    }
    /**
     * Builds a wanted or unwanted flag per tab type for this editor, edits types only where a flag
     * disagrees with what is present, then forces the fixed order; types with no entry in layouts
     * are left as they are.
     */
    public void update(EditorInfo editorInfo){
        HashMap<Integer, Boolean> layouts = new HashMap<Integer,Boolean>();
        boolean changed = false;
        boolean isShift = false;
        // tab types: 0 alphabet, 5 symbols, 9 numeric, 100 scan
        switch(KeyboardLayoutSet.Builder.getKeyboardMode(editorInfo)) {
        case KeyboardLayoutSet.MODE_PHONE:
        case KeyboardLayoutSet.MODE_DATE:
        case KeyboardLayoutSet.MODE_TIME:
        case KeyboardLayoutSet.MODE_DATETIME:
                // Phone, date and time editors get only the numeric tab.
                layouts.put(0, false);
                layouts.put(5, false);
                layouts.put(9, true);
                break;
        case KeyboardLayoutSet.MODE_NUMBER:
                layouts.put(0, false);
                layouts.put(5, false);
                layouts.put(9, true);
                break;
        default:
            layouts.put(0, Settings.readShowAlphaTab(PreferenceManager.getDefaultSharedPreferences(context)));
            layouts.put(5, Settings.readShowSpecialCharTab(PreferenceManager.getDefaultSharedPreferences(context)));
            layouts.put(9, Settings.readShowNumericTab(PreferenceManager.getDefaultSharedPreferences(context)));
            break;

        }
		 // Shift counts as active only when both booleans in the application's default preferences
		 // are true.
		 if(PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance().getApplicationContext()).getBoolean("pref_key_shift_pressed", false) && PreferenceManager.getDefaultSharedPreferences(LatinIME.getLatineIMEInstance().getApplicationContext()).getBoolean("pref_key_on_touch_fired", false)) {
            isShift = true;
        }
        // With the single-tab setting on and shift not active, the scan tab is forced on whatever
        // its own setting says.
        if (Settings.inOnlyOneTabEnabled(PreferenceManager.getDefaultSharedPreferences(context)) && !isShift) {
            layouts.put(100, true);

        } else {
            layouts.put(100, Settings.readShowScanTab(PreferenceManager.getDefaultSharedPreferences(context)));

        }


        KeyboardTabViewConfiguration configurations[] = KeyboardTabViewConfiguration.getConfiguration(context);
        for (KeyboardTabViewConfiguration conf : configurations) {
            int type = conf.id;
            if (layouts.containsKey(type)) {
                if (layouts.get(type) && !isTypeAvailable(type)) {
                    // The insert index is clamped to the current size, e.g. order 3 with two types
                    // present inserts at 2; reschuffleType reorders afterwards anyway.
                    types.add(Math.min(types.size(), conf.order), conf.id);
                    changed = true;
                } else if (!layouts.get(type) && isTypeAvailable(type)) {
                    // indexOf is needed because remove with an int argument removes by position,
                    // not by value.
                    types.remove(types.indexOf(type));
                    changed = true;
                }
            }
        }
        // Reordering alone also counts as a change, so the pager moves its pages.
        ArrayList<Integer> unordered = new ArrayList<Integer>(types);
        reschuffleType();
        if (changed || !unordered.equals(types)) {
            notifyDataSetChanged();
        }

    }

    /**
     * Types other than 9, 0, 5 and 100 are dropped, and a duplicated type ends up once; for
     * example [0, 100, 9] becomes [9, 0, 100].
     */
    private void reschuffleType() {
        ArrayList<Integer> previousTypes = new ArrayList<Integer>();
        for(int type: types) {
            previousTypes.add(type);
        }
        types.clear();
        int i = 0;
        // fixed order: numeric, alphabet, symbols, scan
        if(previousTypes.indexOf(9) != -1) {
            types.add(i++, 9);
        }
        if(previousTypes.indexOf(0) != -1) {
            types.add(i++, 0);
        }
        if(previousTypes.indexOf(5) != -1) {
            types.add(i++, 5);
        }
        if(previousTypes.indexOf(100) != -1) {
            types.add(i++, 100);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Finds the view's type by scanning pages, then returns that type's current index; a view
        // whose type was removed gets -1 from indexOf, which is turned into POSITION_NONE so the
        // pager destroys it.
        int pos = PagerAdapter.POSITION_NONE;
        for(Integer key: pages.keySet()) {
            if(pages.get(key).equals(object)) {
                pos = types.indexOf(key);
                break;
            }
        }
        if(pos < 0 && pos != PagerAdapter.POSITION_NONE) {
            pos = PagerAdapter.POSITION_NONE;
        }
        return pos;
    }

    /**
     * Inflates a new scanner view and binds it at position, replacing whatever type was there with
     * 100; if inflation throws, neither types nor pages change.
     */
    private void reinitiateScanPage(int position){
        Log.d(TAG, "reinitiateScanPage,position="+position);
        try{
            View page = LayoutInflater.from(context).inflate(R.layout.scanner_layout, null);
            types.remove(position);
            types.add(position, 100);
            pages.put(types.get(position), page);
        }catch(InflateException ex){
            Log.d(TAG, "InflateException....="+ex.getMessage());
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A missing view is treated as the scan page, which init skips when its setting was off
        // but update can add later.
        View v = pages.get(types.get(position));
        if(v == null){
            reinitiateScanPage(position);
            v =  pages.get(types.get(position));
        }
        Log.d(TAG, String.format("instantiateItem(%d -> %s), parent: %s",
                position, v, v != null ? v.getParent() : null));
        if (container instanceof ViewPager) {
            // Pages inside a ViewPager are laid out with bottom gravity.
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.gravity = Gravity.BOTTOM;
            v.setLayoutParams(lp);
            container.addView(v, lp);
        } else {
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, String.format("destroyItem(%d -> %s)", position, object));
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, because instantiateItem returns the view.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int id) {
        // The argument is looked up as a tab id, both in titles and against the configuration ids.
        CharSequence title = titles.get(id);
        if (!TextUtils.isEmpty(title))
            return title;
        switch(id) {
            case 100:
                try{
                    // Three spaces leave the barcode icon's span at index 1 with a space on either
                    // side.
                    String text = "   ";
                    SpannableStringBuilder sb = new SpannableStringBuilder(text);
                    Drawable image = context.getResources().getDrawable(R.drawable.barcode_icon);
                    image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
                    sb.setSpan(span, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return sb;
                }catch(Exception e){
                    // If the drawable cannot be loaded, break falls through to the label lookup
                    // after the switch.
                    break;
                }
            default:
                KeyboardTabViewConfiguration configurations[] = KeyboardTabViewConfiguration.getConfiguration(context);
                for(int i = 0; i < configurations.length; i++) {
                    if(configurations[i].id == id) {
                        return configurations[i].getLabel(context);
                    }
                }
            break;
        }
        // Reached when no configuration has this exact id; tabIdToConfiguration also matches
        // sub-ids.
        if (title == null || title.length() == 0) {
            KeyboardTabViewConfiguration conf = tabIdToConfiguration(context,
                    keyboardIdToTabId(id));
            title = conf.getLabel(context);
        }
        return title;
    }

    /**
     * Stores the title and refreshes the pager so the tab strip redraws.
     */
    public void setPageTitle(int id, CharSequence title) {
        titles.put(id, title);
        notifyDataSetChanged();
    }
    public int getPageIndex(int id) {
        return types.indexOf(id);
    }

    /**
     * Labels are compared case-insensitively and the first matching configuration decides; -1
     * comes back when no label matches or that tab is not shown.
     */
    public int getPageIndex(String name) {
        KeyboardTabViewConfiguration configurations[] = KeyboardTabViewConfiguration.getConfiguration(context);
        for(int i = 0; i < configurations.length; i++) {
            if(configurations[i].getLabel(context).equalsIgnoreCase(name)) {
                int id = configurations[i].id;
                return getPageIndex(id);
            }

        }
        return -1;
    }

    /**
     * Returns -1 for an index outside the current list.
     */
    public int getTabType(int index) {
        if(index >= 0 && index < types.size())
            return types.get(index);
        return -1;
    }

    public View getPage(int index) {
        if(index >= 0 && index < types.size()) {
            return pages.get(types.get(index));
        }
        return null;
    }

    // utilities
    public static String keyboardIdToTabId(int id) {
        return String.valueOf(id);
    }

    public static String keyboardIdToTabId(KeyboardId keyboardId) {
        return keyboardIdToTabId(keyboardId.mElementId);
    }

    /**
     * Integer.valueOf throws NumberFormatException for text that is not a decimal integer.
     */
    public static int tabIdToKeyboardId(String tabId) {
        return Integer.valueOf(tabId);
    }

    public static KeyboardTabViewConfiguration tabIdToConfiguration(Context context,
            String tabId) {
        // Returns the first configuration whose own id or one of its sub-ids equals the number, or
        // null when none does.
        int keyboardElementId = tabIdToKeyboardId(tabId);
        KeyboardTabViewConfiguration result = null;
        KeyboardTabViewConfiguration configurations[] = KeyboardTabViewConfiguration.getConfiguration(context);
        for (KeyboardTabViewConfiguration conf : configurations) {
            // binarySearch gives a reliable answer only if each subIds array is sorted ascending.
            if (conf.id == keyboardElementId ||
                Arrays.binarySearch(conf.subIds, keyboardElementId) >= 0) {
                result = conf;
                break;
            }
        }
        return result;
    }


    private int removePage(ViewPager pager, int index) {
        Log.d(TAG, String.format("removePage(%d -> %d), total: %d", index, types.get(index), types.size()));
        // Detaching and reattaching makes the pager rebuild all pages from the changed list
        // instead of going through getItemPosition.
        pager.setAdapter(null); // detach adapter while the page is removed
        types.remove(index);
        pager.setAdapter(this); // restore adapter
        Log.d(TAG, String.format("removePage(%d), total: %d", index, types.size()));
        return index;
    }

    /**
     * Removes by position, not by type, so the caller passes the scan tab's current index.
     */
    public void removeScanPage(int pos) {
        types.remove(pos);
        notifyDataSetChanged();
    }


    // returns index of added view
    private int addPage(View view, int index, int keyboardId) {
        // The map is keyed by type, so adding a type that is already present gives two list
        // entries sharing one view.
        types.add(index, keyboardId);
        pages.put(types.get(index), view);

       Log.d(TAG, String.format("addPage(%d -> %d), total: %d", index, keyboardId, types.size()));
        return index;
    }

    // wraps the pages around when the first or last page is selected
    public void rollover(ViewPager viewPager, final int selectedIndex) {
        // Acts only when the selection is at either end. Example with four tabs [A,B,C,D] and
        // index 3: selecting 0 adds D at 0 giving [D,A,B,C,D], removes position 4 and selects 1,
        // which is still A; selecting 3 adds A at 4, removes position 0 giving [B,C,D,A] and
        // selects 2, which is still D.
        boolean shouldRollover = false;
        int getViewPos = 0, addViewPos = 0, removeViewPos = 0, setCurItemPos = 0;
        int curSelectedIndex = selectedIndex;
        int index = getCount() - 1;
        if(curSelectedIndex == 0) { // move last item to beginning
            getViewPos = index;
            addViewPos = 0;
            removeViewPos = index + 1;
            setCurItemPos = curSelectedIndex + 1;
            shouldRollover = true;
        } else if(curSelectedIndex == getCount() - 1) {  // move first item to end
            getViewPos = 0;
            addViewPos = index + 1;
            removeViewPos = 0;
            setCurItemPos = curSelectedIndex - 1;
            shouldRollover = true;
        }
        if(shouldRollover) {
            Log.d(TAG, String.format("rollover(%d), %d -> %d", selectedIndex, getViewPos, addViewPos));
            // The same view is put again under the same type, so the list briefly holds that type
            // twice until removePage drops the old entry.
            addPage(getPage(getViewPos), addViewPos, getTabType(getViewPos));
            removePage(viewPager, removeViewPos);
            viewPager.setCurrentItem(setCurItemPos, true);
        }
    }

    /**
     * True only when the first page is not a ScannerView, the current position is 0 and scanIndex
     * is not 100.
     */
    public boolean isWorkAroundExceptScan(int curPosition,int scanIndex){
        boolean isWorkAroundExceptScan = false;
        if (!(getPage(0) instanceof ScannerView)) {
            if (curPosition == 0 && scanIndex != 100) {
                isWorkAroundExceptScan = true;
            }
        }
        return isWorkAroundExceptScan;
    }
}
