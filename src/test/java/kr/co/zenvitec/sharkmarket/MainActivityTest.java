/*
 * Robolectric tests that drive MainActivity as a user would. shownUrl builds the activity through
 * create, start and resume and reads the last URL its WebView was told to load, so no page is
 * fetched. One test checks the manifest's launcher and the "link" extra, one checks that
 * PrefManager values outlive their instance, and the scan test follows the whole path from button
 * click through the capture screen to a POST on TestServer and the resulting toasts.
 */
package kr.co.zenvitec.sharkmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its launcher does: README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String shownUrl(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void launcherShowsStoreSiteOrTheLinkItIsGiven() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(macro.serverUrl, shownUrl(launch));
        // putExtra changes the same launch intent and returns it, so this second start carries the
        // link.
        assertEquals("http://www.store.example/event", shownUrl(launch.putExtra("link", "http://www.store.example/event")));
    }

    @Test
    public void settingsStayAcrossStarts() {
        // Three separate PrefManager instances, so the values must pass through stored preferences
        // rather than fields of one object.
        new PrefManager(app).setServerUrlData("http://www.store.example/shop");
        new PrefManager(app).setPushUUID("push-1");
        PrefManager later = new PrefManager(app);
        assertEquals("http://www.store.example/shop", later.getServerUrlData());
        assertEquals("push-1", later.getPushUUID());
    }

    @Test
    public void scanPostsTheCodeAndShowsTheServersAnswer() throws Exception {
        try (TestServer server = new TestServer().answer(200, "{\"result\":\"ok\",\"message\":\"Shark fin, 3,000 won\"}")) {
            // The field is static, so the activity built next posts to this local server.
            macro.getProductFromBarcodeUrl = server.url("/getProductFromBarcode.do");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.scan).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ZxingActivity.class.getName(), scan.intent.getComponent().getClassName());
            // Built from the captured intent to check that ZXing's scanner view inflates in
            // ZxingActivity.
            ZxingActivity capture = Robolectric.buildActivity(ZxingActivity.class, scan.intent).setup().get();
            assertNotNull(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));

            // The cancelled scan comes first; requests being 1 below proves it sent nothing.
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "8801234567890"));
            // The reply arrives on another thread and is posted to the main looper, so waitFor
            // idles it until the toast shows.
            TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Shark fin, 3,000 won", ShadowToast.getTextOfLatestToast());
            assertEquals("barcode=8801234567890", server.body);
            assertEquals("POST", server.method);
            assertEquals(1, server.requests);

            // The same server now answers 500; the count of 2 waits for the error toast after the
            // first one.
            server.answer(500, "{}");
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "8801234567890"));
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(activity.getString(R.string.barcode_error), ShadowToast.getTextOfLatestToast());
        }
    }
}
