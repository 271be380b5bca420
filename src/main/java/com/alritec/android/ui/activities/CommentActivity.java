/*
 * Lets the user write a comment on a photo passed in the intent as "photo" and post it. The send
 * button is enabled only while the text is non-empty, and the keyboard is shown on resume. The
 * back button, keyboard dismissal and a successful post all leave through close(), which hides the
 * keyboard before finishing. AsyncCommentTask shows a progress dialog, posts the text with the
 * photo's id, adds the returned comment to the photo and calls updateDb. On failure the screen
 * stays open and shows a toast.
 */
package com.alritec.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rallafen.AsyncTasks.AsyncPhotoTask;
import com.rallafen.Data.Comment;
import com.rallafen.Data.Photo;
import com.rallafen.ServerComms.CommentPoster;
import com.google.inject.Inject;
import com.alritec.android.R;
import com.alritec.android.ui.views.BackEditText;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.comment_activity)
public class CommentActivity extends RoboActivity {

	@InjectView(R.id.sendBtn)
	private ImageButton sendBtn;

	@InjectView(R.id.commentEt)
	private BackEditText commentEt;

	@InjectView(R.id.backBtn)
	private Button backBtn;

	@Inject
	private InputMethodManager imm;
	
	private Photo photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		photo = (Photo) getIntent().getSerializableExtra("photo");
		
		// Starts disabled because the watcher reacts only to changes and the field begins empty.
		sendBtn.setEnabled(false);
		commentEt.setOnKeyboardDismissedListener(onKeyboardDismissedListener);
		commentEt.addTextChangedListener(textWatcher);
		// Lets the comment wrap over several lines.
		commentEt.setSingleLine(false);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		commentEt.requestFocus();
		// Focus is requested first so the implicit keyboard request has a target view.
		imm.showSoftInput(commentEt, InputMethodManager.SHOW_IMPLICIT);  
	}
	
	public String getCaption() {
		return commentEt.getText().toString();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty text enables sending, including text made only of spaces.
			if (s.length() == 0) {
				sendBtn.setEnabled(false);
			} else {
				sendBtn.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	public void close() {
		// The keyboard is hidden through the field's window token before the activity finishes.
		imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
		finish();
	}

	public void onSendClick(View v) {
		// The text is read once here, so edits made after tapping do not change what is posted.
		new AsyncCommentTask(this, photo, commentEt.getText().toString()).execute();
	}

	public void onBackClick(View v) {
		close();
	}

	/**
	 * Dismissing the keyboard closes the whole screen, not only the keyboard.
	 */
	private BackEditText.OnKeyboardDismissedListener onKeyboardDismissedListener = new BackEditText.OnKeyboardDismissedListener() {
		@Override
		public void onKeyboardDismissed() {
			close();
		}
	};
	
	class AsyncCommentTask  extends AsyncPhotoTask {
		
		@Inject
		private CommentPoster commentPoster;
		private String commentText;
		private ProgressDialog progressDialog;
		
		public AsyncCommentTask(Context context, Photo photo, String commentText) {
			super(context, photo);
			this.commentText = commentText;
			// The dialog is built here, shown in onPreExecute and cancelled in onFinally.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Posting message...");
		}
			
		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
			progressDialog.show();
		}
		
		@Override
		protected void onFinally() throws RuntimeException {
			super.onFinally();
			progressDialog.cancel();
		}
		
		@Override
		protected void onSuccess(Object parameterFromCall) throws Exception {
			super.onSuccess(parameterFromCall);
			close();
		}
		
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			Toast.makeText(context, "We are unable to post the comment please try again", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public Object call() throws Exception {
			// The comment object returned by the server, not the local text, is what gets added to
			// the photo.
			Comment comment = commentPoster.postComment(commentText, photo.getId());
			photo.addComment(comment);
			updateDb();
			return null;
		}
	};
}
