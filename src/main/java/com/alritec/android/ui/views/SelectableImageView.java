package com.alritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a photo that can be picked; PhotoSelectorImageGetter fills it.
 */
public class SelectableImageView extends ImageView {

	public SelectableImageView(Context context) {
		super(context);
	}

	public SelectableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
