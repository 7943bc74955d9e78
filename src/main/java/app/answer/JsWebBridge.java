/*
 * Exposes a JavaScript interface so an H5 page can send commands to the native screen and, for one
 * command, receive the session token back. A page calls h5CallNative with a URL whose Base64 JSON
 * payload carries a numeric type and a callback name; the type picks what happens. For type 10,
 * sendTokenCallback builds a doubly Base64-encoded reply from the token, deviceCode and terminalId
 * fields and posts it to the WebView, which runs the page's callback with that reply.
 */
package app.answer;

import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.core.utils.LogUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.melnonex.smarklocking.bean.web.CallbackBean;
import com.melnonex.smarklocking.bean.web.CallbackTokenBean;
import com.melnonex.smarklocking.bean.web.WebParamBean;
import com.melnonex.smarklocking.bean.web.WebParams;
import com.melnonex.smarklocking.ui.mine.MemberActivity;
import com.melnonex.smarklocking.ui.web.JSWebViewActivity;

import java.nio.charset.StandardCharsets;

public final class JsWebBridge {
  public final JSWebViewActivity activity;
  public WebView webView;
  public String token;
  public String deviceCode;
  public String terminalId;

  public JsWebBridge(JSWebViewActivity mContext,WebView webView,String token,String deviceCode,String terminalId){
    this.activity = mContext;
    this.webView = webView;
    this.token = token;
    this.deviceCode = deviceCode;
    this.terminalId = terminalId;
  }

  public final WebView getWebView(){
    return webView;
  }

  /**
   * 接收到Html页面传来的消息
   */
  @JavascriptInterface
  public final void h5CallNative(final String url){
    // Empty or null input returns at once, and any parse failure below is caught and only logged,
    // so a bad message never reaches the page as an exception.
    if (url == null || url.length() == 0) {
      return;
    }
    LogUtils utils = LogUtils.INSTANCE;
    utils.e("JSWebViewActivity", "url=" + url);
    try {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      String host = uri.getHost();
      String path = uri.getPath();
      String queryParameter = uri.getQueryParameter("params");
      utils.e("JSWebViewActivity",
          "scheme=" + scheme + "\uff0chost=" + host + "\uff0cpath=" + path + "\uff0cparams=" + queryParameter);
      // The payload is the second piece of the whole URL split on '=', not the parsed query
      // parameter logged above; a URL with no '=' throws here and lands in the catch.
      byte[] bytes = Base64.decode(url.split("=", -1)[1], Base64.DEFAULT);
      String json = new String(bytes, StandardCharsets.UTF_8);
      WebParamBean webParamBean = new Gson().fromJson(json, WebParamBean.class);
      WebParams params = webParamBean.getParams();
      Integer type = null;
      utils.e("JSWebViewActivity", "type=" + (params == null ? null : params.getType()));
      WebParams typeParams = webParamBean.getParams();
      if (typeParams != null) {
        type = typeParams.getType();
      }
      // Only 10, 11 and 12 act: token reply, opening MemberActivity, and closing the hosting
      // activity; any other or missing type is ignored.
      if (type != null && type == 10) {
        sendTokenCallback(url, webParamBean.getCallback());
      } else if (type != null && type == 11) {
        MemberActivity.Companion.start(activity);
      } else if (type != null && type == 12) {
        activity.finish();
      }
    } catch (Exception e) {
      LogUtils.INSTANCE.e("JSWebViewActivity", e.toString());
    }
  }

  public final void sendTokenCallback(String url,String callback){
    Gson gson = new Gson();
    CallbackBean callbackBean = new CallbackBean();
    callbackBean.setCode(200);
    callbackBean.setMsg("成功回调");
    callbackBean.setPath(url);
    CallbackTokenBean tokenBean = new CallbackTokenBean();
    tokenBean.setToken(token);
    tokenBean.setDeviceCode(deviceCode);
    tokenBean.setTerminalId(terminalId);
    tokenBean.setDeviceAppVersion("1.0.3.4");
    String tokenJson = gson.toJson(tokenBean);
    // Base64.DEFAULT wraps output every 76 characters, so the newlines are stripped to keep each
    // value on one line; the final string is placed inside a quoted JavaScript literal.
    callbackBean.setResult(Base64.encodeToString(tokenJson.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replace("\n", ""));
    String data = gson.toJson(callbackBean);
    final String param=Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replace("\n", "");
    FrameLayout layout = webView;
    if (layout != null) {
      // Posting to the view runs the JavaScript on the view's UI thread, since this method can be
      // reached from the JavaScript interface thread.
      layout.post(() -> {
        WebView webview=getWebView();
        if (webview != null) {
          webview.evaluateJavascript("javascript:" + callback + "('" + param + "')", null);
        }
      });
    }
  }
}
