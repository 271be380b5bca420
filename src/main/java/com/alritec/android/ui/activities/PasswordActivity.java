package com.alritec.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallafen.Data.Password;
import com.rallafen.ServerComms.Senders.PasswordResetter;
import com.google.inject.Inject;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.password_activity)
public class PasswordActivity extends RoboSherlockFragmentActivity{

	@InjectView(R.id.passwordEt) private EditText passwordEt;
	@InjectView(R.id.confirmEt) private EditText confirmEt;
	@InjectView(R.id.nextBtn) private Button nextBtn;
	@Inject private SharedPreferences sharedPreferences;
	@Inject PasswordResetter passwordResetter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);
		// Writes setup step 2 with a synchronous commit() on every creation, including when the
		// activity is recreated, before any password has been chosen.
		sharedPreferences.edit().putInt("setup", 2).commit();
		passwordEt.setTypeface(Typeface.DEFAULT);
		confirmEt.setTypeface(Typeface.DEFAULT);
		getActionBar().hide();
		// Both fields share one watcher, so editing either one re-checks whether Next is allowed.
		NextTextWatcher nextTextWatcher = new NextTextWatcher();
		passwordEt.addTextChangedListener(nextTextWatcher);
		confirmEt.addTextChangedListener(nextTextWatcher);
	}
	
	/**
	 * True only when both fields hold at least 4 characters and match exactly; "abcd"/"abcd"
	 * passes, "abc"/"abc" and "abcd"/"abce" do not.
	 */
	private boolean enableNext(){
		return (confirmEt.length() >= SignUpActivity.MIN_PW && passwordEt.length() >= SignUpActivity.MIN_PW && confirmEt.getText().toString().equals(passwordEt.getText().toString()));
	}
	
	public void onNextBtnClick(View v){
		new ChangePasswordTask(this, "Changing password").execute();
	}
	
	class ChangePasswordTask extends ProgressApiTask{

		public ChangePasswordTask(Context context, String message) {
			super(context, message);
		}

		@Override
		public Object call() throws Exception {
			// The password is read from the field when the task runs, not when Next was tapped.
			passwordResetter.changePassword(new Password(passwordEt.getText().toString()));
			return null;
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Clearing both fields also disables Next through the watcher, so the user must type
			// and confirm again.
			super.onException(e);
			passwordEt.setText("");
			confirmEt.setText("");
		}
		
		@Override
		protected void onSuccess(Object o) throws Exception {
			super.onSuccess(o);
			// MainActivity is started and this screen is finished, so Back does not lead back
			// here.
			startActivity(new Intent(context, MainActivity.class));
			finish();
		}
		
	}
	
	class NextTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			if (enableNext()) nextBtn.setEnabled(true);
			else nextBtn.setEnabled(false);
		}
	}
	
}
