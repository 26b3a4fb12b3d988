/*
 * Turns incoming Firebase messages into local broadcasts and system notifications, while the
 * "pref_push" preference is on. onMessageReceived first makes sure the notification channel exists
 * on Android 8.0 and later. It then broadcasts the body of any notification payload in-process and
 * passes any data payload, as JSON, to handleDataMessage. That method shows a notification for
 * system messages (type "0"). Any other type is shown only when the logged-in member's userID
 * equals the message's key. A message carrying an image URL has the picture downloaded
 * synchronously by getBitmapFromURL first. Every notification uses the same ID and channel, so
 * each new one replaces the one before.
 */
package com.jalririo.taipingshan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.activity.MainActivity;
import com.jalririo.taipingshan.tools.OfficialMember;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TaipingshanFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Passed to every notify call, so a new notification replaces the one already shown rather
     * than stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Static and shared, but reset to 0 before each notification and then pre-incremented, so the
     * count shown is always 1.
     */
    public static int numMessages;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Push stays on until the user stores false; with nothing stored, messages are handled.
        boolean pushSwitch = sharedPreferences.getBoolean("pref_push", true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(pushSwitch){
            //set NotificationChannel for Android 8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Rebuilt on every message; re-creating a channel with an existing ID leaves
                // settings the user has changed in place.
                NotificationChannel notificationChannel = new NotificationChannel("yes319", "yes319 Notifications", importance);
                notificationChannel.setDescription("yes319推播訊息");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setVibrationPattern(new long[]{500});
                notificationChannel.enableVibration(true);
                if(notificationManager != null){
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // This check comes after channel setup, so the channel exists even if no message is
            // processed.
            if (remoteMessage == null) return;

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // Only the body is sent, under the action "pushNotification", to receivers
                // registered with LocalBroadcastManager in this process; no system notification is
                // built for this payload.
                handleNotification(remoteMessage.getNotification().getBody());
            }

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                try {
                    // The data map's values are copied as they are. Any failure is logged and the
                    // message is dropped.
                    JSONObject json = new JSONObject(remoteMessage.getData());
                    // handleDataMessage catches its own exceptions, so this catch mainly covers
                    // building the JSONObject.
                    handleDataMessage(notificationManager, json);
                } catch (Exception e) {
                    Log.e("ww", "Exception: " + e.getMessage());
                }
            }
        }
        else{
            Log.i("Receiver", "push off");
        }
    }

    private void handleNotification(String message) {
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }

    private void handleDataMessage(NotificationManager notificationManager, JSONObject json) {
        try {
            // getString throws when any of these four keys is missing, which drops the whole
            // message into the JSONException log; only "image" is optional.
            String type = json.getString("type");        // type: "0" system, otherwise private
            String title = json.getString("title");      // title
            String message = json.getString("message");  // msg
            String key = json.getString("key");          // recipient userID
            String imageUrl = "";
            if(json.has("image")){
                // The image URL arrives URL-encoded and is decoded here, so "a%2Fb" becomes "a/b".
                imageUrl = java.net.URLDecoder.decode(json.getString("image"), "UTF-8");
            }

            // type rides along as an extra, so MainActivity can tell system messages from private
            // ones when the notification is tapped.
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtras(bundle);

            boolean isSuccess_notification = true;
            // Private messages start as suppressed and are shown only if a member is logged in and
            // the key matches.
            if(!type.equals("0")){  //private message
                isSuccess_notification = false;
                SharedPreferences pref = getSharedPreferences("login_member", MODE_PRIVATE);
                if(pref.getBoolean("login", false)){
                    // The match uses the userID from the decrypted stored member, not the separate
                    // "userID" preference.
                    OfficialMember member = OfficialMember.gsonRetrieve(OfficialMember.memberDecryptAES(pref.getString("data", "")));
                    if(member.getUserID().equals(key))   //addressed to the logged-in user
                        isSuccess_notification = true;
                }
            }

            if(isSuccess_notification){

                long[] vibrate = new long[]{500};

                PendingIntent pIntent;
                // Both branches use request code 0. FLAG_UPDATE_CURRENT replaces the extras of a
                // matching pending intent, while FLAG_ONE_SHOT lets the intent be sent only once.
                if(type.equals("0"))    //System message
                    pIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                else                    //Private message
                    pIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

                numMessages = 0;
                // An empty imageUrl gives an expandable text notification; otherwise the
                // downloaded picture is used both as the large icon and, via BigPictureStyle, as
                // the expanded image, with the large icon hidden once expanded.
                if(imageUrl.equals("")){
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "yes319")
                            .setChannelId("yes319")
                            .setSmallIcon(R.drawable.push_logo)
                            .setContentTitle(title)
                            .setColor(ContextCompat.getColor(this, R.color.color_primary))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setTicker(title)
                            .setLights(Color.GREEN, 1000, 1000)
                            .setVibrate(vibrate)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setNumber(++numMessages);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setAutoCancel(true);
                    // On Android 8.0 and later this depends on the "yes319" channel created in
                    // onMessageReceived.
                    notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
                else{
                    // The download blocks the calling thread until it finishes; on an IOException
                    // the builder receives null.
                    Bitmap bitmap = getBitmapFromURL(imageUrl);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "yes319")
                            .setChannelId("yes319")
                            .setSmallIcon(R.drawable.push_logo)
                            .setContentTitle(title)
                            .setColor(ContextCompat.getColor(this, R.color.color_primary))
                            .setContentText(message)
                            .setTicker(title)
                            .setLights(Color.GREEN, 1000, 1000)
                            .setVibrate(vibrate)
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setNumber(++numMessages);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setAutoCancel(true);
                    notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }

        } catch (JSONException e) {
            Log.e("ww", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("ww", "Exception: " + e.getMessage());
        }
    }

    /**
     * No timeouts are set, so a stalled server blocks for as long as the default connection waits.
     * An IOException returns null, and so does data that BitmapFactory cannot decode.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
