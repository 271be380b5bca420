/*
 * Image view that always shows the cover drawable and, before each draw, scales it evenly so its
 * width fills the view's measured width.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alritec.android.R;

public class CoverImageView extends ImageView {

	public CoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.cover);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    //Scale the image to fill the view's width
	    Drawable d = getDrawable();
	    Rect bounds = d.getBounds();
	    int w = bounds.width();
	    int sw = this.getMeasuredWidth();
	    Matrix m = new Matrix();
	    // Example: a 360-pixel-wide drawable in a 720-pixel view gives sx 2.0, applied to both
	    // axes so the aspect ratio is kept.
	    float sx = (float) sw / (float) w;
	    m.postScale(sx, sx);
	    setImageMatrix(m);
	    super.onDraw(canvas);
	}
}
