/*
 * Shows EditTimeDialog and VideoTrimDialog on a bare AppCompatActivity, types seconds into their
 * fields and taps their confirm buttons. The shared listener stores the last confirmed start and
 * end in milliseconds in confirmed. confirmed stays null while a dialog refuses the input and
 * shows its error. Both listener overloads fill the same array, so each test checks either
 * dialog's result in one place.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.constants.EditorConstants;
import app.sticker.ImageStickerModel;
import listeners.OnTimeConfirmedListener;
import media.MediaInfo;
import model.Animation;
import model.ResumableRequest;
import model.TimeRange;
import res.ViewIds;

/**
 * The rules the overlay dialogs hold a sticker to: its time range lies within the clip, and an
 * overlay video is trimmed within its own length and what is left of the clip after its start.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTimingRulesTest {
    /**
     * Null until a dialog confirms. JUnit builds a new test object for each test, so each test
     * starts with it null.
     */
    private long[] confirmed;
    private final OnTimeConfirmedListener listener = new OnTimeConfirmedListener() {
        @Override
        public void onTimeConfirmed(long start, long end) {
            confirmed = new long[]{start, end};
        }

        @Override
        public void onTimeConfirmed(long startMs, long endMs, boolean fitToScreen, boolean muted, int level,
                int volume, Animation animation) {
            confirmed = new long[]{startMs, endMs};
        }
    };

    /**
     * Idling the main looper commits the show transaction; before that getView would still return
     * null.
     */
    private View show(DialogFragment dialog) {
        dialog.show(Robolectric.setupActivity(AppCompatActivity.class).getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void stickerRangeMustLieWithinTheClip() {
        // A sticker 3000 ms long whose time range ends at 3000 ms.
        ImageStickerModel sticker = new ImageStickerModel();
        sticker.type = EditorConstants.REQUEST_CODE_H;
        sticker.media = new MediaInfo("1/ff_1.png", sticker.type);
        sticker.duration = 3000;
        sticker.timeRange = new TimeRange();
        sticker.timeRange.end = 3000;
        View root = show(EditTimeDialog.newInstance(sticker, 0, listener));
        // The field edit_start_seconds opens at 3.0, which is the range end of 3000 ms in seconds.
        assertEquals("3.0", ((EditText) root.findViewById(ViewIds.edit_start_seconds)).getText().toString());

        // 5 s is 5000 ms, past the 3000 ms clip, so the dialog refuses it and shows its error.
        type(root, ViewIds.edit_start_seconds, "5");
        root.findViewById(ViewIds.button_done).performClick();
        assertNull(confirmed);
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.text_error).getVisibility());

        // The accepted pair below shows that edit_seconds gives the start and edit_start_seconds
        // the end. So 2 s to 1 s runs backwards and is refused.
        type(root, ViewIds.edit_seconds, "2");
        type(root, ViewIds.edit_start_seconds, "1");
        root.findViewById(ViewIds.button_done).performClick();
        assertNull(confirmed);

        // 0.5 s and 2.5 s become 500 and 2500 ms, both within 0 to 3000.
        type(root, ViewIds.edit_seconds, "0.5");
        type(root, ViewIds.edit_start_seconds, "2.5");
        root.findViewById(ViewIds.button_done).performClick();
        assertEquals(500, confirmed[0]);
        assertEquals(2500, confirmed[1]);
    }

    @Test
    public void overlayTrimStaysWithinItsClipAndTheRestOfTheBaseClip() {
        // The overlay media is 2000 ms long and is placed at 1500 ms with a duration of 3000. That
        // leaves 3000 − 1500 = 1500 ms after its start.
        ResumableRequest overlay = new ResumableRequest();
        overlay.type = EditorConstants.AD_TYPE_BANNER_ALT;
        overlay.media = new MediaInfo("overlay.mp4", overlay.type);
        overlay.media.setDuration(2000);
        overlay.duration = 3000;
        overlay.timeRange = new TimeRange();
        overlay.timeRange.start = 1500;
        overlay.timeRange.end = 3000;
        overlay.trimStart = 200;
        overlay.trimEnd = 1200;
        View root = show(VideoTrimDialog.newInstance(overlay, listener));
        // The trim of 200 to 1200 ms shows as 0.2 and 1.2 seconds.
        assertEquals("0.2", ((EditText) root.findViewById(ViewIds.et_start_seconds)).getText().toString());
        assertEquals("1.2", ((EditText) root.findViewById(ViewIds.et_end_seconds)).getText().toString());

        // 2.9 s is 2900 ms, past the overlay's own 2000 ms, so it is refused.
        type(root, ViewIds.et_end_seconds, "2.9");
        root.findViewById(ViewIds.btn_ok).performClick();
        assertNull(confirmed);
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.tv_error).getVisibility());

        // 0 to 1.9 s fits the overlay's 2000 ms but is longer than the 1500 ms left. The dialog
        // accepts it and cuts the end to 0 + 1500 − 1 = 1499.
        type(root, ViewIds.et_start_seconds, "0");
        type(root, ViewIds.et_end_seconds, "1.9");
        root.findViewById(ViewIds.btn_ok).performClick();
        assertEquals(0, confirmed[0]);
        assertEquals(1499, confirmed[1]);
    }
}
