/*
 * Feeds data messages straight into the app's Firebase messaging service, then inspects what
 * NotificationManager received through Robolectric's shadow, along with Home's unread badge. A
 * push with empty fields must give a plain notification whose tap opens the list as type "Custom".
 * A push with a content id, operation, image URL and link must give a big-picture notification
 * whose tap carries type "document", the link and a from-notification flag. That second tap intent
 * then opens the list, which must load rows from the test server.
 */
package com.valbefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;
import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.NotificationListActivity;
import com.valbefen.services.MyFirebaseMessagingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 19: a pushed data message becomes a notification that opens the list; Home's badge shows. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Builds a RemoteMessage from data keys only, with no notification payload, and calls
     * onMessageReceived on a newly created service instance, so each push runs in-process on the
     * test thread.
     */
    private static void push(String contentId, String operation, String image, String link) {
        Bundle data = new Bundle();
        data.putString("title", "Announcement");
        data.putString("message", "Press team meeting");
        data.putString("content_id", contentId);
        data.putString("operation", operation);
        data.putString("image", image);
        data.putString("link", link);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushPostsNotificationsThatOpenTheListAndShowsHomeBadge() throws Exception {
        // Home is opened before any push so that it is alive to show the badge when the message
        // arrives.
        HomeActivityNew home = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        View badge = home.findViewById(R.id.txtNotifCount);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        push("", "", "", "");
        // The badge is read only after the main looper drains, because the update may be posted
        // rather than done inline.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification text = shown.get(0);
        // The notification must be posted on "admin_channel", a channel id that notifications need
        // from Android O onwards.
        assertEquals("admin_channel", text.getChannelId());
        // The title is trimmed before comparison because only its visible text matters here.
        assertEquals("Announcement", text.extras.getCharSequence(Notification.EXTRA_TITLE).toString().trim());
        assertEquals("Press team meeting", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent packed inside the notification's PendingIntent, so the
        // tap target is checked without firing it.
        Intent tap = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(NotificationListActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Custom", tap.getStringExtra("type"));

        // startServer returns the server's base URL, so the pushed image points to a file the test
        // server serves.
        String image = TestSupport.startServer() + "files/notice_01.png?v=1";
        push("12", "new press note uploaded", image, "https://example.com/note");
        // No looper idling is needed here: by the time push returns, the picture notification is
        // already posted with its image fetched.
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // The order of getAllNotifications is not relied on; the new one is whichever entry is not
        // the first notification.
        Notification picture = shown.get(0) == text ? shown.get(1) : shown.get(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap bitmap = picture.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull("the pushed image was not fetched", bitmap);
        tap = shadowOf(picture.contentIntent).getSavedIntent();
        assertEquals("document", tap.getStringExtra("type"));
        assertEquals("https://example.com/note", tap.getStringExtra("link"));
        assertTrue(tap.getBooleanExtra("isFromNotification", false));

        // The list loads row images with Picasso, so its provider is registered before the list is
        // built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, tap).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvNotification);
        TestSupport.await("the notification list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
    }
}
