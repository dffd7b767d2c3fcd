/*
 * Adapts AnalyticsConnector calls to an AppMeasurementSdk held by one process-wide instance, which
 * getInstance creates once under double-checked locking. For the default app, it also subscribes
 * to data-collection changes that toggle measurement. registerListener keeps at most one listener
 * object per event key in a concurrent map, and the returned Registration removes it. logEvent
 * passes the origin, name and bundle through a series of a_2 checks before forwarding the event to
 * the SDK.
 */
package app.analytics.connector;

import events.EventSubscriber;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzds;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Forwards {@link AnalyticsConnector} calls to {@link AppMeasurementSdk}: logs events and
 * registers listeners.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * volatile makes the instance built inside the synchronized block visible to threads that read
     * it on the fast path.
     */
    private static volatile AnalyticsConnector instance;

    /**
     * Keyed by listener event; an entry blocks later registrations for the same key until its
     * Registration unregisters it.
     */
    final Map<String, Object> listeners;

    private final AppMeasurementSdk appMeasurementSdk;

    private AnalyticsConnectorImpl(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.appMeasurementSdk = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap<>();
    }

    /**
     * Returns the shared {@link AnalyticsConnector} instance, creating it on the first call.
     */
    public static AnalyticsConnector
    getInstance(FirebaseApp firebaseApp, Context context, EventSubscriber subscriber) {
        // Later calls still null-check their arguments but otherwise ignore them and return the
        // first instance.
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);

                    if (firebaseApp.isDefaultApp()) {
                        // The handler reads instance when an event arrives rather than at
                        // subscription time; Runnable::run delivers events on the publishing
                        // thread.
                        subscriber.subscribe(
                                com.google.firebase.DataCollectionDefaultChange.class,
                                Runnable::run,
                                event -> ((AnalyticsConnectorImpl) instance).appMeasurementSdk
                                        .setMeasurementEnabled(event.enabled)
                        );
                        // Pass the data collection default on to the measurement SDK.
                        bundle.putBoolean(
                                "dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }

                    AppMeasurementSdk am = zzds.zza(context, null, null, null, bundle).zzb();

                    instance = new AnalyticsConnectorImpl(am);
                }
            }
        }
        return instance;
    }

    private boolean hasListener(String listenerEvent) {

        // An empty key is always reported as having no listener.
        if (!listenerEvent.isEmpty() && listeners.containsKey(listenerEvent) && listeners.get(listenerEvent) != null) {
            return true;
        }
        return false;
    }

    @Override
    public Registration registerListener(String listenerEvent, AnalyticsListener analyticsListener) {
        Preconditions.checkNotNull(analyticsListener);

        if (!com.google.firebase.analytics.connector.internal.a_2.f(listenerEvent)) {
            return null;
        }
        // A second registration for a key already present returns null instead of replacing the
        // first.
        if (hasListener(listenerEvent)) {
            return null;
        }

        AppMeasurementSdk appMeasurementSdk = this.appMeasurementSdk;

        Object object = null;
        // Only "fiam" and "clx" produce a listener object; any other key that passes a_2.f still
        // returns null and stores nothing.
        if ("fiam".equals(listenerEvent)) {
            object = new com.google.firebase.analytics.connector.internal.d_2(appMeasurementSdk, analyticsListener);
        } else if ("clx".equals(listenerEvent)) {
            object = new com.google.firebase.analytics.connector.internal.f_2(appMeasurementSdk, analyticsListener);
        }

        if (object == null) {
            return null;
        }

        listeners.put(listenerEvent, object);

        return new Registration() {
            @Override
            public void unregister() {
                // Removes by key, so calling it twice, or after the key was registered again,
                // removes whatever entry is stored then.
                listeners.remove(listenerEvent);
            }
        };
    }

    @Override
    public void logEvent(String origin, String eventName, Bundle bundle) {

        // A null bundle is replaced with an empty one, so the checks and the SDK never receive
        // null.
        Bundle bundleArgs = bundle == null ? new Bundle() : bundle;

        // Each check that fails drops the event silently; a_2.b runs only after all three pass,
        // and before the SDK call.
        if (!com.google.firebase.analytics.connector.internal.a_2.f(origin)) {
            return;
        }

        if (!com.google.firebase.analytics.connector.internal.a_2.c(eventName, bundleArgs)) {
            return;
        }

        if (!com.google.firebase.analytics.connector.internal.a_2.d(origin, eventName, bundleArgs)) {
            return;
        }

        com.google.firebase.analytics.connector.internal.a_2.b(origin, eventName, bundleArgs);

        AppMeasurementSdk appMeasurementSdk = this.appMeasurementSdk;
        appMeasurementSdk.logEvent(origin, eventName, bundleArgs);

    }

}
