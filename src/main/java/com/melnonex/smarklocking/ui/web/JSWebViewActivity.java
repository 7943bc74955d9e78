/*
 * Opens the page named by the PARAM_URL extra in the smtt SDK WebView and exposes a JsWebBridge to
 * it under the name slClient. The bridge is built from the activity, the WebView, the stored
 * token, the Android id and the stored terminal id. onCreate plays a slide transition and wires
 * the back button. initWebView then applies the settings, installs both clients and the bridge,
 * and only then loads the URL, so the bridge exists before the page's scripts run. The WebView
 * client keeps navigation on the starting URL's host.
 */
package com.melnonex.smarklocking.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.utils.OSUtils;

import app.ui.styleables.ViewIds;
import app.answer.JsWebBridge;

/**
 * WebView
 */
public final class JSWebViewActivity extends androidx.fragment.app.FragmentActivity {

    private void onBackClick(final View view) {
        // Closing plays the same slide animation pair used when the screen opens.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public final void initBackButton() {
        final ImageView backButton = findViewById(ViewIds.ivBack);
        if(null != backButton) {
            backButton.setOnClickListener(this::onBackClick);
        }
    }

    public final void initWebChromeClient() {
        final WebView webView = findViewById(ViewIds.webView);
        if(null != webView) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    final TextView titleView = findViewById(ViewIds.tvTitle);
                    if(null != titleView) {
                        titleView.setText(title);
                    }
                }
            });
        }
    }

    public final void addJsInterface(){
        final WebView webView = findViewById(ViewIds.webView);
        if(null != webView) {
            // The token and terminal id are read from the app's MMKV store here, once, and the
            // bridge receives the values as they are at this moment.
            webView.addJavascriptInterface(new JsWebBridge(
                    this,
                    findViewById(ViewIds.webView),
                    APP.Companion.getInstance().getMmkv().decodeString("TOKEN"),
                    OSUtils.INSTANCE.getAndroidId(),
                    APP.Companion.getInstance().getMmkv().decodeString("TERMINAL_ID")
            ), "slClient");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        // Remote debugging of web contents is on only when the application flags include
        // FLAG_DEBUGGABLE.
        WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        final WebView webView = findViewById(ViewIds.webView);
        final WebSettings settings = webView==null?null:webView.getSettings();
        if(null != settings) {
            // WebView是否支持执行Javascript
            settings.setJavaScriptEnabled(true);
        }
        if(null != settings) {
            // WebView是否支持访问文件数据
            settings.setAllowFileAccess(true);
        }
        if(null != settings) {
            // 设置WebView是否启用支持缩放功能
            settings.setSupportZoom(true);
        }
        if(null != settings) {
            settings.setDatabaseEnabled(true);
        }
        if(null != settings) {
            // 设置web页是否能访问文件数据
            settings.setAllowFileAccess(true);
        }
        if(null != settings) {
            // 设置是否支持使用js操作页面本地存储
            settings.setDomStorageEnabled(true);
        }

        // 处理各种通知和请求事件等
        initWebViewClient();
        // 处理js对话框，网站图标，网站标题和网页进度
        initWebChromeClient();

        // The bridge is added before loadUrl below, so it is already present when the first page
        // loads.
        addJsInterface();

        // 设置加载路径
        if(null != findViewById(ViewIds.webView)) {
            ((WebView) findViewById(ViewIds.webView)).loadUrl(getIntent()==null? null : getIntent().getStringExtra("PARAM_URL"));
        }
    }

    public final void initWebViewClient() {
        final WebView webView = findViewById(ViewIds.webView);
        if(null != webView) {
            // If PARAM_URL is missing, String.valueOf yields "null", which parses with no host;
            // only URLs that also lack a host then load in place.
            final Uri home = Uri.parse(String.valueOf(getIntent().getStringExtra("PARAM_URL")));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 只在打开的站点内跳转：别的站点的页面不加载，拿不到 slClient
                    return !TextUtils.equals(Uri.parse(url).getHost(), home.getHost());
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_js);
        // 滑动过渡动画
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        initBackButton();
        initWebView();
    }

    public static final Launcher launcher = new Launcher();

    public static final class Launcher {

        public Launcher(){}

        public final void launch(final Context context, final String url) {
            final Intent intent = new Intent(context, JSWebViewActivity.class);
            // PARAM_URL is put only for a non-empty url; for a null or empty url the extra stays
            // unset and the activity loads null.
            if(false == (url == null ? true : url.length() == 0)) {
                intent.putExtra("PARAM_URL", url);
            }

            if(null != context) {
                context.startActivity(intent);
            }
        }

    }

}
