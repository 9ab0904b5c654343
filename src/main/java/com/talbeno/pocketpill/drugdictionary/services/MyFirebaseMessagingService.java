/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * JSON string under the message key of the data map and parses it into NotificationInfo with Gson.
 * With an imageUrl and both texts it downloads the image and calls sendNotificationwithImage; with
 * only the two texts it calls sendNotification; otherwise nothing is shown. Both builders pick the
 * tap target from notificationType and post under notification id 0.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.BlogActivity;
import com.talbeno.pocketpill.drugdictionary.model.NotificationInfo;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    /**
     * Keeps the last downloaded image; it is set just before the image notification is built.
     */
    Bitmap bitmap;

    //this service is called when new push notification is received

    private void sendNotification(NotificationInfo notificationInfo) {
        // Only the types feed, silent and play_store get an intent. Any other type leaves it null
        // and nothing is posted, and a null notificationType throws inside the try and is only
        // printed.
        try {

            if (notificationInfo != null) {
                Intent intent = null;

                if (notificationInfo.notificationType.equalsIgnoreCase("feed")) {
                    intent = new Intent(this, BlogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (notificationInfo.notificationType.equalsIgnoreCase("silent")) {
                    intent = new Intent(this, BottomBarActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (notificationInfo.notificationType.equalsIgnoreCase("play_store")) {
                    // play_store opens notificationInfo.url with ACTION_VIEW, so whatever app
                    // handles that URI receives the tap.
                    Uri webpage = Uri.parse(notificationInfo.url);
                    intent = new Intent(Intent.ACTION_VIEW, webpage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                if (intent != null) {
                    // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only
                    // once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // primaryText becomes the title and secondaryText the body, and the big text
                    // style lets a long secondary text expand.
                    Notification notification = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setTicker("Pocket Pill")
                            .setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(notificationInfo.primaryText)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationInfo.secondaryText))
                            .setContentIntent(pendingIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                            .setContentText(notificationInfo.secondaryText)
                            .build();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    // Id 0 is shared by both builders, so a new message replaces the notification
                    // already on screen.
                    notificationManager.notify(0, notification);
                }
            }
        } catch (Exception e) {
            // Failures are printed to standard output only, and the message is dropped.
            System.out.print(e.getMessage());
        }

    }

    /**
     * Chooses the intent and posts the notification the same way as sendNotification, but without
     * a null check on notificationInfo, because the caller has already checked it.
     */
    private void sendNotificationwithImage(Bitmap bitmap, NotificationInfo notificationInfo) {


        try {

            Intent intent = null;
            if (notificationInfo.notificationType.equalsIgnoreCase("feed")) {
                intent = new Intent(this, BlogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (notificationInfo.notificationType.equalsIgnoreCase("silent")) {
                intent = new Intent(this, BottomBarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (notificationInfo.notificationType.equalsIgnoreCase("play_store")) {
                Uri webpage = Uri.parse(notificationInfo.url);
                intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            if (intent != null) {
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                NotificationCompat.BigPictureStyle bigpictureStyle = new NotificationCompat.BigPictureStyle();
                // In the expanded view, primaryText is the title and secondaryText the summary
                // under the image.
                bigpictureStyle.setBigContentTitle(notificationInfo.primaryText);
                bigpictureStyle.setSummaryText(notificationInfo.secondaryText);
                bigpictureStyle.bigPicture(bitmap);
                // setStyle is called twice here, and the builder keeps the later one, the picture
                // style.
                Notification notification = notificationBuilder
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("Pocket Pill")
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(notificationInfo.primaryText)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationInfo.secondaryText))
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                        .setStyle(bigpictureStyle)
                        .setContentText(notificationInfo.secondaryText)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                notificationManager.notify(0, notification);
            }

        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
    }

    /**
     * Downloads on the calling thread; onMessageReceived runs off the main thread, so the blocking
     * read is allowed there. Any error, such as a malformed URL or a failed connection, returns
     * null, and the image notification is still built with that null picture.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String message;
        Log.d("remote message", "" + remoteMessage.getData().get("message"));
        Log.d("remote message", "" + remoteMessage);
        Log.d("remote message", "" + remoteMessage.getData());
        // Messages with no data entry named message are ignored.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().get("message") != null) {
            message = remoteMessage.getData().get("message");
            NotificationInfo notificationInfo = null;
            if (message != null) {

                try {
                    // Malformed JSON is caught and leaves notificationInfo null, so nothing is
                    // shown.
                    notificationInfo = new Gson().fromJson(message, NotificationInfo.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // imageUrl decides which style is used, but both texts are required either way.
            if (notificationInfo != null && notificationInfo.imageUrl != null && notificationInfo.primaryText != null && notificationInfo.secondaryText != null) {
                bitmap = getBitmapfromUrl(notificationInfo.imageUrl);
                sendNotificationwithImage(bitmap, notificationInfo);
            } else if (notificationInfo != null && notificationInfo.primaryText != null && notificationInfo.secondaryText != null) {
                sendNotification(notificationInfo);
            }
        }

    }
}
