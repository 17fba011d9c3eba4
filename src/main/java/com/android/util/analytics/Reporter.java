package com.android.util.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.symbol.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class Reporter.
 */
public class Reporter {

	/** The Constant TAG. */
	private static final String TAG = "Reporter";

	/** The Constant TRANSPORT_INTENT. */
	private static final String TRANSPORT_INTENT = "com.symbol.dataanalytics.TRANSPORT_INTENT";

	/** The	Constant	DA_TIMESTAMP. */
	private final static String DA_TIMESTAMP = "dataanalytics.intent.extra.TIMESTAMP";

    /** The	Constant	DA_SENDER. */
    private final static String DA_SENDER = "dataanalytics.intent.extra.SENDER";

    /** The	Constant	DA_SOURCE. */
    private final static String DA_SOURCE = "dataanalytics.intent.extra.SOURCE";

    /** The	Constant	DA_TYPE. */
    private final static String DA_TYPE = "dataanalytics.intent.extra.TYPE";

    /** The	Constant	DA_DATA. */
    private final static String DA_DATA = "dataanalytics.intent.extra.DATA";

    /** The instance. */
    private static Reporter _this;

    /** Lock for creating singleton instance. */
    private static final Object lock = new Object();

    /** external app context. */
    private Context context;

    /** flag enabling the broadcast. */
    private boolean _ENABLE = false;

    /**
     * Initializes the Reporter.
     */
    private Reporter() {
    }

    /**
     * Returns the single instance.
     *
     * @return the _this
     */
    public static Reporter getInstance() {
        // Created lazily. The second null check inside the lock stops two threads racing through
        // the first call from building two instances.
        if (_this == null) {
            synchronized (lock) {
                if (_this == null) {
                    _this = new Reporter();
                }
            }
        }
        return _this;
    }

    /**
     * Stores the context used for sending.
     *
     * @param app the entry application context.
     */
    public void init(final Context app) {
        // Every later send() reads this context. Before init() and after uninit() it is null, so
        // send() fails and returns false.
        this.context = app;
    }

    /**
     * Releases the stored context.
     */
    public void uninit() {
        this.context = null;
    }

    /**
     * Send data broadcast intent with given data.
     *
     * @param event the event type.
     * @param data the data map represents event data.
     * @return flag for success operation
     */
    public boolean send(final String event, final Map<String, Object> data) {
        // Starts true, so a fully built intent counts as success even when sending is disabled and
        // no broadcast goes out.
        boolean _result = true;
        try {
            if (!TextUtils.isEmpty(event)) {

                if ((data != null) && (!data.isEmpty())) {
                    final Bundle b = new Bundle();
                    b.putString("type", event);

                    // get package info
                    final PackageInfo pInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);

                    // pack version info
                    b.putString("app_version_name", pInfo.versionName);
                    b.putString("app_version_code",
                            String.valueOf(pInfo.versionCode));

                    // get orientation
                    final int orientation = Configuration.ORIENTATION_PORTRAIT == context.getResources()
                            .getConfiguration().orientation ? Configuration.ORIENTATION_PORTRAIT
                            : Configuration.ORIENTATION_LANDSCAPE;
                    // pack orientation info.
                    b.putString("orientation", String.valueOf(orientation));

                    // pack data from map
                    for (final String k : data.keySet()) {
                        // Map entries are packed after the fixed keys, so a map key such as "type"
                        // or "orientation" replaces that fixed value. A null map value is stored
                        // as the text "null".
                        b.putString(k, String.valueOf(data.get(k)));
                    }

                    // construct intent
                    final Intent intent = new Intent(TRANSPORT_INTENT);

                    // Wall-clock time in milliseconds since the epoch, taken when the intent is
                    // built.
                    intent.putExtra(DA_TIMESTAMP, Calendar.getInstance()
                            .getTimeInMillis());

                    // gather properties and construct broadcast
                    intent.putExtra(
                            DA_SENDER,
                            context.getString(com.android.inputmethod.latin.R.string.analytics_sender));

                    intent.putExtra(
                            DA_SOURCE,
                            context.getString(com.android.inputmethod.latin.R.string.analytics_source));

                    intent.putExtra(
                            DA_TYPE,
                            context.getString(com.android.inputmethod.latin.R.string.analytics_event_category));

                    intent.putExtra(DA_DATA, b);

                    // send intent only when enabled
                    if (_ENABLE) {
                        // send intent
                        context.sendBroadcast(intent);
                        // debug
                        Log.d(TAG, String.format("sent %s", intent));
                    }
                } else {
                    throw new Exception("No data provided.");
                }
            } else {
                throw new Exception("No event type provided.");
            }
        } catch (final Exception e) {
            // A null context, an empty event or an empty map all end here; the call logs and
            // returns false instead of throwing.
            Log.e(TAG, e.getMessage(), e);
            _result = false;
        }
        return _result;
    }

    /**
     * Sends the generic specified data.
     *
     * @param event the event type
     * @param value the value
     * @return flag for success operation.
     */
    public boolean send(final String event, final Object value) {
        // Starts false, so only a successful inner send() makes this return true.
        boolean _result = false;
        try {
            if (!TextUtils.isEmpty(event)) {

                final Map<String, Object> data = new HashMap<String, Object>();
                // Wraps one value under the key "value". A null value still makes a one-entry map,
                // so it is sent as the text "null".
                data.put("value", value);

                // debug
                Log.d(TAG, String.format("send(%s = %s)", event, value));

                _result = send(event, data);

            } else {
                throw new Exception("No event type provided.");
            }
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return _result;
    }
}
