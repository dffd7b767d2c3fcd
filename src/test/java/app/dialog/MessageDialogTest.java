/*
 * Opens MessageDialog from the home screen's rateApp button and taps its store button twice. The
 * first time Robolectric accepts any intent, and the test checks for an ACTION_VIEW intent on the
 * market details page of this package. The second time checkActivities(true) makes a start with no
 * handling activity fail. The test then checks that the dialog still closes and the home activity
 * is not finishing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.briderio.videoandimageeditor.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.ViewIds;

/** A recommended app: its dialog's store button opens the app's store page. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void storeButtonOpensTheStorePage() throws Exception {
        Activity home = StartTest.launch();
        home.findViewById(ViewIds.rateApp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by the tag of its class name.
        MessageDialog dialog = (MessageDialog) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag(MessageDialog.class.getName());

        dialog.getView().findViewById(ViewIds.btn_open_store).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric does not start the store; it records the intent, which is read back from the
        // application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), opened.getDataString());

        // a device with no store app: nothing handles market://, the dialog still closes and the home screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The first tap closed the dialog, so it is opened again before the second tap.
        home.findViewById(ViewIds.rateApp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(MessageDialog.class.getName())
                .getView().findViewById(ViewIds.btn_open_store).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null lookup shows the dialog was dismissed even though no activity could take the
        // intent.
        assertNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(MessageDialog.class.getName()));
        assertFalse(home.isFinishing());
    }
}
