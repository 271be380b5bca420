/*
 * Lists the user's contacts through an injected FriendsAdapter and lets the user add a friend by
 * user name. The add button is enabled only while the name has at least two characters, and
 * onSendClick checks the same rule before starting AddUserTask. That task posts the name, stores
 * the returned contacts through UserDAO and requeries the adapter's cursor. Tapping a row opens
 * FriendProfileActivity for a result, and returning from it also requeries the cursor, so changes
 * such as blocking are shown.
 */
package com.alritec.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;
import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;
import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;
import com.alritec.android.ui.adapters.FriendsAdapter;
import com.alritec.android.ui.views.UserView;

import java.util.List;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import roboguice.activity.RoboListActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.friends_activity)
public class FriendsActivity extends RoboListActivity{

	/**
	 * Request code that marks a return from FriendProfileActivity in onActivityResult.
	 */
	private static final int PROFILE_CODE = 200;
	
	@InjectView(R.id.addUserEt)
	private EditText addUserEt;
	
	@InjectView(R.id.addBtn)
	private Button button;
	
	@Inject
	private FriendsAdapter adapter;
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Two or more characters enable the button: "ab" enables it, while "a" or an empty
			// field disables it.
			if(s.length() > 1){
				button.setEnabled(true);
			}
			else{
				button.setEnabled(false);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, because FriendProfileActivity sets no result of its
		// own.
		if (requestCode == PROFILE_CODE) {
			@SuppressWarnings("deprecation")
			Cursor cursor = adapter.getCursor();
			cursor.requery();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setAdapter(adapter);
		getActionBar().hide();
		addUserEt.addTextChangedListener(textWatcher);
	}

	public void close(View v) {
		finish();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Each row view is a UserView, which carries the User it shows.
		UserView userview = ((UserView)v);
		User user = userview.getUser();

		Intent intent = new Intent(FriendsActivity.this, FriendProfileActivity.class);
		// The cast selects the Parcelable overload of putExtra, which matches getParcelableExtra
		// in the profile screen.
		intent.putExtra("user", (Parcelable) user);
		
		startActivityForResult(intent, PROFILE_CODE);
	}
	
	public void onSendClick(View button){
		// Repeats the button's length check, so a one-character name only shows a toast.
		if(addUserEt.getText().length() > 1){
			new AddUserTask(this, addUserEt.getText().toString()).execute();
		}
		else{
			Toast.makeText(this, "Please enter a valid user name", Toast.LENGTH_SHORT).show();
		}
	}
	
	class AddUserTask  extends ProgressApiTask {
		
		@Inject
		@Named("alritec")
		private ServerCommunicator serverCommunicator;
		
		@Inject
		private ObjectMapper objectMapper;
		
		@Inject
		private UserDAO userDAO;
		
		private ProgressDialog progressDialog;
		
		private WinkBasicResponseHandler winkResponseHandler = new WinkBasicResponseHandler();
		
		private String toastMessage = "";
		
		private String userName = "";
				
		protected AddUserTask(Context context, String userName) {
			super(context, "Adding friend");
			this.userName = userName;
		}

		@Override
		public Object call() throws Exception {
			// The user name is appended to the path as one encoded segment.
			HttpResponse httpResponse = serverCommunicator.post("me/contacts/" + Uri.encode(userName));
			String value = winkResponseHandler.handleResponse(httpResponse);
			// Only the "contacts" array is kept and turned back into text so Jackson can read it
			// as a List of User.
			value = new JSONObject(value).getJSONArray("contacts").toString();
			List<User> contacts = objectMapper.readValue(value, objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
			userDAO.insertORUpdateList(contacts);
			return null;
		}
		
		@Override
		protected void onSuccess(Object parameterFromCall) throws Exception {
			super.onSuccess(parameterFromCall);
			// Requerying the cursor refreshes the rows after the contacts have been saved.
			adapter.getCursor().requery();
			toastMessage = "Added to your friends";
			Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
			// Clearing the field drops its length to 0, which also disables the add button through
			// the watcher.
			addUserEt.setText("");
		}
	}
}
