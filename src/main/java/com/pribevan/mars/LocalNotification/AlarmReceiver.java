/*
 * Turns an alarm broadcast into a posted notification, reading the channel, id, title, text, icon
 * and an optional image from the intent extras. When the "url" extra is missing or empty, the
 * notification is built and posted inside onReceive, and any image bytes are shown as a big
 * picture. Otherwise NotificationImageTask downloads the image first and posts the notification
 * when it finishes. Both paths open the app's launch activity on tap and create the default
 * channel themselves. Any other channel id is used as given and is not created here.
 */
package com.pribevan.mars.LocalNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Used when the intent has no channelID extra. LocalNotificationMgr.buildIntent leaves that
     * extra out when its channel id is empty.
     */
    private final String defaultChannelId = "UJMSDK_CHANNEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to defaults. Bundle.getInt gives 0 for a missing notifyID or
        // iconID.
        String channelId = intent.getExtras().getString("channelID", defaultChannelId);
        int notifyId = intent.getExtras().getInt("notifyID");
        String title = intent.getExtras().getString("title");
        String msg = intent.getExtras().getString("msg");
        int iconId = intent.getExtras().getInt("iconID");
        // Present only on intents from scheduleNotificationWithImage. Otherwise it is null.
        byte[] pushImage = intent.getExtras().getByteArray("image");
        String packageName = context.getPackageName();

        // An absent url and an empty url both take this synchronous path.
        if (intent.getExtras().getString("url", "").equals("")) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                PendingIntent contentIntent;
                // Using notifyId as the request code gives each notification its own tap intent,
                // and FLAG_CANCEL_CURRENT replaces an older one with the same id. FLAG_IMMUTABLE
                // exists only from API 23, hence the version check.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    contentIntent = PendingIntent.getActivity(context, notifyId, context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else
                    contentIntent = PendingIntent.getActivity(context, notifyId, context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);

                // Creating a channel that already exists is allowed, so the default channel is
                // created again on every notification instead of being tracked.
                if (channelId.equals(defaultChannelId)) {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    int stringId = applicationInfo.labelRes;
                    // labelRes is 0 when the app label is a literal string instead of a resource,
                    // so nonLocalizedLabel is used then.
                    String channelName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

                    // Below API 26 there are no channels, and the builder's channel id is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(
                                channelId,
                                channelName,
                                NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(iconId)
                        .setContentIntent(contentIntent);
                // A null or zero-length image skips the big-picture style, leaving a plain text
                // notification.
                if (pushImage != null && pushImage.length > 0) {
                    Bitmap notifyBmp = BitmapFactory.decodeByteArray(pushImage, 0, pushImage.length);
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(notifyBmp).setSummaryText(msg));
                }

                // Posting again with the same notifyId replaces the notification already shown
                // under that id.
                notificationManager.notify(notifyId, builder.build());
            }
        } else {
            // The download runs off the main thread, and onPostExecute posts the notification.
            // goAsync keeps the broadcast alive until then.
            new NotificationImageTask(context, intent, goAsync()).execute();
        }
    }

    // Downloads the image at the given url and then posts the notification with it.
    private class NotificationImageTask extends ExecutorAsyncTask<String, Void, Bitmap> {

        /**
         * These defaults are all overwritten by the constructor.
         */
        private String channelId = defaultChannelId;
        private int notifyId = 0;
        private String title = "";
        private String msg = "";
        private int iconId = 0;
        private String url = "";
        private Context context = null;
        /**
         * Comes from goAsync in onReceive. It is finished at the very end of onPostExecute so the
         * broadcast is released only after posting.
         */
        private final PendingResult pendingResult;

        public NotificationImageTask(Context context, Intent intent, PendingResult pendingResult) {
            this.context = context;
            this.pendingResult = pendingResult;
            this.channelId = intent.getExtras().getString("channelID", defaultChannelId);
            this.notifyId = intent.getExtras().getInt("notifyID");
            this.title = intent.getExtras().getString("title");
            this.msg = intent.getExtras().getString("msg");
            this.iconId = intent.getExtras().getInt("iconID");
            // Always non-empty here, since onReceive creates this task only when the url extra is
            // non-empty.
            this.url = intent.getExtras().getString("url");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap myBitmap = null;
            HttpURLConnection connection = null;

            try {
                // A malformed url, a network error or an HTTP error is caught and leaves the
                // bitmap null. The notification is then still posted, only without an image.
                URL imageUrl = new URL(this.url);
                connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                // decodeStream gives null when the response is not a decodable image, with the
                // same result as a failed download.
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the connection is always released.
                if (connection != null) connection.disconnect();
            }

            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                PendingIntent contentIntent;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    contentIntent = PendingIntent.getActivity(context, notifyId, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else
                    contentIntent = PendingIntent.getActivity(context, notifyId, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);

                // The channel is created only where channels exist. Otherwise the two branches
                // differ only in how the image is styled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (channelId.equals(defaultChannelId)) {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        int stringId = applicationInfo.labelRes;
                        String channelName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

                        NotificationChannel mChannel = new NotificationChannel(
                                channelId,
                                channelName,
                                NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(contentIntent);

                    if (bitmap != null) {
                        // The bitmap is shown as a large icon while collapsed. bigLargeIcon(null)
                        // hides that icon once expanded, so the picture is not shown twice.
                        builder.setLargeIcon(bitmap);

                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap).bigLargeIcon(null);
                        builder.setStyle(bigPictureStyle);
                    }

                    notificationManager.notify(notifyId, builder.build());
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(contentIntent);

                    if (bitmap != null) {
                        // Before API 26, the summary text repeats msg under the picture.
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap).setSummaryText(msg);

                        builder.setStyle(bigPictureStyle);
                        // With no channel importance available, PRIORITY_MAX is used. It is set
                        // only when an image was downloaded.
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }

                    notificationManager.notify(notifyId, builder.build());
                }
            }
            // Reached even when notificationManager is null, so the broadcast is always released.
            if (pendingResult != null) pendingResult.finish();
        }
    }
}
