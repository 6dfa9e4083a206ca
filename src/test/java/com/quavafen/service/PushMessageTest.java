/*
 * Hands the app's Firebase messaging service a message and a new token directly, as Firebase
 * would. The test then expects exactly one notification, whose tap intent opens MainActivity, and
 * that activity's WebView loads the goTo path on BASE_URL. It also expects FirebaseHelper to
 * report the new token as the current one.
 */
package com.quavafen.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.quavafen.Constants;
import com.quavafen.FirebaseHelper;
import com.quavafen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * What Firebase hands to the app's messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aMessageBecomesANotificationThatOpensItsPage() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("from", "sender-1");
        // title and body become the notification's title and text, and goTo travels in the tap
        // intent as notificationUrl.
        data.putString("title", "New challenge");
        data.putString("body", "Join the step challenge");
        data.putString("goTo", "/goal/overview");

        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New challenge", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Join the step challenge", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped by the PendingIntent, so its target and extras
        // can be checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("/goal/overview", tap.getStringExtra("notificationUrl"));

        // Starting MainActivity with that same intent checks the receiving side: the path is
        // appended to BASE_URL, giving BASE_URL plus /goal/overview.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        WebView webView = (WebView) shadowOf(opened).getContentView();
        assertEquals(Constants.BASE_URL + "/goal/overview", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theSameServiceKeepsARefreshedToken() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-9");
        // Reading the token back through FirebaseHelper shows that the service stores it where the
        // rest of the app looks for it.
        assertEquals("token-9", FirebaseHelper.getCurrentToken());
    }
}
