/*
 * Lists stored notifications from the local database under a blank header row that makes room for
 * the hidden action bar. The host activity must implement UnreadNotificationUpdater, which is
 * enforced in onAttach; it receives unread counts and requests to close the menu. Tapping a row
 * tagged true loads the full notification in OpenNotificationTask and then starts
 * NotificationActivity with its photo ids. NotificationTask replaces the stored notifications with
 * the past week's from the server and reports the unread count. markAllAsRead flags every stored
 * row as read and then refreshes the adapter's cursor.
 */
package com.alritec.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rallafen.AsyncTasks.ReadAllNotificationsTask;
import com.rallafen.Constants;
import com.rallafen.Data.Notification;
import com.rallafen.Database.NotificationDAO;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.google.inject.Inject;
import com.alritec.android.MixpanelAPI;
import com.alritec.android.R;
import com.alritec.android.Utils.NotificationUpdater;
import com.alritec.android.ui.activities.NotificationActivity;
import com.alritec.android.ui.adapters.NotificationsAdapter;

import java.util.List;

import roboguice.fragment.RoboListFragment;
import roboguice.util.RoboAsyncTask;

public class NotificationsFragment extends RoboListFragment{

	@Inject
	private NotificationsAdapter notificationsAdapter;
	@Inject
	private NotificationDAO notificationDAO;

	@Inject
	private LocalBroadcastManager localBroadcastManager;

	private MixpanelAPI mixpanelAPI;




	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Add padding for hidden actionbar behind menubutton
		FrameLayout fl = new FrameLayout(getActivity());
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 28dp to pixels; at density 2.0, 28 * 2 + 0.5 = 56.5, which truncates to 56.
		int pixels = (int) (28 * scale + 0.5f);
		fl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels));
		// The header is added before setListAdapter, because older platform versions reject
		// addHeaderView once an adapter is set.
		getListView().addHeaderView(fl);

		setListAdapter(notificationsAdapter);

		//Initialize Mixpanel API
		mixpanelAPI = MixpanelAPI.getInstance(getActivity(), Constants.MIXPANEL_KEY);
	}

	private IntentFilter createNotificationIntentFilter(){
		IntentFilter intentFilter = new IntentFilter("com.alritec.android.Notifications.NEW");
		// The priority orders this receiver against other receivers of the same ordered broadcast.
		intentFilter.setPriority(20);
		return intentFilter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notifications_fragment, null);
	}



	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}

	/*
	 * ============================================
	 * ================ Callbacks =================
	 * ============================================
	 */

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		mixpanelAPI.track(Constants.MIXPANEL_NOTIFICATION_CLICKED, null);
		
		// The row's tag says whether it opens the theatre view; rows without a tag are treated as
		// false.
		Boolean openTheatre = (Boolean) v.getTag();

		if (null == openTheatre) {
			openTheatre = false;
		}

		if (openTheatre) {
			// Get the full notification object and open theatre view
			Notification notification = notificationsAdapter.getNotification(position - 1);
			new OpenNotificationTask(this.getActivity(), notification).execute();
		}
		//Close the menu
		unreadNotificationUpdater.closeMenu();
	}

	/*
	 * =====================================================================
	 * ======================== Asynchronous tasks =========================
	 * =====================================================================
	 */

	class OpenNotificationTask extends RoboAsyncTask{

		private Notification notification;
		private ProgressDialog dialog;

		@Inject
		private NotificationUpdater notificationUpdater;

		protected OpenNotificationTask(Context context, Notification notification) {
			super(context);
			this.notification = notification;
		}

		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();

			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);

			// On failure the dialog is closed here, because onSuccess, which would otherwise close
			// it, does not run.
			dialog.cancel();
			Toast.makeText(context,
					context.getString(R.string.load_photo_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public Object call() throws Exception {
			// Swaps in the updated notification, whose photo ids onSuccess then passes to
			// NotificationActivity.
			notification = notificationUpdater.updateNotification(notification);
			return null;
		}

		@Override
		protected void onSuccess(Object result) throws Exception {
			super.onSuccess(result);

			Intent intent = new Intent(context, NotificationActivity.class);
			intent.putExtra("ids", notification.getPhotoIds());
			context.startActivity(intent);
			dialog.cancel();
		}
	}

	// Get notifications and store them in the database
	class NotificationTask extends RoboAsyncTask{

		@Inject
		private NotificationDAO notificationDAO;

		@Inject
		private Retriever retriever;

		protected NotificationTask(Context context) {
			super(context);
		}

		@Override
		public Object call() throws Exception {
			// At most 50 notifications from the past week are requested.
			List<Notification> notifications = retriever
					.retrieve(Retriever.NOTIFICATIONS_URL + (System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS));
			// Clearing before inserting leaves only the latest server set in the table.
			notificationDAO.clear();
			notificationDAO.insertList(notifications);

			// Unread rows are those whose Read column holds '0'; the cursor is used only for its
			// count and is closed straight after.
			Cursor unreadCursor = notificationDAO.getAll(" WHERE Read = '0'");
			
			unreadNotificationUpdater.updateUnread(unreadCursor.getCount());
			unreadCursor.close();

			return null;
		}

		@Override
		protected void onSuccess(Object result) throws Exception {
			super.onSuccess(result);
			notificationsAdapter.getCursor().requery();
		}
	}

	class MarkUnreadTask extends RoboAsyncTask{

		@Inject
		private NotificationDAO notificationDAO;		

		protected MarkUnreadTask(Context context) {
			super(context);
		}

		@Override
		public Object call() throws Exception {
			// Each stored row is turned into an object, flagged read and written back under its
			// own id.
			Cursor notificationsCursor = notificationDAO.getAll();
			while(notificationsCursor.moveToNext()) {
				Notification notification = notificationDAO.toObject(notificationsCursor);
				notification.setRead(true);
				notificationDAO.update(notification, notification.getId());
			}
			notificationsCursor.close();
			return null;
		}

		@Override
		protected void onSuccess(Object result) throws Exception {
			super.onSuccess(result);

			// Refreshes once after all rows are updated, so the list shows them as read together.
			refresh();
		}
	}

	public interface UnreadNotificationUpdater {
		public void updateUnread(int unreadCount);
		public void closeMenu();
	}

	private UnreadNotificationUpdater unreadNotificationUpdater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, at attach time, rather than
			// later on a click.
			unreadNotificationUpdater = (UnreadNotificationUpdater) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPhotoSelectedListener");
		}
	}

	public void markAllAsRead(){
		// Marks rows read locally and starts ReadAllNotificationsTask at the same time; the two
		// tasks run with no ordering between them.
		new MarkUnreadTask(getActivity()).execute();
		new ReadAllNotificationsTask(getActivity()).execute();
	}





	public void refresh() {
		// Requeries the cursor on the calling thread and then tells the list to redraw with the
		// new rows.
		notificationsAdapter.getCursor().requery();
		notificationsAdapter.notifyDataSetChanged();
	}


}
