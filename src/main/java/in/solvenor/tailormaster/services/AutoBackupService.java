/*
 * A broadcast receiver that copies the app's database file into a timestamped .bak file in a
 * Backup folder, then posts a notification saying whether it worked. On Android 10 and older, it
 * builds the folder under the external storage root itself; on later versions it asks
 * StorageDirs.ensureNestedExternalDir for it. After a successful copy, it writes autoBackup=false
 * to the default SharedPreferences. Both results go through showNotification, which opens
 * MainActivity and uses notification id 1.
 */
package in.solvenor.tailormaster.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import in.solvenor.tailormaster.R;
import in.solvenor.tailormaster.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.common.AppUtils;
import app.common.StorageDirs;

public class AutoBackupService extends BroadcastReceiver {
    private String logTag = "TAILORMASTER_RESPONSE";
    /**
     * This uses notification id 1 and channel "channel_id", the same values
     * MyFirebaseMessagingService uses, so the newest notification from either class replaces the
     * other. The PendingIntent uses request code 0 and FLAG_ONE_SHOT, so it fires at most once,
     * and FLAG_IMMUTABLE stops other apps from changing it.
     */
    private void showNotification(Context context, String notificationMessage) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationChannel channel = new NotificationChannel("channel_id", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists leaves a single channel, so this call can
            // repeat on every notification.
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(context, "channel_id");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        Notification notification = notificationBuilder
                .setSmallIcon(R.drawable.ic_action_reminder)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.tailor))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent).build();
        notificationManager.notify(1, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug(logTag, "getAction---> " + intent.getAction());

        // Android 10 (Q) and older take this branch, which builds the path from
        // getExternalStorageDirectory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                File rootFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                        + context.getString(R.string.tailor_master));
                File backupFolder = new File(rootFolder.getPath() + File.separator + "Backup");

                // mkdir creates only one level, so the root is made before Backup. A failed mkdir
                // only skips the log; the canWrite check below then decides what happens.
                if (!rootFolder.exists())
                    if (rootFolder.mkdir())
                        AppUtils.logDebug(context.getString(R.string.app_name), "Root Folder created");
                if (!backupFolder.exists())
                    if (backupFolder.mkdir())
                        AppUtils.logDebug(context.getString(R.string.app_name), " Backup Folder created");

                // If either folder is not writable, this branch ends with no copy, no notification
                // and no log.
                if (rootFolder.canWrite() && backupFolder.canWrite()) {
                    Calendar c = Calendar.getInstance();
                    // The pattern has no colons, so it is valid in file names. Two runs within the
                    // same second produce the same name, and the second run overwrites the first
                    // file.
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                    String timestamp = dateformat.format(c.getTime());
                    String backupFileName = context.getString(R.string.tailor_master) + "_" + timestamp;
                    // The result is "<tailor_master>_<timestamp>.bak", where tailor_master is the
                    // string resource that also names the database.
                    String backupDBPath = String.format("%s.bak", backupFileName);

                    // If the database file does not exist, FileInputStream throws
                    // FileNotFoundException, which the catch below turns into a "Backup Failed"
                    // notification.
                    File currentDB = context.getDatabasePath(context.getString(R.string.tailor_master));
                    File backupDB = new File(backupFolder, backupDBPath);

                    try (FileInputStream fileInputStream = new FileInputStream(currentDB);
                         FileOutputStream fileOutputStream = new FileOutputStream(backupDB)) {
                        FileChannel src = fileInputStream.getChannel();
                        FileChannel dst = fileOutputStream.getChannel();
                        // This copies src.size() bytes, starting at position 0 of the destination,
                        // from the source channel.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    }
                    // The hh pattern gives 12-hour clock time with no date, so the message shows
                    // only the time.
                    String TIME = new SimpleDateFormat("hh:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The flag is set to false only after the copy has finished without an
                    // exception.
                    editor.putBoolean("autoBackup", false);
                    editor.apply();
                    showNotification(context, "Backup Success at " + TIME);
                    AppUtils.logDebug(logTag, " Backup Success at " + TIME);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showNotification(context, "Backup Failed... ");
                AppUtils.logDebug(logTag, " Backup Failed... ");
            }
        } else {
            try {
                // A null return means the nested folder was not available. That case shows a toast
                // below instead of a notification.
                File folder = StorageDirs.ensureNestedExternalDir(context, context.getString(R.string.tailor_master), "Backup");
                AppUtils.logDebug(logTag, "folder : " + folder);
                 if (folder != null) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                    String timestamp = dateformat.format(c.getTime());
                    String backupFileName = context.getString(R.string.tailor_master) + "_" + timestamp;
                    String backupDBPath = String.format("%s.bak", backupFileName);

                    File currentDB = context.getDatabasePath(context.getString(R.string.tailor_master));
                    File backupDB = new File(folder, backupDBPath);

                    // The target File is built before this check. An unwritable folder still skips
                    // the copy silently, with no notification.
                    if (folder.canWrite()) {
                        try (FileInputStream fileInputStream = new FileInputStream(currentDB);
                             FileOutputStream fileOutputStream = new FileOutputStream(backupDB)) {
                            FileChannel src = fileInputStream.getChannel();
                            FileChannel dst = fileOutputStream.getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                        }
                        String TIME = new SimpleDateFormat("hh:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
                        AppUtils.logDebug(logTag, "TIME : " + TIME);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("autoBackup", false);
                        editor.apply();
                        showNotification(context, "Backup Success at " + TIME);
                        AppUtils.logDebug(logTag, " Backup Success at " + TIME);
                    }
                } else {
                    // Only the null-folder case reaches here. It gives a short toast and does not
                    // change the preference or post a notification.
                    Toast.makeText(context, "Folder Creation Fail.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showNotification(context, "Backup Failed... ");
                AppUtils.logDebug(logTag, " Backup Failed---> " + e);
            }
        }
    }
}
