// Stand-in for the Play Billing library (not served; billing 4.x shape, letter names as the app calls them).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
