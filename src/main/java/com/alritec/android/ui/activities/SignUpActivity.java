/*
 * Collects a username, password and optional profile picture on top of the phone number entry it
 * inherits, and creates the account. Typing in either field reruns enableNext, and the Next button
 * creates the user on the server, stores the returned current user locally and starts a service to
 * upload the picture. On success it opens MainActivity and closes with RESULT_OK.
 */
package com.alritec.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.NewUser;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.UserGenerator;
import com.rallafen.Services.ProfilePictureUploaderService;
import com.rallafen.Utils.ImageToolbox;
import com.google.inject.Inject;
import com.alritec.android.AsyncTasks.ProgressApiTask;
import com.alritec.android.R;
import com.alritec.android.ui.views.ProfileImageView;

public class SignUpActivity extends PhoneNumberActivity {
    private static final int SELECT_PHOTO = 100;
    /**
     * Minimum password length; MIN_UN is the minimum username length.
     */
    public static final int MIN_PW = 4;
    static final int MIN_UN = 2;
    private ProfileImageView profileIv;
    private EditText userEt, passwordEt;
    /**
     * Set only when the picker returns OK; while it is null, sign-up skips the picture upload.
     */
    private Uri profilePictureUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
            profilePictureUri = data.getData();
            // The preview is scaled to the view's current width, so it relies on the view already
            // being laid out.
            profileIv.setImageBitmap(ImageToolbox.processImage(this, profilePictureUri, profileIv.getWidth(), false, true));
        }
    }

    @Override
    protected boolean enableNext() {
        // Both length checks must pass before the inherited check is consulted; for example
        // username "ab" with password "abc" fails because 3 < MIN_PW. The null checks cover calls
        // made before onCreate assigns the fields.
        if (userEt == null || userEt.length() < MIN_UN ||
            passwordEt == null || passwordEt.length() < MIN_PW) {
            return false;
        }
        return super.enableNext();
    }

    public void onWhyLytClick(View v) {
        showWhyDialog();
    }

    private void showWhyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Why Wink needs your phone number");
        builder.setMessage(
            "Wink needs your phone number to make you find friends more easily. Your number is completely private and no one will be able to see it."
                );
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        userEt = (EditText) findViewById(R.id.usernameEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        profileIv = (ProfileImageView) findViewById(R.id.profileIv);
        // Restores the default typeface that a password input type would otherwise replace, so
        // both fields look the same.
        passwordEt.setTypeface(Typeface.DEFAULT);
        // The inherited watcher makes every edit re-evaluate enableNext.
        userEt.addTextChangedListener(nextTextWatcher);
        passwordEt.addTextChangedListener(nextTextWatcher);
    }


    public void onNextBtnClick(View view) {
        new UserCreationTask(this).execute();

    }

    class UserCreationTask extends ProgressApiTask {
        @Inject
        UserGenerator userGenerator;

        @Inject
        private CurrentUserDAO currentUserDAO;

        @Inject
        private Retriever retriever;

        protected UserCreationTask(Context context) {
            super(context, "Signing up");
        }

        @Override
        public Object call() throws Exception {
            // The number comes from the inherited phone number step.
            NewUser newUser = new NewUser(userEt.getText().toString(), passwordEt.getText()
                .toString(), getNumber());

            // The account must exist before the current user can be fetched; any exception here
            // skips the remaining steps and onSuccess.
            userGenerator.sendUser(newUser);
            User currentUser = retriever.retrieve(Retriever.CURRENT_USER_URL);
            currentUserDAO.save(currentUser);

            if (profilePictureUri != null) {
                Intent intent = new Intent(context,ProfilePictureUploaderService.class);
                intent.setData(profilePictureUri);
                // The picture is uploaded by a separate service, so sign-up does not wait for it.
                startService(intent);
            }
            return null;
        }

        @Override
        protected void onSuccess(Object o) throws Exception {
            super.onSuccess(o);
            startActivity(new Intent(context, MainActivity.class));
            // RESULT_OK tells the activity that started sign-up that it completed, and
            // MainActivity has already been launched.
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onProfileClick(View view) {
        // Picks from the shared external image collection, and the result comes back through
        // onActivityResult with SELECT_PHOTO.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, SELECT_PHOTO);

    }


}
