/*
 * A barcode capture screen that runs the scanning library's CaptureActivity unchanged.
 */
package kr.co.zenvitec.sharkmarket;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ZxingActivity extends CaptureActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
