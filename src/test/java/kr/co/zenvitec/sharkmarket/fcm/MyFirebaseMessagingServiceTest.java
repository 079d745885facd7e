/*
 * Robolectric tests for MyFirebaseMessagingService. startApp builds MainActivity before each test,
 * so the notification channel exists and mContext is set, then creates the service. message builds
 * a data-only RemoteMessage whose "link" and "imgurl" entries are left out when null, and shown
 * reads the notification posted with id 0. The tests follow a new token into PrefManager, a data
 * message into a started MyJobService and a notification whose tap intent opens MainActivity with
 * a link, and an image message whose picture TestServer serves.
 */
package kr.co.zenvitec.sharkmarket.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import kr.co.zenvitec.sharkmarket.MainActivity;
import kr.co.zenvitec.sharkmarket.PrefManager;
import kr.co.zenvitec.sharkmarket.R;
import kr.co.zenvitec.sharkmarket.TestServer;
import kr.co.zenvitec.sharkmarket.macro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    private MyFirebaseMessagingService service;

    @Before
    public void startApp() {
        // The activity must come first: it creates the channel that the notification check below
        // needs and sets mContext for the token test.
        Robolectric.buildActivity(MainActivity.class).setup();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage message(String title, String body, String link, String imgUrl) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("store").addData("title", title).addData("body", body);
        if (link != null) builder.addData("link", link);
        if (imgUrl != null) builder.addData("imgurl", imgUrl);
        return builder.build();
    }

    private Notification shown() {
        // Gives null while nothing is posted under id 0, which the image test's waitFor relies on.
        return shadowOf(notificationManager).getNotification(0);
    }

    @Test
    public void newTokenIsKeptThroughMainActivity() {
        service.onNewToken("token-1");
        // With mContext set the token travels through messageHandler, so the main looper must run
        // before PrefManager holds it; with mContext null below no idling is done, so that token
        // must be stored at once.
        shadowOf(getMainLooper()).idle();
        assertEquals("token-1", new PrefManager(app).getPushUUID());

        // A token refreshed while the app isn't open is kept too.
        MainActivity.mContext = null;
        service.onNewToken("token-2");
        assertEquals("token-2", new PrefManager(app).getPushUUID());
    }

    @Test
    public void dataMessageRunsTheJobAndShowsANotificationThatOpensItsLink() {
        service.onMessageReceived(message("Sale", "Half price", "http://www.store.example/sale", null));

        // The GooglePlayDriver here starts the job's service directly, so the shadow application
        // records the intent.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        // startCommand runs onStartJob; isStoppedBySelf holds only if onStartJob returned false,
        // since JobService then calls stopSelf.
        MyJobService jobService = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        assertTrue(shadowOf(jobService).isStoppedBySelf());

        Notification notification = shown();
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        // getSavedIntent gives the intent wrapped in the PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.store.example/sale", open.getStringExtra("link"));

        // The next message, without a link, opens the store site, not the first message's link.
        service.onMessageReceived(message("News", "Hello", null, null));
        // The second notification replaces id 0, so shown() now reads it, and its link falls back
        // to macro.serverUrl.
        assertEquals(macro.serverUrl, shadowOf(shown().contentIntent).getSavedIntent().getStringExtra("link"));
    }

    @Test
    public void imageMessageShowsThePictureBig() throws Exception {
        // A blank 72 by 38 PNG, served as the body of every answer.
        BufferedImage image = new BufferedImage(72, 38, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        try (TestServer server = new TestServer()) {
            server.contentType = "image/png";
            server.answer = png.toByteArray();
            service.onMessageReceived(message("Sale", "Half price", null, server.url("/banner.png")));
            // The picture is fetched on another thread, so the notification only appears after the
            // main looper has run.
            TestServer.waitFor(() -> shown() != null);
            Notification notification = shown();
            // EXTRA_TEMPLATE holds the name of the style class the notification was built with.
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));

            // An image that fails to load still shows the message, without the picture.
            notificationManager.cancelAll();
            // The 404 still carries the PNG bytes in its body; only the text of the notification
            // is checked.
            server.code = 404;
            service.onMessageReceived(message("News", "Hello", null, server.url("/gone.png")));
            TestServer.waitFor(() -> shown() != null);
            assertEquals("Hello", shown().extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
