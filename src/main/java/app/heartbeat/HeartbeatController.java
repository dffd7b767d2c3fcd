/*
 * Keeps a per-app record of usage heartbeats and turns it into a header value. getComponent
 * registers the class with the component container, whose factory supplies the context, the
 * FirebaseApp persistence key, the HeartbeatSource set, a UserAgentSource provider and a
 * background executor. flushHeartbeats stores one heartbeat tagged with a timestamp and user
 * agent, and getHeartbeatsHeader drains the store into gzip-compressed, URL-safe Base64 JSON. Both
 * do their store work on the executor, synchronize on the controller, and skip the store while the
 * user is locked.
 */
package app.heartbeat;

import app.inject.Provider;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.annotations.Background;
import app.components.Component;
import app.components.ComponentContainer;
import app.components.Dependency;
import app.components.Qualified;
import app.useragent.UserAgentSource;

/** Records heartbeats and encodes the stored ones into a compressed header value. */
public class HeartbeatController implements HeartbeatInfo, HeartbeatHeaderSource {
    /**
     * When the private constructor creates it, each get() builds a new HeartbeatStore for the same
     * context and key, so no store is held between calls.
     */
    private final Provider storeProvider;
    /**
     * Only its size is read: with no sources, flushHeartbeats writes nothing.
     */
    private final Set heartbeatSources;
    private final Executor executor;
    private final Provider userAgentProvider;
    /**
     * Used only for the user-unlocked check.
     */
    private final Context appContext;

    /**
     * Wraps context and applicationId in a provider, so building the controller does no store
     * work; stores are created inside the executor tasks.
     */
    private HeartbeatController(
            final Context context,
            final String applicationId,
            Set set,
            Provider userAgentProvider,
            Executor executor
    ) {
        this(
                new Provider() {
                    @Override
                    public final Object get() {
                        return HeartbeatController.createStore(context, applicationId);
                    }
                },
                set,
                executor,
                userAgentProvider,
                context
        );
    }

    /**
     * The factory receives the same Background-qualified key that is declared as a dependency, so
     * the executor it looks up is one the container must provide.
     */
    public static Component getComponent() {
        Qualified executorKey = Qualified.of(Background.class, Executor.class);
        return Component.builder(
                HeartbeatController.class,
                HeartbeatInfo.class,
                HeartbeatHeaderSource.class
        ).add(Dependency.required(Context.class))
                .add(Dependency.required(com.google.firebase.FirebaseApp.class))
                .add(Dependency.setOf(HeartbeatSource.class))
                .add(Dependency.requiredProvider(UserAgentSource.class))
                .add(Dependency.requiredQualified(executorKey))
                .factory(container -> HeartbeatController.createController(executorKey, container))
                .build();
    }

    /**
     * The FirebaseApp's persistence key is passed on as the store's application id.
     */
    private static HeartbeatController createController(Qualified executorKey, ComponentContainer container) {
        return new HeartbeatController(
                (Context) container.get(Context.class),
                ((com.google.firebase.FirebaseApp) container.get(com.google.firebase.FirebaseApp.class)).getPersistenceKey(),
                container.setOf(HeartbeatSource.class),
                container.getProvider(UserAgentSource.class),
                (Executor) container.getQualified(executorKey)
        );
    }

    /**
     * Reads and clears the store inside the lock that writeHeartbeat also takes. A concurrent
     * write therefore lands either before the read, and is encoded, or after the clear, and is
     * kept for the next header. An empty store yields an empty heartbeats array with version "2".
     */
    private String encodeHeartbeats() throws IOException, JSONException {
        synchronized (this) {
            HeartbeatStore store = (HeartbeatStore) this.storeProvider.get();
            List list = store.getHeartbeats();
            // The store is cleared before encoding, so the entries read here are gone from it even
            // if encoding throws.
            store.clearHeartbeats();
            JSONArray heartbeatArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                HeartbeatEntry heartbeatEntry = (HeartbeatEntry) list.get(i);
                JSONObject entryObject = new JSONObject();
                entryObject.put("agent", heartbeatEntry.getUserAgent());
                entryObject.put("dates", new JSONArray(heartbeatEntry.getDates()));
                heartbeatArray.put(entryObject);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", heartbeatArray);
            payload.put("version", "2");
            // GZIP writes into Base64, which writes into this buffer. The inner try closes GZIP
            // first so its trailer gets encoded, and the outer close flushes the last Base64 group
            // before toString reads the buffer.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // 11 = URL_SAFE | NO_WRAP | NO_PADDING
            try (Base64OutputStream base64OutputStream = new Base64OutputStream(
                    byteArrayOutputStream,
                    11
            )) {
                try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
                    gzipOutputStream.write(payload.toString().getBytes("UTF-8"));
                }
            }
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    private static HeartbeatStore createStore(Context context, String str) {
        return new HeartbeatStore(context, str);
    }

    /**
     * Returns Void so it fits a Callable; it stores the wall-clock time in milliseconds with the
     * current user agent.
     */
    private Void writeHeartbeat() {
        synchronized (this) {
            HeartbeatStore store = (HeartbeatStore) this.storeProvider.get();
            long currentTimeMillis = System.currentTimeMillis();
            store.storeHeartbeat(
                    currentTimeMillis,
                    ((UserAgentSource) this.userAgentProvider.get()).getUserAgent()
            );
            return null;
        }
    }

    /**
     * When encoding throws, the returned task fails with that exception instead of yielding a
     * header.
     */
    @Override
    public Task getHeartbeatsHeader() {
        // While the user is locked the header is an empty string, and the store is neither read
        // nor cleared.
        return UserManagerCompat.isUserUnlocked(this.appContext)
                ? Tasks.call(this.executor, new Callable() {
                    @Override
                    public final Object call() throws Exception {
                        return HeartbeatController.this.encodeHeartbeats();
                    }
                })
                : Tasks.forResult("");
    }

    public Task flushHeartbeats() {
        // Completes with null without touching the store when no HeartbeatSource is registered or
        // the user is locked. Otherwise it writes one heartbeat on the background executor.
        return this.heartbeatSources.size() <= 0
                ? Tasks.forResult(null)
                : !UserManagerCompat.isUserUnlocked(this.appContext)
                ? Tasks.forResult(null)
                : Tasks.call(
                this.executor,
                new Callable() {
                    @Override
                    public final Object call() {
                        return HeartbeatController.this.writeHeartbeat();
                    }
                }
        );
    }

    /**
     * Stores the collaborators as given; nothing touches the store until a task runs.
     */
    HeartbeatController(
            Provider storeProvider,
            Set set,
            Executor executor,
            Provider userAgentProvider,
            Context context
    ) {
        this.storeProvider = storeProvider;
        this.heartbeatSources = set;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.appContext = context;
    }
}
