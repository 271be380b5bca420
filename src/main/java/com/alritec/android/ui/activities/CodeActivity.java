/*
 * Verifies a phone number with a code the user types. Once the code field holds four characters, a
 * validation task sends the number stored under the "number" preference together with the code. It
 * then fetches the current user and saves it locally. On success the screen opens PasswordActivity
 * and finishes with RESULT_OK; on failure it clears the field so the code can be typed again. A
 * separate button posts the same stored number to "users/call" and shows a toast.
 */
package com.alritec.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.PhoneNumber;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.NumberValidator;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.code_activity)
public class CodeActivity extends RoboSherlockFragmentActivity {

	@InjectView(R.id.codeEt)
	private EditText codeEt;
	
	@Inject
	SharedPreferences sharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		// Validation is started only from this watcher; nothing else in the activity creates a
		// ValidateTask.
		codeEt.addTextChangedListener(new CodeEtTextWatcher());
		codeEt.requestFocus();
	}
	
	public void onCallBtnClick(View v) { 
		new CallTask(this).execute();
	}
	
	public class ValidateTask extends ProgressApiTask {
		@Inject
		private NumberValidator numberValidator;
		
		@Inject
		private Retriever retriever;
		
		@Inject
		private CurrentUserDAO currentUserDAO;
		
		@Inject
		private SharedPreferences sharedPreferences;
		
		protected ValidateTask(Context context) {
			super(context, "Validating number");
		}
		@Override
		public Object call() throws Exception {
			// The stored number falls back to an empty string when no "number" preference exists;
			// the code is read from the field when the call step runs.
			numberValidator.validateNumber(new PhoneNumber(sharedPreferences.getString("number", ""), codeEt.getText().toString(), null));
			
			User currentUser = retriever.retrieve(Retriever.CURRENT_USER_URL);
			currentUserDAO.save(currentUser);
			
			return null;
		}
		
		@Override
		protected void onSuccess(Object parameterFromCall) throws Exception {
			super.onSuccess(parameterFromCall);
			// RESULT_OK is set before finish so that an activity which started this one for a
			// result sees success.
			startActivity(new Intent(context, PasswordActivity.class));
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// Clearing drops the length to 0, so the watcher starts no new validation until four
			// characters are typed again.
			codeEt.setText("");
		}
	}

	class CallTask extends ProgressApiTask {
		@Inject
		@Named("json")
		private StringSenderImp senderImp;
		private ProgressDialog progressDialog;
		
		protected CallTask(Context context) {
			super(context, "Please wait");
		}
		
		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
		}

		@Override
		public Object call() throws Exception {
			// Only the number is sent here; the code and the third PhoneNumber argument are null.
			senderImp.post("users/call", new PhoneNumber(sharedPreferences.getString("number", ""), null, null));
			return null;
		}
		
		@Override
		protected void onSuccess(Object parameterFromCall) throws Exception {
			super.onSuccess(parameterFromCall);
			Toast.makeText(context, getString(R.string.calling), Toast.LENGTH_SHORT).show();
		}
	}
	
	class CodeEtTextWatcher implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable s) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) { }

		// A complete four-digit code triggers validation
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() == 4) {
				// This fires on every edit that leaves exactly four characters, not only the
				// first, so retyping the code after a failure starts a fresh task.
				new ValidateTask(CodeActivity.this).execute();
			}
		}
	}
	
}
