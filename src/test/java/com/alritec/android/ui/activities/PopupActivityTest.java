/*
 * Tests when MainActivity launches PopupActivity, by counting PopupActivity starts recorded after
 * each MainActivity start or restart. Setup signs ann in and gives the device a US SIM. The
 * assertions expect the popup on the first start and again on the fifth, four starts later. After
 * it is tapped, which records POPUP_TAPPED in the default preferences, it no longer appears, and
 * it does not appear with a French SIM. popups() drains the recorded starts, so each count covers
 * only the starts since the previous call.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.alritec.android.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last PopupActivity intent popups() found, kept so the test can launch the popup the way
     * the app asked.
     */
    private Intent popup;

    @Before
    public void signIn() throws Exception {
        TestServer.start();
        TestServer.signIn("ann", "secret", "+34600000001");
        // The popup depends on the SIM country, so each test starts from "us" and changes it only
        // where needed.
        sim("us");
    }

    @Test
    public void popupShowsOnTheFirstStartUntilTapped() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, popups());
        // Robolectric only records the start, so the popup is built from the recorded intent to be
        // shown and tapped.
        PopupActivity shown = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(shown.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("POPUP_TAPPED", false));
        // Starts 2 to 5 include the fifth start, which shows the popup in the other test, so a
        // count of zero shows the tap suppresses it.
        for (int start = 2; start <= 5; start++) main.stop().restart();
        assertEquals(0, popups());
    }

    @Test
    public void popupShowsEveryFourthStartForUsSimsOnly() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, popups());
        for (int start = 2; start <= 5; start++) {
            main.stop().restart();
            // Starts 2, 3 and 4 give no popup; start 5 gives one.
            assertEquals(start == 5 ? 1 : 0, popups());
        }
        sim("fr");
        // Starts 6 to 9 include start 9, four after 5, yet with a French SIM the count stays zero.
        for (int start = 6; start <= 9; start++) main.stop().restart();
        assertEquals(0, popups());
    }

    private void sim(String country) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    /** Counts (and consumes) the recorded starts of PopupActivity. */
    private int popups() {
        int n = 0;
        // Each call consumes the queue; starts of other activities, and intents with no component,
        // are skipped but still drained.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(PopupActivity.class.getName())) {
                popup = i;
                n++;
            }
        return n;
    }
}
