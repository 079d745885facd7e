package kr.co.zenvitec.sharkmarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals("http://www.store.example/event", shownUrl(launch.putExtra("link", "http://www.store.example/event")));
    }

    @Test
    public void settingsStayAcrossStarts() {
        new PrefManager(app).setServerUrlData("http://www.store.example/shop");
        new PrefManager(app).setPushUUID("push-1");
        PrefManager later = new PrefManager(app);
        assertEquals("http://www.store.example/shop", later.getServerUrlData());
        assertEquals("push-1", later.getPushUUID());
    }
}
