/*
 * Walks the forgotten-password flow from the log-in screen through phone entry, code entry and the
 * new-password screen to the main activity. Each screen is built from the intent the previous one
 * recorded. On the code screen the test asks for a call, reads the real code from the stub server,
 * and types a wrong code first to check that the field clears before typing the right one. It then
 * checks the password rules, that the token is replaced by the new credentials, and that the
 * server accepts the new password.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.Retreivers.Retriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * Waits for some activity to be started, checks its class and builds that activity from the
     * same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean type(PasswordActivity activity, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
        ((EditText) activity.findViewById(R.id.confirmEt)).setText(confirm);
        return activity.findViewById(R.id.nextBtn).isEnabled();
    }

    @Test
    public void resetsThePasswordWithTheTextedCode() throws Exception {
        TestServer.start();
        TestServer.signIn("carol", "old1", "+15550177");
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.rallafen", 0);
        preferences.edit().clear().commit();
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class).setup().get();
        logIn.findViewById(R.id.forgotLyt).performClick();

        PhoneActivity phone = next(logIn, PhoneActivity.class);
        ((EditText) phone.findViewById(R.id.phoneEt)).setText("5550177");
        phone.findViewById(R.id.nextBtn).performClick();

        CodeActivity code = next(phone, CodeActivity.class);
        code.findViewById(R.id.callBtn).performClick();
        TestServer.waitFor(() -> code.getString(R.string.calling).equals(ShadowToast.getTextOfLatestToast()));
        String sent = StubServer.code("+15550177");
        EditText codeEt = (EditText) code.findViewById(R.id.codeEt);
        // The wrong code is chosen so it can never equal the sent one: 1111 when the sent code is
        // 0000, else 0000.
        codeEt.setText(sent.equals("0000") ? "1111" : "0000");
        // A rejected code clears the field, which is how the test knows the wrong code was refused
        // before the right one is typed.
        TestServer.waitFor(() -> codeEt.length() == 0);
        codeEt.setText(sent);

        PasswordActivity password = next(code, PasswordActivity.class);
        // A correct code signs carol in with a stored token before any new password is set.
        assertTrue(preferences.contains("token"));
        assertEquals("carol", TestServer.injector().getInstance(CurrentUserDAO.class).get().getUserName());
        // A mismatched confirmation and a three-character password both keep next disabled, while
        // the four-character néw1 with a non-ASCII letter enables it.
        assertFalse(type(password, "new1", "new2"));
        assertFalse(type(password, "new", "new"));
        assertTrue(type(password, "n\u00e9w1", "n\u00e9w1"));
        password.findViewById(R.id.nextBtn).performClick();

        TestServer.waitFor(() -> password.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        // Once the password is set, the token is dropped and the user name and new password are
        // stored exactly as typed, including the accented letter.
        assertFalse(preferences.contains("token"));
        assertEquals("n\u00e9w1", preferences.getString("pw", null));
        assertEquals("carol", preferences.getString("un", null));
        // the server took the new password as typed: it signs carol in
        assertEquals("carol", TestServer.injector().getInstance(Retriever.class).<User>retrieve("me").getUserName());
    }
}
