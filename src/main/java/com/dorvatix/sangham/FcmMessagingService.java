/*
 * Receives Firebase Cloud Messaging messages and shows each one as a system notification that
 * opens NotiLoadMoreActivity. onMessageReceived takes the title, body and image from the
 * notification part, fills gaps from the data part's "title", "body" and "image" keys, and then
 * calls showNotification. That method packs the data keys id, module and target_item plus the text
 * into the launch intent. It downloads the image for a big-picture style when one is given, and
 * posts on a single default channel. New registration tokens are stored in preferences under
 * "fcmToken".
 */
package com.dorvatix.sangham;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvatix.sangham.blood_bank.static_methods;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import androidx.core.app.NotificationCompat;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Fetches and decodes the image on the calling thread. A connection failure returns null
     * through the catch, and a stream that cannot be decoded also yields null from BitmapFactory.
     */
    public final Bitmap downloadBitmap(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            static_methods.doNothing("Image fetch failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = null;
        String body = null;
        String imageUrl = null;

        // Get payload from notification
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            if (remoteMessage.getNotification().getImageUrl() != null) {
                imageUrl = remoteMessage.getNotification().getImageUrl().toString();
            }
        }

        // Fill missing values from the data payload if available
        if (remoteMessage.getData().size() > 0) {
            if (title == null) {
                title = remoteMessage.getData().get("title");
            }
            if (body == null) {
                body = remoteMessage.getData().get("body");
            }
            if (imageUrl == null) {
                imageUrl = remoteMessage.getData().get("image");
            }

            showNotification(title, body, imageUrl, remoteMessage.getData());
        } else if (title != null && body != null) {
            showNotification(title, body, imageUrl, null);
        }
    }

    public final void showNotification(String title, String body, String imageUrl, Map data) {
        // Without a data map the three extras are empty strings; with one, a missing key gives
        // null.
        String id = data != null ? (String) data.get("id") : "";
        String module = data != null ? (String) data.get("module") : "";
        String targetItem = data != null ? (String) data.get("target_item") : "";

        Intent intent = new Intent(this, NotiLoadMoreActivity.class);
        intent.setAction("OPEN_ACTIVITY_NOTIFICATION");
        intent.putExtra("id", id);
        intent.putExtra("module", module);
        intent.putExtra("target_item", targetItem);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        // If NotiLoadMoreActivity is already in the task, the activities above it are cleared so
        // it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The current time truncated to int serves as the id, so each notification normally gets
        // its own slot instead of replacing the last; it is also the request code, so each
        // notification keeps its own PendingIntent and extras.
        int notifyId = (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require, and
        // FLAG_ONE_SHOT lets the intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "default_channel_id";
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Add image if present
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Bitmap bitmap = downloadBitmap(imageUrl);
            if (bitmap != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setBigContentTitle(title)
                        .setSummaryText(body);
                builder.setStyle(bigPictureStyle);
            }
        }

        // Create notification channel on Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8.0 on. Creating the existing "default_channel_id"
            // again on each message does not reset settings the user has changed.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Default Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notifyId, builder.build());
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stores each newly issued token under the preference key fcmToken.
        static_methods.savePref(this, "fcmToken", token);
    }
}
