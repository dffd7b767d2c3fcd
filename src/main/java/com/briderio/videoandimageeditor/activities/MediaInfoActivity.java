/*
 * Shows a screen of media details fetched by MetadataRetrievalService. onCreate passes the
 * launching intent's "IntentData_Video_salon" extra to the service, along with a pending result
 * tagged with the service's job id. The service's reply comes back through onActivityResult, which
 * stores the result code and, on code 1, the MediaInfo. onPostResume then fills the layout once a
 * reply has been recorded. Each detail row is either filled or hidden.
 */
package com.briderio.videoandimageeditor.activities;

import app.constants.MediaInfo;

import app.util.AppUtils;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briderio.videoandimageeditor.services.MetadataRetrievalService;

import app.billing.ui.BaseActivity;

import res.LayoutIds;
import res.ViewIds;

public class MediaInfoActivity extends BaseActivity {

    /**
     * Stays null until a reply with code 1 arrives, so showMediaInfo may get a substitute object.
     */
    private MediaInfo mediaInfo = null;
    /**
     * Zero means the service has not replied yet; onPostResume uses any other value as its signal
     * to render.
     */
    private int resultCode=0;

    /**
     * For each field, a positive number or a non-empty description fills its text view; otherwise
     * the row is set to GONE. Bitrates use the US locale so the decimal mark is always a point,
     * e.g. 1234.5 becomes "1234.50 kb/s".
     */
    private void showMediaInfo(MediaInfo mediaInfo){
        findViewById(ViewIds.closeButton).setOnClickListener(this::onCloseClicked);

        if(mediaInfo.totalBitrate > 0.0f){
            ((TextView)findViewById(ViewIds.totalBitrateText)).setText(String.format(AppUtils.getUsLocale(),"%.2f kb/s", mediaInfo.totalBitrate));
        }
        else{
            findViewById(ViewIds.totalBitrateRow).setVisibility(View.GONE);
        }

        if(mediaInfo.describeVideoCodec().length() > 0){
            ((TextView)findViewById(ViewIds.videoCodecText)).setText(mediaInfo.describeVideoCodec());
        }
        else{
            findViewById(ViewIds.videoCodecRow).setVisibility(View.GONE);
        }

        if(mediaInfo.videoBitrate > 0.0f){
            ((TextView)findViewById(ViewIds.videoBitrateText)).setText(String.format(AppUtils.getUsLocale(),"%.2f kb/s", mediaInfo.videoBitrate));
        }
        else{
            findViewById(ViewIds.videoBitrateRow).setVisibility(View.GONE);
        }

        // This row is never hidden; a missing side shows a placeholder instead. For example, a
        // null sample ratio and a 16:9 display ratio give "_ /16:9", and both missing give "_ /
        // _".
        String aspectRatioText = mediaInfo.sampleAspectRatio != null ? mediaInfo.sampleAspectRatio.width + ":" + mediaInfo.sampleAspectRatio.height : "_ ";
        aspectRatioText += "/";
        aspectRatioText += mediaInfo.displayAspectRatio != null ? mediaInfo.displayAspectRatio.width + ":" + mediaInfo.displayAspectRatio.height : " _";

        ((TextView)findViewById(ViewIds.aspectRatioText)).setText(aspectRatioText);

        if(mediaInfo.describeVideoLanguage().length() > 0){
            ((TextView)findViewById(ViewIds.videoLanguageText)).setText(mediaInfo.describeVideoLanguage());
        }
        else{
            findViewById(ViewIds.videoLanguageRow).setVisibility(View.GONE);
        }

        if(mediaInfo.describePixelFormat().length() > 0){
            ((TextView)findViewById(ViewIds.pixelFormatText)).setText(mediaInfo.describePixelFormat());
        }
        else{
            findViewById(ViewIds.pixelFormatRow).setVisibility(View.GONE);
        }

        // The frame rate has no unit, e.g. 29.97 gives "29.97".
        if(mediaInfo.videoFrameRate > 0){
            ((TextView)findViewById(ViewIds.frameRateText)).setText(String.format(AppUtils.getUsLocale(),"%.2f", mediaInfo.videoFrameRate));
        }
        else{
            findViewById(ViewIds.frameRateRow).setVisibility(View.GONE);
        }

        // Shown as width x height, e.g. 1920 and 1080 give "1920x1080".
        if(mediaInfo.resolution != null){
            ((TextView)findViewById(ViewIds.resolutionText)).setText(String.format(AppUtils.getUsLocale(),"%dx%d",
                    mediaInfo.resolution.width,
                    mediaInfo.resolution.height));
        }
        else{
            findViewById(ViewIds.resolutionRow).setVisibility(View.GONE);
        }

        if(mediaInfo.describeAudioCodec().length() > 0){
            ((TextView)findViewById(ViewIds.audioCodecText)).setText(mediaInfo.describeAudioCodec());
        }
        else{
            findViewById(ViewIds.audioCodecRow).setVisibility(View.GONE);
        }

        if(mediaInfo.audioBitrate > 0.0f){
            ((TextView)findViewById(ViewIds.audioBitrateText)).setText(String.format(AppUtils.getUsLocale(),"%.2f kb/s", mediaInfo.audioBitrate));
        }
        else{
            findViewById(ViewIds.audioBitrateRow).setVisibility(View.GONE);
        }

        if(mediaInfo.describeAudioLanguage().length() > 0){
            ((TextView)findViewById(ViewIds.audioLanguageText)).setText(mediaInfo.describeAudioLanguage());
        }
        else{
            findViewById(ViewIds.audioLanguageRow).setVisibility(View.GONE);
        }

        // The channel and sample rate are shown as plain strings; null or empty hides the row.
        if(mediaInfo.audioChannel != null && mediaInfo.audioChannel.length() > 0){
            ((TextView)findViewById(ViewIds.audioChannelText)).setText(mediaInfo.audioChannel);
        }
        else{
            findViewById(ViewIds.audioChannelRow).setVisibility(View.GONE);
        }

        if(mediaInfo.audioSampleRate != null && mediaInfo.audioSampleRate.length() > 0){
            ((TextView)findViewById(ViewIds.audioSampleRateText)).setText(mediaInfo.audioSampleRate);
        }
        else{
            findViewById(ViewIds.audioSampleRateRow).setVisibility(View.GONE);
        }
    }

    private void onCloseClicked(View sender){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies carrying the request code set up in onCreate are handled here.
        if(requestCode == MetadataRetrievalService.defaultJobId){
            // The code is kept even when it signals failure, so the screen still renders without
            // details.
            this.resultCode=resultCode;
            // result code 1 carries the retrieved media info
            if(resultCode == 1){
                mediaInfo = (MediaInfo) data.getSerializableExtra("IntentData_Video_salon");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMediaInfo);
        // When the service sends this pending result, Android calls onActivityResult with this
        // request code and the service's result code and data.
        PendingIntent pendingIntent = this.createPendingResult(MetadataRetrievalService.defaultJobId, new Intent(), 0);
        Intent intent = new Intent(this, MetadataRetrievalService.class);
        // The input is forwarded under the same key the reply's MediaInfo is later read from.
        intent.putExtra("IntentData_Video_salon", getIntent().getSerializableExtra("IntentData_Video_salon"));
        intent.putExtra("pending_result", pendingIntent);
        MetadataRetrievalService.startRetrieval(this, intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // show the info once the service has reported back; a failed retrieval (code 6, or no
        // report) shows the screen without details
        if(resultCode != 0){
            // An empty MediaInfo is used when the retrieval gave no data, so every row is judged
            // on that object's default values.
            showMediaInfo(mediaInfo != null ? mediaInfo : new MediaInfo());
        }
    }
}
