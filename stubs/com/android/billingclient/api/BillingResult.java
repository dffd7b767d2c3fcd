// Stand-in for the Play Billing library (not served; billing 4.x shape, letter names as the app calls them).
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** getResponseCode. */
    public int b() {
        return responseCode;
    }
}
