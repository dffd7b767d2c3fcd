/*
 * Wraps a BillingClient connection for an Activity that also receives purchase updates.
 * runWhenConnected runs an action at once when connected, or after startConnection reports setup
 * success; refreshPurchases uses it so queryInAppPurchases runs only on a connected client and
 * routes results to onPurchasesUpdated.
 */
package app.billing.ui;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.util.List;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.BillingClientStateListener;

public abstract class BillingActivity extends Activity implements PurchasesUpdatedListener {

    /**
     * Nothing in this class assigns it, so it must be set before any method that calls it.
     */
    protected BillingClient billingClient;
    /**
     * Set only by the setup and disconnect callbacks in startConnection.
     */
    private boolean isConnected;

    public void refreshPurchases() {
        runWhenConnected(
                () -> queryInAppPurchases());
    }

    private void queryInAppPurchases(){
        BillingActivity that = this;
        // The "inapp" result is delivered to onInAppPurchasesQueried, not straight to
        // onPurchasesUpdated.
        this.billingClient.e(
                "inapp",
                (billingResult, list) -> that.onInAppPurchasesQueried(billingResult, list));
    }

    private void onInAppPurchasesQueried(BillingResult billingResult, List list) {
        // A result that arrives after billingClient has become null is dropped.
        if (billingClient == null) {
            return;
        }
        onPurchasesUpdated(billingResult, list);
    }


    protected void disconnectBilling() {
        if (isConnected && billingClient != null) {
            billingClient.b();
        }
    }

    protected void runWhenConnected(Runnable onConnected) {
        if (isConnected) {
            onConnected.run();
        } else {
            // No failure action is passed, so if setup fails the action is dropped without notice.
            startConnection(onConnected, null);
        }

    }

    protected void startConnection(final Runnable onSuccess, final Runnable onFailure) {
        this.billingClient.g(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Only a value of 0 from b counts as success; anything else runs onFailure
                        // and leaves isConnected unchanged.
                        if (billingResult.b() == 0) {
                            isConnected = true;
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                        } else {
                            if (onFailure != null) {
                                onFailure.run();
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Clearing the flag makes the next runWhenConnected reconnect before
                        // running its action.
                        isConnected = false;
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
    }


}
