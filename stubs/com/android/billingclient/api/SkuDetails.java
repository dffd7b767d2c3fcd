// Stand-in for the Play Billing library (not served; billing 4.x shape, letter names as the app calls them).
// The stand-in store makes one for each product asked for: its title is the product id, its description empty.
package com.android.billingclient.api;

public class SkuDetails {

    private final String title;
    private final String description;

    SkuDetails(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /** getTitle. */
    public String c() {
        return title;
    }

    /** getDescription. */
    public String a() {
        return description;
    }
}
