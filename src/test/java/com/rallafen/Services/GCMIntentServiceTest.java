/*
 * Follows GCM pushes from the app's receiver through GCMIntentService to stored notifications, the
 * notification tray and an open MainActivity. Robolectric's shadow of the NotificationManager
 * shows what was posted. Most tests build data with photosFromAlice, which has alice share photos
 * with bob on TestServer and fetches bob's notifications. They then deliver one of those
 * notifications with push. Registration is checked by capturing the request log written to
 * System.out.
 */
package com.rallafen.Services;

import static android.app.Notification.EXTRA_PICTURE;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.Button;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.Notifications.NotificationIntentService;
import com.alritec.android.ui.activities.MainActivity;
import com.alritec.android.ui.activities.NotificationActivity;
import com.google.android.gcm.GCMRegistrar;
import com.rallafen.BroadcastReceivers.LibGCMBroadcastReceiver;
import com.rallafen.Data.Notification;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.NotificationDAO;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every test to count and inspect posted notices.
     */
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    /** Bob's notifications on the server after alice sent him photos, newest first. */
    private List<Notification> photosFromAlice(int count) throws Exception {
        TestServer.start();
        TestServer.signIn("alice", "pw", "+100");
        // bob signs in last and is the receiving user.
        User bob = TestServer.signIn("bob", "pw", "+200");
        StringSenderImp sender = TestServer.injector().getInstance(Key.get(StringSenderImp.class, Names.named("json")));
        // alice posts a profile picture before sharing; the big-picture notice later also has a
        // large icon.
        TestServer.as("alice", "pw", () -> sender.post("me/photo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < count; i++) TestServer.as("alice", "pw", () -> TestServer.share("Hi", bob));
        // bob's notifications are fetched from the server through the Retriever, at most 50.
        return TestServer.injector().getInstance(Retriever.class).retrieve("me/notifications?channel=android&limit=50&since=0");
    }

    /** Delivers a push through the app's receiver and runs the service it starts. */
    private void push(Object notification) throws Exception {
        // Strings are sent as they are, so raw payloads can be pushed; anything else is written as
        // JSON.
        String text = notification instanceof String ? (String) notification : new ObjectMapper().writeValueAsString(notification);
        // The intent names LibGCMBroadcastReceiver explicitly and carries the payload in the
        // "notification" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notification", text)
                .setClassName(app, LibGCMBroadcastReceiver.class.getName()));
        TestServer.runService(GCMIntentService.class);
    }

    @Test
    public void mainActivityRegistersAndSendsTheToken() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "pw", "+200");
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream(); // the stand-in logs each request
        PrintStream out = System.out;
        // Requests appear on System.out, so it is redirected into serverLog; the finally block
        // restores it even if a wait fails.
        System.setOut(new PrintStream(serverLog, true));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            TestServer.runService(GCMIntentService.class);
            TestServer.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));

            // Clearing the registered flag makes the second MainActivity send the token again.
            GCMRegistrar.setRegisteredOnServer(app, false);
            Robolectric.buildActivity(MainActivity.class).setup();
            TestServer.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        } finally {
            System.setOut(out);
        }
        // Splitting on the log line gives 3 pieces, so the token POST answered with 204 appears
        // twice, once for each MainActivity.
        assertEquals(3, serverLog.toString().split("POST /devices/gcm_token -> 204").length);
    }

    @Test
    public void pushIsStoredAndPostedWithItsPhotoOrPlain() throws Exception {
        List<Notification> notes = photosFromAlice(2);
        // notes runs newest first, so notes.get(0) is the second photo. Hiding it on the server
        // makes its later push the plain kind.
        String hidden = notes.get(0).getPhotos().get(0).getId();
        TestServer.injector().getInstance(Key.get(ServerCommunicator.class, Names.named("alritec"))).post("me/photos/" + hidden + "/hide");

        // The older, visible photo gives a notice with the big picture and a large icon. Tapping
        // it opens NotificationActivity with the photo ids and the notification id.
        push(notes.get(1));
        TestServer.waitFor(() -> shadowOf(notificationManager).size() == 1);
        android.app.Notification posted = shadowOf(notificationManager).getAllNotifications().get(0);
        assertNotNull(posted.extras.get(EXTRA_PICTURE));
        assertNotNull(posted.getLargeIcon());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        assertArrayEquals(notes.get(1).getPhotoIds(), open.getStringArrayExtra("ids"));
        assertEquals(notes.get(1).getId(), open.getStringExtra("notification"));
        // The push is also stored as one unread notification.
        assertEquals(1, TestServer.injector().getInstance(NotificationDAO.class).getAll(" WHERE Read = '0'").getCount());

        push(notes.get(0)); // its photo is hidden: the plain notice
        TestServer.waitFor(() -> shadowOf(notificationManager).size() == 2);
        // Notices are posted under the hash code of the notification id, so the second one is
        // looked up by it.
        assertNull(shadowOf(notificationManager).getNotification(notes.get(0).getId().hashCode()).extras.get(EXTRA_PICTURE));
    }

    @Test
    public void mainActivityTakesThePushFirst() throws Exception {
        List<Notification> notes = photosFromAlice(1);
        // With MainActivity open, the push is expected on its badge and menu list instead of in
        // the tray.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As in the registration test, GCMIntentService runs once before the push.
        TestServer.runService(GCMIntentService.class);
        push(notes.get(0));
        Button badge = (Button) main.getActionBar().getCustomView().findViewById(R.id.abbg_notif_btn);
        TestServer.waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(1, ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListAdapter().getCount());
        Thread.sleep(1000); // time for NotificationBroadcastReceiver to post, had it had the broadcast
        // Idling the main looper runs any queued posting before the tray is checked for zero
        // notices.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void updateStreamSyncsAndUpdatesNoticeOpensMain() throws Exception {
        TestServer.start();
        // A raw update_stream payload with no photo is pushed, then PhotoSyncIntentService is run.
        push("{\"action\":\"update_stream\"}");
        TestServer.runService(PhotoSyncIntentService.class);

        // startCommand(0, 1) starts the notification service; the updates notice is then read back
        // under id 1.
        Robolectric.buildService(NotificationIntentService.class).create().startCommand(0, 1);
        TestServer.waitFor(() -> shadowOf(notificationManager).size() == 1);
        android.app.Notification posted = shadowOf(notificationManager).getNotification(1);
        assertEquals("Updates", posted.extras.getString(EXTRA_TITLE));
        // Tapping this notice opens MainActivity rather than NotificationActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
