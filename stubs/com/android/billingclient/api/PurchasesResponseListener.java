// Stand-in for the Play Billing library (not served; billing 4.x shape, letter names as the app calls them).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
