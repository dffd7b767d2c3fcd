/*
 * Starts the app the way a home screen would: it asks the package manager for this package's
 * launcher activity, then brings that activity up under Robolectric. The test then checks that
 * each home button is on screen. launch() is public and static, so other tests can start from the
 * same screen.
 */
package com.briderio.videoandimageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import res.ViewIds;

/** The app's start: the launcher activity named by the manifest comes up with its buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Resolves the launcher activity from the manifest and starts it, as the home screen would. */
    public static Activity launch() throws Exception {
        // setPackage limits resolution to this app, so launchers from other installed packages are
        // not counted.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The manifest must declare exactly one launcher activity; none or two fail here.
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // layout is attached before views are looked up.
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    @Test
    public void launcherShowsTheHomeButtons() throws Exception {
        Activity home = launch();
        for (int id : new int[]{ViewIds.editVideo, ViewIds.editImage, ViewIds.myVideos, ViewIds.myImages,
                ViewIds.settings, ViewIds.rateApp}) {
            // isShown needs the view and every ancestor to be visible; a missing id gives null and
            // fails with an exception instead.
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(home.findViewById(ViewIds.removeAds).isShown());
    }
}
