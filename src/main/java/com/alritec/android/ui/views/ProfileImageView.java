/*
 * Wraps one image view inside an inflated profile_image_view layout; setImageBitmap forwards to
 * that inner image, and getImageView exposes it to callers that need the ImageView itself.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alritec.android.R;

public class ProfileImageView extends RelativeLayout {
	
	RelativeLayout layout;
	private final ImageView imageIv;

	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.profile_image_view, this);

		layout = (RelativeLayout) findViewById(R.id.profileLyt);
		imageIv = (ImageView) findViewById(R.id.imageIv);
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		imageIv.setImageBitmap(bitmap);
	}
	
	public ImageView getImageView() {
		return imageIv;
	}
}
