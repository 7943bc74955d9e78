package com.melnonex.smarklocking.ui.permission;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.melnonex.smarklocking.R;

import e.k.a.k_2;

/**
 * Barcode scanning screen hosting a {@link DecoratedBarcodeView}.
 */

public class CaptureActivity extends androidx.appcompat.app.AppCompatActivity {
    public DecoratedBarcodeView barcodeView;
    public k_2 capturePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_custom);

        capturePresenter = new k_2(this, barcodeView);
        capturePresenter.m(getIntent(), savedInstanceState);
        capturePresenter.i();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capturePresenter.u();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        capturePresenter.v();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capturePresenter.w(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        capturePresenter.x();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capturePresenter.y(outState);
    }
}
