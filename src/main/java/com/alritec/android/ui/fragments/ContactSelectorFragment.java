/*
 * Lets the user choose recipients for the Placeholder passed in through newInstance. The chosen
 * users live in the injected adapter's checkedUsers list. Every change, whether from a list tap or
 * a successful add, goes through onContactSelected, which writes that list into the placeholder
 * and updates the title count and the Next button. Typing a user name enables Add, which runs
 * AddUserTask. The task posts the name to the server, stores the returned contacts locally and
 * checks the matching one. Back on the UI thread it requeries the list and scrolls to that
 * contact.
 */
package com.alritec.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallafen.Data.Placeholder;
import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;
import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.R;
import com.alritec.android.Utils.ContactItemProvider;
import com.alritec.android.ui.adapters.FriendCursorAdapter;
import com.alritec.android.ui.adapters.UserAdapter;
import com.alritec.android.ui.views.ContactView;

import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicResponseHandler;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import roboguice.fragment.RoboListFragment;
import roboguice.util.RoboAsyncTask;

public class ContactSelectorFragment extends RoboListFragment{

	/**
	 * Bundle key under which newInstance stores the placeholder and onCreate reads it back.
	 */
	private static final String EXTRA_PLACEHOLDER = "placeholder";

	private Button nextBtn, backBtn, addBtn;
	private TextView titleTv;
	private EditText addUserEt;
	private Placeholder placeholder;

	@Inject
	private UserAdapter contactsAdapter;

	@Inject
	private ContactItemProvider contactItemProvider;
	
	public static ContactSelectorFragment newInstance(Placeholder placeholder) {

		ContactSelectorFragment f = new ContactSelectorFragment();

		// Supply the placeholder as an argument.
		Bundle bdl = new Bundle(1);
		// Storing the placeholder in the arguments lets the fragment framework restore it when the
		// fragment is recreated.
		bdl.putSerializable(EXTRA_PLACEHOLDER, placeholder);
		f.setArguments(bdl);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance; a fragment built any other way has no arguments
		// here.
		placeholder = (Placeholder)getArguments().getSerializable(EXTRA_PLACEHOLDER);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is attached here rather than in onCreateView because the list view only
		// exists once the view is created.
		setListAdapter(contactsAdapter);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sharingfragment, null);

		titleTv = (TextView) view.findViewById(R.id.titleTv);
		nextBtn = (Button) view.findViewById(R.id.nextBtn);
		backBtn = (Button) view.findViewById(R.id.backBtn);
		addBtn = (Button) view.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAddClick(v);
			}
		});

		addUserEt = (EditText) view.findViewById(R.id.addUserEt);
		addUserEt.addTextChangedListener(textWatcher);

		//Hide action bar when on the contact selector fragment
		Activity activity = getActivity();
		activity.getActionBar().hide();

		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed on entry even though the screen contains a text field.
		imm.hideSoftInputFromWindow(addUserEt.getWindowToken(), 0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's checked state decides whether its user joins or leaves checkedUsers, and the
		// updated list is then pushed to the placeholder and the header.
		ContactView contact = (ContactView) v;
		if(contact.isChecked()){
			contactsAdapter.checkedUsers.add(contact.getUser());
		}
		else{
			contactsAdapter.checkedUsers.remove(contact.getUser());
		}
		onContactSelected(contactsAdapter.checkedUsers);
	}

	//Enable the add button only when more than one character has been entered
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// For example, "a" leaves Add disabled and "ab" enables it.
			if (s.length() > 1){
				addBtn.setEnabled(true);
			}
			else{
				addBtn.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void onAddClick(View view) {
		// Repeats the length check, so a name shorter than two characters gets a toast instead of
		// a server call.
		if (addUserEt.getText().length() > 1) {
			new AddUserTask(getActivity(), addUserEt.getText().toString()).execute();
		} else {
			Toast toast = Toast.makeText(getActivity(),
					"Please enter a valid user name",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	class AddUserTask extends RoboAsyncTask {

		private ProgressDialog progressDialog;
		private String userName;
		/**
		 * Starts empty and is overwritten on success or failure; onFinally shows whatever value it
		 * holds at the end.
		 */
		private String toastMessage = "";

		@Inject
		private ObjectMapper objectMapper;

		@Inject
		private BasicResponseHandler responseHandler;

		@Inject
		@Named("alritec")
		private ServerCommunicator serverCommunicator;

		@Inject
		private UserDAO userDAO;

		protected AddUserTask(Context context, String userName) {
			super(context);
			this.userName = userName;
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Searching");
		}

		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		public Object call() throws Exception {
			// The user name is URL-encoded into the request path, so spaces and slashes cannot
			// break the path.
			HttpResponse httpResponse = serverCommunicator
					.post("me/contacts/" + Uri.encode(userName));
			String value = responseHandler.handleResponse(httpResponse);
			// Keeps only the "contacts" array. A reply without that key throws a JSON error, and
			// the task ends on the failure path.
			value = new JSONObject(value).getJSONArray("contacts").toString();

			List<User> contacts = objectMapper.readValue(value,
					objectMapper.getTypeFactory().constructCollectionType(
							List.class, User.class));

			// Every returned contact is stored locally, not just the one that matches the typed
			// name.
			userDAO.insertORUpdateList(contacts);

			User addedContact = null;
			// Matching is exact and case-sensitive, and the first match wins.
			for (User c : contacts) {
				if (c.getUserName() != null
						&& c.getUserName().equals(userName)) {
					addedContact = c;
					break;
				}
			}

			// The contains check stops the same contact from being checked twice when it is
			// already selected.
			if (addedContact != null
					&& !contactsAdapter.checkedUsers
							.contains(addedContact)) {
				contactsAdapter.checkedUsers.add(addedContact);
			}
			return null;
		}

		@Override
		protected void onThrowable(Throwable t) throws RuntimeException {
			super.onThrowable(t);
			// Marks the failure message that onFinally will show.
			toastMessage = "This user name does not exist";
		}

		@Override
		protected void onSuccess(Object result) throws Exception {
			super.onSuccess(result);

			// Requeried first so the new contact is a row in the list before selectAndScroll
			// searches for it.
			contactsAdapter.getCursor().requery();
			toastMessage = "Added to your friends";
			addUserEt.setText("");
			// Refreshes the placeholder, the title count and the Next button with the newly added
			// contact.
			onContactSelected(contactsAdapter.checkedUsers);
			getListView().invalidate();
			selectAndScroll(userName);
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			if (e instanceof HttpException) {
			}
		}

		@Override
		protected void onFinally() throws RuntimeException {
			super.onFinally();
			// Runs after both success and failure, so the dialog always closes and one toast
			// always appears.
			progressDialog.cancel();
			Toast toast = Toast.makeText(context,
					toastMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void onContactSelected(List<User> selectedUsers) {
		// The placeholder receives the adapter's own list object, so later changes to checkedUsers
		// are visible through it too.
		placeholder.setFeaturedUsers(selectedUsers);
		
		// No selection disables Next; three selected users give the title "Send To (3)".
		if(selectedUsers.size() == 0){
			titleTv.setText("Send To");			
			nextBtn.setEnabled(false);
		}
		else{
			titleTv.setText(String.format("Send To (%d)", selectedUsers.size()));
			nextBtn.setEnabled(true);
		}
	}
	
	public void clearSelection() {
		getListView().clearChoices();
	}

	private void selectAndScroll(String userName){
		
		contactsAdapter.getCursor();
		// Casts the list adapter to FriendCursorAdapter; a result of -1 means the user name was
		// not found, and nothing is selected.
		int position = ((FriendCursorAdapter) getListAdapter()).findUsernamePosition(userName);
		if (position != -1){
			getListView().setItemChecked(position, true);
			getListView().smoothScrollToPosition(position);
		}
	}
}
