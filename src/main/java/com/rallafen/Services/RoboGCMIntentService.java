/*
 * Connects the GCM intent service to RoboGuice. onCreate gets the application's injector, injects
 * this service's fields and fires OnCreateEvent through the EventManager. onStart and onDestroy
 * fire their own events, and onDestroy also releases the injector. scopedObjects backs RoboGuice's
 * context scope for this service.
 */
package com.rallafen.Services;

import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.service.event.OnCreateEvent;
import roboguice.service.event.OnDestroyEvent;
import roboguice.service.event.OnStartEvent;
import roboguice.util.RoboContext;

/**
 * The push intent service with RoboGuice injection, as RoboIntentService does for intent services.
 */
public abstract class RoboGCMIntentService extends GCMBaseIntentService implements RoboContext {

    protected EventManager eventManager;
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Override
    public void onCreate() {
        final RoboInjector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        // Fields are injected before the base service's onCreate runs and before any OnCreateEvent
        // observer is called.
        injector.injectMembers(this);
        super.onCreate();
        eventManager.fire(new OnCreateEvent());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        eventManager.fire(new OnStartEvent());
    }

    @Override
    public void onDestroy() {
        // The finally block lets the service's own teardown run even if an observer or the
        // injector release throws.
        try {
            eventManager.fire(new OnDestroyEvent());
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
