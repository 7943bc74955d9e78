/*
 * Hosts a barcode scanning screen. onCreate inflates the layout and finds the
 * DecoratedBarcodeView, then hands it, with the activity, to a CaptureManager. The manager reads
 * its setup from the launching intent and starts decoding at once. Every later lifecycle callback
 * is forwarded to that same manager: pause, resume, destroy, saved state and permission results.
 * So capturePresenter must exist before any of those callbacks runs, and key presses reach the
 * barcode view first.
 */
package com.melnonex.smarklocking.ui.permission;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.melnonex.smarklocking.R;

import com.journeyapps.barcodescanner.CaptureManager;

/**
 * Barcode scanning screen hosting a {@link DecoratedBarcodeView}.
 */

public class CaptureActivity extends androidx.appcompat.app.AppCompatActivity {
    public DecoratedBarcodeView barcodeView;
    public CaptureManager capturePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_custom);

        capturePresenter = new CaptureManager(this, barcodeView);
        capturePresenter.initializeFromIntent(getIntent(), savedInstanceState);
        capturePresenter.decode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capturePresenter.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the first chance at each key; the activity's default key handling
        // runs only when the view returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        capturePresenter.onPause();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the manager receives the permission result; super is not called, and the annotation
        // suppresses the lint warning for that.
        capturePresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        capturePresenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capturePresenter.onSaveInstanceState(outState);
    }
}
