/*
 * Shows a splash layout, clears the cache when the installed version code differs from the stored
 * one, and then opens the screen matching the stored setup state. Both the background step and
 * startNextActivity call manageVersion, which also assigns the preferences that startNextActivity
 * reads.
 */
package com.alritec.android.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alritec.android.R;
import com.alritec.android.Utils.CacheCleaner;

import roboguice.activity.RoboSplashActivity;

/**
 * Represents the Splash screen shown when the app starts, and starts the activity matching the current setup state
 *
 */
public class SplashScreen extends RoboSplashActivity {
	private SharedPreferences sharedPreferences;
    
    private void onUpgrade() {
        CacheCleaner.clearCache(this);

    }
	
	private void manageVersion() {
		// Mode 0 is MODE_PRIVATE.
		sharedPreferences = getSharedPreferences("com.rallafen", 0);
        boolean reopen = false;
        int oldVersion = 0;
		// A missing key marks a first run, which stores the version without clearing anything.
		if (sharedPreferences.contains("versionNumber")) {
            reopen = true;
            oldVersion = sharedPreferences.getInt("versionNumber", 0);
		}
		PackageManager packageManager = getPackageManager();
		try {
			int versionNumber = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
            // For example, a stored 5 and a current 6 clear the cache and then store 6; a later
            // call finds them equal and does nothing.
            if (reopen && oldVersion != versionNumber) onUpgrade();
			sharedPreferences.edit().putInt("versionNumber", versionNumber).commit();
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * @see roboguice.activity.RoboSplashActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the splash uses a zero minimum display time.
		minDisplayMs = 0;
		setContentView(R.layout.splash_screen);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void doStuffInBackground(Application app) {
		super.doStuffInBackground(app);
		manageVersion();
	}
	
	@Override
	protected void startNextActivity() {
		manageVersion();
		// Setup 0 opens the intro, 2 the password screen and 3 the main screen; any other value,
		// such as 1, starts nothing.
		int setup = sharedPreferences.getInt("setup", 0);
		switch (setup) {
			case 0:
				
				startIntroActivity();
				
				break;
			case 2:

				startNewPwActivity();

				break;
			case 3:
				startMainActivity();
				break;
		}
	}

	private void startIntroActivity() {
		Intent intent = new Intent(this, IntroActivity.class);
		startActivity(intent);
		
	}
	
	private void startNewPwActivity() {
		Intent intent = new Intent(this, PasswordActivity.class);
		startActivity(intent);
		
	}
	
	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		
	}
}
