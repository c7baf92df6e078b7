/*
 * Turns incoming push messages that carry a notification body into local notifications whose text
 * is translated into the device language. onMessageReceived rebuilds the optional image URL and
 * downloads the image on a worker thread when there is one. It then hands the text and bitmap to a
 * main-looper handler. The handler calls translateAndNotify, whose listener posts the translated
 * text, or the original text on error. showNotification checks the permission, creates the channel
 * on newer platforms and posts under one fixed id. Refreshed tokens are logged and passed to
 * saveToken.
 */
package com.draratro.aclock.androidnative;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draratro.aclock.MainActivity;
import com.draratro.aclock.R;

import jp.zalleza.android.util.ContextManager;
import translation.Translator;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the latest translator. Each message gets its own, and its listener uses the image and
     * text captured when translation starts.
     */
    Translator translator;
    /**
     * Reset at the start of each handled message; the worker thread reads its own final copy, not
     * this field.
     */
    String imageUrl = null;

    /**
     * Returns true only when POST_NOTIFICATIONS is granted; an exception from the check counts as
     * not allowed.
     */
    public static boolean canPostNotifications(Context context) {
        boolean canPost = false;
        try {
            int permCheck = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            canPost = (permCheck == PackageManager.PERMISSION_GRANTED) ? true : false;
        } catch (Exception e) {

        }

        return canPost;
    }

    private void translateAndNotify(String text, final Bitmap image) {
        // A message with no text produces no notification and starts no translation.
        if (text == null) {
            return;
        }

        translator = new Translator(new Translator.TranslationListener() {
            @Override
            public void onTranslated(String transText) {
                System.out.println("Translated Text::: "+transText);
                showNotification(transText, image);
            }

            @Override
            public void onError(String errStr) {
                System.out.println("Translated Text::: Error:: "+errStr);
                showNotification(text, image);
            }
        });
        // The source is always English and the target is the default locale's language code, such
        // as "de" for de_DE.
        translator.setSourceLanguage("en");
        translator.setTargetLanguage(Locale.getDefault().getLanguage());
        translator.setText(text);
        translator.start();
    }

    private void showNotification(String msg, Bitmap bitmap) {
        // Posts the message as a notification that opens MainActivity
        try {
            if (canPostNotifications(getApplicationContext())) {
                Intent launchIntent = new Intent(this, MainActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int pFlags = 0;
                // Android S and later reject pending intents without a mutability flag, so M and
                // later get FLAG_IMMUTABLE; older versions get FLAG_ONE_SHOT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pFlags = PendingIntent.FLAG_IMMUTABLE;
                } else {
                    pFlags = PendingIntent.FLAG_ONE_SHOT;
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), pFlags);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder;
                // The two builders differ only in the large icon, which is set when an image was
                // downloaded; both use the channel id that is registered below.
                if (bitmap != null) {
                    notificationBuilder = new NotificationCompat.Builder(ContextManager.getInstance().getContext(), "com.draratro.aclock")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(bitmap)
                            .setContentTitle(ContextManager.getInstance().getResource().getString(R.string.app_name_long))
                            .setContentText(msg)
                            .setAutoCancel(true);
                } else {
                    notificationBuilder = new NotificationCompat.Builder(ContextManager.getInstance().getContext(), "com.draratro.aclock")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(ContextManager.getInstance().getResource().getString(R.string.app_name_long))
                            .setContentText(msg)
                            .setAutoCancel(true);
                }
                notificationBuilder.setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist only from Android O. Creating a channel with an id that already
                // exists keeps its first importance, so repeating this for each message changes
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel("com.draratro.aclock", "Alpha Clock", importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
				// Before Android N there is no areNotificationsEnabled check. Notification id 0
				// means each new message replaces the previous notification.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.areNotificationsEnabled()) {
                	notificationManager.notify(0, notificationBuilder.build());
				}
            }
        } catch (Exception ex) {
            Log.e("MyFirebaseMsgService", "Could not post notification", ex);
		}
    }

    /**
     * The handler runs on the main looper, so translation starts on the main thread even when the
     * text comes from the download thread. The keys read here must match those written in
     * handOver.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String transText = msg.getData().getString("MESSAGE", null);
            translateAndNotify(transText, msg.getData().getParcelable("IMAGE"));

            // Returning false also lets the Handler's own handleMessage run, which does nothing on
            // a plain Handler.
            return false;
        }
    });

    /**
     * Hands the text, and the image when there is one, to the main-thread handler for translation.
     */
    private void handOver(String text, Bitmap image) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", text);
        // A null image is stored as null, so the handler reads back null and the notification gets
        // no large icon.
        bundle.putParcelable("IMAGE", image);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("MyFirebaseMsgService", "FCM Message Received......");
            // The app may not be running: the notification reads its context and strings here
            ContextManager.getInstance().setContext(getApplicationContext());

            // Only messages with a notification body are handled
            if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {

                Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
                System.out.println("Message Notification Body: " + remoteMessage.getNotification().getBody());

                imageUrl = null;
                // The URL is kept only when scheme, host and path are all present. It is rebuilt
                // from scheme, authority, path and encoded query, so a URL ending in ?s=2#top
                // keeps host, port and ?s=2 but loses #top.
                if (remoteMessage.getNotification().getImageUrl() != null && remoteMessage.getNotification().getImageUrl().getScheme() != null && remoteMessage.getNotification().getImageUrl().getHost() != null && remoteMessage.getNotification().getImageUrl().getPath() != null) {
                    imageUrl = remoteMessage.getNotification().getImageUrl().getScheme() + "://" + remoteMessage.getNotification().getImageUrl().getAuthority() + remoteMessage.getNotification().getImageUrl().getPath()
                            + (remoteMessage.getNotification().getImageUrl().getEncodedQuery() != null ? "?" + remoteMessage.getNotification().getImageUrl().getEncodedQuery() : "");
                }
                final String msg = remoteMessage.getNotification().getBody();
                // Final copies are captured for the worker thread because the imageUrl field is
                // reset by the next message.
                final String url = imageUrl;
                if (imageUrl != null && !imageUrl.isEmpty()) {

                    System.out.println("IMAGE URL::: "+imageUrl);

                    // The download runs off the main thread, since Android forbids network access
                    // on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = null;
                            try (InputStream istream = new URL(url).openStream()) {
                                bmp = BitmapFactory.decodeStream(istream);

                            } catch (OutOfMemoryError oome) {
                                oome.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            handOver(msg, bmp);
                        }
                    }).start();
                } else {
                    // Without an image, the text goes straight to the handler from this thread.
                    handOver(msg, null);
                }
            }
        } catch (Exception e) {
            Log.e("MyFirebaseMsgService", "Could not handle message", e);
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

        saveToken(token);
    }

    private void saveToken(String token) {
        try {
        } catch (Exception e) {

        }
    }
}
