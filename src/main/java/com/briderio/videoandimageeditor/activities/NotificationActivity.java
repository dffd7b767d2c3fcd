package com.briderio.videoandimageeditor.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the export notifications. It shows nothing: when the app is already running it
 * closes at once and so brings back the export screen; otherwise it starts the app's launcher screen.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot())
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }
}
