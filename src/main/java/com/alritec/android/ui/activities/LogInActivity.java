/*
 * Log-in screen. The next button is enabled only while both fields reach the minimum lengths set
 * in SignUpActivity. Tapping it runs a progress task that stores the typed username and password
 * in shared preferences, fetches the current user and saves it. On success it opens MainActivity
 * and finishes with RESULT_OK; if call throws, the stored pair is removed again. The forgot link
 * opens PhoneActivity, and a RESULT_OK from it is passed back to this screen's caller the same
 * way.
 */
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

import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.google.inject.Inject;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.login_activity)
public class LogInActivity extends RoboSherlockFragmentActivity {

    private static final int FINISH_CODE = 1;

    @Inject
    private SharedPreferences sharedPreferences;

    @InjectView(R.id.usernameEt)
    private EditText usernameEt;

    @InjectView(R.id.passwordEt)
    private EditText passwordEt;

    @InjectView(R.id.nextBtn)
    private Button nextBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordEt.setTypeface(Typeface.DEFAULT);

        getActionBar().hide();

        // One watcher is attached to both fields, so editing either one re-evaluates the button
        // from both lengths.
        NextTextWatcher watcher = new NextTextWatcher();

        usernameEt.addTextChangedListener(watcher);
        passwordEt.addTextChangedListener(watcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FINISH_CODE)
            if (resultCode == RESULT_OK) {
                // Forwards the success to whoever opened this screen for a result (IntroActivity
                // does), so that screen closes as well.
                setResult(RESULT_OK);
                finish();
            }
    }

    public void onNextBtnClick(View view) {
       new LoginTask(this, "Logging in").execute();
    }

    public void onForgotLytClick(View view) {
        startActivityForResult(new Intent(this, PhoneActivity.class), FINISH_CODE);
    }

    private boolean enableNext() {
        // Uses >=, so a value of exactly the minimum length counts.
        return usernameEt.length() >= SignUpActivity.MIN_UN && passwordEt.length() >= SignUpActivity.MIN_PW;
    }

    class NextTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            nextBtn.setEnabled(enableNext());
        }
    }

    /**
     * In call, the credentials are committed before the user request is made. onException removes
     * them again if anything in call throws.
     */
    class LoginTask extends ProgressApiTask{

        @Inject
        private Retriever retriever;

        @Inject
        private CurrentUserDAO currentUserDAO;

        public LoginTask(Context context, String message) {
            super(context, message);
        }

        @Override
        public Object call() throws Exception {
            SharedPreferences.Editor edit = sharedPreferences.edit();

            edit.putString("un", usernameEt.getText().toString());
            edit.putString("pw", passwordEt.getText().toString());
            edit.commit();

            // Fetches the user from CURRENT_USER_URL and persists it through currentUserDAO. An
            // exception from either step ends call before it returns.
            User user = retriever.retrieve(Retriever.CURRENT_USER_URL);
            currentUserDAO.save(user);

            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // an unverified password is not kept
            sharedPreferences.edit().remove("un").remove("pw").commit();
            // The stored pair is cleared before the base exception handling runs.
            super.onException(e);
        }

        @Override
        protected void onSuccess(Object o) throws Exception {
            super.onSuccess(o);
            // MainActivity is started before this screen finishes, and RESULT_OK tells the caller
            // that opened this screen for a result to close too.
            startActivity(new Intent(context, MainActivity.class));
            setResult(RESULT_OK);
            finish();
        }
    }
}
