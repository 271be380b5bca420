package com.alritec.android;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alritec.android.ui.activities.MainActivity;
import com.alritec.android.ui.fragments.PhotoStreamFragment;
import com.alritec.android.ui.views.PhotoView;
import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.NewUser;
import com.rallafen.Data.Photo;
import com.rallafen.Data.Placeholder;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.ResponseHandlers.PhotoResponseHandler;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.rallafen.ServerComms.Senders.UserGenerator;
import com.rallafen.Services.PhotoSyncIntentService;
import com.rallafen.Services.PhotosUpdaterService;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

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
        // A fresh process: Robolectric leaves the support library's LocalBroadcastManager (and the
        // previous test's receivers) in place.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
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

    /** A small JPEG in the app's cache, as a camera or gallery app would leave a picture. */
    public static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the action as another signed-up user; the current user's credentials come back after. */
    public static <T> T as(String un, String pw, Callable<T> action) throws Exception {
        SharedPreferences prefs = injector().getInstance(SharedPreferences.class);
        String myUn = prefs.getString("un", ""), myPw = prefs.getString("pw", "");
        prefs.edit().putString("un", un).putString("pw", pw).commit();
        try {
            return action.call();
        } finally {
            prefs.edit().putString("un", myUn).putString("pw", myPw).commit();
        }
    }

    /** Shares a photo with a caption, then its file, through the app's "json" sender. */
    public static Photo share(String caption, User... to) throws Exception {
        Placeholder placeholder = new Placeholder();
        placeholder.setUri(Uri.fromFile(jpeg(System.nanoTime() + ".jpg")));
        placeholder.setCaption(caption);
        placeholder.setFeaturedUsers(Arrays.asList(to));
        StringSenderImp sender = injector().getInstance(Key.get(StringSenderImp.class, Names.named("json")));
        Photo photo = injector().getInstance(PhotoResponseHandler.class).handleResponse(sender.post("me/photos", placeholder)).get(0);
        sender.post("me/photos/file", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), placeholder.getUri().toString());
        return photo;
    }

    /** Opens MainActivity on an empty photos table and runs the services that load the first page
     * into its stream, until it holds the given number (one or more) of rows. */
    public static PhotoStreamFragment stream(int rows) throws Exception {
        // a phone's user touches the screen: in touch mode the list keeps no selected row
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoStreamFragment stream = (PhotoStreamFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        runService(PhotoSyncIntentService.class);
        runService(PhotosUpdaterService.class);
        waitFor(() -> stream.photoStreamAdapter.getCount() == rows && stream.getListView().getChildAt(0) instanceof PhotoView);
        return stream;
    }

    /** Waits for the next recorded start of the given service (skipping other services') and runs
     * it as the host would. */
    public static <T extends Service> T runService(Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(type.getName())) return (started[0] = i) != null;
            return false;
        });
        return Robolectric.buildService(type, started[0]).create().startCommand(0, 1).get();
    }

    /** Waits for a ProgressApiTask's error dialog (an AlertDialog, not its ProgressDialog) and gives its message. */
    public static String alert() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getClass() == AlertDialog.class);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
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

    /** A content provider of the host's that the tests set up; it answers only what its
     * subclass overrides. */
    public abstract static class HostProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
