/*
 * Tests the app's web pages: the agreement page's URL, an article opened from the home marquee,
 * and JSWebViewActivity's JavaScript bridge and link rule. Views are found by id name through
 * AppTestBase, and the X5 WebView is read through the Android WebView it wraps. Bridge messages
 * and replies are Base64 JSON, built here as the page would send them.
 */
package com.melnonex.smarklocking.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.bean.response.RespArticleDetail;
import com.melnonex.smarklocking.ui.MainActivity;
import com.melnonex.smarklocking.ui.mine.AboutActivity;
import com.melnonex.smarklocking.ui.mine.AccountSession;
import com.stx.xmarqueeview.XMarqueeView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import app.answer.JsWebBridge;
import harness.AppTestBase;

/** Job 15: the web page types, the article detail, the JS bridge. */
public class WebPagesTest extends AppTestBase {

    @Test
    public void agreementTypeLoadsItsUrl() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, "flAgreement");
        WebViewActivity web = startNext(WebViewActivity.class);
        // The About screen's agreement entry opens WebViewActivity on this URL.
        assertEquals("http://www.vendor.example/agreement.html",
                shadowOf((WebView) view(web, "webView")).getLastLoadedUrl());
    }

    @Test
    public void articleFromTheHomeMarqueeOpensWithItsDetail() {
        LoginResponse login = AccountSession.login(AccountSession.freshPhone());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XMarqueeView marquee = view(main, "marqueeView");
        // The marquee fills from a network reply, so its first child is awaited.
        waitFor(() -> marquee.getChildCount() > 0);
        TextView title = marquee.getChildAt(0).findViewById(R.id.tvTitle);
        title.performClick();
        ArticleWebViewActivity article = startNext(ArticleWebViewActivity.class);
        ShadowWebView web = shadowOf((WebView) view(article, "webView"));
        // The article id the activity received is looked up on the backend to compare title and
        // body.
        RespArticleDetail detail = AccountSession.api().getArticleDetail(null, login.getToken(), article.articleId)
                .blockingFirst().getData();
        assertEquals(title.getText().toString(), detail.getTitle());
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        // The body goes in through loadDataWithBaseURL as HTML in UTF-8, not as a URL.
        assertEquals(detail.getHtmlBody(), web.getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
        assertEquals("utf-8", web.getLastLoadDataWithBaseURL().encoding);
    }

    @Test
    public void jsBridgeAnswersTypeTenWithTheToken() {
        LoginResponse login = AccountSession.login(AccountSession.freshPhone());
        // as a type-3 banner of the home tab opens it
        JSWebViewActivity.launcher.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                "https://h5.example/activity");
        JSWebViewActivity page = startNext(JSWebViewActivity.class);
        com.tencent.smtt.sdk.WebView x5 = view(page, "webView");
        // The X5 view wraps an Android WebView, whose shadow records loads, scripts and the
        // bridge.
        ShadowWebView web = shadowOf((WebView) x5.getView());
        assertEquals("https://h5.example/activity", web.getLastLoadedUrl());
        JsWebBridge bridge = (JsWebBridge) web.getJavascriptInterface("slClient");
        String message = "{\"callback\":\"onToken\",\"params\":{\"type\":10}}";
        // The message rides as Base64 in the URL, with its trailing '=' padding cut off.
        bridge.h5CallNative("slclient://native/Token?params=" + b64(message).replaceAll("=+$", ""));
        waitFor(() -> web.getLastEvaluatedJavascript() != null);
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onToken('"));
        // The reply is Base64 JSON between the quotes of the onToken call, and its result field is
        // Base64 JSON again.
        JsonObject reply = JsonParser.parseString(unb64(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''))))
                .getAsJsonObject();
        JsonObject result = JsonParser.parseString(unb64(reply.get("result").getAsString())).getAsJsonObject();
        // Type 10 answers with the token and terminal id of the current login.
        assertEquals(login.getToken(), result.get("token").getAsString());
        assertEquals(login.getTerminalId(), result.get("terminalId").getAsString());
    }

    @Test
    public void jsPageFollowsLinksOnlyWithinItsSite() {
        JSWebViewActivity.launcher.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                "https://h5.example/activity");
        JSWebViewActivity page = startNext(JSWebViewActivity.class);
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) view(page, "webView")).getView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load a page of the same site; true keeps it from loading another
        // site.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://h5.example/activity/rules"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
    }

    /**
     * NO_WRAP keeps the Base64 on one line, as it must be inside a URL.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String unb64(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
