/*
 * Shows a contact's profile, passed in the intent as "user", with their name, picture and block
 * state, and lets the user block or unblock them. The name shown is the user name when set;
 * otherwise it is the first and last names joined by a space. ProfilePictureTask loads the picture
 * into the image view. BlockUserTask posts a block or unblock request for the contact and stores
 * the contact list from the response through UserDAO. Only after that does it flip the block flag
 * on the shown user and refresh BlockUserView.
 */
package com.alritec.android.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;
import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;
import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.AsyncTasks.ProfilePictureTask;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;
import com.alritec.android.ui.views.BlockUserView;

import java.util.List;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.friend_profile_activity)
public class FriendProfileActivity extends RoboSherlockFragmentActivity {
	@InjectView(R.id.friendProfileIv)
	ImageView friendProfileIv;
	@InjectView(R.id.friendUsernameTv)
	TextView friendUsernameTv;
	
	@InjectView(R.id.block_user_view)
	BlockUserView block_user_view;
	
	@InjectView(R.id.titleTv)
	TextView titleTv;
	ProfilePictureTask pictureTask;
	/**
	 * Replaced in onCreate by the intent's user; this initial instance is not used for display.
	 */
	User currentUser = new User();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		currentUser = getIntent().getParcelableExtra("user");
		// A null user name falls back to the full name for both the body text and the title.
		if(currentUser.getUserName() != null){
			friendUsernameTv.setText(currentUser.getUserName());
			titleTv.setText(currentUser.getUserName());
		}else{
			String firstName = currentUser.getFirstName();
			String lastName = currentUser.getLastName();
			String fullName = firstName + " " + lastName;
			friendUsernameTv.setText(fullName);
			titleTv.setText(fullName);
		}
		
		// The view's block state comes from the intent's user, before any server call.
		block_user_view.setBlocked(currentUser.getBlocked());

		pictureTask = new ProfilePictureTask(this, currentUser, friendProfileIv);
		pictureTask.execute();
	}

	// Unblocking happens at once; blocking asks for confirmation first
	public void onBlockBtnClick(View v) {
		if(currentUser.getBlocked()){
			// The current flag is passed so the task knows which request to send; true here means
			// an unblock.
			new BlockUserTask(this, currentUser.getId(), currentUser.getBlocked()).execute();
		}
		else{
			createAlertDialog();
		}
	}

	public void onBackBtnClick(View v) {
		finish();
	}

	private void createAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Block user");
		builder.setMessage("Are you sure you want to block this user? They will not be able to send you photos anymore!");
		// Kept in a final local because inside the anonymous listener this would refer to the
		// listener, not the activity.
		final FriendProfileActivity activity = this;
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The flag is read when Yes is tapped, not when the dialog was built.
				new BlockUserTask(activity, currentUser.getId(), currentUser.getBlocked()).execute();
			}
		});
		// A null listener makes Cancel just close the dialog.
		builder.setNegativeButton("Cancel", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	class BlockUserTask  extends ProgressApiTask {
		
		@Inject
		@Named("alritec")
		private ServerCommunicator serverCommunicator;
		
		@Inject
		private ObjectMapper objectMapper;
		
		@Inject
		private UserDAO userDAO;
		
		private boolean userBlocked;
		
		private String userId;

		private ProgressDialog progressDialog;
		
		private WinkBasicResponseHandler winkResponseHandler = new WinkBasicResponseHandler();
		
		private String toastMessage = "";
		
		FragmentManager fm = getSupportFragmentManager();
				
		protected BlockUserTask(Context context, String userId, boolean userBlocked) {
			super(context, userBlocked? "Unblocking user" : "Blocking user");
			// userBlocked is the state before the request, and both call and onSuccess rely on
			// that meaning.
			this.userBlocked = userBlocked;
			this.userId = userId;
		}

		@Override
		public Object call() throws Exception {
			HttpResponse httpResponse;
			if (userBlocked) {
				httpResponse = serverCommunicator.post("me/contacts/" + userId + "/unblock");
			}else{
				httpResponse = serverCommunicator.post("me/contacts/" + userId + "/block");
			}
			String value = winkResponseHandler.handleResponse(httpResponse);
			// Only the "contacts" array of the JSON response is kept, turned back into text so
			// Jackson can read it as a List of User.
			value = new JSONObject(value).getJSONArray("contacts").toString();
			List<User> contacts = objectMapper.readValue(value, objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
			// Every contact in the response is passed to UserDAO, not only the one whose state
			// changed.
			userDAO.insertORUpdateList(contacts);
			return null;
		}
		
		@Override
		protected void onSuccess(Object parameterFromCall) throws Exception {
			super.onSuccess(parameterFromCall);
			// The flag is toggled locally rather than read from the response; for example, false
			// becomes true after a block.
			currentUser.setBlocked(!currentUser.getBlocked());
			block_user_view.setBlocked(currentUser.getBlocked());
			// The message uses the pre-request flag, so a task created with true reports "User
			// unblocked".
			toastMessage = userBlocked? "User unblocked" : "User blocked";
			Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
