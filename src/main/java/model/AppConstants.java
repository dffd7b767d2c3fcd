package model;

/**
 * Values shared by the purchase screens.
 */
public class AppConstants {

    /**
     * What PurchaseHelper stores about the remove-ads purchase.
     */
    public static class PurchaseStatus {
        public static final int PURCHASED = 1;
    }
}
