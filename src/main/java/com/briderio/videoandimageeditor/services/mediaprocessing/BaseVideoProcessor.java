/*
 * Runs one media edit job as a background service built on ffmpeg. onHandleWork reads the
 * PendingIntent and edit model from the intent, takes a shared wake lock and registers a stop
 * receiver, then calls the subclass's prepareMedia and runConversion. Those build ffmpeg commands
 * on the shared encoder and run them through configureEncoder, helped by renderTextOverlays,
 * scaleMediaItems, buildAudioMerge and preProcessImage. FfmpegLogListener turns each log line into
 * a progress percentage, or into a new conversionStatus plus encoder changes. When lastReturnCode
 * is 0 and the job was not stopped, the output is copied into MediaStore on scoped-storage devices
 * and then published; otherwise a failure is reported unless the job was cancelled.
 */
package com.briderio.videoandimageeditor.services.mediaprocessing;

import app.constants.EditFile;
import app.constants.EditorConstants;
import app.constants.ConversionErrorCode;
import app.constants.IntSize;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;

import app.project.model.AspectRatioSettings;
import app.project.model.ClipEditSettings;
import app.project.model.MusicFilter;
import app.project.model.TextFilterList;
import app.project.model.VideoSize;
import app.project.model.VisualFilterList;

import app.ffmpeg.AudioMixer;
import app.ffmpeg.FfmpegCommand;
import app.ffmpeg.FilterGraphBuilder;

import app.util.AppNotifier;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BitmapUtils;
import app.util.MediaMetadataReader;
import app.util.PrefsStore;
import app.util.TextLayoutUtils;

import app.config.AppConfig;
import res.StringIds;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.briderio.videoandimageeditor.activities.NotificationActivity;

import model.Animation;
import model.AudioItem;
import app.sticker.ImageStickerModel;
import model.ResumableRequest;
import app.sticker.StickerModel;
import app.overlay.OverlayItem;
import text.TextStyle;
import media.MediaInfo;
import app.processing.OutputTarget;
import service.BaseIntentService;
import fonts.FontLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * onHandleWork judges success only by lastReturnCode and stopped after runConversion returns. This
 * class never assigns lastReturnCode, so it holds whatever the subclass leaves there, 0 by
 * default.
 */
public abstract class BaseVideoProcessor extends BaseIntentService {

    public static int requestCode = 987;

    /**
     * Worked out lazily by the log listener as 100 / passCount when passCount is above 1, using
     * integer division; three passes give 33 each. Once it is nonzero it is kept, so a later
     * change to passCount does not alter it.
     */
    protected int progressPerPass = 0;

    protected AudioMixer audioMerger;
    /**
     * The one command builder shared by the whole job. configureEncoder resets and fills it, the
     * log listener changes its codecs, format and output path when it sees errors, and
     * changeOutputExtension moves its output. This class never creates it, so a subclass must set
     * it before configureEncoder or any log line arrives.
     */
    protected FfmpegCommand.Builder encoder;
    /**
     * Written by the stop receiver, by the log listener and by handleAudioStreamError, and read by
     * the worker, hence volatile. Besides the ConversionErrorCode constants, the listener also
     * stores the raw values 2, 23 and 24. onHandleWork does not reset it.
     */
    protected volatile int conversionStatus = 0;
    /**
     * Taken from the intent extra "pending_result". Results are sent with request code 0 on
     * success, 2 for progress, 3 for the "conversion_started" and "conversion_stopped" notices,
     * and 6 on failure.
     */
    PendingIntent pendingResult = null;
    /**
     * This is the app.constants.MediaInfo type, not the media.MediaInfo taken by several
     * parameters. It is read by computeTotalDuration, hasAacAudio, the WebM log branch,
     * configureEncoder's frame rate and the failure log, and is never assigned in this class.
     */
    protected app.constants.MediaInfo mediaInfo = null;
    /**
     * Edit Media Model Instance
     */
    protected MediaUnitsEdit mediaModel = null;
    /**
     * When non-null, changeOutputExtension writes the new path here rather than into
     * mediaModel.label.
     */
    protected OutputTarget outputTarget;
    protected FfmpegLogListener logListener = null;
    protected volatile boolean stopped = false;
    /**
     * 0 means no progress notification has been shown for the current run. The listener's b()
     * resets it, so each run's first updateNotification sends "conversion_started" again and
     * restarts the timer shown in the notification.
     */
    protected long conversionStartTime = 0;
    /**
     * The log listener matches error lines against these names to tell audio failures from video
     * failures. They are never assigned here.
     */
    protected String audioEncoderName, videoEncoderName;
    /**
     * Collects INFO-level ffmpeg lines for the whole job and is created anew in each onHandleWork.
     * It goes into the log when an audio merge fails.
     */
    protected StringBuilder logBuffer;
    protected AppNotifier notifier;
    protected String stopAction = "com.briderio.videoandimageeditor.stopvideoprocessing";
    /**
     * Registered by onHandleWork, and removed by this receiver itself, by publishResult or by
     * handleUnrecoverableError, whichever runs first.
     */
    protected BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is set to CONVERSION_CANCELLED first, so onHandleWork skips its failure
            // report for this run. The stopped flag also turns reportProgress into a no-op and
            // blocks publishing.
            if (intent.getAction() != null && intent.getAction().equals(stopAction)) {
                conversionStatus = ConversionErrorCode.CONVERSION_CANCELLED;
                // Cancels the ffmpeg execution that is running now, so runConversion's current
                // command returns early.
                com.arthenica.mobileffmpeg.FFmpeg.cancel();
                stopped = true;
                unregisterStopReceiver();
                releaseWakeLock();
                if (notifier != null)
                    notifier.cancelNotification(EditorConstants.MEDIA_TYPE_REQUEST_CODE);
                // The host learns of the stop through request code 3 with the "conversion_stopped"
                // string, the same code used for "conversion_started".
                Intent result = new Intent();
                result.putExtra("RESULT", "conversion_stopped");
                try {
                    pendingResult.send(BaseVideoProcessor.this, 3, result);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                // mediaModel.label holds the output path at this point. A partly written output is
                // deleted and the media scanner is told about the path, so the stale entry is
                // dropped. Any exception here, including a null mediaModel, is swallowed.
                try {
                    EditFile outputFile = new EditFile(mediaModel.label);
                    if (outputFile.exists()) {
                        if (outputFile.getFile().delete()) {
                            AppUtils.scanMediaFiles(getApplicationContext(), new String[]{outputFile.getFile().getAbsolutePath()});
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * passCount is the number of ffmpeg runs that share the progress bar, and currentPass is the
     * one running now (1-based). Only a lastReturnCode of 0 leads to publishing the result.
     */
    protected int lastReturnCode = 0, passCount = 0;
    /**
     * Advanced after the audio mix run and between the two runs of a two-pass encode. onHandleWork
     * does not reset it.
     */
    protected int currentPass = 1;
    /**
     * Set to 1 on scoped-storage SDKs and subtracted from every reported percentage. A 100 read
     * from ffmpeg there is reported as 99.
     */
    private int progressOffset = 0;
    /**
     * Every non-INFO ffmpeg line is appended here and the buffer is never cleared, so failure logs
     * carry all warnings and errors of the job.
     */
    private final StringBuffer errorBuffer;
    /**
     * Static, so all instances share one lock. It is created lazily inside the synchronized
     * acquireWakeLock and set back to null after a release.
     */
    private static volatile PowerManager.WakeLock wakeLock;
    /**
     * Progress parsing is skipped while this is 0, so progress is only reported once
     * computeTotalDuration has found a positive length.
     */
    private long totalDurationMillis = 0;

    public BaseVideoProcessor() {
        errorBuffer = new StringBuffer();
    }

    /**
     * Only rewrites mediaModel.label, to the value getPathInDirectory gives for the directory of
     * mediaModel.index; the file itself is not moved. A label naming no existing file is left
     * unchanged. onHandleWork calls this before anything else reads the label.
     */
    private void relocateOutput() {
        File temporaryOutputFile = new File(mediaModel.label);
        if (temporaryOutputFile.exists()) {
            String directoryPath = AppUtils.getDirectoryForType(mediaModel.index);
            EditFile outputFile = new EditFile(mediaModel.label);
            mediaModel.label = outputFile.getPathInDirectory(directoryPath);
        }
    }

    /**
     * Copies the finished file into MediaStore. Audio copies go to the audio table under Music.
     * Otherwise the output is treated as a video when the edit or any overlay has type
     * MEDIA_TYPE_VIDEO, and as an image in all other cases.
     */
    private void addToMediaStore() {
        EditFile outputFile = new EditFile(mediaModel.label);
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFile.getDisplayName());
        // IS_PENDING 1 keeps the new row hidden while its bytes are written. It is cleared to 0 by
        // the update after the copy finishes.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        int expectedIndex = EditorConstants.MEDIA_TYPE_VIDEO;
        // indexFile starts as the image code and becomes MEDIA_TYPE_VIDEO only through the two
        // checks below.
        int indexFile = EditorConstants.REQUEST_CODE_H;
        if (mediaModel.index == expectedIndex) {
            indexFile = expectedIndex;
        } else if (mediaModel.overlay != null && mediaModel.overlay.visualFilters != null && mediaModel.overlay.visualFilters.size() > 0) {
            for (StickerModel model :
                    mediaModel.overlay.visualFilters) {
                if (model.type == expectedIndex) {
                    indexFile = expectedIndex;
                    break;
                }
            }
        }
        // A fixed composer tag is written only on API R and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            values.put(MediaStore.MediaColumns.COMPOSER, "SampleWorks");
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        Uri contentUri = null;
        String mimeType = null;
        // For audio the MIME type comes from the lower-cased extension. For images and videos a
        // type is first built from the raw extension; if MimeTypeMap does not list it, the
        // extension lookup replaces it, and that lookup may give null.
        if (mediaModel.copyAudio) {
            mimeType = mimeTypeMap.getMimeTypeFromExtension(outputFile.getExtension().toLowerCase());
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (indexFile == EditorConstants.REQUEST_CODE_H) {
            mimeType = "image/" + outputFile.getExtension();
            if (!mimeTypeMap.hasMimeType(mimeType)) {
                AppUtils2.logMessage("MimeTypeMap does not contain " + mimeType);
                mimeType = mimeTypeMap.getMimeTypeFromExtension(outputFile.getExtension().toLowerCase());
                AppUtils2.logMessage("Guessed using MimeTypeMap " + mimeType);
            }
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            mimeType = "video/" + outputFile.getExtension();
            if (!mimeTypeMap.hasMimeType(mimeType)) {
                AppUtils2.logMessage("MimeTypeMap does not contain " + mimeType);
                mimeType = mimeTypeMap.getMimeTypeFromExtension(outputFile.getExtension().toLowerCase());
                AppUtils2.logMessage("Guessed using MimeTypeMap " + mimeType);
            }
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // A null MIME type is left out, and MediaStore then works with the row without one.
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.SIZE, outputFile.getFile().length());
        if (mediaModel.copyAudio) {
            // Audio copies land in a folder under Music and everything else in the same folder
            // name under DCIM.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "Video & Image Editor");
        } else {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Video & Image Editor");
        }
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        AppUtils2.logMessage("Inserting to MediaStore: mediaStoreTableUri=" + contentUri + " mimeType=" + mimeType + " outputFile=" + outputFile);
        // When insert returns null the failure is only logged. The file stays at its path and
        // mediaModel.uri stays unset.
        Uri mediaStoreTableUri = resolver.insert(contentUri, values);
        if (mediaStoreTableUri != null) {
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                outputStream = resolver.openOutputStream(mediaStoreTableUri);
                inputStream = resolver.openInputStream(Uri.fromFile(outputFile.getFile()));
                // Copies in 1 KiB chunks until read returns 0 or less.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same values object is reused with IS_PENDING set to 0, so this update also
                // rewrites the name, type, dates, size and path.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                int updatedRows = resolver.update(mediaStoreTableUri, values, null, null);
                // Only when the update changed a row and the local file was deleted does
                // mediaModel.uri get set. publishResult then reports the content URI instead of a
                // file name.
                if (updatedRows > 0) {
                    if (outputFile.getFile().delete()) {
                        mediaModel.uri = mediaStoreTableUri;
                    } else {
                        AppUtils2.logException(new Exception("outputFile delete failed: mediaStoreTableUri=" + contentUri + " mimeType=" + mimeType + " outputFile=" + outputFile + "updatedRows=" + updatedRows));
                    }
                } else {
                    AppUtils2.logException(new Exception("MediaStore update failed: mediaStoreTableUri=" + contentUri + " mimeType=" + mimeType + " outputFile=" + outputFile + "updatedRows=" + updatedRows));
                }
            } catch (IOException ex) {
                AppUtils2.logMessage("Error while writing to MediaStore: mediaStoreTableUri=" + contentUri + " mimeType=" + mimeType + " outputFile=" + outputFile);
                AppUtils2.logException(ex);
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resolver.delete(mediaStoreTableUri, null, null);
            }
        } else {
            AppUtils2.logException(new Exception("MediaStore insert failed: mediaStoreTableUri=" + contentUri + " mimeType=" + mimeType + " outputFile=" + outputFile));
        }
    }

    /**
     * Releases the receiver, wake lock and progress notification, then logs the command, the
     * collected errors and both models. Any exception while building that log, such as a null
     * mediaInfo, is ignored. Finally it sends request code 6 with "result_code" set to
     * conversionStatus.
     */
    private void handleUnrecoverableError() {

        try {
            unregisterStopReceiver();
            releaseWakeLock();

            notifier.cancelNotification(EditorConstants.MEDIA_TYPE_REQUEST_CODE);
            try {
                // Builds the command again from the encoder's current state, which may include
                // changes the log listener made after the failure.
                String commandToPrint = TextUtils.join(" ", encoder.buildCommand());
                String message = "Command:" + commandToPrint + " error:" + errorBuffer.toString() + conversionStatus;
                String mediaInfoString = mediaInfo.toString();
                AppUtils2.logException(new Exception("onUnRecoverableErrorOccurred " + message + "\n Media Info:" + mediaInfoString + "\n Edit Media Model=" + mediaModel.toString()));
            } catch (Exception e) {
            }
            Intent data = new Intent();
            data.putExtra("result_code", conversionStatus);
            pendingResult.send(BaseVideoProcessor.this, 6, data);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private void publishResult() {
        try {
            releaseWakeLock();
            unregisterStopReceiver();
            notifier.cancelNotification(EditorConstants.MEDIA_TYPE_REQUEST_CODE);
            // Publish the converted files
            String url;
            String fileName;
            EditFile outputFile = new EditFile(mediaModel.label);
            // On scoped storage the reported name is "!a@" plus the content URI when the
            // MediaStore copy worked, and the plain file name otherwise.
            if (Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage()) {
                if (mediaModel.uri != null)
                    fileName = "!a@" + mediaModel.uri.toString();
                else
                    fileName = outputFile.getFileName();
            }
            else {
                // The new name comes from the first unit's source file, with the package-style
                // prefix added once. Both "clip.mp4" and an already prefixed "clip.mp4" end up as
                // the same single-prefixed name.
                String renameTo = new EditFile(mediaModel.units.get(0).media.path).getFileName();
                renameTo = "com.briderio.videoandimageeditor_" + renameTo.replace("com.briderio.videoandimageeditor_", "");
                // Renaming is tried only when the job is not an audio copy, the stored preference
                // equals 625, and the output is not already at that name in the type directory.
                // The rename then happens only when a file of the new name already exists in the
                // output's directory and can be deleted first; otherwise the output keeps its
                // name.
                if (!mediaModel.copyAudio && (Integer) PrefsStore.getValue("PreferenceOverwriteOrSaveAsNew", 627) == 625 && !outputFile.getFile().getAbsolutePath().equals(new File(AppUtils.getDirectoryForType(mediaModel.index), renameTo).getAbsolutePath())) {
                    File finalFile = new File(outputFile.getDirectoryPath(), renameTo);
                    if (finalFile.exists() && finalFile.delete()) {
                        try {
                            AppUtils.scanMediaFiles(getApplicationContext(), new String[]{finalFile.getAbsolutePath()});
                            if (outputFile.getFile().renameTo(finalFile)) {
                                outputFile = new EditFile(finalFile.getAbsolutePath());
                            }
                            AppUtils.scanMediaFiles(getApplicationContext(), new String[]{outputFile.getFile().getAbsolutePath()});
                        } catch (Exception e) {
                            try {
                                AppUtils.scanMediaFiles(getApplicationContext(), new String[]{finalFile.getAbsolutePath()});
                            } catch (Exception e1) {
                            }
                        }
                    }
                } else {
                    // Scans the whole output directory, falling back to scanning just the file if
                    // that throws.
                    try {
                        AppUtils.scanMediaFiles(getApplicationContext(), new String[]{outputFile.getDirectoryPath()});
                    } catch (Exception ex) {

                        AppUtils.scanMediaFiles(getApplicationContext(), new String[]{outputFile.getFile().getAbsolutePath()});
                    }
                }
                // Whichever branch ran, the final output path is scanned once more.
                AppUtils.scanMediaFiles(getApplicationContext(), new String[]{outputFile.getFile().getAbsolutePath()});
                if (mediaModel.uri != null)
                    fileName = "!a@" + mediaModel.uri.toString();
                else
                    fileName = outputFile.getFileName();
            }

            // The result string holds three fields joined by "||##": the name or "!a@" plus the
            // URI, the absolute path, and the file type.
            url = fileName + "||##" + outputFile.getFile().getAbsolutePath() + "||##" + outputFile.getFileType();
            Intent result = new Intent();
            result.putExtra("RESULT", url);
            // Request code 0 marks success. The finished notification is posted only after this
            // send, so a cancelled PendingIntent skips it.
            pendingResult.send(BaseVideoProcessor.this, 0, result);

            PendingIntent pIntent = PendingIntent.getActivity(BaseVideoProcessor.this, 123411340,
                    new Intent(BaseVideoProcessor.this, NotificationActivity.class), AppUtils.getPendingIntentFlags());
            // Show the conversion is finished notification
            notifier.showNotification(
                    String.format(getString(StringIds.FINISHED_TITLE), getMediaTypeLabel()),
                    String.format(getString(StringIds.FINISHED_TEXT), outputFile.getDisplayName()), pIntent, EditorConstants.MEDIA_REQUEST_CODE);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the editor's text items into output pixels. Each item's size is fitted by searching
     * text sizes, and the item is then either kept for ffmpeg to draw, with its position and
     * padding scaled, or rendered to a PNG that is returned as an image sticker and removed from
     * the text list. Scale factors divide output pixels by the editor canvas size that
     * mediaModel.text stores.
     */
    protected ArrayList<ImageStickerModel> renderTextOverlays(MediaInfo mediaInfo, AspectRatioSettings background, int rotation) {
        ArrayList<ImageStickerModel> textViewImages = new ArrayList<>();
        if (mediaModel.text != null && mediaModel.text.textFilters != null && mediaModel.text.textFilters.size() > 0) {
            int displayWidth = mediaModel.text.displayWidth;
            int displayHeight = mediaModel.text.displayHeight;
            // True when the extra rotation is a quarter turn, which changes which display side
            // each media side is divided by.
            boolean transposed = rotation == 90 || rotation == 270;
            float scaleW = 0.0f;
            float scaleH = 0.0f;
            // With a background, the scale follows the canvas FilterGraphBuilder works out. Its
            // input sides are swapped when the media's own rotation plus the extra rotation is a
            // quarter turn.
            if (background != null && background.backgroundType != 0) {
                FilterGraphBuilder builder = null;
                if ((mediaInfo.rotation + rotation) % 180 != 0)
                    builder = new FilterGraphBuilder(mediaInfo.height, mediaInfo.width, "", background.getAspectRatio(), background.getCustomRatioText());
                else
                    builder = new FilterGraphBuilder(mediaInfo.width, mediaInfo.height, "", background.getAspectRatio(), background.getCustomRatioText());
                // displayHeight holds the canvas's width: the texts' canvas is stored with its sides the other way round.
                scaleW = (float) (builder.scaledWidth * 1.0 / displayHeight);
                scaleH = (float) (builder.scaledHeight * 1.0 / displayWidth);
            } else {
                // Calculate scaling for placing overlays
                switch (mediaInfo.rotation) {
                    case 0:
                    case 180: {
                        // Example with no extra rotation: 1920x1080 media and a stored canvas of
                        // displayWidth 540 and displayHeight 960 gives scaleW 1920/960 = 2 and
                        // scaleH 1080/540 = 2.
                        if (transposed) {
                            scaleW = (float) mediaInfo.width / displayWidth;
                            scaleH = (float) mediaInfo.height / displayHeight;
                        } else {
                            scaleW = (float) mediaInfo.width / displayHeight;
                            scaleH = (float) mediaInfo.height / displayWidth;
                        }
                        break;
                    }
                    case 90:
                    case 270: {
                        // For media stored turned by 90 or 270 degrees, the pairing depends on
                        // whether the media and the stored canvas have opposite orientations. The
                        // switch has no default, so any other rotation leaves both scales at 0 and
                        // every scaled size at 0.
                        if (mediaInfo.width > mediaInfo.height && displayHeight > displayWidth || mediaInfo.height > mediaInfo.width && displayWidth > displayHeight) {
                            scaleW = (float) mediaInfo.width / displayHeight;
                            scaleH = (float) mediaInfo.height / displayWidth;
                        } else {
                            scaleW = (float) mediaInfo.height / displayHeight;
                            scaleH = (float) mediaInfo.width / displayWidth;
                        }

                        break;
                    }
                }
            }
            float finalScaleW = scaleW;
            float finalScaleH = scaleH;
            // Walks backwards because items turned into images are removed with remove(i), and
            // this keeps the indexes not yet visited valid.
            for (int i = mediaModel.text.textFilters.size() - 1; i >= 0; i--) {
                OverlayItem textItem = mediaModel.text.textFilters.get(i);
                Animation textAnimation = textItem.animation;
                boolean animationEnabled = textAnimation != null && !textAnimation.mode.equals(EditorConstants.ScrollModes.MODE_NONE);
                String textContent = textItem.getText();
                // ffmpeg's own text drawing is used only when the stored locale flag allows it and
                // the item is unrotated and free of emoji, and also either has no line breaks or
                // is animated.
                boolean canTextOnImageFilterApply = (Boolean) PrefsStore.getValue("PrefrenceIsCurrentLocaleValidForDrawTextFilter", false);
                if (canTextOnImageFilterApply) {
                    canTextOnImageFilterApply = textItem.rotation == 0 && (!TextLayoutUtils.containsNewline(textContent) || animationEnabled) && !TextLayoutUtils.containsEmoji(textContent);
                }
                boolean textScroll = animationEnabled && textItem.animation.mode.equals(EditorConstants.ScrollModes.MODE_SCROLL);
                IntSize anchor = textItem.position;
                int left = anchor.width;
                int top = anchor.height;
                TextPaint paint = new TextPaint();
                paint.setAntiAlias(true);
                TextStyle paintStyle = textItem.getStyle();
                Typeface typeface = FontLoader.getTypeface(paintStyle.getFontName());
                paint.setTypeface(typeface);
                paint.setTextSize(paintStyle.getPaintTextSize());
                paint.setColor(paintStyle.getTextColor());
                // Calculate width and height of overlay
                int textWidth;
                int textHeight;
                // Scrolling text is made one line first: line breaks become spaces, and text with
                // no breaks is trimmed. Because this runs before textReflow is decided, scrolling
                // text never reflows.
                if (textScroll) {

                    if (TextLayoutUtils.containsNewline(textContent)) {
                        textContent = textContent.replaceAll("\n", " ");
                    } else {
                        textContent = textContent.trim();
                    }
                }
                boolean textReflow = !textScroll && TextLayoutUtils.containsNewline(textContent);
                Bitmap textBitmap = null;
                // Multi-line text: fit the text size to the box height
                if (textReflow) {
                    IntSize size = textItem.size;
                    textWidth = (int) (size.width * finalScaleW);
                    textHeight = (int) (size.height * finalScaleH);
                    if (animationEnabled) {
                        if (textItem.animation.size == null) {
                            textItem.animation.size = new IntSize();
                        }
                        textItem.animation.size.width = textWidth;
                        textItem.animation.size.height = textHeight;
                    }
                    textItem.renderedSize = new IntSize(textWidth, textHeight);
                    float minSize = 2f;
                    float maxSize = 50f;
                    float interval = 0.2f;
                    Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
                    StaticLayout staticlayout = null;
                    // Bisects the text size between 2 and 50 until the gap is at most 0.2. The gap
                    // goes 48, 24, 12, 6, 3, 1.5, 0.75, 0.375, 0.1875, which is 8 halvings. A size
                    // whose layout height reaches the box height counts as too big.
                    while (maxSize - minSize > interval) {
                        float size2t = (minSize + maxSize) / 2;
                        paint.setTextSize(size2t);
                        staticlayout = new StaticLayout(textContent, paint, textWidth, layoutAlignment, 1.0f, 0.0f, false);
                        int textHeight2 = staticlayout.getHeight();
                        if (textHeight2 >= textHeight) {
                            maxSize = size2t;
                        } else {
                            minSize = size2t;
                        }
                    }
                    // Then steps up 0.2 at a time until the layout height reaches the box, and
                    // sets the paint one step back. The loop has no other exit and ends only
                    // because height grows with text size.
                    while (true) {
                        minSize = minSize + interval;
                        paint.setTextSize(minSize);
                        StaticLayout staticLayout = new StaticLayout(textContent, paint, textWidth, layoutAlignment, 1.0f, 0.0f, false);
                        int textHeight2 = staticLayout.getHeight();
                        if (textHeight2 >= textHeight) {
                            paint.setTextSize(minSize - interval);
                            break;
                        }
                    }
                    // Leaves minSize at the last size that fit, the same value the paint now
                    // holds.
                    minSize = minSize - interval;
                    if (canTextOnImageFilterApply) {
                        textItem.getStyle().setTextSize(minSize);
                    } else {
                        // Despite its name this holds the style's alpha, which is applied to the
                        // paint only when nonzero.
                        int textColor = textItem.getStyle().getAlpha();
                        int backgroundColor = textItem.getStyle().getBackgroundColor();
                        if (textColor != 0)
                            paint.setAlpha(textItem.getStyle().getAlpha());
                        // Lines wrap at 50 px wider than during fitting, while the bitmap is only
                        // textWidth wide, so whatever the layout draws past the bitmap is clipped
                        // by the canvas.
                        StaticLayout staticLayout = new StaticLayout(textContent, paint, textWidth + 50, layoutAlignment, 1.0f, 0.0f, false);
                        textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                        Canvas backgroundCanvas = new Canvas(textBitmap);
                        if (backgroundColor != 0)
                            backgroundCanvas.drawColor(backgroundColor);
                        staticLayout.draw(backgroundCanvas);
                    }
                } else {
                    // Single-line text measures its bounds at the style's own size, then scales
                    // them. Bounds of 200x40 at scales 2 and 2 give a 400x80 box.
                    Rect bounds = new Rect();
                    paint.getTextBounds(textContent, 0, textContent.length(), bounds);

                    textWidth = bounds.width();
                    textHeight = bounds.height();
                    textWidth = (int) (textWidth * finalScaleW);
                    textHeight = (int) (textHeight * finalScaleH);


                    if (animationEnabled) {
                        if (textItem.animation.size == null) {
                            textItem.animation.size = new IntSize();
                        }
                        textItem.animation.size.width = textWidth;
                        textItem.animation.size.height = textHeight;
                    }
                    textItem.renderedSize = new IntSize(textWidth, textHeight);
                    float minSize = 2f;
                    float maxSize = 50f;
                    float interval = 0.2f;
                    while (maxSize - minSize > interval) {
                        float size2t = (minSize + maxSize) / 2;
                        paint.setTextSize(size2t);
                        paint.getTextBounds(textContent, 0, textContent.length(), bounds);
                        // Scrolling text is limited only by height, so it may end wider than the
                        // box. Other text must fit both width and height.
                        if ((textScroll && (bounds.height() >= textHeight))
                                || (!textScroll && (bounds.width() >= textWidth || bounds.height() >= textHeight))) {
                            maxSize = size2t;
                        } else {
                            minSize = size2t;
                        }
                    }
                    while (true) {
                        minSize = minSize + interval;
                        paint.setTextSize(minSize);
                        paint.getTextBounds(textContent, 0, textContent.length(), bounds);
                        if ((textScroll && bounds.height() >= textHeight) || (!textScroll && (bounds.width() >= textWidth || bounds.height() >= textHeight))) {
                            paint.setTextSize(minSize - interval);
                            break;
                        }
                    }
                    // The paint is set again to the fitted size, since the drawing below depends
                    // on it.
                    minSize = minSize - interval;
                    paint.setTextSize(minSize);
                    if (canTextOnImageFilterApply) {
                        textItem.getStyle().setTextSize(minSize);
                    } else {
                        // Save the text as a PNG if the filter can not be applied
                        textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                        Canvas backgroundCanvas = new Canvas(textBitmap);
                        int textColor = textItem.getStyle().getAlpha();
                        int backgroundColor = textItem.getStyle().getBackgroundColor();
                        if (textColor != 0)
                            paint.setAlpha(textItem.getStyle().getAlpha());
                        if (backgroundColor != 0)
                            backgroundCanvas.drawColor(backgroundColor);
                        // Offsetting by the negated bounds puts the measured glyph box at the
                        // bitmap's top-left corner. The bounds come from the last measurement in
                        // the stepping loop.
                        backgroundCanvas.drawText(textContent, -bounds.left, -bounds.top, paint);
                    }
                }
                // The PNG goes into the trash directory as text_image_ plus the item id. If saving
                // fails, the item stays in the text list and its position and padding stay
                // unscaled.
                if (textBitmap != null) {
                    String textTrashPath = AppUtils.getTrashDirectory();
                    File filePath = new File(textTrashPath, "text_image_" + textItem.id + ".png");
                    boolean result = BitmapUtils.saveBitmapAsPng(textBitmap, filePath);
                    if (result) {
                        String filename = filePath.getAbsolutePath();
                        MediaInfo textImage = new MediaInfo(filename, EditorConstants.REQUEST_CODE_H);
                        textImage.height = textBitmap.getHeight();
                        textImage.width = textBitmap.getWidth();
                        ImageStickerModel image = new ImageStickerModel();
                        {
                            image.type = EditorConstants.REQUEST_CODE_H;
                            image.layer = textItem.layer;
                            image.timeRange = textItem.timeRange;
                            image.animation = textItem.animation;
                            image.opacity = textItem.getStyle().getAlpha();
                            // nextInt(951) gives 0 to 950, so the id falls between 50 and 1000.
                            // Two stickers can draw the same id.
                            image.id = new Random().nextInt(951) + 50;
                            image.media = textImage;

                            // Rotated items copy the rotation and are moved 10 px down after
                            // scaling, as scaleMediaItems does for rotated stickers.
                            if (textItem.rotation != 0) {
                                IntSize rotatedPosition = textItem.position;

                                rotatedPosition = new IntSize((int) (rotatedPosition.width * finalScaleW), (int) (rotatedPosition.height * finalScaleH));
                                image.position = rotatedPosition;
                                image.position.height += 10;
                                image.size = new IntSize(textWidth, textHeight);
                                image.rotation = textItem.rotation;
                            } else {
                                image.position = new IntSize((int) (left * finalScaleW), (int) (top * finalScaleH));
                                image.size = new IntSize(textWidth, textHeight);
                            }
                        }
                        // Removed so the item is not also drawn as text by the encoder's text
                        // filters.
                        mediaModel.text.textFilters.remove(i);
                        textViewImages.add(image);
                    }
                    // The bitmap is recycled whether or not saving worked.
                    try {
                        textBitmap.recycle();
                    } catch (Exception e) {
                    }

                } else {
                    // Items drawn by ffmpeg keep their text but get their position and text
                    // padding scaled to output pixels.
                    IntSize scaledPosition = textItem.position;
                    scaledPosition = new IntSize((int) (scaledPosition.width * finalScaleW), (int) (scaledPosition.height * finalScaleH));
                    textItem.position = scaledPosition;
                    // Padding is scaled by the same factors as the position.
                    IntSize rotateAnchor = textItem.padding;
                    rotateAnchor = new IntSize((int) (rotateAnchor.width * finalScaleW), (int) (rotateAnchor.height * finalScaleH));
                    textItem.padding = rotateAnchor;
                    textItem.renderType = EditorConstants.RENDER_TYPE_DRAW_TEXT;
                }
            }
        }
        return textViewImages;
    }

    /**
     * Sends the percentage as a double with request code 2. The notification shows it truncated to
     * an int. Nothing is sent once stopped is set or while pendingResult is null.
     */
    protected void reportProgress(double progress) {
        if (stopped) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("RESULT", progress);
        try {
            if (pendingResult != null) {
                updateNotification((int) (progress));
                pendingResult.send(BaseVideoProcessor.this, 2, data);
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns false after a stop or once the listener has set the bitrate-too-low status, and stays
     * false for the rest of the job.
     */
    protected boolean isRunning() {
        return conversionStatus != ConversionErrorCode.BITRATE_TOO_LOW && !stopped;
    }

    protected void registerStopReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(stopAction);
        // From API 33 a runtime receiver must state whether it is exported. This one is registered
        // as not exported, so broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33)
            this.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(stopReceiver, filter);
    }

    /**
     * Gets the shared lock through acquireWakeLock, which creates an unheld one if none exists. A
     * held lock is released once and the static field cleared, so the next job builds a new lock.
     * onHandleWork acquires only when the lock is not held, so one release brings the reference
     * count back to zero.
     */
    protected void releaseWakeLock() {
        PowerManager.WakeLock localWakeLock = acquireWakeLock(getApplicationContext());
        if (localWakeLock.isHeld())
            try {
                localWakeLock.release();
                wakeLock = null;
            } catch (Exception e) {
                Exception localException = e;
                String str = getClass().getSimpleName();
                Log.e(str, "Exception when releasing wakelock", localException);
            }

    }

    /**
     * Called by onHandleWork right after prepareMedia. It must run the ffmpeg work and leave
     * lastReturnCode and stopped describing the outcome.
     */
    abstract void runConversion();

    abstract void prepareMedia(MediaUnitsEdit mediaUnitsEdit);
    /**
     * Sets the total that progress is measured against. For MEDIA_TYPE_VIDEO edits it is the trim
     * length, or the media length scaled by speed. Otherwise it is the longest overlay. Any
     * exception leaves the previous value, which is 0 on a fresh run.
     */
    void computeTotalDuration(boolean useTrimDuration, float speed) {
        try {
            if (mediaModel.index == EditorConstants.MEDIA_TYPE_VIDEO) {
                if (useTrimDuration)
                    this.totalDurationMillis = mediaModel.getTotalDuration();
                else {
                    if (mediaInfo == null || mediaInfo.durationSeconds <= 0) {
                        this.totalDurationMillis = mediaModel.getTotalDuration();
                    } else
                        this.totalDurationMillis = mediaInfo.durationMillis;

                    // Speed divides the length: 60000 ms at speed 2 gives 30000 ms, while speed
                    // 0.5 gives 120000 ms. A speed of 0 or less leaves the length as it is.
                    if (speed > 0)
                        this.totalDurationMillis = (long) ((1 / speed) * this.totalDurationMillis);
                }
            } else if (mediaModel.overlay != null && mediaModel.overlay.visualFilters != null && mediaModel.overlay.visualFilters.size() > 0) {
                // For edits that are not video, progress is measured against the longest overlay.
                // A trimmed video overlay counts only its trimmed range.
                for (StickerModel media : mediaModel.overlay.visualFilters) {
                    long duration = media.media.getDuration();
                    if (media instanceof ResumableRequest) {
                        if (media.type == EditorConstants.MEDIA_TYPE_VIDEO) {
                            if (((ResumableRequest) media).isTrimmed()) {
                                duration = media.timeRange.end - media.timeRange.start;
                            }
                        }
                    }
                    if (duration > totalDurationMillis)
                        totalDurationMillis = duration;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Publishing, failure and stop each call this. Whichever call runs after the receiver is gone
     * throws IllegalArgumentException, which is ignored.
     */
    protected void unregisterStopReceiver() {
        try {
            unregisterReceiver(stopReceiver);
        } catch (IllegalArgumentException e) {
            //Receiver not registered
        }
    }

    /**
     * The first call of each run records the start time and sends "conversion_started" with
     * request code 3. Every call then reposts the progress notification with that start time.
     */
    protected void updateNotification(int progress) {
        if (conversionStartTime == 0) {
            conversionStartTime = new Date().getTime();
            Intent data = new Intent();
            data.putExtra("RESULT", "conversion_started");
            try {
                pendingResult.send(BaseVideoProcessor.this, 3, data);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        PendingIntent pIntent = PendingIntent.getActivity(BaseVideoProcessor.this, 123422230,
                new Intent(BaseVideoProcessor.this, NotificationActivity.class), AppUtils.getPendingIntentFlags());
        notifier.showProgressNotification(String.format(getString(StringIds.PROGRESS_TITLE), getMediaTypeLabel()),
                String.format(getString(StringIds.PROGRESS_TEXT), getMediaTypeLabel()), pIntent, conversionStartTime, progress, false, true, EditorConstants.MEDIA_TYPE_REQUEST_CODE);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        pendingResult = intent.getParcelableExtra("pending_result");
        // The edit model arrives serialized in the intent, so each job works on its own copy and
        // changes made here do not reach the sender's object.
        mediaModel = (MediaUnitsEdit) intent.getSerializableExtra("IntentData_Video_salon");
        logBuffer = new StringBuilder();
        // Must come before anything reads mediaModel.label, since it may rewrite the output path.
        relocateOutput();
        PowerManager.WakeLock wakeLock = acquireWakeLock(getApplicationContext());
        // Acquired only when the lock is not already held, so the reference count stays at one.
        if (!wakeLock.isHeld())
            wakeLock.acquire();
        logListener = new FfmpegLogListener();
        notifier = new AppNotifier(this);
        registerStopReceiver();
        // On scoped storage every percentage is lowered by 1, as the progressOffset field
        // describes.
        if (Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage()) {
            progressOffset = 1;
        }
        try {
            prepareMedia(mediaModel);
            runConversion();
            // A stop that came during runConversion skips both publishing and the failure report,
            // because the receiver has already told the host.
            if (lastReturnCode == 0 && !stopped) {
                if (Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage()) {
                    try {
                        // A failed MediaStore copy is logged but does not stop publishing.
                        // publishResult then reports the file path, since mediaModel.uri stays
                        // null.
                        addToMediaStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils2.logException(new Exception("Exception in addProcessedMediaToMediaStore:" + e.getMessage()));
                    }
                }
                publishResult();
            }

            if (lastReturnCode != 0) {
                // A nonzero return code is reported as a failure unless the stop receiver set the
                // cancelled status.
                if (conversionStatus != ConversionErrorCode.CONVERSION_CANCELLED) {
                    handleUnrecoverableError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils2.logMessage(e.getMessage());
            handleUnrecoverableError();
        }
    }

    /**
     * Decides what an encoder-open failure means. If the line names the audio encoder, the status
     * becomes 2 when the source audio is AAC and the status is below 2, or when the status is
     * already FALLBACK; otherwise it becomes UNKNOWN. A line that does not name the audio encoder
     * also gives UNKNOWN.
     */
    protected void handleAudioStreamError(final String text) {
        if (text.contains(audioEncoderName)) {
            if (hasAacAudio(true) && conversionStatus < 2 || conversionStatus == ConversionErrorCode.FALLBACK) {
                logDebug("Copy audio stream-lastVideoConversionError:" + conversionStatus);
                conversionStatus = 2;
            } else {
                logDebug("Error in audio stream lastVideoConversionError:" + conversionStatus);
                conversionStatus = ConversionErrorCode.UNKNOWN;
            }
        } else {
            conversionStatus = ConversionErrorCode.UNKNOWN;
            logDebug("Expected was error in audio stream lastVideoConversionError:" + conversionStatus);
        }
    }

    /**
     * Keeps the file name and directory and swaps only the extension, then writes the new path
     * both into the encoder and into whichever of outputTarget or mediaModel.label holds the
     * output.
     */
    void changeOutputExtension(String newExtension) {
        EditFile outputFile = new EditFile(encoder.getOutputPath());
        outputFile.setExtension(newExtension);
        String path = outputFile.getFile().getAbsolutePath();
        encoder.setOutputPath(path);
        if (outputTarget == null)
            mediaModel.label = path;
        else
            outputTarget.path = path;
    }

    /**
     * Receives every ffmpeg log line during runs that pass it to MediaMetadataReader.execute. INFO
     * lines feed progress, and other lines are matched against known ffmpeg messages to set
     * conversionStatus and adjust the encoder.
     */
    protected class FfmpegLogListener implements LogCallback {

        /**
         * Set when a known error line is seen, and it gates the second group of checks. After each
         * non-INFO line it is replaced by the encoder handlers' result whenever encoder is
         * non-null, so a recognised error does not keep it true.
         */
        private boolean hasError = false;
        /**
         * The previous non-blank line, used for ffmpeg messages that span two lines.
         */
        private String lastLine = "";

        /**
         * Called before each single-pass run and before the first of two passes. It clears the
         * error state and conversionStartTime so the next progress starts a fresh notification.
         */
        void b() {
            this.hasError = false;
            this.lastLine = "";
            conversionStartTime = 0;
        }

        FfmpegLogListener() {
        }

        @Override
        public void apply(LogMessage logMessage) {
            boolean handledByEncoder = false;
            final String text = logMessage.getText();
            // Blank lines are ignored entirely and do not even replace lastLine.
            if (text != null && text.trim().length() > 0) {
                logDebug(text);
                if (logMessage.getLevel() == Level.AV_LOG_INFO) {
                    logBuffer.append(text).append(System.getProperty("line.separator"));

                    // Example: "time=00:01:02.50 bitrate=..." yields "00:01:02.50", split as 00,
                    // 01 and 02.50. Seconds is 2 and milliseconds .50 times 1000 is 500, so the
                    // total is 0 + 60000 + 2000 + 500 = 62500 ms. Against 125000 ms that is 50
                    // percent.
                    if (totalDurationMillis > 0 && text.contains("time=")) {
                        String[] timeData = text.split("time=")[1].split("bitrate")[0].trim().split(":");
                        // A value with only two fields throws at timeData[2], and the catch below
                        // swallows it.
                        if (timeData.length > 1) {
                            try {
                                String[] secondsData = timeData[2].split("\\.");
                                long seconds = Long.parseLong(secondsData[0]);
                                long milliseconds = 0;
                                if (secondsData.length > 1) {
                                    milliseconds = (long) (Float.parseFloat("." + secondsData[1]) * 1000);
                                }
                                long processedTimeMillis = TimeUnit.HOURS.toMillis(Long.parseLong(timeData[0]))
                                        + TimeUnit.MINUTES.toMillis(Long.parseLong(timeData[1]))
                                        + TimeUnit.SECONDS.toMillis(seconds) + milliseconds;
                                double progressPercentage = processedTimeMillis * 1.0 / totalDurationMillis * 100;
                                if (progressPercentage > 0) {
                                    // With two passes, progressPerPass is 50, so 40 percent of
                                    // pass 2 becomes 50 + 40 × 50 / 100 = 70.
                                    if (passCount > 1) {
                                        if (progressPerPass == 0) {
                                            progressPerPass = 100 / passCount;
                                        }
                                        progressPercentage = ((currentPass - 1) * progressPerPass) + (progressPercentage * progressPerPass / 100);
                                    }
                                    reportProgress(progressPercentage - progressOffset);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Every non-INFO line, warning or error, is stored. The checks below up to the
                    // !hasError branch run whatever the hasError state.
                    errorBuffer.append(" ").append(text);
                    if (text.contains("No space left on device")) {
                        logDebug(text);
                        hasError = true;
                        conversionStatus = ConversionErrorCode.CONVERSION_ERROR_NO_SPACE;
                    } else if (text.contains("moov atom not found") || text.contains("unspecified pixel format") || text.contains("Error applying options to the filter")) {
                        hasError = true;
                        conversionStatus = ConversionErrorCode.INCOMPATIBLE_CODEC;
                    } else if (text.contains("Could not find tag for codec")) {
                        // A codec-tag failure moves the status through two stages. The first time
                        // it sets 23 and x264 defaults; the next time it also switches audio to
                        // AAC, sets 24 and sets the codec id to 24. After 24 it changes nothing
                        // more.
                        if (text.contains("codec not currently supported in container")) {
                            hasError = true;
                            if (conversionStatus != 24) {
                                if (conversionStatus == 23) {
                                    encoder.setAudioCodec("aac");
                                    encoder.useX264Defaults();
                                    conversionStatus = 24;
                                    encoder.setCodecId(24);
                                } else {
                                    conversionStatus = 23;
                                    encoder.useX264Defaults();
                                }
                            }
                        } else {
                            hasError = true;
                            conversionStatus = ConversionErrorCode.INCOMPATIBLE_CODEC;
                        }
                    } else if (text.contains("No such file or directory")) {
                        hasError = true;
                        conversionStatus = ConversionErrorCode.NO_INPUT_FILE_FOUND;
                    } else if (text.contains("width not divisible by 2")) {
                        hasError = true;
                        encoder.fixOddDimensions();
                    } else if (!hasError) {
                        //Determine if we can recover from this error.
                        if (text.startsWith("Error while opening encoder for output stream")) {
                            logDebug(text);
                            hasError = true;
                            handleAudioStreamError(text);
                        } else if (text.contains("width not divisible by 2") || text.contains("height not divisible by 2")) {
                            hasError = true;
                            conversionStatus = ConversionErrorCode.ODD_DIMENSIONS;
                            encoder.fixOddDimensions();
                        } else if (text.startsWith("Too many packets buffered for output stream")) {
                            hasError = true;
                            encoder.increaseMuxingQueue();
                        } else if (text.trim().startsWith("Encoder") && text.trim().contains("not found for output stream")) {
                            hasError = true;
                            logDebug("audio or video encoder not supported:" + text);
                            if (text.contains(audioEncoderName) && conversionStatus < 3) {
                                conversionStatus = ConversionErrorCode.AUDIO_ENCODER_UNAVAILABLE;
                                encoder.setAudioCodec("aac");
                                logDebug("Try to use supported audio encoder like aac lastVideoConversionError:" + conversionStatus);
                            } else if (text.contains(videoEncoderName) && conversionStatus != ConversionErrorCode.FALLBACK) {
                                conversionStatus = ConversionErrorCode.FALLBACK;
                                logDebug("Try to use supported video encoder like aac lastVideoConversionError:" + conversionStatus);
                                encoder.useX264Defaults();
                            } else {
                                conversionStatus = ConversionErrorCode.FALLBACK;
                                logDebug("Could not identify not audio and not video stream identified lastVideoConversionError:" + conversionStatus);
                                encoder.useX264Defaults();
                            }
                        } else if (lastLine.contains("Unable to find a suitable output format for") && text.contains("Invalid argument")) {
                            hasError = true;
                            errorBuffer.append(" ").append(lastLine);
                            if (conversionStatus == 0) {
                                conversionStatus = ConversionErrorCode.BAD_OUTPUT_EXTENSION;
                                logDebug("Perhaps issue with output extension:" + text);
                            } else {
                                logDebug("Issue with output extension could not be resolved:" + text);
                                conversionStatus = ConversionErrorCode.EXTENSION_UNRESOLVED;
                            }
                        } else if (lastLine.contains("The specified picture size of") && lastLine.contains("is not valid for") && text.contains("Valid sizes are") ||
                                text.contains("The specified picture size of") && text.contains("is not valid for") && text.contains("Valid sizes are") ||
                                text.contains("H.263 does not support resolutions above")) {
                            // A size rejected by the codec first falls back to x264 defaults; if
                            // it happens again under FALLBACK the status becomes
                            // INVALID_VIDEO_DIMENSION.
                            hasError = true;
                            errorBuffer.append(" ").append(lastLine);
                            if (conversionStatus != ConversionErrorCode.FALLBACK) {
                                conversionStatus = ConversionErrorCode.FALLBACK;
                                encoder.useX264Defaults();
                            } else {
                                conversionStatus = ConversionErrorCode.INVALID_VIDEO_DIMENSION;
                            }
                        } else if (text.contains("w/h must be a multiple of 4")) {
                            hasError = true;
                            if (conversionStatus != ConversionErrorCode.FALLBACK) {
                                conversionStatus = ConversionErrorCode.FALLBACK;
                                encoder.useX264Defaults();
                            } else {
                                conversionStatus = ConversionErrorCode.INVALID_VIDEO_DIMENSION;
                            }
                        } else if (text.contains("Too many bits per frame requested")) {
                            // The first time, the audio stream is copied instead of re-encoded; a
                            // repeat sets UNKNOWN.
                            hasError = true;
                            if (conversionStatus != ConversionErrorCode.TOO_MANY_BITS_PER_FRAME) {
                                conversionStatus = ConversionErrorCode.TOO_MANY_BITS_PER_FRAME;
                                encoder.setAudioCodec("copy");
                            } else {
                                conversionStatus = ConversionErrorCode.UNKNOWN;
                            }
                        }
                        //Bitrate too low
                        else if (text.contains("Bitrate") && text.contains("is extremely low") ||
                                text.contains("bitrate too low for this video with these parameters") ||
                                text.contains("requested bitrate is too low")) {
                            // This status makes isRunning return false.
                            hasError = true;
                            conversionStatus = ConversionErrorCode.BITRATE_TOO_LOW;
                        }
                        // Only VP8 or VP9 video and Vorbis or Opus audio and WebVTT subtitles are supported for WebM.
                        // Error selecting an encoder for stream
                        else if (text.contains("Invalid argument") && lastLine.contains("Only VP8 or VP9 video and Vorbis or Opus audio and WebVTT subtitles are supported for WebM.") ||
                                text.contains("Error selecting an encoder for stream") && lastLine.contains("Please choose an encoder manually")) {
                            // A WebM stream mismatch switches to MP4 output. Audio moves to AAC
                            // and video to x264 defaults only for streams mediaInfo reports as
                            // present.
                            hasError = true;
                            conversionStatus = ConversionErrorCode.WEBM_UNSUPPORTED;

                            if (mediaInfo.audioStreamName != null) {
                                encoder.setAudioCodec("aac");
                            }
                            if (mediaInfo.videoStreamName != null) {
                                encoder.useX264Defaults();
                            }
                            encoder.setOutputFormat("mp4");
                            changeOutputExtension("mp4");
                        } else if (text.contains("Invalid argument") && lastLine.contains("Requested output format") && lastLine.contains("is not a suitable output format")) {
                            hasError = true;
                            conversionStatus = ConversionErrorCode.MOVE_ERROR;
                            encoder.setOutputFormat("mp4");
                            changeOutputExtension("mp4");
                        }//Picture size 1280x544 is invalid
                        else if (text.contains("Picture size") && text.contains("is invalid")) {
                            hasError = true;
                            encoder.markFixedAspect();
                        } else if (text.contains("Stream specifier ':a' in filtergraph description")) {
                            if (encoder.getSpeedFilter() != null) {
                                encoder.getSpeedFilter().disableTempo();
                            }
                            hasError = true;
                        } else if (text.contains("is experimental but experimental codecs are not enabled") && text.contains("add '-strict -2' if you want to use")) {
                            encoder.enableExperimentalCodecs();
                            hasError = true;
                        } else if (text.contains("File name too long")) {
                            // The output is renamed to a timestamp of day, month, two-digit year,
                            // 12-hour time and milliseconds, with the old extension, in the same
                            // directory. Only mediaModel.label and the encoder are updated, and
                            // hasError is left as it was.
                            conversionStatus = ConversionErrorCode.FILE_NAME_TOO_LONG;
                            String uriString = mediaModel.label;
                            EditFile outputFile = new EditFile(uriString);
                            String extension = outputFile.getExtension();
                            String directoryPath = outputFile.getDirectoryPath();
                            String newName = String.format("%s.%s", new SimpleDateFormat("ddMMyy-hhmmss.SSS", Locale.US).format(new Date()), extension);
                            File fileName = new File(directoryPath, newName);
                            String path = fileName.getAbsolutePath();
                            mediaModel.label = path;
                            encoder.setOutputPath(path);
                        } else if (text.contains("Use '-frames:v 1' for a single image, or '-update' option")) {
                            encoder.enableSingleFrameOutput();
                            hasError = true;
                        } else if (text.contains("Frame rate very high for a muxer not efficiently supporting it")) {
                            // This switches to variable frame rate output, as the muxer message
                            // suggests (its advice comes on the next line, worded by version).
                            encoder.setVariableFrameRate();
                            hasError = true;
                            try {
                                // The current run is cancelled at once rather than left to finish.
                                com.arthenica.mobileffmpeg.FFmpeg.cancel();
                            } catch (Exception e) {
                            }
                        }
                    }

                    // The encoder's own log handlers decide the final error state
                    if (encoder != null) {
                        // Runs for every non-INFO line. The text filter, then the scale filter,
                        // then the concat graph each get the line only if the one before did not
                        // handle it.
                        if (encoder.getTextFilter() != null)
                            handledByEncoder = encoder.getTextFilter().adjustRadius(text);
                        if (encoder.getScaleFilter() != null && !handledByEncoder)
                            handledByEncoder = encoder.getScaleFilter().adjustForError(text);
                        if (encoder.getConcatGraph() != null && !handledByEncoder)
                            handledByEncoder = encoder.getConcatGraph().updateSarFromLog(text);
                        hasError = handledByEncoder;
                    }
                }
                // Updated after all checks, so the two-line checks above compare against the line
                // before this one.
                lastLine = text;
            }
        }

    }


    /**
     * Creates a partial wake lock the first time, which keeps the CPU running while the screen may
     * be off. It is tagged with this class's name and reference counted, so each acquire needs a
     * matching release.
     */
    protected synchronized PowerManager.WakeLock acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BaseVideoProcessor.class.getName());
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    /**
     * Only the REQUEST_CODE_L type gets the audio label; every other type, images included, gets
     * the video label. It is empty when no model is loaded.
     */
    public String getMediaTypeLabel() {
        String mediaTypeLabel = null;
        if (mediaModel != null) {
            if (mediaModel.index == EditorConstants.REQUEST_CODE_L) {
                mediaTypeLabel = getString(StringIds.AUDIO_LABEL);
            } else {
                mediaTypeLabel = getString(StringIds.VIDEO_LABEL);
            }
        }

        if (mediaTypeLabel == null)
            mediaTypeLabel = "";
        return mediaTypeLabel;
    }

    /**
     * True only when the flag is set and mediaInfo names an AAC audio codec.
     */
    protected boolean hasAacAudio(boolean acceleratedMediaCodecSupported) {
        if (acceleratedMediaCodecSupported && mediaInfo != null && mediaInfo.audioCodec != null && mediaInfo.audioCodec.contains("aac")) {
            return true;
        }
        return false;
    }

    protected void logDebug(String message) {
        if (AppConfig.DEBUG) {
            Log.i("MyFmpgTest", message);
        }
    }

    /**
     * Builds and runs the video command for one input. It resets the builder, applies the clip
     * edits, size, audio merge, text and image filters and mute, finalizes the filters, then runs
     * one pass or, for a target file size, two. The return code is left in ffmpeg's Config and
     * lastReturnCode is not assigned here.
     */
    protected void configureEncoder(ClipEditSettings clipSettings, MediaInfo inputFile, AudioMixer audioMerge, VideoSize videoSize, TextFilterList textFilterList, VisualFilterList imageFilterList) {

        // Odd sides are rounded down to even, changing inputFile itself: 1081 becomes 1080.
        if (inputFile.width % 2 != 0 || inputFile.height % 2 != 0) {
            if (inputFile.width % 2 != 0)
                inputFile.width = inputFile.width - (inputFile.width % 2);
            if (inputFile.height % 2 != 0)
                inputFile.height = inputFile.height - (inputFile.height % 2);
        }
        boolean muted = mediaModel.muted;
        encoder.reset();
        if (clipSettings != null) {
            // Only a positive extra rotation is applied, together with the file's own rotation.
            if (clipSettings.rotation > 0) {
                encoder.rotate(inputFile.rotation, clipSettings.rotation);
            }

            if (clipSettings.crop != null && clipSettings.crop.cropEnabled && clipSettings.crop.cropRect != null) {
                encoder.crop(clipSettings.crop.cropRect.boundingRect);
            }
            if (clipSettings.blur != null && clipSettings.blur.enabled) {
                // For input turned 90 or 270 degrees, by its file or the editor, the blur area uses the displayed, swapped size.
                IntSize size = (inputFile.rotation + clipSettings.rotation) % 180 == 0 ? new IntSize(inputFile.width, inputFile.height) : new IntSize(inputFile.height, inputFile.width);

                encoder.blur(clipSettings.blur, size);
            }
            // The speed filter is set only if the builder has none. The frame rate is taken from
            // the mediaInfo field, not from inputFile, when known.
            if (clipSettings.speed != 1) {
                if (encoder.getSpeedFilter() == null) {
                    encoder.setSpeed(clipSettings.speed, muted);
                }
                if (mediaInfo.videoFps > 0)
                    encoder.setFrameRate(mediaInfo.videoFps);

                // When speeding up, a trim end inside the input's last second is dropped. An input
                // of 10000 ms with the trim ending at 9500 ms is cut only at the start.
                if (clipSettings.speed > 1 && encoder.getTrimRange() != null) {
                    if (encoder.getTrimRange().getEnd() > inputFile.duration - 1000) {
                        encoder.removeTrimEnd();
                    }
                }
            }
            if (clipSettings.enhance != null && clipSettings.enhance.applied) {
                encoder.enhance(clipSettings.enhance.redGain, clipSettings.enhance.greenGain, clipSettings.enhance.blueGain, clipSettings.enhance.alphaGain);
            }
            if (clipSettings.reversed) {
                encoder.reverse();
            }

            // The aspect ratio is set only for custom ratios, with the input's sides swapped when
            // the total rotation is a quarter turn.
            if (clipSettings.getBackground() != null && clipSettings.getBackground().backgroundType != 0) {
                if (clipSettings.getBackground().isCustomAspectRatio) {
                    if ((inputFile.rotation + clipSettings.rotation) % 180 != 0)
                        encoder.setAspectRatio(inputFile.height, inputFile.width, clipSettings.getBackground());
                    else
                        encoder.setAspectRatio(inputFile.width, inputFile.height, clipSettings.getBackground());
                }
            }

            // A trim is applied only when active and longer than zero.
            if (clipSettings.trim != null && clipSettings.trim.active) {
                if (clipSettings.trim.getLength() > 0) {
                    encoder.trim(clipSettings.trim.startPosition, clipSettings.trim.endPosition);
                }
            }
        }
        // A fixed size is passed only if the encoder supports it; otherwise null is passed.
        if (videoSize != null && videoSize.fixed) {
            if (encoder.supportsVideoSize()) {
                encoder.setVideoSize(videoSize);
            } else {
                encoder.setVideoSize(null);
            }
        }

        if (audioMerge != null) {
            encoder.setAudioMerge(audioMerge);
        }

        boolean hasAudioStream = inputFile.hasAudio;
        // Width and height are swapped for a rotation of 90 or 270 degrees.
        IntSize originalSize = inputFile.rotation % 180 != 0 && inputFile.rotation % 90 == 0 ? new IntSize(inputFile.height, inputFile.width) : new IntSize(inputFile.width, inputFile.height);
        if (textFilterList != null && textFilterList.textFilters != null && textFilterList.textFilters.size() > 0) {
            // "0:a?" refers to the first input's audio and is optional, so inputs without audio
            // still work.
            encoder.addTextFilters(textFilterList, "0:a?", mediaModel.index, textFilterList.baseMediaDuration, hasAudioStream, originalSize);
        }

        if (imageFilterList != null && imageFilterList.visualFilters != null && imageFilterList.visualFilters.size() > 0) {
            // Add image overlays
            encoder.addVisualFilters(imageFilterList, "0:a?", mediaModel.index, imageFilterList.baseMediaDuration, hasAudioStream, originalSize);
        }

        if (muted) {
            encoder.mute();
        }

        // Called after every filter has been added and before any command is built.
        encoder.finalizeFilters();

        // Two-pass encoding is used when a target size is set and keepSize is true. The second
        // pass runs only if the first returned 0, with currentPass advanced between them. After a
        // failed first pass, two-pass is switched off and the failure logged, but nothing is run
        // again here.
        if (mediaModel.size > 0 && mediaModel.keepSize) {
            ArrayList<String> cmd = encoder.setTwoPass(true).buildCommand();
            // Reset only before the first pass. The second pass keeps the error state and start
            // time from the first.
            logListener.b();
            if (AppConfig.DEBUG) {
                Log.i("MyFmpgTest", TextUtils.join(" ", cmd));
            }
            MediaMetadataReader.execute(cmd, logListener);
            int rc = Config.getLastReturnCode();
            if (rc == 0) {
                currentPass++;
                cmd = encoder.setTwoPass(true).buildCommand();
                if (AppConfig.DEBUG) {
                    Log.i("MyFmpgTest", TextUtils.join(" ", cmd));
                }
                MediaMetadataReader.execute(cmd, logListener);
            } else {
                encoder.setTwoPass(false);
                AppUtils2.logException(new Exception("Multipass encoding failed" + "=" + mediaModel.toString() + " and error=" + errorBuffer.toString()));
            }
        } else {
            // The single-pass path resets the listener just like the first of two passes.
            encoder.setSinglePass();
            ArrayList<String> cmd = encoder.buildCommand();
            logListener.b();
            if (AppConfig.DEBUG) {
                Log.i("MyFmpgTest", TextUtils.join(" ", cmd));
            }
            MediaMetadataReader.execute(cmd, logListener);
        }
    }

    /**
     * Writes an upright copy of the image into the garbage directory under the same name and
     * returns its path. For 0 degrees, or any other angle, no -vf is given.
     */
    protected String preProcessImage(MediaInfo inputFile) {
        ArrayList<String> imageInfoCommand = new ArrayList<>();
        // -y lets ffmpeg overwrite an earlier copy in the garbage directory.
        imageInfoCommand.add("-y");
        imageInfoCommand.add("-i");
        imageInfoCommand.add(inputFile.path);
        StringBuilder filters = new StringBuilder();
        // transpose=1 turns the picture 90 degrees clockwise and transpose=2 turns it 90 degrees
        // counterclockwise, so 180 is done as two counterclockwise turns.
        if (inputFile.rotation == 90) {
            filters.append("[0:v]");
            filters.append("transpose=1");
            filters.append("[transposed1]");
        } else if (inputFile.rotation == 180) {
            filters.append("[0:v]");
            filters.append("transpose=2,transpose=2");
            filters.append("[transposed1]");
        } else if (inputFile.rotation == 270) {
            filters.append("[0:v]");
            filters.append("transpose=2");
            filters.append("[transposed1]");
        }

        if (filters.length() > 0) {
            imageInfoCommand.add("-vf");
            imageInfoCommand.add(filters.toString());
        }
        EditFile editFile = new EditFile(inputFile.path);
        String outputPath = editFile.getPathInDirectory(AppUtils.getGarbageDirectory());
        imageInfoCommand.add(outputPath);
        MediaMetadataReader.execute(imageInfoCommand, logListener);

        // Returns the new path only when ffmpeg returned 0. Otherwise it logs the command and
        // returns an empty string.
        int rc = Config.getLastReturnCode();
        if (rc == 0) {
            return outputPath;
        } else {
            String command = TextUtils.join(" ", imageInfoCommand);
            AppUtils2.logException(new Exception("preProcessImage Command=" + command + " failed and error=" + errorBuffer.toString()));
        }
        return "";
    }

    /**
     * The time in the saved file of a time on the editor's timeline, where each clip counts at its
     * source length: each clip's part of it is run at the clip's speed. For example, 5000 ms over
     * a 4000 ms clip and a clip at speed 2 gives 4500 ms.
     */
    protected long outputTime(long timelineTime) {
        long time = 0;
        for (MediaUnit unit : mediaModel.units) {
            long part = Math.min(timelineTime, unit.getDuration());
            // Integer division truncates the result. A clip at speed 0.5 doubles its part: 1000 ms
            // becomes 2000 ms.
            time += (long) (part / unit.editInfo.speed);
            timelineTime -= part;
        }
        // Time past the end of all clips is added unscaled. With one 4000 ms clip at speed 1, 6000
        // ms maps to 4000 + 2000 = 6000.
        return time + timelineTime;
    }

    /**
     * Builds the audio merge for the selected music, mixing the tracks with ffmpeg when a single track is not enough.
     * @param audioDuration duration the music has to cover
     * @return the audio merge, or null when there is no music or mixing failed
     */
    protected AudioMixer buildAudioMerge(long audioDuration) {
        AudioMixer musicMerge = null;
        if (mediaModel.musicFilter != null && mediaModel.musicFilter.musicFilters != null && mediaModel.musicFilter.musicFilters.size() > 0) {
            ArrayList<MusicFilter> musicFilters = mediaModel.musicFilter.musicFilters;
            for (int i = 0; i < musicFilters.size(); i++) {
                MusicFilter musicFilter2 = musicFilters.get(i);
                // A bundled sound is pointed at its mp3 in the sounds directory once
                // ensureSoundEffect reports true. Spaces in the title become underscores.
                if (musicFilter2.isResource && (Boolean) AppUtils.ensureSoundEffect(this, musicFilter2.title)) {
                    musicFilter2.contentPath = new File(AppUtils.getSoundsDirectory(), musicFilter2.title.replace(" ", "_") + ".mp3").getAbsolutePath();
                }
            }
            musicMerge = new AudioMixer(mediaModel.musicFilter);
            // The tracks are mixed with the saved picture, where each clip runs at its speed.
            for (MusicFilter musicFilter : musicFilters) {
                // Converts the positions in place on the shared filter objects, so calling this
                // method twice would convert them twice.
                musicFilter.startPosition = outputTime(musicFilter.startPosition);
                musicFilter.endPosition = outputTime(musicFilter.endPosition);
            }
            mediaModel.musicFilter.baseMediaDuration = outputTime(mediaModel.musicFilter.baseMediaDuration);
            musicMerge.fadeEnabled = mediaModel.musicFilter.fadeMusic;
            // One track, not fit to video or at least as long as needed, starting at 0 or earlier,
            // is used directly with no ffmpeg run. The size check above ensures index 0 exists.
            if (musicFilters.size() <= 1 && (!musicFilters.get(0).fitToVideo || musicFilters.get(0).sourceDuration >= audioDuration) && musicFilters.get(0).startPosition <= 0) {
                musicMerge.outputPath = musicFilters.get(0).contentPath;
                // A track that runs past the base media or its own end position is cut at the
                // earlier of the two. For example, 90000 ms over 60000 ms of video ends at 60000.
                if (musicFilters.get(0).startPosition + musicFilters.get(0).sourceDuration > Math.min(mediaModel.musicFilter.baseMediaDuration, musicFilters.get(0).endPosition)) {
                    musicFilters.get(0).endPosition = Math.min(mediaModel.musicFilter.baseMediaDuration, musicFilters.get(0).endPosition);
                    musicFilters.get(0).trimToEndPosition = true;
                }
            } else {
                // Adds 2 to passCount when a target size is kept and 1 otherwise. currentPass
                // advances after the mix whatever its result.
                if (mediaModel.size > 0 && mediaModel.keepSize) {
                    passCount = passCount + 2;
                } else {
                    passCount = passCount + 1;
                }
                ArrayList<String> audioMergeCommand = musicMerge.buildMixArgs(this, mediaModel.musicFilter.baseMediaDuration);
                MediaMetadataReader.execute(audioMergeCommand, logListener);
                currentPass++;
                int result = Config.getLastReturnCode();
                // On success the mix is marked finalized. On failure the method returns null, so
                // the caller gets no music merge.
                if (result == 0) {
                    musicMerge.markFinalized();
                } else {
                    File file = new File(AppUtils.getGarbageDirectory());
                    boolean trashDirectoryExists = file.exists();

                    String command = TextUtils.join(" ", audioMergeCommand);
                    AppUtils2.logException(new Exception("Audio Merge Failed with Command=" + command + " Model=" + mediaModel.musicFilter.toString() + " trash directory exist=" + trashDirectoryExists + " and error=" + errorBuffer.toString() + " log=" + logBuffer.toString()));
                    musicMerge = null;
                }
            }
        }
        return musicMerge;
    }

    /**
     * Prepares the sticker list for encoding. It makes asset image paths absolute, works out scale
     * factors from the editor canvas to output pixels, chooses primary audio among audio stickers,
     * and scales every sticker's size, position and animation size. The given mediaItems are
     * appended afterwards without scaling, and the sticker list is created when absent.
     */
    protected void scaleMediaItems(MediaInfo mediaInfo, AspectRatioSettings background, int rotation, ArrayList<StickerModel> mediaItems) {
        VisualFilterList stickersModel = mediaModel.sticker;
        if (stickersModel != null && stickersModel.visualFilters != null && stickersModel.visualFilters.size() > 0) {
            ArrayList<StickerModel> stickers = stickersModel.visualFilters;
            // Resolve the file paths of enabled image stickers
            for (int i = 0; i < stickers.size(); i++) {
                // Every sticker is cast to ImageStickerModel and its media to MediaInfo, but only
                // image-type stickers from assets get their paths changed. An existing file's path
                // is made absolute; otherwise the path is resolved in the cache directory once
                // ensureSticker reports true.
                ImageStickerModel sticker = (ImageStickerModel) stickers.get(i);
                MediaInfo stickerMedia = (MediaInfo) sticker.media;
                if (sticker.type == EditorConstants.REQUEST_CODE_H && sticker.fromAssets) {
                    String path = stickerMedia.path;
                    if (new File(path).exists()) {
                        String stickerPath = stickerMedia.path;
                        String absolutePath = new File(stickerPath).getAbsolutePath();
                        stickerMedia.path = absolutePath;
                    } else if (AppUtils.ensureSticker(this, stickerMedia.path)) {
                        String absolutePath = new File(AppUtils.getCachedDirectory(), stickerMedia.path).getAbsolutePath();
                        stickerMedia.path = absolutePath;
                    }
                }
            }
            int displayWidth = stickersModel.displayWidth;
            int displayHeight = stickersModel.displayHeight;
            boolean transposed = rotation == 90 || rotation == 270;
            float scaleW = 0.0f;
            float scaleH = 0.0f;
            // Unlike the text overlays, width is divided by displayWidth and height by
            // displayHeight here.
            if (background != null && background.backgroundType != 0) {
                FilterGraphBuilder builder = null;
                if ((mediaInfo.rotation + rotation) % 180 != 0)
                    builder = new FilterGraphBuilder(mediaInfo.height, mediaInfo.width, "", background.getAspectRatio(), background.getCustomRatioText());
                else
                    builder = new FilterGraphBuilder(mediaInfo.width, mediaInfo.height, "", background.getAspectRatio(), background.getCustomRatioText());
                scaleW = (float) (builder.scaledWidth * 1.0 / displayWidth);
                scaleH = (float) (builder.scaledHeight * 1.0 / displayHeight);
            } else {
                // Calculate scaling for placing overlays
                switch (mediaInfo.rotation) {
                    case 0:
                    case 180: {
                        if (transposed) {
                            scaleW = (float) mediaInfo.width / displayHeight;
                            scaleH = (float) mediaInfo.height / displayWidth;
                        } else {
                            scaleW = (float) mediaInfo.width / displayWidth;
                            scaleH = (float) mediaInfo.height / displayHeight;
                        }
                        break;
                    }
                    // Covers every rotation other than 0 and 180. Only multiples of 90 set scales;
                    // other angles leave both at 0.
                    default: {
                        if (mediaInfo.rotation % 90 == 0) {
                            if (mediaInfo.width > mediaInfo.height && displayWidth > displayHeight || mediaInfo.height > mediaInfo.width && displayHeight > displayWidth) {
                                scaleW = (float) mediaInfo.width / displayWidth;
                                scaleH = (float) mediaInfo.height / displayHeight;
                            } else {
                                scaleW = (float) mediaInfo.height / displayWidth;
                                scaleH = (float) mediaInfo.width / displayHeight;
                            }
                        }
                    }
                }
            }
            ArrayList<AudioItem> primaryAudioItems = new ArrayList<>();
            // Primary audio is picked only when the output is not MEDIA_TYPE_VIDEO and no
            // MEDIA_TYPE_VIDEO sticker exists.
            boolean mute = mediaModel.index != EditorConstants.MEDIA_TYPE_VIDEO;
            for (StickerModel sticker :
                    stickersModel.visualFilters) {
                if (sticker.type == EditorConstants.MEDIA_TYPE_VIDEO) {
                    mute = false;
                } else if (sticker.type == EditorConstants.REQUEST_CODE_K) {
                    primaryAudioItems.add((AudioItem) sticker);
                }
            }
            if (mute) {
                // A single audio sticker becomes primary and unmuted.
                if (primaryAudioItems.size() == 1) {
                    for (StickerModel sticker :
                            primaryAudioItems) {
                        AudioItem audioItem = (AudioItem) sticker;
                        audioItem.muted = false;
                        audioItem.primary = true;
                        audioItem.processed = true;
                    }
                } else if (primaryAudioItems.size() > 1) {
                    long longestDuration = 0;
                    boolean sameDuration = true;
                    for (StickerModel sticker :
                            primaryAudioItems) {
                        AudioItem audioSticker = (AudioItem) sticker;

                        // Each file's duration is read from disk and stored on its media, and the
                        // comparator below sorts on that value.
                        app.constants.MediaInfo audioItemInfo = MediaMetadataReader.readMetadata(audioSticker.media.path);
                        audioSticker.media.setDuration(audioItemInfo.durationMillis);
                        // Durations count as the same when each is within 100 ms of the longest
                        // seen so far. 30000 and 30050 match, while 30000 and 30200 do not.
                        if ((longestDuration != 0 && Math.abs(audioItemInfo.durationMillis - longestDuration) > 100)) {
                            sameDuration = false;
                        }
                        if (longestDuration < audioItemInfo.durationMillis) {
                            longestDuration = audioItemInfo.durationMillis;
                        }
                    }
                    if (!sameDuration) {
                        Collections.sort(primaryAudioItems, new Comparator<AudioItem>() {
                            @Override
                            public int compare(AudioItem audioItem, AudioItem audioItem1) {
                                return compareByDuration(audioItem, audioItem1);
                            }

                            public int compareByDuration(AudioItem audioItem, AudioItem audioItem1) {
                                // Sorts longest first.
                                return audioItem.media.getDuration() < audioItem1.media.getDuration() ? 1 : (audioItem.media.getDuration() == audioItem1.media.getDuration() ? 0 : -1);
                            }
                        });
                    }
                    // When durations match, all of them become primary. Otherwise only those
                    // exactly as long as the longest do. Every one is marked processed.
                    for (AudioItem audioItem : primaryAudioItems) {
                        if (sameDuration) {
                            audioItem.muted = false;
                            audioItem.primary = true;
                        } else {
                            if (audioItem.media.getDuration() == longestDuration) {
                                audioItem.muted = false;
                                audioItem.primary = true;
                            }
                        }
                        audioItem.processed = true;

                    }
                    // Removes the audio stickers from back to front, then reinserts them in sorted
                    // order at the head of the list.
                    for (int i = stickersModel.visualFilters.size() - 1; i >= 0; i--) {
                        if (stickersModel.visualFilters.get(i).type == EditorConstants.REQUEST_CODE_K)
                            stickersModel.visualFilters.remove(i);
                    }
                    stickersModel.visualFilters.addAll(0, primaryAudioItems);
                }
            }
            // Scale sizes and positions to the output resolution
            for (StickerModel sticker :
                    stickersModel.visualFilters) {
                // Size, position and animation size (the sticker's own size for an animation that
                // has none, as the timing dialog makes it) are all scaled by the same factors. For
                // example, a 100x50 sticker at scale 2.0 and 1.5 becomes 200x75.
                IntSize stickerSize = sticker.size;
                int w = (int) (stickerSize.width * scaleW);
                int h = (int) (stickerSize.height * scaleH);
                sticker.size = new IntSize(w, h);


                IntSize stickerPosition = sticker.position;
                w = (int) (stickerPosition.width * scaleW);
                h = (int) (stickerPosition.height * scaleH);
                sticker.position = new IntSize(w, h);

                // Rotated stickers are moved 10 px down after scaling, as rotated texts are.
                if (sticker.rotation != 0) {
                    sticker.position.height += 10;
                }
                if (sticker.animation != null && !sticker.animation.mode.equals(EditorConstants.ScrollModes.MODE_NONE)) {
                    IntSize animationSize = sticker.animation.size != null ? sticker.animation.size : stickerSize;
                    w = (int) (animationSize.width * scaleW);
                    h = (int) (animationSize.height * scaleH);
                    sticker.animation.size = new IntSize(w, h);
                }

            }
        }
        // A missing sticker list is created from the total duration, so the mediaItems always have
        // a list to join.
        if (stickersModel == null)
            stickersModel = mediaModel.sticker = new VisualFilterList(mediaModel.getTotalDuration(), true);
        if (stickersModel.visualFilters == null)
            stickersModel.visualFilters = new ArrayList<>();
        stickersModel.visualFilters.addAll(mediaItems);
    }
}
