/*
 * Shows one article's HTML inside a WebView. onCreate reads the ARTICLE_ID extra into articleId,
 * wires the back button, and configures the WebView settings and clients. It then calls
 * loadArticle, which requests the article detail with the device's Android id and a stored token
 * and loads the returned HTML body into the WebView on the main thread. The chrome client copies
 * each page title into the title text view. The back key steps through WebView history before
 * leaving the activity, and Launcher.start packs the id into the intent.
 */
package com.melnonex.smarklocking.ui.web;

import io.reactivex.rxjava3.schedulers.Schedulers;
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

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespArticleDetail;
import com.melnonex.smarklocking.utils.OSUtils;

import app.ui.styleables.ViewIds;
import app.network.api.ApiService;

import com.hjq.toast.ToastUtils;
/**
 * WebView - 文章详情
 */
public final class ArticleWebViewActivity extends Activity {

    private void onBackClick(final View view) {
        finish();
    }

    public final void initBackButton() {
        final ImageView backButton = findViewById(ViewIds.ivBack);
        if(null != backButton) {
            backButton.setOnClickListener(this::onBackClick);
        }
    }

    /**
     * Assigned in onCreate; null when the intent or the ARTICLE_ID extra is missing, and
     * loadArticle still sends the request with that null.
     */
    public String articleId;

    public final void loadArticle(){
        // The request carries the device's Android id and the stored token alongside articleId, so
        // articleId must already be set.
        RetrofitClient.Companion
                .getInstance().create(ApiService.class)
                .getArticleDetail(
                        OSUtils.INSTANCE.getAndroidId(),
                        SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", null),
                        articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RespArticleDetail>() {

                    @Override
                    public void onSuccess(RespArticleDetail data) {
                        // When the response or its HTML body is null nothing is loaded and no
                        // message is shown, leaving the page blank.
                        if(data != null){
                            String htmlBody =data.getHtmlBody();
                            if(htmlBody != null){
                                final WebView webView = findViewById(ViewIds.webView);
                                if(null != webView){
                                    // With a null base URL the body is loaded as data, so relative
                                    // links inside it resolve against about:blank.
                                    webView.loadDataWithBaseURL(null,htmlBody,"text/html","utf-8",null);
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        // The toast prefixes the message; a null message is shown as "null".
                        ToastUtils.show("加载失败："+String.valueOf(message));
                    }

                });
    }

    /**
     * The title view is looked up on each title callback, so a layout without tvTitle is
     * tolerated.
     */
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

    public final void initWebSettings() {
        final WebView webView = findViewById(ViewIds.webView);
        final WebSettings settings = webView == null ? null : webView.getSettings();
        if(null != settings) {
            settings.setJavaScriptEnabled(true); // 让WebView支持可以执行JavaScript
        }
        if(null != settings) {
            settings.setAllowFileAccess(true); // 允许访问文件数据
        }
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

        // The clients are installed even if no WebView was found; each init method checks for the
        // view itself.
        initWebViewClient();
        initWebChromeClient();
    }

    public final void initWebViewClient() {
        final WebView webView = findViewById(ViewIds.webView);
        if(null != webView) {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        setContentView(R.layout.activity_web_article);

        // articleId has to be read here, before loadArticle, which onCreate calls last.
        articleId = getIntent() == null ? null : getIntent().getStringExtra("ARTICLE_ID");

        initBackButton();
        initWebSettings();

        loadArticle();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            final WebView webView = findViewById(ViewIds.webView);
            // With history, the key goes back one page and is consumed. With no history or no
            // WebView, it falls through to the default handling.
            if (true == (webView == null ? false : webView.canGoBack())) {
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

        public final void start(final Context context, final String articleId) {
            final Intent intent = new Intent(context, ArticleWebViewActivity.class);
            intent.putExtra("ARTICLE_ID", articleId);
            // context is used directly here with no null check, so callers must pass a non-null
            // one.
            context.startActivity(intent);
        }

    }

}
