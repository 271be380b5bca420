/*
 * Each get() builds a new UserAgent from the version code that the package manager reports for
 * this application's own package.
 */
package com.rallafen.Utils;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class UserAgentProvider implements Provider< UserAgent > {
    @Inject
    private Application application;
    private PackageManager packageManager;

    @Override
    public UserAgent get() {
        // The package manager is fetched here, not at injection, because getVersionCode reads the
        // field and needs it set first.
        packageManager = application.getPackageManager();
        return new UserAgent( getVersionCode() );
    }

    private int getVersionCode() {
        int version = 0;
        try {
            version = packageManager.getPackageInfo( application.getPackageName(), 0 ).versionCode;
        } catch ( PackageManager.NameNotFoundException e ) {
            // Do nothing ...
        }
        return version;
    }

}
