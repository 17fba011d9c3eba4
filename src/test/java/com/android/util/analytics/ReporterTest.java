/*
 * Calls the Reporter singleton after init with the application. send builds an event and returns
 * true but broadcasts nothing with the analytics transport action. send returns false for an empty
 * event name, an empty data map, or after uninit.
 */
package com.android.util.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    @Test
    public void sendBuildsTheEventButBroadcastsNothingWhileSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        Reporter reporter = Reporter.getInstance();
        reporter.init(app);

        assertTrue(reporter.send("barcodeButtonPressed", 1));
        // Every broadcast the shadow application recorded is checked, so any transport intent
        // fails the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.symbol.dataanalytics.TRANSPORT_INTENT".equals(intent.getAction()));
        }
    }

    @Test
    public void sendFailsWithoutEventDataOrContext() {
        Reporter reporter = Reporter.getInstance();
        reporter.init(RuntimeEnvironment.getApplication());

        assertFalse(reporter.send("", 1));
        assertFalse(reporter.send("barcodeButtonPressed", new HashMap<String, Object>()));
        // After uninit the reporter has no context, so the same call that returned true earlier
        // now returns false.
        reporter.uninit();
        assertFalse(reporter.send("barcodeButtonPressed", 1));
    }
}
