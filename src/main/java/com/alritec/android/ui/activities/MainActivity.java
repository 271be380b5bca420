/*
 * Main screen. onCreate records setup stage 3, adds the photo stream fragment, registers the
 * device for GCM, hooks the sliding notifications menu and builds a custom action bar whose button
 * shows the unread count. Local broadcasts drive paging of the stream: the adapter's last-item
 * broadcast starts PhotosUpdaterService, and the service's end and failure broadcasts update the
 * fragment's endOfData and waitingForData flags. While the activity is started, an ordered
 * new-notification broadcast refreshes the badge and list. The menu opens profile, friends,
 * feedback email or logout, and every resume asks the server whether to show a rating prompt.
 */
package com.alritec.android.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallafen.Data.GCMToken;
import com.rallafen.Data.Rating;
import com.rallafen.Database.NotificationDAO;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.rallafen.ServerComms.ServerCommunicator;
import com.rallafen.Services.ContactsSyncIntentService;
import com.rallafen.Services.FileCleanUpService;
import com.rallafen.Services.PhotosUpdaterService;
import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;
import com.alritec.android.RequestedPhotosUploader;
import com.alritec.android.Utils.CacheCleaner;
import com.alritec.android.ui.adapters.PhotoStreamAdapter;
import com.alritec.android.ui.fragments.NotificationsFragment;
import com.alritec.android.ui.fragments.PhotoStreamFragment;

import java.io.IOException;

import roboguice.util.RoboAsyncTask;

public class MainActivity extends PhotoActivity implements NotificationsFragment.UnreadNotificationUpdater {

    /**
     * Created in setUpActionBar; updateActionBar writes to it, so the action bar must be set up
     * before any badge update.
     */
    private Button notificationBtn;
    /**
     * When true, the notification button performs a back press and resets this flag instead of
     * toggling the menu.
     */
    private boolean detailViewOpen = false;

    @Inject
    @Named("json")
    private StringSenderImp sender;

    @Inject
    private NotificationDAO notificationDAO;

    @Inject
    private LocalBroadcastManager localBroadcastManager;

    @Inject
    private SharedPreferences sharedPreferences;

    @Inject
    SQLiteDatabase sqLiteDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences.edit().putInt("setup", 3).commit();

        photoStreamFragment = PhotoStreamFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, photoStreamFragment).commit();

        registerCloudMessaging();


        getSlidingMenu().setOnOpenListener(onOpenListener);
        getSlidingMenu().setOnClosedListener(onClosedListener);

        // Must run before updateUnread below, which needs the notificationBtn created here.
        setUpActionBar();

        // The badge starts from the database's unread count before any notification broadcast
        // arrives.
        updateUnread(getUnreadNotifications());

        // These three receivers are registered here and removed in onDestroy, so paging keeps
        // responding even while the activity is stopped.
        localBroadcastManager.registerReceiver(endOfDataBroadcastReceiver, new IntentFilter(PhotosUpdaterService.END));

        localBroadcastManager.registerReceiver(failedRequest, new IntentFilter(PhotosUpdaterService.FAILED));

        localBroadcastManager.registerReceiver(lastItemBroadcastReceiver, new IntentFilter(PhotoStreamAdapter.LAST_ITEM));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the rating prompt can reappear as long as the server reports it
        // active.
        new RatingRetreiver(this).execute();
    }

    private void registerCloudMessaging() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        // An unregistered device starts GCM registration. A device already registered with GCM but
        // not with the server posts its registration id in the background. The server flag is set
        // only if the post does not throw IOException, so a failed post is tried again on a later
        // creation.
        if (!GCMRegistrar.isRegistered(this)) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else if (!GCMRegistrar.isRegisteredOnServer(this)) {
            new RoboAsyncTask(this) {
                @Override
                public Object call() throws Exception {
                    try {
                        sender.post("devices/gcm_token", new GCMToken(GCMRegistrar.getRegistrationId(MainActivity.this)));

                        GCMRegistrar.setRegisteredOnServer(context, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startService(new Intent(this, ContactsSyncIntentService.class));
        startService(new Intent(this, RequestedPhotosUploader.class));

        // Registered here and removed in onStop, so notification broadcasts refresh the badge and
        // list only while the activity is started.
        registerReceiver(notificationBroadcastReceiver, createNotificationIntentFilter());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String cc = tm.getSimCountryIso();

        //Show the popup to US users every few starts until it has been tapped
        if (cc.toUpperCase().equals("US") && !prefs.getBoolean("POPUP_TAPPED",false)) {
            // A missing counter reads as 3, so the first start shows the popup and stores 0. The
            // next three starts store 1, 2 and 3, and the start after that sees 3 > 2 and shows it
            // again, so the popup appears on every fourth start.
            if (prefs.getInt("POPUP", 3) > 2) {
                Intent popup = new Intent(this, PopupActivity.class);
                startActivity(popup);
                prefs.edit().putInt("POPUP", 0).commit();
            } else {
                int count = prefs.getInt("POPUP", 3);
                count++;
                prefs.edit().putInt("POPUP", count).commit();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(notificationBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(endOfDataBroadcastReceiver);
        localBroadcastManager.unregisterReceiver(lastItemBroadcastReceiver);
        localBroadcastManager.unregisterReceiver(failedRequest);

        // The file cleanup service is started as the activity is destroyed.
        startService(new Intent(this, FileCleanUpService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Receives the ordered new-notification broadcast at priority 20. After refreshing the badge
     * and the list, it aborts the broadcast so receivers with lower priority do not get it.
     */
    private BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnread(getUnreadNotifications());
            notificationsFragment.refresh();
            abortBroadcast();
        }
    };

    private void setUpActionBar() {
        ActionBar bar = getActionBar();

        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        RelativeLayout mainActionBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.mainview_actionbar, null);

        bar.setCustomView(mainActionBar);

        notificationBtn = (Button) mainActionBar.findViewById(R.id.abbg_notif_btn);

        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a detail view open the button acts as back; otherwise it opens or closes
                // the sliding menu.
                if (detailViewOpen) {
                    MainActivity.this.onBackPressed();
                    detailViewOpen = false;
                } else
                    toggle();
            }
        });
    }

    private void updateActionBar(int unreadNotifications) {

        // Zero shows the plain background and clears the text; any other count, such as 4, shows
        // the badge background with "4".
        if (unreadNotifications == 0) {
            notificationBtn.setBackgroundResource(R.drawable.notif_btn_bg_nobadge);
            notificationBtn.setText("");
        } else {
            notificationBtn.setBackgroundResource(R.drawable.notif_btn_bg_badge);
            notificationBtn.setText(Integer.toString(unreadNotifications));
        }
    }

    private BroadcastReceiver lastItemBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // No request is made once endOfData is set, and only one runs at a time because
            // waitingForData is set here. The service starts from the adapter's last timestamp.
            if(!photoStreamFragment.endOfData&&!photoStreamFragment.waitingForData)
            {
                photoStreamFragment.waitingForData =true;
                Intent updater = new Intent(MainActivity.this, PhotosUpdaterService.class);
                updater.putExtra(PhotosUpdaterService.TIMESTAMP,photoStreamFragment.photoStreamAdapter.getLastTimeStamp());
                startService(updater);
            }
        }
    };

    private BroadcastReceiver failedRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag lets the next last-item broadcast retry the request.
            photoStreamFragment.waitingForData=false;
            Toast.makeText(MainActivity.this, "Where was a problem when retrieving data please try again", Toast.LENGTH_SHORT).show();
        }
    };

    private BroadcastReceiver endOfDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing in this class clears the flag again, so paging stops for the rest of this
            // fragment's life.
            photoStreamFragment.endOfData = true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        boolean handled = true;

        // One SENDTO intent serves both feedback items, and each item sets its own subject before
        // starting it.
        final Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@company.example", null));
        switch (item.getItemId()) {
            case R.id.profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_friends:
                intent = new Intent(this, FriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_bug_report:
                email.putExtra(Intent.EXTRA_SUBJECT, "Bug Report - Android");
                startActivity(email);
                break;
            case R.id.menu_idea:
                email.putExtra(Intent.EXTRA_SUBJECT, "I have an idea - Android");
                startActivity(email);
                break;
            case R.id.logout:
                new LogoutToken(this, "Logging out").execute();
                break;
            default:
                // Unknown item ids return false so the item is not treated as handled here.
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * call first deletes the server-side GCM token, then marks the device as not registered on the
     * server, clears every shared preference, deletes the open database's file and clears the
     * cache. If the delete request throws, none of the later steps run. On success onSuccess opens
     * IntroActivity and finishes.
     */
    class LogoutToken extends ProgressApiTask {

        @Inject
        @Named("alritec")
        private ServerCommunicator serverCommunicator;

        public LogoutToken(Context context, String message) {
            super(context, message);
        }

        @Override
        protected void onSuccess(Object o) throws Exception {
            super.onSuccess(o);
            startActivity(new Intent(context, IntroActivity.class));
            finish();
        }

        @Override
        public Object call() throws Exception {
            serverCommunicator.delete("devices/gcm_token");

            GCMRegistrar.setRegisteredOnServer(context, false);

            sharedPreferences.edit().clear().commit();

            deleteDatabase(sqLiteDatabase.getPath());

            CacheCleaner.clearCache(context);

            return null;
        }
    }

    private SlidingMenu.OnOpenListener onOpenListener = new SlidingMenu.OnOpenListener() {
        @Override
        public void onOpen() {
            notificationsFragment.refresh();
        }
    };

    private SlidingMenu.OnClosedListener onClosedListener = new SlidingMenu.OnClosedListener() {
        // Closing the menu sets the badge to zero and marks every notification as read.
        @Override
        public void onClosed() {
            updateActionBar(0);
            notificationsFragment.markAllAsRead();
        }
    };

    /**
     * Receives the unread count, as passed by onCreate and the notification receiver, despite the
     * parameter's name.
     */
    @Override
    public void updateUnread(int amountRead) {
        updateActionBar(amountRead);
    }

    @Override
    public void closeMenu() {
        // Toggles only when the menu is showing, so this call never opens it.
        if (getSlidingMenu().isMenuShowing())
            getSlidingMenu().toggle(true);
    }

    private int getUnreadNotifications() {
        // Counts rows whose Read column is '0', and closes the cursor right after counting.
        Cursor cursor = notificationDAO.getAll(" WHERE Read = '0'");
        int unread = cursor.getCount();
        cursor.close();
        return unread;
    }

    private IntentFilter createNotificationIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("com.alritec.android.Notifications.NEW");
        // Priority 20 delivers this ordered broadcast to this receiver ahead of lower-priority
        // ones, which is what lets the abort in the receiver withhold it from them.
        intentFilter.setPriority(20);
        return intentFilter;
    }

    /**
     * Asks the server whether a rating prompt is active and shows the dialog only when the result
     * is true.
     */
    class RatingRetreiver extends RoboAsyncTask<Boolean> {
        @Inject
        private Retriever retriever;

        protected RatingRetreiver(Context context) {
            super(context);
        }

        @Override
        public Boolean call() throws Exception {
            Rating rating = retriever.retrieve(Retriever.ACTIVE_URL);
            return rating.isActive();
        }

        @Override
        protected void onSuccess(Boolean isActive) throws Exception {
            super.onSuccess(isActive);
            if (isActive)
                createAlertDialog();

        }

        private void createAlertDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Rate Wink");
            builder.setMessage("If you enjoy using Wink, would you mind taking a moment to rate it? Thanks for your support!");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User agreed to rate the app
                    new DontRateSender(context).execute();
                    // The delete request runs in the background, so the store page opens without
                    // waiting for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alritec.android")));
                }
            });
            builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User asked to be reminded later
                    new LaterSender(context).execute();
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Sends a DELETE to "me/active"; this is the "Yes" path of the rating dialog.
     */
    class DontRateSender extends RoboAsyncTask {

        @Inject
        @Named("alritec")
        private ServerCommunicator serverCommunicator;

        protected DontRateSender(Context context) {
            super(context);
        }

        @Override
        public Object call() throws Exception {
            serverCommunicator.delete("me/active");
            return null;
        }
    }

    /**
     * Posts an empty body to "me/active/later"; this is the "Remind me later" path of the rating
     * dialog.
     */
    class LaterSender extends RoboAsyncTask {

        @Inject
        @Named("json")
        private StringSenderImp sender;

        protected LaterSender(Context context) {
            super(context);
        }

        @Override
        public Object call() throws Exception {
            sender.post("me/active/later", null);
            return null;
        }
    }
}
