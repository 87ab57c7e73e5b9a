/*
 * Turns each incoming Firebase data message into a system notification that opens
 * NotificationListActivity. onMessageReceived copies the known payload keys into a
 * PushNotificationGetSet and pings HomeActivityNew's handler if one is set. It then hands the
 * object to setupChannelsForNormal on Android O and later, or to sendNotification below that. Both
 * builders choose intent extras from content_id and operation, use one random number as both the
 * PendingIntent request code and the notification id, and fetch a picture through getBitmapFromURL
 * when an image URL is present. They post through notificationManager, which onMessageReceived
 * sets first.
 */
package com.valbefen.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valbefen.R;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.NotificationListActivity;
import com.valbefen.getset.PushNotificationGetSet;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Id of the one channel that setupChannelsForNormal creates and its builders use. Once a
     * channel with this id exists, calling createNotificationChannel again only updates its name
     * and description; sound, vibration, lights and importance stay as first created or as the
     * user changed them.
     */
    private static final String ADMIN_CHANNEL_ID = "admin_channel";
    private static final String TAG = "CONGRESSSANDESH SERVICE";
    private ArrayList<Integer> listExistingIds = new ArrayList<>();
    private NotificationManager notificationManager;
    public static ArrayList<PushNotificationGetSet> listNotifications;
    private static final String GROUP_KEY_BUNDLED = "group_key_bundled";
    private String conversationCount = "", messageCount = "";
    private ArrayList<String> conversationIds;
    private String chatFromName = "";
    private SessionManager sessionManager;
    private NotificationCompat.Builder builder;
    private NotificationCompat.Builder notification;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        sessionManager = new SessionManager(this);
        try {
            // The data map holds only string values, so each entry of the JSONObject built from it
            // below can be read with getString.
            Map<String, String> map = message.getData();
            Log.e("##### NOTI JSON", "======> " + message.getData().toString());

            JSONObject json = new JSONObject(map);
            PushNotificationGetSet pushNotificationGetSet = new PushNotificationGetSet();

            // Each key is copied only when present, after passing through
            // AppUtils.getValidAPIStringResponse; an absent key leaves that field at whatever
            // PushNotificationGetSet starts with, and the builders later call length() on
            // content_id and image.
            if (json.has("title")) {
                pushNotificationGetSet.setTitle(AppUtils.getValidAPIStringResponse(json.getString("title")));
            }
            if (json.has("content_id")) {
                pushNotificationGetSet.setContent_id(AppUtils.getValidAPIStringResponse(json.getString("content_id")));
            }
            if (json.has("message")) {
                pushNotificationGetSet.setMessage(AppUtils.getValidAPIStringResponse(json.getString("message")));
            }
            if (json.has("operation")) {
                pushNotificationGetSet.setOperation(AppUtils.getValidAPIStringResponse(json.getString("operation")));
            }
            if (json.has("image")) {
                pushNotificationGetSet.setImage(AppUtils.getValidAPIStringResponse(json.getString("image")));
            }
            if (json.has("link")) {
                pushNotificationGetSet.setLink(AppUtils.getValidAPIStringResponse(json.getString("link")));
            }

            // Both builders post through this field, so it has to be assigned here before either
            // one is called.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // handler is a static field on HomeActivityNew; when it is set, it receives a message
            // with what = 222, sent before the notification is built.
            if (HomeActivityNew.handler != null) {
                Message msg = Message.obtain();
                msg.what = 222;
                HomeActivityNew.handler.sendMessage(msg);
            }


            // NotificationChannel exists only from API 26, so older devices take sendNotification,
            // which sets no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupChannelsForNormal(pushNotificationGetSet);
            } else {
                sendNotification(pushNotificationGetSet);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts the notification on API 26 and later: chooses the intent, registers the
     * channel, then posts either a picture notification or a text notification.
     */
    private void setupChannelsForNormal(PushNotificationGetSet pushGetter) {
        try {
            PendingIntent contentIntent;
            Intent notificationIntent;
            // nextInt(1000) returns 0 to 999, so the id falls in 1 to 1000; a draw of 250 gives
            // 750. Two messages that draw the same id replace one another, because notify with an
            // existing id updates that notification.
            int notificationId = 1000;
            notificationId -= new Random().nextInt(notificationId);
            // With a non-empty content_id, operation (compared ignoring case) picks the type
            // extra: the press note string gives "document", the campaign string "campaign", the
            // resource center string "resource_center", and any other value "video". An empty
            // content_id gives "Custom" with an empty link.
            if (pushGetter.getContent_id().length() > 0) {
                if (pushGetter.getOperation().equalsIgnoreCase("New Press Note Uploaded")) {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("isFromNotification", true);
                    notificationIntent.putExtra("type", "document");
                    notificationIntent.putExtra("link", pushGetter.getLink());

                } else if (pushGetter.getOperation().equalsIgnoreCase("Started new campaign")) {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("isFromNotification", true);
                    notificationIntent.putExtra("type", "campaign");
                    notificationIntent.putExtra("link", pushGetter.getLink());


                } else if (pushGetter.getOperation().equalsIgnoreCase("New Resource Center Doc Uploaded")) {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("isFromNotification", true);
                    notificationIntent.putExtra("type", "resource_center");
                    notificationIntent.putExtra("link", pushGetter.getLink());

                } else {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("type", "video");
                    notificationIntent.putExtra("link", pushGetter.getLink());
                    notificationIntent.putExtra("isFromNotification", true);

                }
            } else {
                notificationIntent = new Intent(this, NotificationListActivity.class);
                notificationIntent.putExtra("type", "Custom");
                notificationIntent.putExtra("link", "");
                notificationIntent.putExtra("isFromNotification", true);

            }

            // With CLEAR_TOP, any activities above an existing NotificationListActivity in the
            // task are finished when the notification is tapped.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT overwrites the extras of a live PendingIntent with the same
            // request code. The random notificationId keeps different notifications from sharing
            // extras.
            contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // The title goes inside bold tags without escaping, so any markup in it is interpreted
            // as well; a null title would show as the text "null".
            Spanned notificationTitle = Html
                    .fromHtml("<b>" + pushGetter.getTitle() + "</b> ");


            CharSequence name = getString(R.string.notifications_admin_channel_name);
            String description = getString(R.string.notifications_admin_channel_description);
            // IMPORTANCE_DEFAULT lets the channel make sound without a heads-up popup.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(ADMIN_CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setShowBadge(true);
            mChannel.enableLights(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.setLightColor(Color.BLUE);
            mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    , audioAttributes);
            mChannel.enableVibration(true);
            // The first value is a delay before vibrating: wait 100 ms, then vibrate for 1000 ms.
            mChannel.setVibrationPattern(new long[]{100, 1000});

            // With no NotificationManager, nothing is registered or posted.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
                if (pushGetter.getImage().length() > 0) {

                    // setStyle is called twice, and the later BigPictureStyle replaces the
                    // BigTextStyle, so the expanded view shows the picture with the message as
                    // summary. The image URL is trimmed and each space becomes %20, so "photo
                    // 1.jpg " becomes "photo%201.jpg"; no other characters are encoded.
                    Notification notification = new Notification.Builder(this, ADMIN_CHANNEL_ID)
                            .setContentTitle(notificationTitle)
                            .setContentText(pushGetter.getMessage())
                            .setColor(Color.parseColor("#074dac"))
                            .setStyle(new Notification.BigTextStyle().bigText(pushGetter.getMessage()))
                            .setSmallIcon(R.drawable.ic_logo_notification)
                            .setAutoCancel(true)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(getBitmapFromURL(pushGetter.getImage().trim().replace(" ", "%20")))
                                    .setBigContentTitle(notificationTitle)
                                    .setSummaryText(pushGetter.getMessage()))
                            .setContentIntent(contentIntent)
                            .build();

                    // Posted under the random id, so each message normally adds a separate
                    // notification.
                    notificationManager.notify(notificationId, notification);
                } else {
                    Notification notification = new Notification.Builder(this, ADMIN_CHANNEL_ID)
                            .setContentTitle(notificationTitle)
                            .setContentText(pushGetter.getMessage())
                            .setColor(Color.parseColor("#074dac"))
                            .setStyle(new Notification.BigTextStyle().bigText(pushGetter.getMessage()))
                            .setSmallIcon(R.drawable.ic_logo_notification)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .build();

                    notificationManager.notify(notificationId, notification);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-O path: chooses the intent the same way as setupChannelsForNormal, then posts through
     * NotificationCompat with no channel id, either as a text notification or as a picture
     * notification.
     */
    private void sendNotification(PushNotificationGetSet pushGetter) {

        try {

            PendingIntent contentIntent;
            Intent notificationIntent;

            int notificationId = 1000;
            // Same draw as in setupChannelsForNormal: an id from 1 to 1000.
            notificationId -= new Random().nextInt(notificationId);
            if (pushGetter.getContent_id().length() > 0) {
                if (pushGetter.getOperation().equalsIgnoreCase("New Press Note Uploaded")) {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("isFromNotification", true);
                    notificationIntent.putExtra("type", "document");
                    notificationIntent.putExtra("link", pushGetter.getLink());

                } else if (pushGetter.getOperation().equalsIgnoreCase("Started new campaign")) {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("isFromNotification", true);
                    notificationIntent.putExtra("type", "campaign");
                    notificationIntent.putExtra("link", pushGetter.getLink());


                } else if (pushGetter.getOperation().equalsIgnoreCase("New Resource Center Doc Uploaded")) {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("isFromNotification", true);
                    notificationIntent.putExtra("type", "resource_center");
                    notificationIntent.putExtra("link", pushGetter.getLink());

                } else {
                    notificationIntent = new Intent(this, NotificationListActivity.class);
                    notificationIntent.putExtra("type", "video");
                    notificationIntent.putExtra("link", pushGetter.getLink());
                    notificationIntent.putExtra("isFromNotification", true);

                }
            } else {
                notificationIntent = new Intent(this, NotificationListActivity.class);
                notificationIntent.putExtra("type", "Custom");
                notificationIntent.putExtra("link", "");
                notificationIntent.putExtra("isFromNotification", true);

            }
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Used only by the picture branch; the text branch takes its sound from DEFAULT_ALL.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // An empty image URL takes the text layout, with the app icon as large icon; any
            // non-empty URL takes the picture branch, where the inner length check then always
            // holds.
            if (pushGetter.getImage().length() == 0 || pushGetter.getImage().equalsIgnoreCase("")) {

                Spanned notificationTitle = Html
                        .fromHtml("<b>" + pushGetter.getTitle() + "</b> ");

                Bitmap picture = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo_notification);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setColor(Color.parseColor("#074dac"))
                        .setContentTitle(notificationTitle)
                        .setContentText(pushGetter.getMessage())
                        .setSmallIcon(R.drawable.ic_logo_notification)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(picture)
                        .setContentIntent(contentIntent);

                // When expanded, the text layout shows the bold title and the full message.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(notificationTitle);
                bigTextStyle.bigText(pushGetter.getMessage());
                builder.setStyle(bigTextStyle);
                notificationManager.notify(notificationId,
                        builder.build());

            } else {
                if (pushGetter.getImage().length() > 0) {
                    Spanned notificationTitle = Html.fromHtml("<b>" + pushGetter.getTitle() + "</b> ");

                    // This branch sets sound, vibration and lights one by one: wait 1000 ms and
                    // then vibrate 1000 ms, with a red light 3000 ms on and 3000 ms off; the
                    // picture comes from getBitmapFromURL, with spaces in the URL turned into %20.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_logo_notification)
                            .setColor(Color.parseColor("#074dac"))
                            .setContentTitle(notificationTitle)
                            .setAutoCancel(true)
                            .setContentText(pushGetter.getMessage())
                            .setVibrate(new long[]{1000, 1000})
                            .setLights(Color.RED, 3000, 3000)
                            .setSound(alarmSound)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(pushGetter.getImage().trim().replace(" ", "%20")))
                                    .setSummaryText(pushGetter.getMessage())).setContentIntent(contentIntent);
                    notificationManager.notify(notificationId,
                            builder.build());
                }

            }

        } catch (Exception e) {
            // A failure while building or posting, such as a null field reaching length(), is
            // printed and no notification appears.
            e.printStackTrace();
        }
    }

    /**
     * Blocks on the network. Here it runs inside onMessageReceived, which Firebase calls off the
     * main thread. Returns null on IOException. decodeStream also returns null when the body is
     * not a decodable image. The stream is closed and the connection released either way.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            // An invalid URL string throws MalformedURLException, which is an IOException, so it
            // also ends in the null return.
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
