/*
 * Tests the log-in screen against the stub server and the HTTP client the app's injector provides.
 * The helper fills in the user name and password and presses next. A wrong password must show an
 * alert and leave the screen, the preferences and the started activities untouched. The right one
 * finishes the screen, starts the main activity and stores the current user. The second test
 * checks that the client sends credentials to the configured server host and not to another host.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.rallafen.Data.CurrentUserDAO;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    private static void logIn(LogInActivity logIn, String un, String pw) {
        ((EditText) logIn.findViewById(R.id.usernameEt)).setText(un);
        ((EditText) logIn.findViewById(R.id.passwordEt)).setText(pw);
        logIn.findViewById(R.id.nextBtn).performClick();
    }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "secret", "+15550123");
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.rallafen", 0);
        // Clearing preferences first means the later check for a stored pw key sees only what this
        // log-in attempt writes.
        preferences.edit().clear().commit();
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();

        logIn(logIn, "bob", "wrong");
        assertEquals("Wrong user name or password", TestServer.alert());
        assertFalse(logIn.isFinishing());
        assertNull(shadowOf(logIn).getNextStartedActivity());
        // A failed attempt must not save the password.
        assertFalse(preferences.contains("pw"));

        logIn(logIn, "bob", "secret");
        // Success arrives asynchronously, so the test waits for the screen to finish before
        // reading the started activity.
        TestServer.waitFor(() -> logIn.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob", TestServer.injector().getInstance(CurrentUserDAO.class).get().getUserName());
    }

    @Test
    public void credentialsGoToTheServerHostOnly() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "secret", "+15550123");
        HttpClient client = TestServer.injector().getInstance(HttpClient.class);
        HttpContext context = TestServer.injector().getInstance(HttpContext.class);
        // The request to the configured host is answered 200, so the client attached bob's
        // credentials to it.
        assertEquals(200, client.execute(new HttpGet(RuntimeEnvironment.getApplication().getString(R.string.server_host) + "me"), context).getStatusLine().getStatusCode());
        // the same server under another host name stands for any other host
        assertEquals(401, client.execute(new HttpGet("http://127.0.0.1:" + StubServer.PORT + "/me"), context).getStatusLine().getStatusCode());
        // The client's https scheme must keep the default port 443.
        assertEquals(443, client.getConnectionManager().getSchemeRegistry().getScheme("https").getDefaultPort());
    }
}
