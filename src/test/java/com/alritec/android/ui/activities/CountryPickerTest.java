/*
 * Checks the country prefix shown on the phone-number screen and the picker that changes it. The
 * phone helper sets SIM and network country codes on the shadow telephony service before setup,
 * because the prefix is read while the activity starts. The picker test clicks the prefix and
 * builds the country list from the recorded intent. It filters the list by dialling code and by
 * name, then hands the picked row's result back to the phone screen by hand.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.rallafen.Data.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    private static PhoneActivity phone(String sim, String network) {
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class);
        // The controller's get() returns the activity before any lifecycle call, so its system
        // service can be shaded here and setup() then runs with these values in place.
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimCountryIso(sim);
        telephony.setNetworkCountryIso(network);
        return controller.setup().get();
    }

    private static String prefix(Activity activity) {
        return ((TextView) activity.findViewById(R.id.prefixTv)).getText().toString();
    }

    @Test
    public void prefixComesFromTheSimOrTheNetworkElseUs() {
        // In these cases the SIM country gb wins over network fr and gives +44. With no SIM, the
        // network fr gives +33. With neither, the default +1 is shown.
        assertEquals("+44", prefix(phone("gb", "fr")));
        assertEquals("+33", prefix(phone(null, "fr")));
        assertEquals("+1", prefix(phone(null, null)));
    }

    private static ListView search(CountryActivity countries, String query) throws Exception {
        ((SearchView) countries.findViewById(R.id.searchView)).setQuery(query, false);
        // Filtering is asynchronous, so the helper waits until exactly one row is left. A query
        // that matches several countries would never satisfy this wait.
        TestServer.waitFor(() -> countries.getListView().getCount() == 1);
        return countries.getListView();
    }

    @Test
    public void pickedCountryComesBackToThePrefix() throws Exception {
        PhoneActivity phone = phone("gb", null);
        phone.findViewById(R.id.prefixTv).performClick();
        Intent pick = shadowOf(phone).getNextStartedActivity();
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, pick).setup().get();
        // The query +33 matches by dialling code, while GERM below matches a country name written
        // in another case.
        assertEquals("France", ((CountryCode) search(countries, "+33").getItemAtPosition(0)).getCountry());
        ListView list = search(countries, "GERM");
        list.performItemClick(null, 0, 0);
        // Robolectric does not pass results between separately built activities, so the picker's
        // result intent is delivered to the phone screen manually.
        shadowOf(phone).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("+49", prefix(phone));
        // After a pick, the prefix becomes +49 and the flag image is hidden rather than redrawn.
        assertEquals(View.INVISIBLE, phone.findViewById(R.id.flagIv).getVisibility());
    }
}
