/*
 * Handles Firebase Cloud Messaging callbacks. A message with a data payload schedules a background
 * job and then builds a notification whose tap opens MainActivity with a "link" extra. When the
 * payload carries an image URL, Glide loads the image on the main thread and the notification is
 * posted in big-picture style. A refreshed token goes to MainActivity's handler when that
 * activity's static context is set, and otherwise into PrefManager so it can be read later.
 */
package kr.co.zenvitec.sharkmarket.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.zenvitec.sharkmarket.MainActivity;
import kr.co.zenvitec.sharkmarket.PrefManager;
import kr.co.zenvitec.sharkmarket.R;
import kr.co.zenvitec.sharkmarket.macro;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A job is scheduled for every data message, before the notification is built.
            scheduleJob();

            String pushTitle, pushMessage, pushImgUrl, pushLink;
            pushMessage = remoteMessage.getData().get("body");
            pushTitle = remoteMessage.getData().get("title");
            pushImgUrl = remoteMessage.getData().get("imgurl");
            pushLink = remoteMessage.getData().get("link");
            sendNotification(pushTitle, pushMessage, pushImgUrl, pushLink);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new FCM token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Passes the token to MainActivity's message handler, or keeps it itself while the app isn't open.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // MainActivity.mContext is static and is null when no MainActivity has set it. In that
        // case the token is kept under PrefManager's push_id key.
        Context mContext = MainActivity.mContext;
        Log.d(TAG, "sendRegistrationToServer " + token);
        if (mContext == null) {
            new PrefManager(this).setPushUUID(token);
            return;
        }
        // Message.obtain takes a pooled Message. The token travels in obj, and the cast assumes
        // mContext really is a MainActivity.
        Message m = Message.obtain();
        m.obj = token;
        ((MainActivity) mContext).messageHandler.sendMessage(m);

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // An empty title and no image or link; the link falls back to macro.serverUrl below.
        sendNotification("", messageBody, null, null);
    }

    private void sendNotification(String pushTitle, String pushMessage, String pushImgUrl, String link) {

        // PendingIntent로 MainActivity 호출
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null or empty link (length 0) is replaced by the server root URL, so the extra is
        // always present.
        if (link != null && link.length() >= 1) {
            intent.putExtra("link", link);
        } else {
            intent.putExtra("link", macro.serverUrl);
        }

        // Request code 0 with UPDATE_CURRENT means every notification shares one PendingIntent,
        // and its extras are overwritten by the newest link. ONE_SHOT lets that intent fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // This builder, which includes the large launcher icon, is used below API 26.
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_noticon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(pushTitle)
                .setContentText(pushMessage)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and above, the builder is replaced by one tied to the default channel id. That
        // builder uses DEFAULT_ALL and sets no large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, channelId)
            	.setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_noticon)
                .setContentTitle(pushTitle)
                .setContentText(pushMessage)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        }

        // A null or "" image URL posts at once. Notification id 0 is reused everywhere, so each
        // notification replaces the previous one.
        if (pushImgUrl == null || pushImgUrl.equals("")) {
            if (notificationManager != null) {
                notificationManager.notify(0, notificationBuilder.build());
            }
        } else {
            notificationBigStyle(notificationManager, notificationBuilder, pushImgUrl, pushTitle, pushMessage);
        }
    }


    private void notificationBigStyle(final NotificationManager notificationManager,
                                      final Notification.Builder notificationBuilder, final String bigImagePath, final String bigTitle, final String bigSubTitle) {
        // The style is attached to the builder here, but its title, summary and picture are only
        // filled in once the bitmap arrives.
        final Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(notificationBuilder);

        // onMessageReceived runs off the main thread, and Glide's into() and clearMemory() must
        // run on it, so the whole load is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Glide's memory cache is cleared before every load, so the image is always
                // fetched or decoded again.
                Glide.get(getApplicationContext()).clearMemory();

                // The target asks Glide for a 720 by 384 pixel bitmap, and Glide downsamples the
                // image to that size.
                Glide.with(getApplicationContext()).load(bigImagePath).asBitmap().into(new SimpleTarget<Bitmap>(720, 384) {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        Log.d(macro.TAG, "Glide onResourceReady.. Bitmap resource");
                        // A null bitmap is only logged, and it is still passed to bigPicture.
                        if (resource == null) {
                            Log.d(macro.TAG, "resource is null..");
                        }
                        bigPictureStyle.setBigContentTitle(bigTitle);
                        bigPictureStyle.setSummaryText(bigSubTitle);

                        bigPictureStyle.bigPicture(resource);
                        notificationBuilder.setStyle(bigPictureStyle);
                        notificationManager.notify(0, notificationBuilder.build());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Log.d(macro.TAG, "onLoadFailed..");
                        // If loading fails, the plain-text notification is still posted under the
                        // same id 0.
                        notificationManager.notify(0, notificationBuilder.build());
                    }
                });
            }
        });
    }
}
