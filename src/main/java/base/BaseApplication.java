/*
 * Abstract Application base that adds nothing to the platform's own startup.
 */
package base;

public abstract class BaseApplication extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
