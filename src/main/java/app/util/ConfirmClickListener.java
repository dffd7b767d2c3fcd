/*
 * Every field is final and set once in the constructor, and each click forwards all of them
 * unchanged, followed by the dialog and the tapped position. The listener itself makes no
 * decision; all handling lives in AppUtils.dispatchChoice.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

/**
 * The item click of the activity chooser dialog: hands the chosen entry, with everything the
 * chooser was opened with, to AppUtils.dispatchChoice.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * The box's checked state is read only when a click happens, so the value at that moment is
     * used.
     */
    final CheckBox dontShowAgain;
    final String action;
    final String mimeType;
    final AppUtils.ChooserItem[] choices;
    final Intent targetIntent;
    final Uri dataUri;
    final Runnable onLaunch;
    final int requestCode;
    final Context context;
    final String successFormat;

    /**
     * The constructor stores its arguments in the same order that dispatchChoice takes them.
     */
    ConfirmClickListener(CheckBox dontShowAgain, String action, String mimeType, AppUtils.ChooserItem[] choices,
                         Intent targetIntent, Uri dataUri, Runnable onLaunch, int requestCode,
                         Context context, String successFormat) {
        this.dontShowAgain = dontShowAgain;
        this.action = action;
        this.mimeType = mimeType;
        this.choices = choices;
        this.targetIntent = targetIntent;
        this.dataUri = dataUri;
        this.onLaunch = onLaunch;
        this.requestCode = requestCode;
        this.context = context;
        this.successFormat = successFormat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the tapped item's position go last, after the stored arguments, so the
        // handler can act on both.
        AppUtils.dispatchChoice(dontShowAgain, action, mimeType, choices, targetIntent, dataUri, onLaunch,
                requestCode, context, successFormat, dialog, which);
    }
}
