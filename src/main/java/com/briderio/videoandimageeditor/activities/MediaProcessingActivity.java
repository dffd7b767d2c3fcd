/*
 * The export screen runs one export and follows it to its end. onCreate takes the edit model and,
 * only on a fresh start, calls startProcessing. That method splits each cut clip into two trimmed
 * units and then picks the single or the multiple service. The service answers through a pending
 * result, so each report arrives in onActivityResult. That method updates the progress views, sets
 * running and records where the output went. The cancel button and back use running to choose
 * between asking the service to stop and closing the screen.
 */
package com.briderio.videoandimageeditor.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.briderio.videoandimageeditor.services.mediaprocessing.BaseVideoProcessor;
import com.briderio.videoandimageeditor.services.mediaprocessing.MultipleMediaProcessingService;
import com.briderio.videoandimageeditor.services.mediaprocessing.SingleMediaProcessingService;

import java.io.File;

import app.ads.activity.AdBaseActivity;
import app.constants.EditorConstants;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;
import app.project.model.TrimSettings;
import app.util.AppUtils;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * The export screen. It hands the edit model ("IntentData_Video_salon") to the processing service,
 * shows the progress the service reports through the pending result 987 (codes 0 done, 2 progress,
 * 3 started or stopped, 6 failed), and lets the user stop a running export or open the result.
 */
public class MediaProcessingActivity extends AdBaseActivity {
    /**
     * Read from the launching intent; startProcessing rewrites its units list in place before
     * sending it.
     */
    private MediaUnitsEdit model;
    /**
     * True from startProcessing until a done, stopped or failed report.
     */
    private boolean running;
    /**
     * Set from the code 0 report; the open and files buttons read them.
     */
    private String outputPath, outputType;
    /**
     * Set only when the result name carries the "!a@" prefix; null otherwise.
     */
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMediaProcessing);
        model = (MediaUnitsEdit) getIntent().getSerializableExtra("IntentData_Video_salon");
        findViewById(ViewIds.processing_cancel).setOnClickListener(v -> stopProcessing());
        findViewById(ViewIds.processing_open).setOnClickListener(v -> openOutput());
        // Opens the gallery on the folder of the finished file, passing model.index as the media
        // type extra.
        findViewById(ViewIds.processing_files).setOnClickListener(v -> startActivity(new Intent()
                .setClassName(this, "com.briderio.videoandimageeditor.activities.MediaGalleryActivity")
                .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, model.index)
                .putExtra("IntentDataSelectMediaInDirectoryOnly", new String[]{new File(outputPath).getParent()})));
        // On a recreated screen the export is not started a second time.
        if (savedInstanceState == null)
            startProcessing();
        loadNativeBannerAd();
    }

    /**
     * One clip without a join goes to SingleMediaProcessingService; several clips are joined by
     * MultipleMediaProcessingService. The services fill in the result intent, so it is mutable.
     */
    private void startProcessing() {
        // From Android 12 a PendingIntent must state its mutability; mutable lets the service add
        // its result extras. Below 12, flags 0 leave it mutable.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingResult = createPendingResult(BaseVideoProcessor.requestCode, new Intent(), flags);
        // A cut clip goes to the export as its two kept parts, each a plain trim, to be joined.
        for (int i = model.units.size() - 1; i >= 0; i--) {
            MediaUnit unit = model.units.get(i);
            TrimSettings trim = unit.editInfo == null ? null : unit.editInfo.trim;
            if (trim == null || !trim.active || !trim.hasSplitRanges())
                continue;
            model.units.remove(i);
            // The two kept ranges of a cut are splitStart to splitEnd and splitResume to
            // splitEndResume.
            long[][] parts = {{trim.splitStart, trim.splitEnd}, {trim.splitResume, trim.splitEndResume}};
            // Both parts are inserted at index i, the second first, so they end up in order. An
            // empty or reversed range (end <= start) is dropped; a cut whose first range is 0 to 0
            // leaves only the second part.
            for (int j = parts.length - 1; j >= 0; j--) {
                if (parts[j][1] <= parts[j][0])
                    continue;
                MediaUnit part = new MediaUnit();
                // Each part copies the whole unit; only its trim changes, to a plain start to end
                // range.
                unit.copyTo(part);
                part.editInfo.trim.mode = EditorConstants.PermissionCodes.CONTINUOUS;
                part.editInfo.trim.startPosition = parts[j][0];
                part.editInfo.trim.endPosition = parts[j][1];
                model.units.add(i, part);
            }
        }
        Intent work = new Intent().putExtra("IntentData_Video_salon", model).putExtra("pending_result", pendingResult);
        running = true;
        // The count is taken after the split, so a single cut clip that became two units goes to
        // the multiple service.
        if (model.units.size() > 1)
            MultipleMediaProcessingService.startMediaProcessing(this, work);
        else
            SingleMediaProcessingService.startMediaProcessing(this, work);
    }

    /** The service deletes the partial output and answers with code 3 "conversion_stopped". */
    private void stopProcessing() {
        // The stop request is limited to this app's package. When nothing is running, for example
        // after a done or failed report, cancel just closes the screen.
        if (running)
            sendBroadcast(new Intent("com.briderio.videoandimageeditor.stopvideoprocessing").setPackage(getPackageName()));
        else
            finish();
    }

    @Override
    public void onBackPressed() {
        if (running)
            stopProcessing();
        else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, and results without data, are ignored.
        if (requestCode != BaseVideoProcessor.requestCode || data == null)
            return;
        TextView status = findViewById(ViewIds.processing_status);
        if (resultCode == 2) {
            // The service reports a double; the cast cuts it down, so 42.9 shows as 42%.
            int percent = (int) data.getDoubleExtra("RESULT", 0);
            ((ProgressBar) findViewById(ViewIds.processing_progress)).setProgress(percent);
            ((TextView) findViewById(ViewIds.processing_percent)).setText(percent + "%");
        } else if (resultCode == 3) {
            // Under code 3, any RESULT other than this text is taken as the start notice.
            if ("conversion_stopped".equals(data.getStringExtra("RESULT"))) {
                running = false;
                status.setText(StringIds.processing_stopped);
                finish();
            } else {
                status.setText(StringIds.processing_running);
            }
        } else if (resultCode == 0) {
            // "name||##absolutePath||##fileType"; the name is "!a@" + a content uri when the file
            // went into MediaStore.
            String[] parts = data.getStringExtra("RESULT").split("\\|\\|##");
            // Split on the literal "||##": "clip.mp4||##/x/clip.mp4||##video/mp4" gives the path
            // /x/clip.mp4 and the type video/mp4. A result with no third part leaves the type "",
            // which openOutput sends to the chooser.
            outputPath = parts[1];
            outputType = parts.length > 2 ? parts[2] : "";
            // substring(3) drops the three characters of the "!a@" prefix.
            outputUri = parts[0].startsWith("!a@") ? Uri.parse(parts[0].substring(3)) : null;
            running = false;
            ((ProgressBar) findViewById(ViewIds.processing_progress)).setProgress(100);
            status.setText(getString(StringIds.processing_done, outputPath));
            findViewById(ViewIds.processing_cancel).setVisibility(View.GONE);
            findViewById(ViewIds.processing_open).setVisibility(View.VISIBLE);
            findViewById(ViewIds.processing_files).setVisibility(View.VISIBLE);
            maybeShowInterstitial();
        } else if (resultCode == 6) {
            running = false;
            // Shows the service's result_code, or 0 when the report has none.
            status.setText(getString(StringIds.processing_failed, data.getIntExtra("result_code", 0)));
            findViewById(ViewIds.processing_cancel).setVisibility(View.GONE);
        }
    }

    /** Images open in the app's own viewer; anything else in an app the user picks. */
    private void openOutput() {
        // A MediaStore uri is used as it is; a plain file is wrapped through the app's
        // FileProvider authority so that other apps can read it under the granted permission.
        Uri uri = outputUri != null ? outputUri
                : FileProvider.getUriForFile(this, "com.briderio.videoandimageeditor.provider", new File(outputPath));
        // The type is compared only by its prefix, so any "image/..." type opens in the app's own
        // viewer.
        if (outputType.startsWith("image"))
            startActivity(new Intent(this, ImagePreviewActivity.class).setData(uri));
        else
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, outputType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null));
    }
}
