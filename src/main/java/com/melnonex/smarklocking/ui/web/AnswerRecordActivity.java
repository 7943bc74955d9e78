/*
 * Opens the bundled answer page in record mode. The page is loaded with type=2 in its route and
 * receives an AnswerRecordWebBridge. The bridge is built from the stored token and terminal id,
 * the device id and the record id passed to start(). The back key is left at its default, so it
 * closes the screen.
 */
package com.melnonex.smarklocking.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.utils.OSUtils;

import app.answer.AnswerRecordWebBridge;

/**
 * Shows one answer record on the answer page. The page asks AnswerRecordWebBridge for the record's
 * items, grades and subjects.
 */
public final class AnswerRecordActivity extends androidx.fragment.app.FragmentActivity {
    public static final Companion companion = new Companion();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_record);
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl, so slClient exists when the page's scripts run; a missing
        // PARAM_ID reaches the bridge as null.
        webView.addJavascriptInterface(new AnswerRecordWebBridge(
                this,
                webView,
                APP.Companion.getInstance().getMmkv().decodeString("TOKEN"),
                OSUtils.INSTANCE.getAndroidId(),
                APP.Companion.getInstance().getMmkv().decodeString("TERMINAL_ID"),
                getIntent().getStringExtra("PARAM_ID")
        ), "slClient");
        // type=2 in the route selects the record view, while the lock page passes its own type
        // value.
        webView.loadUrl("file:///android_asset/dist/index.html#/answer?type=2");
    }

    public static final class Companion {
        public final void start(Context context, String id) {
            Intent intent = new Intent(context, AnswerRecordActivity.class);
            // Without FLAG_ACTIVITY_NEW_TASK, start() needs an Activity context; an application or
            // service Context would make startActivity throw.
            intent.putExtra("PARAM_ID", id);
            context.startActivity(intent);
        }
    }
}
