/*
 * Shows a web page chosen by the numeric PARAM_TYPE extra, with an optional title supplied by the
 * caller. onCreate reads the type and title and maps the type to a fixed URL in a switch; only
 * type 1 takes PARAM_URL from the intent. It then wires the back button and calls initWebView,
 * which applies the settings, installs the clients and loads url. Launcher.launch packs type,
 * title and url into the intent, and launchDefault lets a bit mask replace any of them with
 * defaults.
 */
package com.melnonex.smarklocking.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;

import app.ui.styleables.ViewIds;

/**
 * WebView
 */
public final class WebViewActivity extends Activity {

    private void onBackClick(final View view) { finish(); }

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
                    // The title the page reports is ignored; the view shows the caller's title,
                    // and only when that title is non-empty, otherwise the layout's text stays.
                    final String pageTitle = WebViewActivity.this.title;
                    if(false == (pageTitle == null ? true : pageTitle.length() == 0)) {
                        final TextView titleView = findViewById(ViewIds.tvTitle);
                        if(null != titleView) {
                            titleView.setText(WebViewActivity.this.title);
                        }
                    }
                }
            });
        }
    }

    public final void initWebView() {
        final WebView webView = findViewById(ViewIds.webView);
        final WebSettings settings = webView==null?null:webView.getSettings();
        if(null != settings) {
            settings.setJavaScriptEnabled(true); // 设置WebView属性，并让其可以执行JavaScript
        }
        if(null != settings) {
            settings.setAllowFileAccess(true); // 设置WebView是否可以访问文件数据
        }

        // 设置WebView可以触摸进行缩放
        if(null != settings) {
            settings.setSupportZoom(true);
        }

        if(null != settings) {
            settings.setDatabaseEnabled(true);
        }

        if(null != settings) {
            settings.setAllowFileAccess(true);
        }

        if(null != settings) {
            settings.setDomStorageEnabled(true);
        }

        // 处理各种通知和请求事件等
        initWebViewClient();
        // 处理js对话框，网站图标，网站标题和网页进度
        initWebChromeClient();

        // 设置加载路径
        if(null != findViewById(ViewIds.webView)) {
            ((WebView) findViewById(ViewIds.webView)).loadUrl(url);
        }
    }

    public final void initWebViewClient() {
        final WebView webView = findViewById(ViewIds.webView);
        if(null != webView) {
            webView.setWebViewClient(new WebViewClient());
        }
    }

    /**
     * Set in onCreate from PARAM_TITLE; null when the intent or extra is missing.
     */
    public String title;

    /**
     * -1 when the intent lacks PARAM_TYPE, which sends the switch to its default branch.
     */
    public int type;

    /**
     * Starts empty, but every switch branch in onCreate assigns it before initWebView reads it.
     */
    public String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);

        setContentView(R.layout.activity_web);

        type = getIntent() == null ? -1 : getIntent().getIntExtra("PARAM_TYPE", -1);
        title = getIntent() == null ? null : getIntent().getStringExtra("PARAM_TITLE");

        // Type 0 and 6 share one page, and 2 and 3 share another; any unlisted value, such as 4 or
        // -1, takes the default branch.
        switch (type) {
            case 0:
            case 6: {
                url = "http://www.vendor.example/agreement.html";
            } break;

            case 100: {
                url = "https://beian.miit.gov.cn/";
            } break;

            case 1: {
                // Type 1 falls back to the default branch's address when the intent or PARAM_URL
                // is missing; for example, launch(context, 1, "T", null) loads that fallback.
                url = getIntent() == null ? "http://www.vendor.example/" : getIntent().getStringExtra("PARAM_URL") == null ? "http://www.vendor.example/" : getIntent().getStringExtra("PARAM_URL");
            } break;

            case 2:
            case 3: {
                url = "https://articles.example/#/article?hideNavBar=1&categoryId=1";
            } break;

            case 5: {
                url = "http://www.vendor.example/privacy.html";
            } break;

            case 10: {
                url = "https://articles.example/#/article?hideNavBar=1&categoryId=5";
            } break;

            default: {
                url = "http://www.vendor.example/";
            }
        }

        initBackButton();
        // Must come after the switch, because initWebView loads the url chosen there.
        initWebView();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            final WebView webView = findViewById(ViewIds.webView);
            // With history, back goes one page back and consumes the key; otherwise the default
            // handling runs.
            if (true == (webView == null ? false : webView.canGoBack()) ) {
                final WebView webView2 = findViewById(ViewIds.webView);
                if(null != webView2) {
                    webView2.goBack();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public static final Launcher launcher = new Launcher();

    public static final class Launcher {

        public Launcher(){}

        // mask 中置位的参数取默认值：type 为 0，title 与 url 为 null
        public static void launchDefault(final Launcher launcher, final Context context, final int type, final String title, final String url, final int mask, final Object marker) {
            // Each set bit replaces one argument and marker is unused. Example: mask 10 (2 | 8)
            // launches with type 0, the given title and a null url.
            launcher.launch(context, (mask & 2) != 0 ? 0 : type, (mask & 4) != 0 ? null : title, (mask & 8) != 0 ? null : url);
        }

        public final void launch(final Context context, final int type, final String title, final String url) {
            final Intent intent = new Intent(context, WebViewActivity.class);
            // Extras are stored even when null; a null url then reads back as null, which for type
            // 1 selects the fallback address.
            intent.putExtra("PARAM_TYPE", type);
            intent.putExtra("PARAM_URL", url);
            intent.putExtra("PARAM_TITLE", title);
            // The intent is built before the context check, so a null context only skips the
            // start.
            if(null != context) {
                context.startActivity(intent);
            }
        }

    }

}
