/*
 * Shows a QR code for following a WeChat account. onCreate makes the status bar transparent, sets
 * the layout and wires the back button. It then asks the server for QR content using the device id
 * and the stored token. The returned string is encoded on the device into a bitmap and shown in
 * ivQrCode, and a failed request only shows its message in a toast.
 */
package com.melnonex.smarklocking.ui.mine;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.utils.OSUtils;

import com.google.zxing.WriterException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.BarcodeFormat;
import com.hjq.toast.ToastUtils;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import app.network.api.ApiService;
import app.ui.styleables.ViewIds;

import androidx.fragment.app.FragmentActivity;
public final class FollowWechatQRActivity extends FragmentActivity {
    /**
     * Static navigator, so callers open this screen with
     * FollowWechatQRActivity.Companion.start(context).
     */
    public static final FollowWechatQRNavigator Companion = new FollowWechatQRNavigator();

    public static final class FollowWechatQRNavigator {
        public FollowWechatQRNavigator() {
        }

        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, FollowWechatQRActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(bundle);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_follow_wechat_qr_code);
        // Views are wired before the request goes out, so the back button works while the QR
        // content is still loading.
        initView();
        loadWechatQrCode();
    }

    public final void initView() {
        ImageView backView = (ImageView) findViewById(ViewIds.ivBack);
        if (backView != null) {
            backView.setOnClickListener(view -> onBackClicked(this, view));
        }
    }

    public static final void onBackClicked(FollowWechatQRActivity followWechatQRActivity, View view) {
        followWechatQRActivity.finish();
    }

    public final void loadWechatQrCode() {
        // The token defaults to null here when none is stored. The request runs on an IO thread
        // and the result is delivered on the main thread, where generateQrCode updates the view.
        RetrofitClient.Companion.getInstance().create(ApiService.class).createWechatQrCode(OSUtils.INSTANCE.getAndroidId(), SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", null)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<String>() {
            @Override
            public void onSuccess(String qrContent) {
                // The server returns the text to encode, not an image; the bitmap is built on the
                // device.
                FollowWechatQRActivity.this.generateQrCode(qrContent);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the toast.
                ToastUtils.show(String.valueOf(message));
            }
        });
    }

    /**
     * Encodes content with format QR_CODE at 400 by 400 pixels and shows the bitmap in ivQrCode. If
     * a WriterException is thrown while encoding, it is only logged and the view keeps its previous
     * image.
     */
    public final void generateQrCode(String content) {
        BarcodeEncoder encoder = new BarcodeEncoder();
        try {
            // MultiFormatWriter builds the QR bit matrix, and BarcodeEncoder turns it into a
            // black-and-white bitmap of the same size.
            Bitmap bitmap = encoder.createBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400));
            ImageView qrCodeView = (ImageView) findViewById(ViewIds.ivQrCode);
            if (qrCodeView != null) {
                qrCodeView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            // Logged under the class name as its tag.
            LogUtils.INSTANCE.e("FollowWechatQRActivity", String.valueOf(e.getMessage()));
        }
    }
}
