/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity, taking
 * title and body from the message's data map. A goTo path is attached as the notificationUrl extra
 * only when the backend prefix plus goTo forms a valid URL. A day-and-time number serves as both
 * the PendingIntent request code and the notification id. Android O and newer use a channel from
 * resources, older versions NotificationCompat with the message's from value as channel.
 */
package com.quavafen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavafen.MainActivity;
import com.quavafen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseIdService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        showNotification(message, message.getFrom());
    }

    /**
     * For day 07 at 13:05:09 this gives 7130509; the largest value, 31235959, fits in an int. Two
     * messages in the same second share an id, so the later notification replaces the earlier.
     */
    public int createID() {
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }

    public void showNotification(RemoteMessage message, String channelId) {
        //Intent, um zur WebView zu wechseln, ohne die App doppelt offen zu haben:
        Intent intent = new Intent(this, MainActivity.class);
        //setze das KEY-VALUE-PAIR goTo/Wert als notificationUrl:
        String appPath = "https://www.backend.example";
        // The prefix only serves the validity check; the extra below stores the raw goTo value.
        final String appUrl = appPath + message.getData().get("goTo");
        boolean isAppUrl = URLUtil.isValidUrl(appUrl);
        if(isAppUrl) {
            Log.d("FIREBASEMESSAGINGSERVICE set goTo", message.getData().get("goTo"));
            // CLEAR_TOP with SINGLE_TOP hands the intent to an existing top MainActivity through
            // onNewIntent instead of stacking a second instance.
            intent.putExtra("notificationUrl", message.getData().get("goTo"))
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
        }
        int notificationId = createID();
        Log.d("FIREBASEMESSAGINGSERVICE", Integer.toString(notificationId));
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from M on, so older versions fall back to FLAG_ONE_SHOT.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Using the notification id as request code keeps each PendingIntent distinct, since
            // the system ignores extras when matching them.
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        else{
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, getString(R.string.firebase_default_channel_id))
                    .setAutoCancel(true)
                    .setContentTitle(message.getData().get("title"))
                    .setContentText(message.getData().get("body"))
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false).setStyle(new Notification.BigTextStyle()
                            .bigText(message.getData().get("body")));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Log.d("FIREBASEMESSAGINGSERVICE", Integer.toString(notificationId));
            notificationManager.notify(notificationId, builder.build());
        }
        else{
            // Versions before O ignore the channel id, so the from value here has no visible
            // effect.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle(message.getData().get("title"))
                    .setContentText(message.getData().get("body"))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message.getData().get("body")));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
