/*
 * Firebase messaging service that saves each refreshed push token in private shared preferences
 * and turns incoming messages into a system notification that opens the login screen. The token is
 * stored under the key FCM_TOKEN_VALUE in the FCM_TOKEN preference file for other code to read. A
 * message is shown only when it carries both a data payload and a notification block; other
 * messages are just logged.
 */
package com.soldanor.hogwarts.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.login.LoginActivity;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("ToraLog", "Refreshed token: " + token);

        // commit writes synchronously, so the new token is stored before the method returns.
        SharedPreferences sharedPreferences = getSharedPreferences("FCM_TOKEN", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("FCM_TOKEN_VALUE", token);
        mEditor.commit();

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d("ToraLog", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload and a notification block to show.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null) {

            // From Android O a notification must name an existing channel; this channel is created
            // below before notify, and creating it again on later messages leaves any user
            // settings for it unchanged.
            String channelId = "Default";
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and FLAG_ACTIVITY_CLEAR_TOP
            // brings an existing login activity to the top instead of stacking another one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed ID 0 makes each new message replace the previous notification instead of
            // adding another.
            notificationManager.notify(0, builder.build());
        }
    }
}
