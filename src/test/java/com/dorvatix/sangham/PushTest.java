/*
 * Feeds RemoteMessages straight into FcmMessagingService and checks what NotificationManager then
 * holds: one notification per message. Each notification gets BigTextStyle without an image and
 * BigPictureStyle with one. Its content PendingIntent opens NotiLoadMoreActivity with the
 * OPEN_ACTIVITY_NOTIFICATION action and the message data as extras. A refreshed token is then
 * expected in the fcmToken preference.
 */
package com.dorvatix.sangham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvatix.sangham.blood_bank.static_methods;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** Push messages as FCM delivers them to the manifest's messaging service, and token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a data-only message where module is always rss_noti and target_item is "t" plus the
     * id, so id 11 gives t11. The body is "Body of " plus the title. The image entry is added only
     * when image is not null.
     */
    private static RemoteMessage message(String id, String title, String image) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", id).addData("module", "rss_noti").addData("target_item", "t" + id)
                .addData("title", title).addData("body", "Body of " + title);
        if (image != null) b.addData("image", image);
        return b.build();
    }

    @Test
    public void eachMessagePostsANotificationThatOpensWithItsOwnExtras() throws InterruptedException {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        service.onMessageReceived(message("11", "First", null));
        // the notification id is the time in ms: two messages come at least a few ms apart
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        // Also moves the real clock on, so the two messages get different millisecond ids.
        Thread.sleep(5);
        // The image URL sits under getBaseUrl, and this is the message expected to use
        // BigPictureStyle.
        service.onMessageReceived(message("12", "Second", static_methods.getBaseUrl(app) + "uploads/noti1.png"));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // The test does not rely on the order of getAllNotifications; each notification is picked
        // by its title.
        Notification first = "First".equals(posted.get(0).extras.getString(Notification.EXTRA_TITLE)) ? posted.get(0) : posted.get(1);
        Notification second = first == posted.get(0) ? posted.get(1) : posted.get(0);
        assertEquals("Body of First", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), first.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigPictureStyle.class.getName(), second.extras.getString(Notification.EXTRA_TEMPLATE));
        // Distinct request codes keep the two PendingIntents from being treated as one, so each
        // keeps its own extras, as the id check for the second one shows.
        assertNotEquals(shadowOf(first.contentIntent).getRequestCode(), shadowOf(second.contentIntent).getRequestCode());

        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(NotiLoadMoreActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("OPEN_ACTIVITY_NOTIFICATION", tap.getAction());
        assertEquals("11", tap.getStringExtra("id"));
        assertEquals("rss_noti", tap.getStringExtra("module"));
        assertEquals("t11", tap.getStringExtra("target_item"));
        assertEquals("First", tap.getStringExtra("title"));
        assertEquals("12", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("id"));

        // The new token is expected to be stored under fcmToken.
        service.onNewToken("token-xyz");
        assertEquals("token-xyz", static_methods.getPref(app, "fcmToken", null));
    }
}
