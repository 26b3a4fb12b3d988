package com.jalririo.taipingshan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;
import com.jalririo.taipingshan.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** Drives the registered messaging service as Firebase would: a new token, then data messages. */
public class TaipingshanFirebaseMessagingServiceTest extends StandInTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The service the manifest registers for com.google.firebase.MESSAGING_EVENT. */
    private static TaipingshanFirebaseInstanceIDService service() {
        return Robolectric.setupService(TaipingshanFirebaseInstanceIDService.class);
    }

    private static RemoteMessage message(String type, String key, String... more) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", "新物件上架");
        data.putString("message", "信義區三房今日上架");
        data.putString("key", key);
        // The extra arguments are key/value pairs that overwrite the defaults above, e.g.
        // ("title", "好消息…") replaces the default title; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) data.putString(more[i], more[i + 1]);
        return new RemoteMessage(data);
    }

    private List<Notification> shown() {
        // The shadow records every notification posted in this test, so an empty list means the
        // service posted nothing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenIsStoredAndBoundToTheMember() throws Exception {
        service().onNewToken("token-1");
        // An empty string default makes a missing token fail the comparison instead of throwing a
        // NullPointerException.
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_FCM_TOKEN", ""));
        List<Map<String, Object>> tokens = server.list("tokens");
        // The same list object is polled, so entries the server adds later become visible to
        // waitFor.
        waitFor(() -> tokens.size() == 1);
        // No one is logged in yet, so the token is bound to an empty user ID.
        assertEquals("", tokens.get(0).get("userID"));

        // Logged in, the next token replaces the old one (sent as oldToken) and names the agent.
        logIn("agent01");
        service().onNewToken("token-2");
        // The size staying at 1 shows the new token replaced the old entry rather than being added
        // beside it.
        waitFor(() -> tokens.size() == 1 && tokens.get(0).get("token").equals("token-2"));
        assertEquals("agent01", tokens.get(0).get("userID"));
    }

    @Test
    public void aSystemMessageShowsANotificationThatOpensTheApp() {
        service().onMessageReceived(message("0", "all"));
        Notification n = shown().get(0);
        assertEquals("新物件上架", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("信義區三房今日上架", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Commas, colons and slashes in the texts are kept as sent.
        service().onMessageReceived(message("0", "all", "title", "好消息: 信義區, 三房/兩廳 {新}"));
        assertEquals("好消息: 信義區, 三房/兩廳 {新}", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void privateMessagesOnlyReachTheirAgentAndNothingWithPushOff() throws Exception {
        // The checks run in order: logged out, then logged in as a different agent, then push
        // switched off; only the final call with push on may post.
        service().onMessageReceived(message("1", "agent01"));
        assertTrue(shown().isEmpty());
        logIn("agent01");
        service().onMessageReceived(message("1", "agent02"));
        assertTrue(shown().isEmpty());
        // commit() writes synchronously, so the next service call already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_push", false).commit();
        service().onMessageReceived(message("1", "agent01"));
        assertTrue(shown().isEmpty());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_push", true).commit();
        service().onMessageReceived(message("1", "agent01"));
        assertEquals(1, shown().size());
    }

    @Test
    public void aMessageWithAnImageCarriesThePicture() throws Exception {
        String url = app.getString(R.string.Server) + "images/left/no_photo_1.png";
        // The image URL is sent URL-encoded, so the service has to decode it before fetching.
        service().onMessageReceived(message("0", "all", "image", URLEncoder.encode(url, "UTF-8")));
        Bitmap picture = (Bitmap) shown().get(0).extras.get(Notification.EXTRA_PICTURE);
        assertEquals(4, picture.getWidth());
    }
}
