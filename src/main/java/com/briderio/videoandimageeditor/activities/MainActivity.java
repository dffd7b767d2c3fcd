/*
 * The home screen, whose buttons open the editor, the app's saved files, settings, rating and the
 * remove-ads sheet. On a phone, editing takes two steps. startEditor stores the media type in
 * pendingType and opens MediaGalleryActivity for a result under PICK. onActivityResult then starts
 * EditMediaActivity with that stored type and the picked model. pendingType goes through the saved
 * state, so a result that arrives after the activity is recreated still gets the right type.
 * Tablets go straight to the tablet editor, with no result to wait for.
 */
package com.briderio.videoandimageeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import app.brarovio.RemoveAdsFragment;
import app.constants.EditorConstants;
import app.dialog.MessageDialog;
import app.dialog.VideoSettingsDialog;
import app.util.AppUtils;
import app.util.AppUtils2;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * The app's start: the home screen. Edit video / Edit image pick a file (phone) or open the
 * tablet editor with its own media drawer; My videos / My images list the app's saved files.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code of the phone gallery pick; onActivityResult acts only on results that carry it.
     */
    static final int PICK = 128;
    /**
     * The type sent on to EditMediaActivity comes from this field, not from the gallery's result.
     */
    private int pendingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are wired, so a pick that returns to a recreated screen is not
        // sent on with the default type 0.
        if (savedInstanceState != null) pendingType = savedInstanceState.getInt("pendingType");
        setContentView(LayoutIds.activityMain);
        VideoEditorApplication.initManager();
        findViewById(ViewIds.editVideo).setOnClickListener(v -> startEditor(EditorConstants.MEDIA_TYPE_VIDEO));
        findViewById(ViewIds.editImage).setOnClickListener(v -> startEditor(EditorConstants.MEDIA_TYPE_IMAGE));
        findViewById(ViewIds.myVideos).setOnClickListener(v -> myFiles(EditorConstants.MEDIA_TYPE_VIDEO));
        findViewById(ViewIds.myImages).setOnClickListener(v -> myFiles(EditorConstants.MEDIA_TYPE_IMAGE));
        findViewById(ViewIds.removeAds).setOnClickListener(v ->
                new RemoveAdsFragment().show(getSupportFragmentManager(), RemoveAdsFragment.class.getName()));
        findViewById(ViewIds.settings).setOnClickListener(v ->
                VideoSettingsDialog.newInstance(true).show(getSupportFragmentManager(), VideoSettingsDialog.class.getName()));
        findViewById(ViewIds.rateApp).setOnClickListener(v -> MessageDialog.newInstance(getString(StringIds.appName),
                getString(StringIds.rate_app_message), getPackageName()).show(getSupportFragmentManager(), MessageDialog.class.getName()));
        // Run once at start, so the remove-ads button already matches the stored premium status
        // before any purchase callback.
        onPurchaseCompleted();
    }

    /**
     * A tablet opens its editor directly; a phone must first pick a file, and the result comes
     * back later through onActivityResult.
     */
    private void startEditor(int type) {
        if (!AppUtils.isPhone(this)) {
            startActivity(new Intent(this, EditMediaActivityTablets.class)
                    .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, type));
        } else {
            // Set before the gallery opens, because only this field links the later result to the
            // chosen type.
            pendingType = type;
            startActivityForResult(new Intent(this, MediaGalleryActivity.class)
                    .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, type), PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingType", pendingType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries the model opens the editor; a cancelled gallery or a
        // result without the extra leaves the home screen as it is.
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.hasExtra("IntentData_Video_salon"))
            startActivity(new Intent(this, EditMediaActivity.class)
                    .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, pendingType)
                    .putExtra("IntentData_Video_salon", data.getSerializableExtra("IntentData_Video_salon")));
    }

    private void myFiles(int type) {
        // The same gallery is opened without waiting for a result, limited to the app's own folder
        // for that type.
        startActivity(new Intent(this, MediaGalleryActivity.class)
                .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, type)
                .putExtra("IntentDataSelectMediaInDirectoryOnly", new String[]{AppUtils.getDirectoryForType(type)}));
    }

    /** Called by RemoveAdsFragment once a purchase is saved: hides what a premium user no longer needs. */
    public void onPurchaseCompleted() {
        // Premium status is read each time, so a later call after a purchase hides the button.
        findViewById(ViewIds.removeAds).setVisibility(AppUtils2.isPremiumStatus() ? View.GONE : View.VISIBLE);
    }
}
