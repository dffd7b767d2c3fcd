package app.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.briderio.videoandimageeditor.StartTest;
import com.briderio.videoandimageeditor.TestMedia;
import com.briderio.videoandimageeditor.activities.EditMediaActivity;
import com.briderio.videoandimageeditor.activities.ImagePreviewActivity;
import com.briderio.videoandimageeditor.activities.MediaGalleryActivity;
import com.briderio.videoandimageeditor.services.ResourceDownloadService;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import androidx.core.app.JobIntentService;

import app.brarovio.RemoveAdsTest;
import app.constants.EditorConstants;
import app.util.PrefsStore;
import media.MediaInfo;
import res.StringIds;
import res.ViewIds;

/** Ads, passively: the stand-ins fill nothing, the app's fallbacks run, and a premium user gets none. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String COUNT = "PreferenceMediaWatchedAndSharedWithOutAD";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearStore() {
        BillingClient.setTestPurchase(null, null);
    }

    private static MediaGalleryActivity openMyVideos(Activity home) {
        home.findViewById(ViewIds.myVideos).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MediaGalleryActivity.class, started).setup().get();
    }

    /** The viewer (request 123) came back, as after watching a saved video. */
    private static void backFromViewer(MediaGalleryActivity gallery) {
        gallery.onActivityResult(123, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture opened in the app's own preview, which shows a banner. */
    private FrameLayout previewBanner() throws Exception {
        Uri picture = Uri.fromFile(TestMedia.picture(folder.newFile("seen.png")));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class).setData(picture)).setup().get();
        return preview.findViewById(ViewIds.banner);
    }

    /** Edit video: the gallery hands back a clip and the editor opens on it. */
    private EditMediaActivity openEditor(Activity home) throws Exception {
        File clip = TestMedia.clip(folder.newFile("clip.mp4"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaInfo media = new MediaInfo(clip.getName(), clip.getPath(), 1, EditorConstants.MEDIA_TYPE_VIDEO);
        media.duration = 1000;
        media.width = 160;
        media.height = 120;
        home.findViewById(ViewIds.editVideo).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("IntentData_Video_salon", media));
        // JobIntentService keeps each service's enqueuer, with the JobScheduler of its day, in a static map
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        EditMediaActivity editor = Robolectric.buildActivity(EditMediaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static List<JobInfo> downloadJobs() {
        List<JobInfo> jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs();
        jobs.removeIf(job -> !job.getService().getClassName().equals(ResourceDownloadService.class.getName()));
        return jobs;
    }

    @Test
    public void unfilledAdsFallBackAndTheInterstitialCountGoesOn() throws Exception {
        MediaGalleryActivity gallery = openMyVideos(StartTest.launch());
        FrameLayout container = gallery.findViewById(ViewIds.NATIVE_AD_CONTAINER);
        // AdMob: no fill, so the Facebook native banner is asked; it has none either and the AdMob view stays
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);

        for (int i = 0; i < 4; i++) {
            backFromViewer(gallery);             // the 4th asks for an interstitial, which does not fill
        }
        assertEquals(4, PrefsStore.getValue(COUNT, 0));
        assertTrue(gallery.shouldShowAd());

        FrameLayout banner = previewBanner();                 // AdMob: no fill, so a Facebook banner takes its place
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);

        // The editor asks for a rewarded ad, then for an interstitial: neither fills, so a sticker
        // pack chosen for download gets the notice instead of an ad, and nothing is downloaded
        EditMediaActivity editor = openEditor(StartTest.launch());
        editor.onValueChanged(null, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(StringIds.AD_NOT_AVAILABLE), ShadowToast.getTextOfLatestToast());
        assertTrue(downloadJobs().isEmpty());
    }

    @Test
    public void premiumUserGetsNoAds() throws Exception {
        BillingClient.setTestPurchase("video_and_image_editor_remove_ads", "token-ads");
        Activity home = StartTest.launch();
        RemoveAdsTest.buy(home);

        MediaGalleryActivity gallery = openMyVideos(home);
        assertEquals(0, ((FrameLayout) gallery.findViewById(ViewIds.NATIVE_AD_CONTAINER)).getChildCount());
        backFromViewer(gallery);
        assertEquals(0, PrefsStore.getValue(COUNT, 0));
        FrameLayout banner = previewBanner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        EditMediaActivity editor = openEditor(home);
        editor.onValueChanged(null, 1);          // the sticker pack downloads at once, without an ad
        assertEquals(1, downloadJobs().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
