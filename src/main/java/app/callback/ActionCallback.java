package app.callback;

/**
 * A task run by app.util.BackgroundRunner: onPreExecute on the calling thread, call() on a
 * background thread, onResult(result) back on the main thread.
 */
public interface ActionCallback {

    void onAction();

    void onPreExecute();

    Object call() throws Exception;

    void onResult(Object result);
}
