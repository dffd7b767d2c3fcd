/*
 * Drives the remove-ads dialog from the home screen through a test hook on BillingClient.
 * setTestPurchase sets the product and token the store hands back, and passing nulls leaves the
 * store with no paid purchase. buy opens the dialog, checks the product it shows and taps buy;
 * AdsTest reuses it to make a premium user. The three tests check the error text, the stored
 * premium status and the home button's visibility after an unpaid purchase, a paid one and a
 * restore.
 */
package app.brarovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.briderio.videoandimageeditor.StartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppUtils2;
import app.util.PrefsStore;
import res.StringIds;
import res.ViewIds;

/** Remove ads from the home screen: the unpaid answer, a purchase and the restore of an earlier one. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * Same product id that PurchaseHelper.isValidPurchase looks for.
     */
    private static final String SKU = "video_and_image_editor_remove_ads";

    @After
    public void clearStore() {
        // Without this reset, a purchase set by one test would carry into the next and make it
        // premium from the start.
        BillingClient.setTestPurchase(null, null);
    }

    /**
     * Opens the dialog from the home screen's button and taps its buy button once the product shows
     * (the ads test becomes a premium user this way too).
     */
    public static RemoveAdsFragment buy(Activity home) {
        home.findViewById(ViewIds.removeAds).performClick();
        // Idling the main looper runs the fragment transaction and the store's answers, so the
        // dialog and its product exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found under the tag of its class name; if it was never added, dialog is
        // null and the next line fails.
        RemoveAdsFragment dialog = (RemoveAdsFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag(RemoveAdsFragment.class.getName());
        View buyButton = dialog.getView().findViewById(ViewIds.buyButton);
        // The buy button must be visible before it is tapped, which here means the product details
        // have arrived.
        assertTrue(buyButton.isShown());
        assertEquals(SKU, ((TextView) dialog.getView().findViewById(ViewIds.skuPrimaryText)).getText().toString());
        buyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Only looks the dialog up and does not open it. It returns null once the dialog has been
     * dismissed.
     */
    private static RemoveAdsFragment openDialog(Activity home) {
        return (RemoveAdsFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag(RemoveAdsFragment.class.getName());
    }

    @Test
    public void unpaidPurchaseShowsTheErrorAndKeepsTheAds() throws Exception {
        Activity home = StartTest.launch();
        // No test purchase is set, so the store answers the buy without a paid purchase.
        RemoveAdsFragment dialog = buy(home);

        TextView error = dialog.getView().findViewById(ViewIds.errorText);
        assertTrue(error.isShown());
        assertEquals(home.getString(StringIds.purchaseError), error.getText().toString());
        // The failed purchase stores no premium status, and the remove-ads button stays on the
        // home screen.
        assertFalse(AppUtils2.isPremiumStatus());
        assertTrue(home.findViewById(ViewIds.removeAds).isShown());
    }

    @Test
    public void purchaseIsSavedAndHidesRemoveAds() throws Exception {
        BillingClient.setTestPurchase(SKU, "token-1");
        Activity home = StartTest.launch();
        buy(home);

        assertTrue(AppUtils2.isPremiumStatus());
        assertEquals(View.GONE, home.findViewById(ViewIds.removeAds).getVisibility());
        // A successful purchase also dismisses the dialog.
        assertNull(openDialog(home));
    }

    @Test
    public void earlierPurchaseIsRestored() throws Exception {
        BillingClient.setTestPurchase(SKU, "token-2");
        buy(StartTest.launch());                                 // bought (and acknowledged) earlier
        // Only the stored status is cleared. The test purchase set above stays in the store, so
        // the next buy finds it already owned.
        PrefsStore.putValue(AppUtils2.PURCHASE_STATUS_KEY, null); // then the app's data was cleared

        Activity home = StartTest.launch();
        // With the status gone, a fresh launch shows the remove-ads button again.
        assertTrue(home.findViewById(ViewIds.removeAds).isShown());
        buy(home);                                               // the store answers: already owned

        assertTrue(AppUtils2.isPremiumStatus());
        assertEquals(View.GONE, home.findViewById(ViewIds.removeAds).getVisibility());
        assertNull(openDialog(home));
    }
}
