/*
 * Describes one keyboard tab (a main layout id, its sub-layout ids and its position) and stores
 * the tab list as JSON in the default shared preferences. setConfiguration writes every entry into
 * {"list":[{"id","order","sid"}]} under pref_keyboard_tabs_conf. getConfiguration parses that
 * back, drops entries whose id isn't a default layout or whose order is out of range, and sorts
 * the rest by order. When nothing valid remains, it falls back to getDefaultConfiguration. The set
 * of accepted ids is built from the defaults, so a layout added there becomes loadable.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.R;
import com.symbol.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyboardTabViewConfiguration implements Comparable<KeyboardTabViewConfiguration>
{
    final private static String TAG = "TabConfiguration";

    /**
     * id is the main layout; subIds are further layout ids grouped under it; order is the tab
     * position used by compareTo.
     */
    public int id = 0;
    public int order;
    public int[] subIds;

    /**
     * Ids from getDefaultConfiguration, currently 9, 0, 5 and 100. Its size, 4, also limits a
     * valid stored order to 0 through 3.
     */
    private static final Set<Integer> SUPPORTED_LAYOUTS;

    /**
     * Building the defaults here works during class initialization because the constructors don't
     * read SUPPORTED_LAYOUTS.
     */
    static
    {
        KeyboardTabViewConfiguration conf[] = getDefaultConfiguration();

        SUPPORTED_LAYOUTS = new HashSet<>();
        for (KeyboardTabViewConfiguration c : conf)
            SUPPORTED_LAYOUTS.add(c.id);
    }

    /**
     * Leaves subIds null; used only by getConfiguration, which fills the fields through
     * deserialize.
     */
    private KeyboardTabViewConfiguration()
    {
    }

    public KeyboardTabViewConfiguration(int id, int order)
    {
        this(id, null, order);
    }

    public KeyboardTabViewConfiguration(int id, int[] subIds, int order)
    {
        this.id = id;
        // A null subIds becomes an empty array, so getAllIds, toString and serialize can loop over
        // it without a check.
        this.subIds = (subIds == null) ? new int[0] : subIds;
        this.order = order;
    }

    /**
     * Returns null on any JSON error, and setConfiguration then leaves that entry out.
     */
    private JSONObject serialize()
    {
        JSONObject json = null;

        try
        {
            json = new JSONObject();
            json.put("id", id);
            json.put("order", order);
            JSONArray array = new JSONArray();
            for (int p : subIds)
                array.put(p);
            json.put("sid", array);
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
            json = null;
        }

        return json;
    }

    /**
     * Returns false on a missing field, an id not in SUPPORTED_LAYOUTS, or an order outside 0 to
     * size-1; with four defaults, order 4 fails. Sub-layout ids are copied without a check.
     */
    private boolean deserialize(JSONObject json)
    {
        boolean ret = true;

        try
        {
            id = json.getInt("id");
            if (!SUPPORTED_LAYOUTS.contains(id))
                throw new Exception(String.format("Unsupported keyboard layout (%d)", id));
            order = json.getInt("order");
            if ((order < 0) || (order >= SUPPORTED_LAYOUTS.size()))
                throw new Exception(String.format("Keyboard order is out of range (%d)", order));
            JSONArray array = json.getJSONArray("sid");
            subIds = new int[array.length()];
            for (int a = 0; a < array.length(); a++)
                subIds[a] = array.getInt(a);
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
            ret = false;
        }

        return ret;
    }

    @Override
    public int compareTo(KeyboardTabViewConfiguration conf)
    {
        // Ascending by order only; equal orders compare as 0, so Collections.sort, being stable,
        // keeps their stored order.
        return (order > conf.order) ? 1 : ((order < conf.order) ? -1 : 0);
    }

    public String getLabel(Context context)
    {
        String label = "";

        // Ids without a case, sub-layout ids among them, give an empty label.
        switch (id)
        {
            case 0:
                label = context.getString(R.string.keyboard_selector_alpha);
                break;
            case 5:
                label = context.getString(R.string.keyboard_selector_symbols);
                break;
            case 9:
                label = context.getString(R.string.keyboard_selector_numeric);
                break;
            case 100:
                label = context.getString(R.string.keyboard_selector_scanner);
                break;
        }

        return label;
    }

    public int[] getAllIds()
    {
        // Main id first, then the sub-ids; the default numeric entry gives [9, 7, 8].
        int[] ids = new int[subIds.length + 1];

        int index = 0;
        ids[index++] = id;
        for (int a = 0; a < subIds.length; a++)
            ids[index++] = subIds[a];

        return ids;
    }

    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("[");
        for (int a = 0; a < subIds.length; a++)
        {
            if (a > 0)
                buff.append(",");
            buff.append(subIds[a]);
        }
        buff.append("]");

        // The default id 9 entry prints "id: 9, subIds: [7,8], order: 0".
        return String.format("id: %d, subIds: %s, order: %d", id, buff, order);
    }

    public String toString(Context context)
    {
        return String.format("%s (%s)", getLabel(context), toString());
    }

    /**
     * Fixed defaults with orders 0 to 3 in list order; each call builds new objects.
     */
    public static KeyboardTabViewConfiguration[] getDefaultConfiguration()
    {
        ArrayList<KeyboardTabViewConfiguration> list = new ArrayList<>();

        int order = 0;
        list.add(new KeyboardTabViewConfiguration(9, new int[] { 7, 8 }, order++));
        list.add(new KeyboardTabViewConfiguration(0, new int[] { 1, 2, 3, 4 }, order++));
        list.add(new KeyboardTabViewConfiguration(5, new int[] { 6 }, order++));
        list.add(new KeyboardTabViewConfiguration(100, order++));

        return list.toArray(new KeyboardTabViewConfiguration[list.size()]);
    }

    /**
     * A missing or empty preference, unparsable JSON, or no valid entries all yield the defaults.
     */
    public static KeyboardTabViewConfiguration[] getConfiguration(Context context)
    {
        ArrayList<KeyboardTabViewConfiguration> list = new ArrayList<>();

        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String property = prefs.getString("pref_keyboard_tabs_conf", "");
            if (!TextUtils.isEmpty(property))
            {
                JSONObject storedConf = new JSONObject(property);
                JSONArray array = storedConf.getJSONArray("list");
                KeyboardTabViewConfiguration conf;

                for (int a = 0; a < array.length(); a++)
                {
                    conf = new KeyboardTabViewConfiguration();
                    if (conf.deserialize(array.getJSONObject(a)))
                        list.add(conf);
                }

                Collections.sort(list);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return (list.size() == 0) ? getDefaultConfiguration() : list.toArray(new KeyboardTabViewConfiguration[list.size()]);
    }

    /**
     * Matches main ids only, not sub-layout ids, and returns null when no tab has that id; it
     * rereads the preference on each call.
     */
    public static KeyboardTabViewConfiguration getConfiguration(Context context, int layoutId)
    {
        KeyboardTabViewConfiguration result = null;

        KeyboardTabViewConfiguration[] conf = getConfiguration(context);
        for (KeyboardTabViewConfiguration c : conf)
        {
            if (c.id == layoutId)
            {
                result = c;
                break;
            }
        }

        return result;
    }

    public static boolean setConfiguration(Context context, KeyboardTabViewConfiguration[] conf)
    {
        boolean ret = false;

        try
        {
            JSONArray array = new JSONArray();
            JSONObject json;
            for (KeyboardTabViewConfiguration c : conf)
            {
                json = c.serialize();
                if (json != null)
                    array.put(json);
            }
            json = new JSONObject();
            json.put("list", array);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously, and its result becomes the return value; any exception
            // before it leaves false.
            ret = prefs.edit().putString("pref_keyboard_tabs_conf", json.toString()).commit();
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return ret;
    }
}
