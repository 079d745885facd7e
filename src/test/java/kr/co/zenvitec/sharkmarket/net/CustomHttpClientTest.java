package kr.co.zenvitec.sharkmarket.net;

import static org.junit.Assert.assertArrayEquals;

import android.os.Build;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest {

    @Test
    public void preLollipopSocketsSpeakOnlyTls12() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SSLSocketFactory factory = CustomHttpClient.enableTls12OnPreLollipop(new OkHttpClient.Builder()).build().sslSocketFactory();
            try (SSLSocket socket = (SSLSocket) factory.createSocket("127.0.0.1", server.getLocalPort())) {
                assertArrayEquals(new String[] {"TLSv1.2"}, socket.getEnabledProtocols());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
