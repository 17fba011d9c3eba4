/*
 * Draws a horizontal row of clickable tab labels, one per page of a KeyboardTabViewAdapter, with a
 * divider view between neighbours, and keeps it in step with a KeyboardTabView pager. setAdapter
 * stores the pager and adapter and runs init, which builds the row through reload and registers
 * two observers. Changes to the tab adapter rebuild the row. Changes to the navigation adapter
 * read a stored index from default shared preferences and move the pager. Clicking a label scrolls
 * the pager, and select highlights a label and hides the dividers next to it.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.internal.KeyboardNavigationAdapter;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;

public class KeyboardTabStripView extends LinearLayout {

    private KeyboardTabView tabView;
    private KeyboardTabViewAdapter adapter;
    private KeyboardNavigationAdapter mNaviAdapter;

    /**
     * Rebuilds every label when the tab adapter reports a change, so titles and the tab count
     * follow the adapter.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            reload();
        }
    };

    /**
     * Moves the pager to the tab saved under pref_navigat_index. The adapter turns the stored
     * value into a page position. A missing preference reads as -1, and a result of -1 means there
     * is no matching page, so the pager is left alone.
     */
    private DataSetObserver mNaviAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            int currentTab = PreferenceManager.getDefaultSharedPreferences(LatinIME
                    .getLatineIMEInstance().getApplicationContext()).getInt(
                    "pref_navigat_index", -1);
            currentTab = adapter.getPageIndex(currentTab);
            if (currentTab != -1) {
                if (tabView != null) {
                    tabView.setCurrentItem(currentTab);
                }
            }
        }
    };

    public KeyboardTabStripView(Context context) {
        super(context);
    }

    public KeyboardTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardTabStripView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardTabStripView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Does nothing in the layout editor or before setAdapter has supplied an adapter.
     * registerDataSetObserver throws if the observer is already registered, so on a repeated call
     * the catch skips the navigation adapter's setup.
     */
    public void init() {
        if (!isInEditMode()) {
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            if (adapter != null) {
                reload();
                try {
                    adapter.registerDataSetObserver(adapterObserver);

                    if (mNaviAdapter == null)
                        mNaviAdapter = new KeyboardNavigationAdapter();
                    mNaviAdapter.registerDataSetObserver(mNaviAdapterObserver);
                    LatinIME.getLatineIMEInstance().setNavigationAdapter(mNaviAdapter);

                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Recreates the whole row from the adapter. Each label gets width 0 and weight 1/count, so
     * with 4 tabs each takes a quarter of the width whatever its text. Dividers go only between
     * labels, so the children alternate label, divider, label and number 2*count-1. tabView must
     * already be set, because the selection is copied from the pager at the end.
     */
    private void reload() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final Item item = new Item(getContext(), i);
            item.setLabel(adapter.getPageTitle(adapter.getTabType(i)));
            LayoutParams layout = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layout.weight = 1f / adapter.getCount();
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Smooth-scrolls the pager to the clicked label's page.
                    tabView.setCurrentItem(((Item) view).getIndex(), true);
                }
            });
            addView(item, layout);
            if (i < adapter.getCount() - 1) {
                addView(LayoutInflater.from(getContext()).inflate(
                        R.layout.keyboard_tab_strip_divider, null));
            }
        }
        select(tabView.getCurrentItem());
    }

    /**
     * Highlights the label whose index equals position, hides the dividers on both sides of it and
     * shows all other dividers. selectedHandled stops the label after the selected one from
     * showing the shared divider again. Example with three labels, children L0 D1 L1 D3 L2, and
     * position 1: L0 shows D1, L1 hides D1 and D3, and L2 skips D3 because the flag is set, so
     * both neighbours of L1 stay hidden. A position that matches no label shows every divider.
     */
    public void select(int position) {
        boolean selectedHandled = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Item) {
                Item item = (Item) getChildAt(i);
                boolean selected = item.getIndex() == position;
                item.setSelected(selected);
                if (i - 1 >= 0 && !selectedHandled) {
                    getChildAt(i - 1).setVisibility(selected ? INVISIBLE : VISIBLE);
                }
                if (i + 1 < getChildCount()) {
                    getChildAt(i + 1).setVisibility(selected ? INVISIBLE : VISIBLE);
                }
                if (selected) {
                    selectedHandled = true;
                }
            }
        }
    }

    /**
     * The row can't be built until this runs, since init and reload read both fields and reload
     * asks tabView for its current page.
     */
    public void setAdapter(KeyboardTabView tabView, KeyboardTabViewAdapter adapter) {
        this.tabView = tabView;
        this.adapter = adapter;
        init();
    }

    /**
     * One tab label that remembers the page position it was created for; the click listener in
     * reload scrolls to that position.
     */
    public class Item extends RelativeLayout {
        private int index;

        public Item(Context context, int index) {
            super(context);
            this.index = index;
            LayoutInflater.from(context).inflate(R.layout.keyboard_tab_strip_item, this, true);
            ((TextView) findViewById(R.id.label)).setTextColor(getResources().getColor(R.color.key_text_color_zebra));
        }

        public int getIndex() {
            return index;
        }

        public void setLabel(CharSequence label) {
            ((TextView) findViewById(R.id.label)).setText(label);
        }

        public void setLabelSmallerFont(CharSequence label) {
            TextView view = (TextView) findViewById(R.id.label);
            // Halves the size on every call, so two calls quarter it. getTextSize returns pixels,
            // so the new size is given in pixels too.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * 0.5f);
            view.setText(label);
        }

        @Override
        public void setSelected(boolean selected) {
            // Paints the content area with the keyboard background when selected. Colour 0 is
            // transparent, so unselected labels show whatever lies behind them.
            findViewById(R.id.content).setBackgroundColor(
                    selected ? getResources().getColor(R.color.keyboard_background_zebra) : 0);
        }
    }
}
