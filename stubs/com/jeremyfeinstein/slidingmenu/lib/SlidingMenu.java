package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding menu library's SlidingMenu: a view holding the content above and the
 * menu behind it; opening the menu shows it and slides the content aside by the menu's width.
 */
public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private View content;
    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        menu = view;
        menu.setVisibility(GONE);
        addView(menu, 0);
    }

    public void setContent(View view) {
        content = view;
        addView(content);
    }

    /** Puts the activity's content view above the menu, in the content view's place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View above = contentParent.getChildAt(0);
        contentParent.removeView(above);
        setContent(above);
        contentParent.addView(this);
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == VISIBLE;
    }

    public void toggle(boolean animate) {
        boolean open = !isMenuShowing();
        int offset = (int) (getWidth() * 0.8f);
        // The menu is as wide as the content slides, so all of it shows beside the content.
        menu.getLayoutParams().width = offset;
        menu.setVisibility(open ? VISIBLE : GONE);
        content.setTranslationX(open ? offset : 0);
        if (open && onOpenListener != null) onOpenListener.onOpen();
        if (!open && onClosedListener != null) onClosedListener.onClosed();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }
}
