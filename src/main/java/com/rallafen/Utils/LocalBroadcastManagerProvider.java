/*
 * Hands out the process-wide LocalBroadcastManager for the injected context.
 */
package com.rallafen.Utils;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class LocalBroadcastManagerProvider implements Provider< LocalBroadcastManager > {
    private Context context;

    @Inject public LocalBroadcastManagerProvider( final Context context ) {
        this.context = context;
    }

    @Override public LocalBroadcastManager get() {
        // getInstance returns the same shared manager on every call rather than a new one.
        return LocalBroadcastManager.getInstance( context );
    }
}
