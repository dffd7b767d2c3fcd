// Stand-in for the Play Billing library (not served; billing 4.x shape, letter names as the app calls them).
// No store here: it connects, lists each asked-for product (title = its id) and answers that nothing is purchased:
// the billing flow fails with BILLING_UNAVAILABLE. Only a test's own call to setTestPurchase(..) makes the flow
// report that purchase (ITEM_ALREADY_OWNED once it is acknowledged) and the query return it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The one purchase the store reports as made; set only by a test. */
    private static Purchase testPurchase;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test-only: the store reports this in-app product as purchased (not yet acknowledged); null clears it. */
    public static void setTestPurchase(String sku, String purchaseToken) {
        testPurchase = sku == null ? null : new Purchase(sku, purchaseToken);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** startConnection. */
    public void g(BillingClientStateListener listener) {
        startConnection(listener);
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /** endConnection. */
    public void b() {
        connected = false;
    }

    /** queryPurchasesAsync. */
    public void e(String skuType, PurchasesResponseListener listener) {
        if (!connected) {
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), Collections.emptyList());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        if (testPurchase != null && SkuType.INAPP.equals(skuType)) {
            purchases.add(testPurchase);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, ""));
        }
        // Answered later on the main thread, as the library does, so the caller's views exist by then.
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** The flow's outcome goes to the purchases listener, as the store's own flow does. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = testPurchase;
        BillingResult result;
        if (purchase == null || !purchase.getSkus().contains(params.getSkuDetails().c())) {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
        } else if (purchase.isAcknowledged()) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
        } else {
            result = new BillingResult(BillingResponseCode.OK);
            purchasesUpdatedListener.onPurchasesUpdated(result, Collections.singletonList(purchase));
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = testPurchase;
        if (purchase != null && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
            purchase.acknowledge();
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
        } else {
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases. */
        public Builder b() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
