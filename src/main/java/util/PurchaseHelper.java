package util;

import com.android.billingclient.api.Purchase;

import app.util.AppUtils2;
import app.util.PrefsStore;

/**
 * Stores the remove-ads purchase status and tells the remove-ads purchase from others.
 */
public class PurchaseHelper {

    /** The in-app product that removes the ads. */
    private static final String REMOVE_ADS_SKU = "video_and_image_editor_remove_ads";

    public static void savePurchaseStatus(int status) {
        PrefsStore.putValue(AppUtils2.PURCHASE_STATUS_KEY, status);
    }

    public static boolean isValidPurchase(Purchase purchase) {
        return purchase != null && purchase.getSkus().contains(REMOVE_ADS_SKU);
    }
}
