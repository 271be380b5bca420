/*
 * Builds a sliding menu over the activity's content during onCreate and fills it with a new
 * NotificationsFragment. Subclasses reach the menu through getSlidingMenu, or open and close it
 * with toggle.
 */
package com.alritec.android.ui.activities;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.alritec.android.R;
import com.alritec.android.ui.fragments.NotificationsFragment;

/**
 * A RoboSherlockFragmentActivity whose content lies above a sliding menu holding the
 * notifications. Subclasses must implement NotificationsFragment.UnreadNotificationUpdater.
 */
public class SlidingRoboSherlockFragmentActivity extends RoboSherlockFragmentActivity {

    /**
     * Protected so that subclasses can reach the fragment that onCreate places in the menu.
     */
    protected NotificationsFragment notificationsFragment;
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, null));
        // The menu layout is attached before the transaction below, which puts the fragment into
        // R.id.menu_frame.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        notificationsFragment = new NotificationsFragment();
        // replace swaps out whatever already sits in the frame instead of stacking a second
        // fragment on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, notificationsFragment).commit();
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        // true makes the menu animate as it opens or closes.
        slidingMenu.toggle(true);
    }
}
