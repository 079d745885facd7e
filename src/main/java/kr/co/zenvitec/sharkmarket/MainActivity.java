/*
 * Shows the store's site in a WebView and looks up scanned barcodes on the store's server.
 * onCreate creates the notification channel on Android 8.0 and later, loads the "link" extra or
 * else macro.serverUrl, and makes the scan button start a ZXing scan with ZxingActivity as the
 * capture screen. The scan's answer comes back through onActivityResult, which posts the code with
 * the WebView's user agent and toasts the reply. mContext holds the activity statically, and
 * messageHandler, running on the main looper, stores each token it receives in PrefManager.
 */
package kr.co.zenvitec.sharkmarket;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import kr.co.zenvitec.sharkmarket.net.CustomHttpClient;
import kr.co.zenvitec.sharkmarket.net.HttpError;
import kr.co.zenvitec.sharkmarket.net.HttpRequestBuilder;
import kr.co.zenvitec.sharkmarket.net.HttpResult;
import kr.co.zenvitec.sharkmarket.net.HttpResultHandler;

public class MainActivity extends Activity {

    /**
     * Set by each onCreate and never cleared here; the service test sets it to null to act as if
     * no activity were open.
     */
    public static Context mContext;

    // Keeps the push token that MyFirebaseMessagingService hands on.
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message's obj must be the token as a String, or the cast throws.
            new PrefManager(MainActivity.this).setPushUUID((String) msg.obj);
        }
    };

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications on this channel id can only show once the channel exists; creating it
            // again on a later start with the same id only updates its name.
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());

        String link = getIntent().getStringExtra("link");
        // A notification's tap intent carries "link"; a launch without it opens the store's home
        // page.
        webView.loadUrl(link != null ? link : macro.serverUrl);

        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integrator starts the capture screen for a result, so the scanned code
                // arrives in onActivityResult.
                new IntentIntegrator(MainActivity.this).setCaptureActivity(ZxingActivity.class).initiateScan();
            }
        });
    }

    // Posts a scanned code to the store's server and shows its answer; a cancelled scan sends nothing.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null result means the request code is not the scanner's, so the result goes to super.
        if (result == null || result.getContents() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The callbacks run on the main thread, which is why they can show a Toast; the request
        // body is form-encoded, as "barcode=8801234567890" in the test.
        new CustomHttpClient().send(HttpRequestBuilder.post(macro.getProductFromBarcodeUrl, webView.getSettings().getUserAgentString())
                .addParam("barcode", result.getContents()), new HttpResultHandler() {
            @Override
            public void onResponse(HttpResult response) {
                Toast.makeText(MainActivity.this, response.message(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onErrorResponse(HttpError response) {
                Toast.makeText(MainActivity.this, R.string.barcode_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
