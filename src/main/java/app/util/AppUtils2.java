package app.util;

import android.app.Activity;
import android.util.Log;

import java.io.File;

import com.briderio.videoandimageeditor.services.ResourceDownloadService;

import model.AppConstants;

/**
 * Logging, the remove-ads status and the state of the downloadable resources.
 */
public class AppUtils2 {

    private static final String TAG = "VideoEditor";

    /** The preference where util.PurchaseHelper stores the purchase status. */
    public static final String PURCHASE_STATUS_KEY = "PreferencePurchaseStatus";

    /** The sticker groups that ResourceDownloadService can fetch. */
    private static final int[] DOWNLOADABLE_STICKER_GROUPS = {1, 2, 3, 4, 5, 7};

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** The one place where caught errors are reported. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /** True once the remove-ads purchase has been stored. */
    public static boolean isPremiumStatus() {
        Object status = PrefsStore.getValue(PURCHASE_STATUS_KEY, 0);
        return status instanceof Integer && (Integer) status == AppConstants.PurchaseStatus.PURCHASED;
    }

    /** Whether the ad-supported editor tool may open for the activity. */
    public static boolean isAdsAllowed(Activity activity) {
        return isPremiumStatus() || (activity != null && !activity.isFinishing());
    }

    /** True while a downloadable font is not yet in the fonts directory. */
    public static boolean isCacheEmpty() {
        String fontsDirectory = AppUtils.getFontsDirectory();
        for (int i = 1; !ResourceDownloadService.getFontName(i).isEmpty(); i++) {
            if (!new File(fontsDirectory, ResourceDownloadService.getFontName(i) + ".ttf").exists()) {
                return true;
            }
        }
        return false;
    }

    /** True while a downloadable sticker group's folder is missing or empty. */
    public static boolean hasEmptyMediaFolders() {
        for (int group : DOWNLOADABLE_STICKER_GROUPS) {
            String[] files = new File(AppUtils.getStickersDirectory(), String.valueOf(group)).list();
            if (files == null || files.length == 0) {
                return true;
            }
        }
        return false;
    }
}
