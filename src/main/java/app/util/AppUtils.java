/*
 * Static helpers for an Android media editor: formatting times and aspect ratios, finding and
 * creating storage folders, reading image and video metadata, launching other apps through a
 * chooser dialog, and keeping short recent-item lists. Every folder getter except
 * getVideoSalonDirectory builds on getAppDirectory. That base is the app-private files directory
 * on SDKs at or above the scoped-storage threshold and the external storage root below it, and
 * each getter creates its folder on demand. The metadata readers fill the MediaInfo they receive
 * in place, trying platform APIs first and MediaMetadataReader second. showActivityChooser and
 * launchChosenActivity share a remembered choice in PrefsStore under the key "action,mimeType".
 */
package app.util;

import app.config.AppConfig;
import res.StringIds;
import app.constants.EditorConstants;
import media.MediaInfo;
import media.MediaItem;
import app.model.ContentInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Declared abstract and holding only static members, so it is used without creating an instance.
 */
public abstract class AppUtils {
    /**
     * Splits the time into whole hours, minutes and seconds by subtracting each unit as it is
     * taken, so the parts never overflow into each other. For example, 3,723,456 ms gives 1 h, 2
     * min, 3 s and 456 ms left over, which prints as "01:02:03.4" with the fraction or "01:02:03"
     * without it.
     */
    public static String formatTime(long timeMillis, boolean includeHundredths) {
        // Any negative input returns the fixed text "00" and skips all formatting.
        if (timeMillis < 0)
            return "00";
        long hrs = TimeUnit.MILLISECONDS.toHours(timeMillis);
        timeMillis -= TimeUnit.HOURS.toMillis(hrs);
        long mins = TimeUnit.MILLISECONDS.toMinutes(timeMillis);
        timeMillis -= TimeUnit.MINUTES.toMillis(mins);
        long secs = TimeUnit.MILLISECONDS.toSeconds(timeMillis);
        timeMillis -= TimeUnit.SECONDS.toMillis(secs);
        // The leftover milliseconds divided by 100 and truncated give a single digit from 0 to 9.
        // For example, 456 ms becomes 4.
        double units = timeMillis > 0 ? timeMillis * 1.0 / (double) 100 : 0;
        String extra = String.valueOf((int) units);

        if (includeHundredths) {
            // The hours field appears only when it is non-zero, so anything under an hour prints
            // as mm:ss.
            if (hrs > 0)
                return String.format(Locale.getDefault(), "%02d:%02d:%02d.%s", hrs, mins, secs, extra);
            else
                return String.format(Locale.getDefault(), "%02d:%02d.%s", mins, secs, extra);
        } else {
            if (hrs > 0)
                return String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins, secs);
            else
                return String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
        }
    }

    /**
     * Dot-prefixed folder under the app directory, created if absent; a failed mkdirs is not
     * reported and the path is returned anyway.
     */
    public static String getFontsDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + ".fonts");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    public static String getGarbageDirectory() {
        // AppConfig.visibleDirectories switches between a plain and a dot-prefixed folder name.
        // Unlike the other getters, this one logs a failed mkdirs.
        File filePath = new File(getAppDirectory() + File.separator + (AppConfig.visibleDirectories ? "garbage" : ".garbage"));
        if (!filePath.exists()) {
            if (!filePath.mkdirs())
                AppUtils2.logException(new Exception("Failed to create .garbage directory"));
        }
        return filePath.getAbsolutePath();
    }

    /**
     * Fills width, height, resolution text and rotation on the given MediaInfo and returns that
     * same object. The second reader is reached only when the first try block throws. A decode
     * that fails without throwing leaves the dimensions untouched and returns at once.
     */
    public static MediaInfo readImageDimensions(MediaInfo mediaInfo) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the header into outWidth and
            // outHeight and allocates no pixels. The fields stay -1 when the file cannot be
            // decoded.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaInfo.path, bmOptions);
            int width = bmOptions.outWidth, height = bmOptions.outHeight;

            if (width != -1 && height != -1) {
                mediaInfo.width = width;
                mediaInfo.height = height;
                mediaInfo.resolutionText = String.format("%sx%s", width, bmOptions.outHeight);
                mediaInfo.updateResolution(mediaInfo.resolutionText);

                try {
                    ExifInterface exif = new ExifInterface(mediaInfo.path);
                    // A missing orientation tag reads as ORIENTATION_NORMAL. That value, and any
                    // value other than the three rotations below, leaves mediaInfo.rotation as it
                    // was.
                    int sensorRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    switch (sensorRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            mediaInfo.rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            mediaInfo.rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            mediaInfo.rotation = 270;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return mediaInfo;
        } catch (Exception ex) {
            AppUtils2.logException(ex);
        }

        try {
            // Fallback reader. It sets only the resolution, not rotation, and any failure still
            // returns mediaInfo unchanged.
            app.constants.MediaInfo info = MediaMetadataReader.readMetadata(mediaInfo.path);
            mediaInfo.resolutionText = String.format("%sx%s", info.resolution.width, info.resolution.height);
            mediaInfo.updateResolution(mediaInfo.resolutionText);
            return mediaInfo;
        } catch (Exception ex1) {
            AppUtils2.logException(ex1);
            return mediaInfo;
        }
    }

    private static String getImagesDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + "Images");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    /**
     * Finds the MediaStore row whose data column equals the file's absolute path and returns its
     * content URI. If there is no row and the file exists, it inserts a row with just that path
     * and returns the URI from the insert. If the file is missing, it returns null.
     */
    public static Uri getMediaStoreUri(final Context context, int mediaType, File mediaFile) {
        String mediaPath = mediaFile.getAbsolutePath();
        String mimeType;
        Cursor cursor = null;

        MediaColumns mediaColumns = new MediaColumns(mediaType);
        try {
            cursor = context.getContentResolver().query(
                    mediaColumns.getContentUri(),
                    new String[]{mediaColumns.getIdColumn()},
                    mediaColumns.getDataColumn() + "=? ",
                    new String[]{mediaPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(mediaColumns.getIdColumn()));
                // mediaType equal to AD_TYPE_BANNER_ALT selects the "video" path segment; every
                // other type uses "images".
                mimeType = mediaType == EditorConstants.AD_TYPE_BANNER_ALT ? "video" : "images";
                return Uri.withAppendedPath(Uri.parse("content://media/external/" + mimeType + "/media"), id + "");
            } else {
                if (mediaFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(mediaColumns.getDataColumn(), mediaPath);
                    return context.getContentResolver().insert(mediaColumns.getContentUri(), values);
                } else {
                    return null;
                }
            }
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // above.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * The root of most app folders, created on each call if missing. The SDK check makes the same
     * call resolve to private storage on newer devices and to shared external storage on older
     * ones.
     */
    public static String getAppDirectory() {
        File filePath = Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage() ?
                VideoEditorApplication.getInstance().getFilesDir() :
                Environment.getExternalStorageDirectory();
        File folder = new File(filePath.getAbsolutePath() + File.separator + "Video & Image Editor");
        if (!folder.exists())
            folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Only REQUEST_CODE_H and REQUEST_CODE_I have their own folders; any other request type,
     * including unknown ones, falls through to the Videos folder.
     */
    public static String getDirectoryForType(int requestType) {
        if (requestType == EditorConstants.REQUEST_CODE_H)
            return getImagesDirectory();
        else if (requestType == EditorConstants.REQUEST_CODE_I)
            return getAudioDirectory();
        else
            return getVideosDirectory();
    }

    /**
     * Always under the external storage root, whatever the SDK, unlike getAppDirectory.
     */
    public static String getVideoSalonDirectory() {
        File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Video Salon");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    /**
     * From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
     * returned there; older versions get no extra flag.
     */
    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static String getShotsDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + "Shots");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    public static String getSoundsDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + ".sounds");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    /**
     * Nested inside the stickers folder, so calling it also creates the stickers folder and the
     * app folder if they are missing.
     */
    public static String getCachedDirectory() {
        File filePath = new File(getStickersDirectory() + File.separator + ".cached");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    public static String getStickersDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + ".stickers");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    public static String getTrashDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + (AppConfig.visibleDirectories ? "trash" : ".trash"));
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    /**
     * Reads size, rotation, audio presence and, when needed, duration with MediaMetadataRetriever,
     * and falls back to MediaMetadataReader when that path throws. It returns null when the
     * retriever reports no width or height, and also when both readers fail.
     */
    public static MediaInfo readVideoMetadata(MediaInfo mediaInfo) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaInfo.path);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

            // The retriever's duration is read only when the stored duration is 900 or less. secs
            // holds the value of the duration key, which the platform reports in milliseconds, and
            // only a positive value replaces the stored one.
            if (mediaInfo.getDuration() <= 900) {
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    long secs = Integer.parseInt(duration);
                    if (secs > 0)
                        mediaInfo.setDuration(secs);
                }
            }

            if (width != null && height != null) {
                mediaInfo.resolutionText = String.format("%sx%s", width, height);
                mediaInfo.updateResolution(mediaInfo.resolutionText);
                // parseInt throws when the rotation key yields null or non-numeric text. That
                // exception, like any other here, sends control to the fallback reader below.
                mediaInfo.rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                // hasAudio is true whenever the key returns any non-null text.
                mediaInfo.hasAudio = hasAudio != null;
                // The retriever is released here and again in finally. Errors from the second
                // release are swallowed.
                retriever.release();

                // A duration still at 900 or less is forced through the fallback by throwing. The
                // resolution already set stays in mediaInfo, and the fallback overwrites it.
                if (mediaInfo.getDuration() <= 900)
                    throw new Exception("Use ffmpeg to determine Duration:" + mediaInfo.getDuration());
            } else {
                // Missing width or height returns null straight away without trying the fallback;
                // the finally block still releases the retriever.
                return null;
            }

            mediaInfo.hasVideoStream = true;
            if (mediaInfo.width == 0 || mediaInfo.height == 0)
                AppUtils2.logMessage("getVideoDimensions " + mediaInfo.toString());

            return mediaInfo;
        } catch (Exception ex) {
            AppUtils2.logException(ex);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        try {
            app.constants.MediaInfo info = MediaMetadataReader.readMetadata(mediaInfo.path);
            mediaInfo.resolutionText = String.format("%sx%s", info.resolution.width, info.resolution.height);
            mediaInfo.updateResolution(mediaInfo.resolutionText);
            // The fallback reports seconds as a float, converted to milliseconds. For example,
            // 12.5 s becomes 12500.
            mediaInfo.duration = (long) (info.durationSeconds * 1000F);
            mediaInfo.hasVideoStream = true;
            if (mediaInfo.width == 0 || mediaInfo.height == 0)
                AppUtils2.logMessage("getVideoDimensions " + mediaInfo.toString());
            return mediaInfo;
        } catch (Exception e) {
            AppUtils2.logException(e);
            return null;
        }
    }

    private static String getVideosDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + "Videos");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    /**
     * Returns true as soon as one permission is granted. Below API 23, with a null context or null
     * array, or with an empty array, the result is false.
     */
    public static boolean hasAnyPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions)
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                    return true;
        }
        return false;
    }

    /**
     * The counterpart of hasAnyPermission. Below API 23, with a null context or array, or with an
     * empty array, it returns true, because only an explicit denial returns false.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions)
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
        }
        return true;
    }

    /**
     * A null view does nothing. The view supplies the window token the keyboard is hidden from.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Leading and trailing spaces are ignored. A null text is not caught: trim throws
     * NullPointerException before parsing.
     */
    public static boolean isDouble(String text) {
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * On SDKs at or above the scoped-storage threshold this is always true, because app files then
     * live in private storage and the mount state is not checked.
     */
    public static boolean isStorageAvailable() {
        return Build.VERSION.SDK_INT >= EditorConstants.getMinSdkForScopedStorage()
                || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the same ones
     * startActivity can reach with an implicit intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static boolean isLtrLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Same rules as isDouble, but the text must fit in an int. "3.5" or "3000000000" return false.
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isPhone(Context context) {
        // Compares a string resource against "PHONE" case-insensitively, so the answer follows
        // whatever value the resources supply for the current configuration.
        return context.getResources().getString(StringIds.deviceType).equalsIgnoreCase("PHONE");
    }

    /**
     * Public entry point that forwards all its arguments unchanged to launchChosenActivity, where
     * the chooser's selection is handled.
     */
    public static void dispatchChoice(CheckBox dontShowAgain, String action, String mimeType, ChooserItem[] choices,
                                      Intent targetIntent, Uri dataUri, Runnable onLaunch, int requestCode,
                                      Context context, String successFormat, DialogInterface dialog, int which) {
        launchChosenActivity(dontShowAgain, action, mimeType, choices, targetIntent, dataUri,
                onLaunch, requestCode, context, successFormat, dialog, which);
    }

    /**
     * Each of these four handlers stores an empty string under the bare action key. That key
     * differs from the "action,mimeType" key that holds the remembered package.
     */
    private static void logIntentNotFound(String action) {
        PrefsStore.putValue(action, "");
    }

    private static void logIntentSecurity(String action) {
        PrefsStore.putValue(action, "");
    }

    private static void logChooserNotFound(String action) {
        PrefsStore.putValue(action, "");
    }

    private static void logChooserSecurity(String action) {
        PrefsStore.putValue(action, "");
    }

    /**
     * Handles a tap on chooser row which. It remembers the choice if asked, closes the dialog,
     * builds the intent aimed at that exact activity, and starts it. The choices array and which
     * must match the rows shown, and context must be an Activity whenever requestCode is not -1.
     */
    private static void launchChosenActivity(CheckBox dontShowAgain, String action, String mimeType,
                                             ChooserItem[] choices, Intent targetIntent, Uri dataUri,
                                             Runnable onLaunch, int requestCode, Context context,
                                             String successFormat, DialogInterface dialog, int which) {
        // A ticked checkbox stores the package name under "action,mimeType". showActivityChooser
        // reads this key on later calls and launches that package without showing the dialog.
        if (dontShowAgain.isChecked())
            PrefsStore.putValue(action + "," + mimeType, choices[which].packageName);

        dialog.dismiss();

        // A non-null targetIntent is the caller's own object and is changed in place here.
        Intent intent = targetIntent == null ? new Intent() : targetIntent;
        intent.setAction(action);
        if (mimeType.length() > 0)
            intent.setType(mimeType);
        if (dataUri != null)
            intent.setData(dataUri);

        intent.setClassName(choices[which].packageName, choices[which].activityName);
        // setFlags replaces any flags already on the intent, leaving only the read grant for the
        // data URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        VideoEditorApplication.getInstance().title = choices[which].packageName + ":"
                + choices[which].activityName;

        // onLaunch runs before the start attempt, so it has already run even when the launch then
        // fails.
        if (onLaunch != null)
            onLaunch.run();

        try {
            if (requestCode == -1)
                context.startActivity(intent);
            else
                ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Failures show a message only when successFormat is non-empty. The chosen row's label
            // fills its placeholder, and confirming the message runs the matching logging handler.
            if (successFormat.length() > 0)
                DialogUtils.showMessageDialogWithAction(context, "",
                        String.format(successFormat, choices[which].label),
                        context.getString(StringIds.ok),
                        () -> logChooserNotFound(action));
        } catch (SecurityException e) {
            if (successFormat.length() > 0)
                DialogUtils.showMessageDialogWithAction(context, "",
                        String.format(successFormat, choices[which].label),
                        context.getString(StringIds.ok),
                        () -> logChooserSecurity(action));
        }
    }

    /**
     * Euclid's algorithm. For example, gcd(1920, 1080) goes through remainders 840, 240, 120 and
     * 0, and returns 120. The result is 0 only when both inputs are 0; gcd(x, 0) is x.
     */
    private static int gcd(int x, int y) {
        int temp;
        while (y != 0) {
            temp = x;
            x = y;
            y = temp % y;
        }
        return x;
    }

    /**
     * Removes only the first element equal to el and returns a new array of the same runtime
     * component type, so a String[] input can be cast back to String[]. For example, [a, b, c]
     * without b gives [a, c]. An empty array, or no match, returns the original array instance.
     * Elements are compared with arr[i].equals, so a null element throws.
     */
    public static Object[] removeElement(Object[] arr, Object el) {
        if (arr.length > 0) {
            int index = -1;
            for (int i = 0; i < arr.length; ++i) {
                if (arr[i].equals(el)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                Object[] result = (Object[]) Array.newInstance(arr.getClass().getComponentType(), arr.length - 1);
                // A one-element array that matches yields an empty array; the copies are skipped
                // because there is nothing to copy.
                if (result.length > 0) {
                    System.arraycopy(arr, 0, result, 0, index);
                    System.arraycopy(arr, index + 1, result, index, result.length - index);
                }
                return result;
            }
        }
        return arr;
    }

    /**
     * Ratios match within 0.01. For example, 1920x1080 and 1280x720 both give about 1.778 and
     * match, while 1920x1200 gives 1.6 and does not. A zero y on either side produces an infinite
     * or NaN ratio, and the comparison is then false.
     */
    public static boolean aspectRatioMatches(int x1, int y1, int x2, int y2) {
        double ratio1 = x1 * 1.0 / y1;
        double ratio2 = x2 * 1.0 / y2;
        return Math.abs(ratio1 - ratio2) < 0.01;
    }

    /**
     * Sets only the start-side margin for the current layout direction. The opposite side is left
     * as it was.
     */
    public static void setStartMargin(Context context, ViewGroup.MarginLayoutParams mlp, int margin) {
        if (AppUtils.isLtrLayout(context))
            mlp.leftMargin = margin;
        else
            mlp.rightMargin = margin;
    }

    public static void bringViewToFront(View view) {
        view.bringToFront();
    }

    /**
     * The previous toast is cancelled right away on the calling thread. The new one is created and
     * shown through runOnMainThread and stored on the application so the next call can cancel it.
     * Without an application instance nothing happens.
     */
    public static void showToast(String text, int length) {
        if (VideoEditorApplication.getInstance() != null) {
            if (VideoEditorApplication.getInstance().toast != null)
                VideoEditorApplication.getInstance().toast.cancel();
            VideoEditorApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().toast = Toast.makeText(
                            VideoEditorApplication.getInstance(),
                            text, length);
                    VideoEditorApplication.getInstance().toast.show();
                }
            });
        }
    }

    /**
     * Runs only below the scoped-storage threshold. When the scanner reports a null URI for a
     * path, the legacy scan-file broadcast is sent for that path, and any error from it is
     * ignored.
     */
    public static void scanMediaFiles(Context context, String[] paths) {
        if (Build.VERSION.SDK_INT < EditorConstants.getMinSdkForScopedStorage()) {
            MediaScannerConnection.scanFile(context, paths, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri == null) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(new File(path)));
                                    context.sendBroadcast(intent);
                                }
                                catch (Exception ex) {
                                }
                            }
                        }
                    });
        }
    }

    /**
     * One row of the chooser. toString returns the label, which ArrayAdapter uses as the row text,
     * and the package and activity names address the exact component to launch.
     */
    public static class ChooserItem {
        public final String label;
        final Drawable icon;
        final String packageName;
        final String activityName;

        ChooserItem(String label, Drawable icon, String packageName, String activityName) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
            this.activityName = activityName;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Lists the activities that handle action, type and data and shows them in a dialog with a
     * don't-show-again checkbox. If the remembered package for "action,mimeType" is among them, it
     * is launched directly and the method returns without a dialog. It throws
     * ActivityNotFoundException when nothing matches.
     */
    public static void showActivityChooser(final Context context, final String action,
                                           Uri data, final String mimeType, final String label,
                                           final int requestCode, final Runnable onLaunch,
                                           final String successFormat, Intent baseIntent) {
        String allowFilterKey = action + "," + mimeType;
        // The stored value is a package name. split(",")[0] below compares only the text before
        // the first comma.
        String preference = PrefsStore.getValue(allowFilterKey, "").toString();

        // Final aliases of the parameters, used inside the loop and the logging lambdas.
        final String allowAction = action;
        final Intent baseAction = baseIntent;
        final Uri allowData = data;
        final Runnable allowRun = onLaunch;

        Intent mainIntent = new Intent(action);
        if (mimeType.length() > 0)
            mainIntent.setType(mimeType);
        if (data != null)
            mainIntent.setData(data);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            ArrayList<ChooserItem> chooserItemList = new ArrayList<ChooserItem>();
            for (final ResolveInfo app : activities) {
                // A remembered app is launched directly; if that fails it is offered in the list like the others
                if (preference.length() > 0 && app.activityInfo.packageName.equalsIgnoreCase(preference.split(",")[0])) {
                    // baseAction is the caller's intent itself, so the fields set on it here
                    // remain when the same intent is later passed to the click listener.
                    Intent intent = baseAction == null ?
                            new Intent() : baseAction;
                    intent.setAction(action);
                    if (mimeType.length() > 0)
                        intent.setType(mimeType);
                    if (allowData != null)
                        intent.setData(allowData);
                    intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    VideoEditorApplication.getInstance().title = app.activityInfo.packageName
                            + ":" + app.activityInfo.name;
                    if (allowRun != null)
                        allowRun.run();

                    try {
                        if (requestCode == -1)
                            context.startActivity(intent);
                        else
                            ((Activity) context).startActivityForResult(intent, requestCode);
                        // The method returns only when the remembered app starts. On failure, that
                        // app is still added to the list below.
                        return;
                    } catch (ActivityNotFoundException e) {
                        if (successFormat.length() > 0)
                            DialogUtils.showMessageDialogWithAction(context,
                                    "", String.format(successFormat,
                                            app.loadLabel(pm)), context.getString(StringIds.ok),
                                    () -> logIntentNotFound(allowAction));
                    } catch (SecurityException e) {
                        if (successFormat.length() > 0)
                            DialogUtils.showMessageDialogWithAction(context,
                                    "", String.format(successFormat,
                                            app.loadLabel(pm)), context.getString(StringIds.ok),
                                    () -> logIntentSecurity(allowAction));
                    }
                }
                String packageType = app.activityInfo.packageName;
                String activityName = app.activityInfo.name;
                CharSequence labele;
                // The app's own package is labelled with the app-name string. Other packages under
                // the same prefix and "com.android.fallback" packages are left out of the list. If
                // every match is skipped, the dialog still opens with only the checkbox.
                if (packageType.equals("com.briderio.videoandimageeditor"))
                    labele = context.getString(StringIds.appName);
                else if (packageType.startsWith("com.briderio") || packageType.startsWith("com.android.fallback"))
                    continue;
                else
                    labele = app.loadLabel(pm);
                Drawable iconRes = app.loadIcon(pm);

                chooserItemList.add(new ChooserItem(labele.toString(),
                        iconRes, packageType, activityName));
            }

            final ChooserItem[] chooserItems = chooserItemList.toArray(
                    new ChooserItem[chooserItemList.size()]);
            final ListAdapter adapter = new ArrayAdapter<ChooserItem>(context,
                    android.R.layout.select_dialog_item, android.R.id.text1, chooserItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    // The icon is 50 * 0.5 = 25 dp and the padding is 2.5 dp, both truncated to
                    // whole pixels. At density 3.0 that gives a 75 px icon and 7 px of padding.
                    int iw = (int) (context.getResources().getDisplayMetrics().density * 50 * 0.5);
                    chooserItems[position].icon.setBounds(0, 0, iw, iw);
                    tv.setCompoundDrawables(chooserItems[position].icon, null, null, null);
                    tv.setCompoundDrawablePadding((int) (context.getResources().getDisplayMetrics().density * 5 * 0.5));
                    return v;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(label);
            final CheckBox dontShowAgain = new CheckBox(context);
            dontShowAgain.setText(StringIds.dontShowAgain);

            // The checkbox is the dialog's custom view; the adapter rows are the choices. A tap
            // goes to ConfirmClickListener with the same arguments and checkbox, and the
            // remembered choice is then saved as described in launchChosenActivity.
            builder.setView(dontShowAgain);
            builder.setAdapter(adapter, new ConfirmClickListener(dontShowAgain, action,
                    mimeType, chooserItems, baseIntent, data, onLaunch, requestCode,
                    context, successFormat));
            builder.create().show();
        } else
            throw new ActivityNotFoundException();
    }

    /**
     * Takes the language of the current keyboard subtype, using the language tag on API 24 and
     * above and the locale string below that. It falls back to the default locale's language when
     * none is found. Any other exception returns false.
     */
    public static boolean isSupportedLanguage(Context context) {
        try {
            String inputLang = null;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
                try {
                    // A null subtype throws here; the inner catch leaves inputLang null so the
                    // default locale is used.
                    inputLang = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            subtype.getLanguageTag().trim() : subtype.getLocale().trim();
                } catch (Exception e) {
                }
            }

            if (inputLang == null || inputLang.equals(""))
                inputLang = Locale.getDefault().getLanguage().trim();
            // Accepts 14 language codes, either exactly or followed by "_" or "-". For example,
            // "pt-BR", "pt_BR" and "pt" pass, while "ja-JP" and "portuguese" fail.
            return inputLang.startsWith("en_") || inputLang.startsWith("es_") || inputLang.startsWith("fr_")
                    || inputLang.startsWith("it_") || inputLang.startsWith("nl_") || inputLang.startsWith("pt_")
                    || inputLang.startsWith("ro_") || inputLang.startsWith("ru_") || inputLang.startsWith("vi_")
                    || inputLang.startsWith("uk_") || inputLang.startsWith("pl_") || inputLang.startsWith("de_")
                    || inputLang.startsWith("in_") || inputLang.startsWith("cs_") || inputLang.startsWith("en-")
                    || inputLang.startsWith("es-") || inputLang.startsWith("fr-") || inputLang.startsWith("it-")
                    || inputLang.startsWith("nl-") || inputLang.startsWith("pt-") || inputLang.startsWith("ro-")
                    || inputLang.startsWith("ru-") || inputLang.startsWith("vi-") || inputLang.startsWith("uk-")
                    || inputLang.startsWith("pl-") || inputLang.startsWith("de-") || inputLang.startsWith("in-")
                    || inputLang.startsWith("cs-") || inputLang.equals("en") || inputLang.equals("es")
                    || inputLang.equals("fr") || inputLang.equals("it") || inputLang.equals("nl")
                    || inputLang.equals("pt") || inputLang.equals("ro") || inputLang.equals("ru")
                    || inputLang.equals("vi") || inputLang.equals("uk") || inputLang.equals("pl")
                    || inputLang.equals("de") || inputLang.equals("in") || inputLang.equals("cs");
        } catch (Exception e) {
            return false;
        }
    }

    // Spreadsheet-style column name: 0 -> A, 25 -> Z, 26 -> AA
    public static String getColumnName(int colIndex) {
        // Each call takes the last letter from the remainder and recurses on the quotient minus
        // one, stopping at -1 with an empty string. For 27: 27 / 26 - 1 = 0 gives "A" and 27 % 26
        // = 1 gives "B", so "AB". For 701 the result is "ZZ".
        return colIndex < 0 ? "" : getColumnName((colIndex / 26) - 1) + (char) (65 + colIndex % 26);
    }

    /**
     * Uses the application's display metrics, so no Context is needed. The fractional part of the
     * result is truncated.
     */
    public static int toPixels(int dp) {
        DisplayMetrics metrics = VideoEditorApplication.getInstance().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Keeps a most-recent-first list of at most three entries per kind in PrefsStore. An entry
     * already present moves to the front instead of being added again. mi must be a MediaInfo for
     * the image and video lists and a ContentInfo for the audio lists, or the cast fails.
     */
    public static void addToRecentList(int requestType, MediaItem mi) {
        // A null item, or a null or empty path, changes nothing.
        if (mi == null || mi.path == null || mi.path.length() == 0)
            return;

        boolean addFlag;
        if (requestType == EditorConstants.REQUEST_CODE_H ||
                requestType == EditorConstants.AD_TYPE_BANNER_ALT) {
            String recentListName = requestType == EditorConstants.REQUEST_CODE_H ?
                    "PreferenceRecentImages" : "PreferenceRecentVideos";
            // The search is wrapped in a catch. An entry that throws during the comparison is
            // logged, and mi is then added as if it were new.
            ArrayList<MediaInfo> recentImages = (ArrayList<MediaInfo>)
                    PrefsStore.getList(recentListName);

            addFlag = false;
            if (recentImages == null)
                recentImages = new ArrayList<>();
            else {
                int index = -1;
                try {
                    for (int i = 0, n = recentImages.size(); i < n; i++) {
                        if (recentImages.get(i).path.equals(mi.path)) {
                            index = i;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    AppUtils2.logException(ex);
                }

                // Found at index 0 means the item is already first, but the list is still written
                // back. For example, [A, B, C] plus C gives [C, A, B].
                if (index > -1) {
                    addFlag = true;
                    if (index > 0) {
                        MediaInfo mediaInfo = recentImages.get(index);
                        recentImages.remove(index);
                        recentImages.add(0, mediaInfo);
                    }
                }
            }

            if (!addFlag)
                recentImages.add(0, (MediaInfo) mi);

            // Only one entry is dropped from the end. For example, [A, B, C] plus D gives [D, A,
            // B, C], which is cut to [D, A, B].
            if (recentImages.size() > 3)
                recentImages.remove(recentImages.size() - 1);

            PrefsStore.putList(recentListName, recentImages);
        } else if (requestType == EditorConstants.REQUEST_CODE_I ||
                requestType == EditorConstants.CodeRange.rangeEnd ||
                requestType == EditorConstants.CodeRange.rangeStart) {
            // The branch is entered for REQUEST_CODE_I, rangeEnd or rangeStart, but the list name
            // checks REQUEST_CODE_J or rangeEnd. Every other type in the branch goes to the audio
            // list.
            String recentListName = requestType == EditorConstants.REQUEST_CODE_J
                    || requestType == EditorConstants.CodeRange.rangeEnd ?
                    "PreferenceRecentMusic" : "PreferenceRecentAudios";
            ArrayList<ContentInfo> recentList = (ArrayList<ContentInfo>) PrefsStore.getList(recentListName);

            addFlag = false;
            if (recentList == null)
                recentList = new ArrayList<>();
            else {
                int index = -1;
                try {
                    for (int i = 0, n = recentList.size(); i < n; i++) {
                        // A stored entry with useAltKey set is matched by altKey; any other entry
                        // is matched by path.
                        if (recentList.get(i).useAltKey ? recentList.get(i).altKey.equals(mi.altKey) :
                                recentList.get(i).path.equals(mi.path)) {
                            index = i;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    AppUtils2.logException(ex);
                }

                if (index > -1) {
                    addFlag = true;
                    if (index > 0) {
                        ContentInfo musicInfo = recentList.get(index);
                        recentList.remove(index);
                        recentList.add(0, musicInfo);
                    }
                }
            }

            if (!addFlag)
                recentList.add(0, (ContentInfo) mi);

            if (recentList.size() > 3)
                recentList.remove(recentList.size() - 1);

            PrefsStore.putList(recentListName, recentList);
        }
    }

    /**
     * Scales by densityDpi / 160, the baseline density. For example, at 480 dpi, 10 dp gives 30
     * px, and pxToDp reverses this to 10.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float pxToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Copies an asset in 1 KB chunks, replacing any existing destination file. It returns true
     * once every byte is written and false on a missing asset or an I/O error. Both streams are
     * closed in finally, with close errors ignored.
     */
    public static boolean copyAssetToFile(Context context, String assetName, File destinationFile) {
        InputStream insr = null;
        OutputStream out = null;

        try {
            insr = context.getAssets().open(assetName);
            out = new FileOutputStream(destinationFile);

            int size;
            byte[] buffer = new byte[1024];
            while ((size = insr.read(buffer)) != -1)
                out.write(buffer, 0, size);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (insr != null) {
                try {
                    insr.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies the font from the "fonts/" assets only when the file is absent. The result of the
     * copy is not checked.
     */
    public static void ensureFont(String fontsDirectory, String fontName) {
        File fontFile = new File(fontsDirectory + File.separator + fontName);
        String path = "fonts/" + fontName;

        if (!fontFile.exists())
            copyAssetToFile(VideoEditorApplication.getInstance(), path, fontFile);
    }

    public static boolean ensureSoundEffect(Context context, String effectName) {
        // Spaces become underscores in both the asset path and the target file name. For example,
        // "Door Bell" reads "Sounds/Effects/Door_Bell.mp3" and writes Door_Bell.mp3 into the
        // sounds folder.
        String path = "Sounds/Effects/" + effectName.replace(" ", "_") + ".mp3";
        File soundFile = new File(getSoundsDirectory(), effectName.replace(" ", "_") + ".mp3");
        if (soundFile.exists())
            return true;
        else
            return copyAssetToFile(context, path, soundFile);
    }

    /**
     * assetUri may contain subfolders, so the parent folders under the cache are created before
     * the copy. An existing file returns true without copying.
     */
    public static boolean ensureSticker(Context context, String assetUri) {
        String path = "stickers/" + assetUri;
        File stickerFile = new File(getCachedDirectory(), assetUri);

        if (!stickerFile.getParentFile().exists())
            stickerFile.getParentFile().mkdirs();

        if (stickerFile.exists())
            return true;
        else
            return copyAssetToFile(context, path, stickerFile);
    }

    /**
     * Children are deleted first so each folder is empty when its own delete runs. The delete
     * results are not checked.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                deleteRecursively(child);
        }

        file.delete();
    }

    /**
     * Reduces the dimensions by their gcd to a "w:h" string. For example, 1920x1080 at rotation 0
     * gives gcd 120 and "16:9", while at rotation 90 it gives "9:16".
     */
    public static String getAspectRatioString(MediaInfo mediaInfo) {
        // Width and height start out swapped, which is the correct order only for 90 and 270
        // degrees.
        int mediaWidth = mediaInfo.height;
        int mediaHeight = mediaInfo.width;

        // Unless rotated by 90 or 270 degrees, width and height are swapped back
        int rot = mediaInfo.rotation;
        if (rot != 90 && rot != 270) {
            // XOR swap of the two ints with no temporary. It works because the two variables are
            // distinct.
            mediaWidth = (mediaWidth ^ mediaHeight);
            mediaHeight = mediaWidth ^ mediaHeight;
            mediaWidth = (mediaWidth ^ mediaHeight);
        }

        int a = gcd(mediaWidth, mediaHeight);
        // gcd is 0 only when both dimensions are 0. The result is then logged and "0:0" is
        // returned.
        if (a == 0) {
            AppUtils2.logMessage(mediaInfo.toString());
            AppUtils2.logException(new Exception("GCD returned 0 when " + "mediaWidth=" +
                    mediaWidth + " mediaHeight=" + mediaHeight + " GCD=" + a));
            return mediaWidth + ":" + mediaHeight;
        } else
            return mediaWidth / a + ":" + mediaHeight / a;
    }

    /**
     * Parses the reduced string back and divides. For example, "16:9" gives about 1.778. A "0:0"
     * string gives NaN.
     */
    public static float getAspectRatio(MediaInfo mediaInfo) {
        String aspectRatio = getAspectRatioString(mediaInfo);
        int ratioWidth = Integer.parseInt(aspectRatio.split(":")[0].trim());
        int ratioHeight = Integer.parseInt(aspectRatio.split(":")[1].trim());
        return (float) (ratioWidth * 1.0 / ratioHeight);
    }

    /**
     * Changes only the descendants of viewGroup, depth first; viewGroup's own enabled state is
     * left as it is.
     */
    public static void setEnabledRecursive(boolean enabled, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup)
                setEnabledRecursive(enabled, (ViewGroup) child);
        }
    }

    public static Bundle createConsentBundle() {
        Bundle params = new Bundle();
        ((Integer) PrefsStore.getValue("gdpr_consent", 0)).intValue();
        return params;
    }

    private static String getAudioDirectory() {
        File filePath = new File(getAppDirectory() + File.separator + "Audio");
        if (!filePath.exists())
            filePath.mkdirs();
        return filePath.getAbsolutePath();
    }

    /**
     * Picks a multiplier from the larger side. Only the top tier uses a strict > 1600, so exactly
     * 1600 falls in the ×10 tier. For example, 1920x1080 with factor 2 gives 28.
     */
    public static int getScaleFactor(int width, int height, int factor) {
        int scale = Math.max(width, height);
        if (scale > 1600)
            return factor * 14;
        else if (scale >= 1400)
            return factor * 10;
        else if (scale >= 1200)
            return factor * 8;
        else if (scale >= 1000)
            return factor * 7;
        else if (scale >= 800)
            return factor * 5;
        else if (scale >= 600)
            return factor * 4;
        else if (scale >= 400)
            return factor * 3;
        else
            return (int) (factor * 1.8);
    }

    public static Locale getUsLocale() {
        return Locale.US;
    }

    /**
     * Output without the fraction digit. For example, 3,723,456 ms gives "01:02:03" and 123,000 ms
     * gives "02:03".
     */
    public static String formatTimeShort(long timeMillis) {
        return formatTime(timeMillis, false);
    }
}
