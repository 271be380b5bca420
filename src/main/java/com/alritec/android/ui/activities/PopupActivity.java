package com.alritec.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.alritec.android.R;

/**
 * The popup MainActivity shows to US users; a tap on it records POPUP_TAPPED, which stops it
 * from showing again, and closes it.
 */
public class PopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View popup = getLayoutInflater().inflate(R.layout.popup_activity, null);
        setContentView(popup);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceManager.getDefaultSharedPreferences(PopupActivity.this).edit().putBoolean("POPUP_TAPPED", true).commit();
                finish();
            }
        });
    }
}
