/*
 * Opens ImagePreviewActivity with a GIF item passed under the IntentData_Video_salon extra, as the
 * gallery passes it. It checks that the full-screen ImageView ends up holding a GifDrawable rather
 * than a still image, and that pressing back finishes with RESULT_OK.
 */
package com.briderio.videoandimageeditor.activities;

import static com.briderio.videoandimageeditor.TestMedia.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.EditorConstants;
import media.MediaInfo;
import pl.droidsonroids.gif.GifDrawable;
import res.ViewIds;

/**
 * The full-screen viewer with a gallery item: an animated GIF plays as a GifDrawable.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    /**
     * Gives the test its own directory, removed afterwards, for the GIF file handed to
     * TestMedia.picture.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsAGifAndReturnsOkOnBack() throws Exception {
        MediaInfo item = new MediaInfo("moving", picture(folder.newFile("moving.gif")).getAbsolutePath(), -2L,
                EditorConstants.MEDIA_TYPE_GIF);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                        .putExtra("IntentData_Video_salon", item)).setup().get();
        // Runs the work that setup posted to the main looper, so the view holds its drawable
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((ImageView) preview.findViewById(ViewIds.full_image_view)).getDrawable() instanceof GifDrawable);
        preview.onBackPressed();
        // The shadow records the result the activity set before finishing on back.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }
}
