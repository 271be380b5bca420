/*
 * Shows the photo at a caller-supplied URI above a caption field while the action bar is hidden.
 * The URI must be set through setUri before the first layout pass, because the photo is decoded
 * only after the image view has a width. Caption edits switch the next button between a grey
 * "Skip" and a green "Next" state. onResume forces the soft keyboard open and leaves the screen by
 * popping the back stack when the keyboard is dismissed; clearView undoes both, and getCaption
 * returns the current text.
 */
package com.alritec.android.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.rallafen.Utils.ImageToolbox;
import com.alritec.android.R;
import com.alritec.android.ui.views.BackEditText;

import roboguice.fragment.RoboFragment;

public class CaptionFragment extends RoboFragment{

	private Button nextBtn, backBtn;
	private ImageView photoIv;
	private BackEditText captionEt;
	private Uri uri;

	/*
	 * ============================================
	 * ================ Initialization ============
	 * ============================================
	 */

	public void setUri(Uri uri) {
		// Read only later, when the layout listener calls attachPhoto, so a value set after that
		// pass is never loaded.
		this.uri = uri;
	}

	/*
	 * ============================================
	 * ================ Lifecycle =================
	 * ============================================
	 */

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.caption_fragment, null);

		nextBtn = (Button) view.findViewById(R.id.nextBtn);
		backBtn = (Button) view.findViewById(R.id.backBtn);
		photoIv = (ImageView) view.findViewById(R.id.photoIv);
		captionEt = (BackEditText) view.findViewById(R.id.captionEt);

		//Hide action bar when on the caption fragment
		Activity activity = getActivity();
		activity.getActionBar().hide();
		
		ViewTreeObserver viewTreeObserver = photoIv.getViewTreeObserver();
		
		//Load the photo once the image view has been laid out and its width is known
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// API 15 and below only have the older removeGlobalOnLayoutListener name. Removing
				// the listener first means the photo is decoded once, not on every later layout
				// pass.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					photoIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				else
				{
					photoIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// By this point the view has been measured, so attachPhoto gets a real width
				// instead of zero.
				attachPhoto(uri);
			}
		});
		

		captionEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				final float scale = getResources().getDisplayMetrics().density;
				// Converts 18dp to whole pixels with rounding; at density 1.5, 18 * 1.5 + 0.5 =
				// 27.5, which truncates to 27.
				int pixels = (int) (18 * scale + 0.5f);

				// An empty caption offers to skip; any typed character turns the button into
				// "Next".
				if (s.length() == 0){
					nextBtn.setBackgroundResource(R.drawable.black_active_right_selector);
					nextBtn.setTextColor(getResources().getColor(R.color.LightGrey));
					nextBtn.setText("Skip");
				}else{
					nextBtn.setBackgroundResource(R.drawable.green_active_right_selector);
					nextBtn.setTextColor(getResources().getColor(R.color.White));
					nextBtn.setText("Next");
				}
				// Reapplied after the background change, which can replace the view's padding with
				// the drawable's own padding.
				nextBtn.setPadding(pixels, 0, 0, 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up so the user can start typing the caption at once.
		imm.showSoftInput(captionEt, InputMethodManager.SHOW_FORCED);

		captionEt.setOnKeyboardDismissedListener(new BackEditText.OnKeyboardDismissedListener() {

			@Override
			public void onKeyboardDismissed() {
				// A keyboard dismissal reported by the BackEditText closes this screen. The
				// listener is registered again on every resume.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}

	private void attachPhoto(Uri uri){

		// The measured width in pixels is the target size handed to the image decoder.
		int viewWidth = photoIv.getWidth();

		Bitmap bitmap = ImageToolbox.processImage(getActivity(), uri, viewWidth, false, true);

		photoIv.setImageBitmap(bitmap);
	}

	public String getCaption() {
		return captionEt.getText().toString();
	}

	/**
	 * Reverses onResume: the keyboard is hidden and the dismissal listener removed, so hiding it
	 * here does not also pop the back stack.
	 */
	public void clearView() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(captionEt.getWindowToken(), 0);
        captionEt.clearComposingText();
        captionEt.unsetOnKeyboardDismissedListener();
	}
}
