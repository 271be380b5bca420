/*
 * Holds an app name and a version code and joins them with the platform's SDK level into a
 * user-agent string.
 */
package com.rallafen.Utils;

import android.os.Build;

public class UserAgent {
    private int codeVersion;
    private String appName;

    public UserAgent( final int codeVersion ) {
        this.codeVersion = codeVersion;
        appName = "Wink";
    }

    public int getCodeVersion() {
        return codeVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getUserAgent() {
        // The format is appName/codeVersion/Android/SDK level. For example, codeVersion 12 on SDK
        // 19 ends in "/12/Android/19".
        StringBuilder builder = new StringBuilder();
        builder.append( appName )
        .append( "/" )
        .append( codeVersion )
        .append( "/" )
        .append( "Android" )
        .append( "/" )
        .append( Build.VERSION.SDK_INT );

        return builder.toString();
    }
}
