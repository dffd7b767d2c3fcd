package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.ActionCallback;

/**
 * Runs tasks the AsyncTask way: onPreExecute on the calling thread, call() on this runner's
 * background thread (one task after another), and onResult on the main thread.
 */
public class BackgroundRunner {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundRunner");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute(final ActionCallback task) {
        task.onPreExecute();
        executor.execute(() -> {
            Object result;
            try {
                result = task.call();
            } catch (Exception e) {
                AppUtils2.logException(e);
                result = null;
            }
            final Object delivered = result;
            mainHandler.post(() -> task.onResult(delivered));
        });
    }
}
