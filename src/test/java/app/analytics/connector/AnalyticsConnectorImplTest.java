/*
 * Checks the analytics connector returned by AnalyticsConnectorImpl.getInstance against a
 * FirebaseApp built on the Robolectric application. connector() hands it a subscriber that keeps
 * every handler the connector subscribes. The tests can then push data-collection changes into the
 * connector by hand. One test covers registering a listener per origin; the other shows that
 * turning data collection off stops logged events from reaching the AppMeasurementSdk log tag.
 */
package app.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import events.EventSubscriber;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {

    /** The connector is a process-wide singleton: every test hands it this subscriber. */
    private static final List<EventSubscriber.EventHandler> HANDLERS = new ArrayList<>();
    /**
     * Ignores the event type and executor and only stores the handler, so HANDLERS holds exactly
     * what the connector subscribed while it was being built.
     */
    private static final EventSubscriber SUBSCRIBER = new EventSubscriber() {
        @Override
        public <T> void subscribe(Class<T> type, java.util.concurrent.Executor executor,
                                  EventHandler<? super T> handler) {
            HANDLERS.add(handler);
        }
    };

    private static AnalyticsConnector connector() {
        Context context = RuntimeEnvironment.getApplication();
        // FirebaseApp.initializeApp fails if a default app already exists, so the app is built
        // only when none exists and reused otherwise.
        FirebaseApp app = FirebaseApp.getApps(context).isEmpty()
                ? FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                        .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("project").build())
                : FirebaseApp.getInstance();
        return AnalyticsConnectorImpl.getInstance(app, context, SUBSCRIBER);
    }

    @Test
    public void listenerRegistersOncePerOriginUntilUnregistered() {
        AnalyticsConnector connector = connector();
        AnalyticsConnector.AnalyticsListener listener = new AnalyticsConnector.AnalyticsListener() { };

        AnalyticsConnector.Registration registration = connector.registerListener("fiam", listener);
        assertNotNull(registration);
        // While the first registration is held, a repeat for the same origin and a call for
        // another origin both return null.
        assertNull(connector.registerListener("fiam", listener));
        assertNull(connector.registerListener("other", listener));

        // Unregistering frees the listener, so the same origin can register again.
        registration.unregister();
        assertNotNull(connector.registerListener("fiam", listener));
    }

    @Test
    public void dataCollectionChangeReachesTheSdk() {
        AnalyticsConnector connector = connector();
        ShadowLog.clear();
        connector.logEvent("fcm", "open", null);
        assertEquals(1, ShadowLog.getLogsForTag("AppMeasurementSdk").size());

        // Exactly one handler means the connector subscribed once to data-collection changes.
        assertEquals(1, HANDLERS.size());
        // With the default turned off, the next logEvent adds no line, so the count stays at 1.
        HANDLERS.get(0).handle(new DataCollectionDefaultChange(false));
        connector.logEvent("fcm", "open", new Bundle());
        assertEquals(1, ShadowLog.getLogsForTag("AppMeasurementSdk").size());
        // Turns collection back on so the singleton does not stay switched off.
        HANDLERS.get(0).handle(new DataCollectionDefaultChange(true));
    }
}
