package com.alritec.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.NewUser;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.UserGenerator;
import com.google.inject.Injector;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import server.StubServer;

/**
 * Test support: a fresh server stand-in at server_host, users signed in the way the app signs them
 * in, and a wait that runs the main looper while the app's background tasks talk to the server.
 */
public final class TestServer {

    private TestServer() {
    }

    public static void start() throws Exception {
        StubServer.start(StubServer.PORT);
        StubServer.reset();
    }

    public static Injector injector() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    }

    /** Signs a new user up (users), fetches me and saves them as the current user, as SignUpActivity does. */
    public static User signIn(String un, String pw, String number) throws Exception {
        injector().getInstance(UserGenerator.class).sendUser(new NewUser(un, pw, number));
        User me = injector().getInstance(Retriever.class).retrieve("me");
        injector().getInstance(CurrentUserDAO.class).save(me);
        return me;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
