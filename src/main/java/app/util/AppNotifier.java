/*
 * Every notification goes through the one low-importance channel that the constructor creates on
 * Android O and later. The id a caller passes is the key: a later call with the same id replaces
 * the shown notification, and cancelNotification removes it. Each call builds a fresh
 * notification, so no state is kept between calls except the context and the manager.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The notifications of the export service: its progress, and the finished result.
 */
public class AppNotifier {

    /**
     * This id ties each notification here to the channel that the constructor registers.
     */
    private static final String CHANNEL_ID = "media_processing";
    private static final String CHANNEL_NAME = "Saving videos and images";

    private final Context context;
    private final NotificationManager manager;

    public AppNotifier(Context context) {
        // The application context is kept when there is one, so a notifier made from an activity
        // does not hold that activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels only exist from Android O on, and registering an id that is already there does
        // not make a second channel, so each new notifier may run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void cancelNotification(int id) {
        // Without the notification service, cancel, notify and the progress update all do nothing.
        if (manager != null) {
            manager.cancel(id);
        }
    }

    public void showNotification(String title, String text, PendingIntent pendingIntent, int id) {
        // Auto-cancel removes the result notification once it is tapped, after the pending intent
        // has been sent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }

    /** Progress out of 100, with the time since startTime shown as a chronometer. */
    public void showProgressNotification(String title, String text, PendingIntent pendingIntent, long startTime,
                                         int progress, boolean indeterminate, boolean ongoing, int id) {
        // With a maximum of 100, a progress of 40 shows the bar 40% full; once indeterminate is
        // true, the bar animates and the value is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setProgress(100, progress, indeterminate)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true)
                .setWhen(startTime)
                .setUsesChronometer(true);
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }
}
