/*
 * Reads the metadata of one queued media item and reports it back through the PendingIntent the
 * caller put in the work intent. Success sends result code 1 with the metadata under the same
 * extra key used for the input, and any exception sends code 6 with no data.
 */
package com.briderio.videoandimageeditor.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.constants.MediaInfo;
import media.MediaItem;
import service.BaseIntentService;
import app.util.MediaMetadataReader;

public class MetadataRetrievalService extends BaseIntentService {
    
    PendingIntent pendingResult = null;
    public static int defaultJobId = 1222;
    
    public static void startRetrieval(Context context, Intent work) {
        JobIntentService.enqueueWork(context, MetadataRetrievalService.class,1621, work);
    }
    
    @Override
    protected void onHandleWork(Intent intent) {
        
        // Overwritten for each work item, so it always holds the reply target of the item
        // currently being handled.
        pendingResult = intent.getParcelableExtra("pending_result");
        MediaItem media = (MediaItem) intent.getSerializableExtra("IntentData_Video_salon");
        try {
            MediaInfo mediaInfo = MediaMetadataReader.readMetadata(media.path);
            Intent reply = new Intent();
            reply.putExtra("IntentData_Video_salon", mediaInfo);
            pendingResult.send(this, 1, reply);
        } catch (Exception e) {
            e.printStackTrace();
            // The error reply needs its own try because send throws CanceledException once the
            // caller has cancelled the PendingIntent.
            try {
                pendingResult.send(this, 6, null);
            } catch (PendingIntent.CanceledException ce) {
                ce.printStackTrace();
            }
        }
    }
}
