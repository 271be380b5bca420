package com.alritec.android.ui.activities;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the app's fragment screens: a RoboGuice fragment activity using the framework action
 * bar.
 */
public class RoboSherlockFragmentActivity extends RoboFragmentActivity {
}
