/*
 * Launcher.start puts the code under PARAM_LOGIN_CODE, and onCreate reads it from there. The
 * layout is inflated only when a code is present, and each view lookup is null-checked, so a
 * layout that lacks one of the views still opens.
 */
package com.melnonex.smarklocking.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.core.utils.LogUtils;
import com.core.utils.StatusBarUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.melnonex.smarklocking.R;

import app.ui.styleables.ViewIds;

/**
 * Shows a login code and its QR image, for a new device to scan or type. Opened without a code,
 * it hands over to BindDeviceActivity, which creates one and comes back here with it.
 */
public final class BindDeviceDetailActivity extends FragmentActivity {
    /**
     * One shared Launcher instance serves Java callers as
     * BindDeviceDetailActivity.launcher.start(...).
     */
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public final void start(Context context, String loginCode) {
            if (context != null) {
                Intent intent = new Intent(context, BindDeviceDetailActivity.class);
                intent.putExtra("PARAM_LOGIN_CODE", loginCode);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        // Alpha 0 gives a = 255, so the colour's own alpha is kept and the bar shows
        // mine_common_bg as it is.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_common_bg), 0);
        String loginCode = getIntent().getStringExtra("PARAM_LOGIN_CODE");
        // An empty string is treated the same as a missing extra.
        if (loginCode == null || loginCode.length() == 0) {
            BindDeviceActivity.Companion.start(this);
            // Finishing after the hand-over keeps this empty screen off the back stack.
            finish();
            return;
        }
        setContentView(R.layout.activity_bind_device_detail);
        ImageView back = findViewById(ViewIds.ivBack);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        TextView codeView = findViewById(R.id.tvLoginCode);
        if (codeView != null) {
            codeView.setText(loginCode);
        }
        try {
            // The bitmap is 400 by 400 pixels. On WriterException the image view stays empty while
            // the code text still shows.
            Bitmap bitmap = new BarcodeEncoder().encodeBitmap(loginCode, BarcodeFormat.QR_CODE, 400, 400);
            ImageView qrCodeView = findViewById(ViewIds.ivQrCode);
            if (qrCodeView != null) {
                qrCodeView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            // String.valueOf turns a null message into "null".
            LogUtils.INSTANCE.e("BindDeviceDetailActivity", String.valueOf(e.getMessage()));
        }
    }
}
