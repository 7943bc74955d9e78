/*
 * Links the answer-record page in a WebView to native code. The page calls h5CallNative with a URL
 * whose payload is Base64 JSON, and the URL path chooses the handler. For a QuestionRecord request
 * of type 3, three API calls fill record, gradeList and subjectList, and a latch of three counts
 * their replies. A background thread waits on that latch, then sendCallback double-encodes the
 * results and calls the page's named JavaScript function on the UI thread. An ErrorPage request of
 * type 1000 instead reloads the bundled answer page.
 */
package app.answer;

import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import app.network.api.ApiService;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.melnonex.smarklocking.bean.response.GradeInfoResp;
import com.melnonex.smarklocking.bean.response.QuestionRecordDetail;
import com.melnonex.smarklocking.bean.response.SubjectsInfoResp;
import com.melnonex.smarklocking.bean.web.CallbackBean;
import com.melnonex.smarklocking.bean.web.CallbackResultBean;
import com.melnonex.smarklocking.bean.web.WebParamBean;
import com.melnonex.smarklocking.bean.web.WebParams;
import com.melnonex.smarklocking.ui.web.AnswerRecordActivity;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * WebView 网页桥接方法
 */
public final class AnswerRecordWebBridge {
  /**
   * Counts down once per finished fetch, whether it succeeded or failed, so the waiting thread in
   * handleRecordRequest wakes after all three have answered. Each type-3 request replaces it with
   * a fresh latch of three.
   */
  public CountDownLatch loadLatch;
  /**
   * Like subjectList and record, this stays null until its fetch succeeds. Nothing in this class
   * clears it, so a failed fetch leaves the value from an earlier request in place.
   */
  public List<GradeInfoResp> gradeList;
  public List<SubjectsInfoResp> subjectList;
  public QuestionRecordDetail record;
  public final AnswerRecordActivity activity;
  public WebView webView;
  /**
   * Sent as the authorization argument of every fetch; a null token is sent as an empty string.
   */
  public String token;
  public String deviceCode;
  public String terminalId;
  /**
   * Used only by fetchRecordDetail, to name which record to load.
   */
  public String recordId;

  public AnswerRecordWebBridge(AnswerRecordActivity mContext,WebView webView,String token,String deviceCode,String terminalId,String recordId){
    this.activity = mContext;
    this.webView = webView;
    this.token = token;
    this.deviceCode = deviceCode;
    this.terminalId = terminalId;
    this.recordId = recordId;
  }

  public final WebView getWebView(){
    return webView;
  }

  /**
   * 接收到Html页面传来的消息
   */
  @JavascriptInterface
  public final void h5CallNative(final String url){
    // Null or empty messages return before any logging or parsing.
    if (url == null || url.length() == 0) {
      return;
    }
    LogUtils utils = LogUtils.INSTANCE;
    utils.e("AnswerActivity", "url=" + url);
    try {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      String host = uri.getHost();
      String path = uri.getPath();
      String queryParameter = uri.getQueryParameter("params");
      utils.e("AnswerActivity",
          "scheme=" + scheme + "\uff0chost=" + host + "\uff0cpath=" + path + "\uff0cparams=" + queryParameter);
      // The payload is the text between the first and the next = of the raw URL, decoded from
      // Base64 as UTF-8 JSON. The parsed params value above is only logged.
      byte[] bytes = Base64.decode(url.split("=", -1)[1], Base64.DEFAULT);
      String json = new String(bytes, StandardCharsets.UTF_8);
      WebParamBean webParamBean = new Gson().fromJson(json, WebParamBean.class);
      WebParams params = webParamBean.getParams();
      utils.e("AnswerActivity", "type=" + (params == null ? null : params.getType()));
      // Matching is by substring of the path. Any other path is parsed and then dropped without a
      // reply.
      if (path != null && path.contains("QuestionRecord")) {
        handleRecordRequest(url, webParamBean);
      } else if (path != null && path.contains("ErrorPage")) {
        handleErrorRequest(url, webParamBean);
      }
    } catch (Exception e) {
      // A missing =, bad Base64 or bad JSON all land here; the message is logged and nothing is
      // sent back to the page.
      LogUtils.INSTANCE.e("AnswerActivity", e.toString());
    }
  }

  // 200=成功，1000=接口数据异常
  public final void sendCallback(String url,String callback){
    // Code 200 requires both lists to be non-empty and a record to be present; otherwise the code
    // is 1000. Either way the result carries whatever did arrive, so the page receives nulls for
    // the missing parts.
    Gson gson = new Gson();
    CallbackBean callbackBean = new CallbackBean();
    if (gradeList != null && !gradeList.isEmpty() && subjectList != null && !subjectList.isEmpty() && record != null) {
      callbackBean.setCode(200);
      callbackBean.setMsg("成功回调答题记录");
    } else {
      callbackBean.setCode(1000);
      callbackBean.setMsg("接口数据异常");
    }
    callbackBean.setPath(url);
    CallbackResultBean resultBean = new CallbackResultBean();
    resultBean.setGradeList(gradeList);
    resultBean.setSubjectList(subjectList);
    resultBean.setRecord(record);
    String result = gson.toJson(resultBean);
    // The result JSON is Base64-encoded inside the callback JSON, which is then Base64-encoded
    // again. DEFAULT inserts line breaks into long output, and these are stripped so each string
    // fits on one JavaScript line.
    callbackBean.setResult(Base64.encodeToString(result.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replace("\n", ""));
    String data = gson.toJson(callbackBean);
    final String param=Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replace("\n", "");
    // This runs on the waiting thread, but evaluateJavascript must be called on the UI thread, so
    // the call is posted to the view.
    FrameLayout layout = webView;
    if (layout != null) {
      layout.post(() -> {
        WebView webview=getWebView();
        if (webview != null) {
          // Builds callback('param'). Base64 text contains no quote character, so param cannot end
          // the string literal.
          webview.evaluateJavascript("javascript:" + callback + "('" + param + "')", null);
        }
      });
    }
  }

  public final void handleRecordRequest(String url,WebParamBean webParamBean){
    Integer type = null;
    if (webParamBean != null) {
      WebParams params = webParamBean.getParams();
      if (params != null) {
        type = params.getType();
      }
    }
    // Any other type does nothing and sends no reply.
    if (type != null && type == 3) {
      // The latch is assigned before the fetches start, so every fetch callback finds this latch
      // and counts it down.
      loadLatch = new CountDownLatch(3);
      fetchRecordDetail();
      fetchGradeList();
      fetchSubjectList();
      // The wait runs on its own thread because the fetch results are delivered on the main
      // thread. If the wait is interrupted, that is logged and the callback is still sent with
      // whatever has arrived.
      new Thread(() -> {
        try {
          CountDownLatch latch = loadLatch;
          if (latch != null) {
            latch.await();
          }
        } catch (InterruptedException e) {
          LogUtils.INSTANCE.e("AnswerActivity", e.toString());
        }
        sendCallback(url, webParamBean.getCallback());
      }).start();
    }
  }

  public final void handleErrorRequest(String url,WebParamBean webParamBean){
    Integer type = null;
    if (webParamBean != null) {
      WebParams params = webParamBean.getParams();
      if (params != null) {
        type = params.getType();
      }
    }
    // Only type 1000 is handled. The page is replaced by the bundled answer route with type=2, on
    // the UI thread as loadUrl needs.
    if (type != null && type == 1000) {
      activity.runOnUiThread(() -> {
        WebView webview=getWebView();
        if (webview != null) {
          webview.loadUrl("file:///android_asset/dist/index.html#/answer?type=2");
        }
      });
    }
  }

  /**
   * Each fetch runs on the io scheduler and delivers on the main thread. It counts the latch down
   * in both onSuccess and onFailure, so a failed request still releases its share of the wait.
   */
  public final void fetchGradeList(){
    ApiService service = RetrofitClient.Companion.getInstance().create(ApiService.class);
    service.getGrades(deviceCode, token == null ? "" : token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<List<GradeInfoResp>>(){
      @Override
      public void onSuccess(List<GradeInfoResp> result){
        gradeList = result;
        // A null latch means no type-3 request has set one yet; the result is still stored.
        CountDownLatch latch = loadLatch;
        if (latch != null) {
          latch.countDown();
        }
      }

      @Override
      public void onFailure(int code,String errorMessage){
        super.onFailure(code,errorMessage);
        LogUtils.INSTANCE.e("AnswerActivity",code+"--"+errorMessage);
        CountDownLatch latch = loadLatch;
        if (latch != null) {
          latch.countDown();
        }
      }

    });
  }

  public final void fetchRecordDetail(){
    ApiService service = RetrofitClient.Companion.getInstance().create(ApiService.class);
    // Passes recordId as it stands, even when it is null.
    service.getQuestionRecordItems(deviceCode, token == null ? "" : token, recordId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<QuestionRecordDetail>(){
      @Override
      public void onSuccess(QuestionRecordDetail result){
        record = result;
        CountDownLatch latch = loadLatch;
        if (latch != null) {
          latch.countDown();
        }
      }

      @Override
      public void onFailure(int code,String errorMessage){
        super.onFailure(code,errorMessage);
        LogUtils.INSTANCE.e("AnswerActivity",code+"--"+errorMessage);
        CountDownLatch latch = loadLatch;
        if (latch != null) {
          latch.countDown();
        }
      }

    });
  }

  public final void fetchSubjectList(){
    ApiService service = RetrofitClient.Companion.getInstance().create(ApiService.class);
    service.getSubjects(deviceCode, token == null ? "" : token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<List<SubjectsInfoResp>>(){
      @Override
      public void onSuccess(List<SubjectsInfoResp> result){
        subjectList = result;
        CountDownLatch latch = loadLatch;
        if (latch != null) {
          latch.countDown();
        }
      }

      @Override
      public void onFailure(int code,String errorMessage){
        super.onFailure(code,errorMessage);
        LogUtils.INSTANCE.e("AnswerActivity",code+"--"+errorMessage);
        CountDownLatch latch = loadLatch;
        if (latch != null) {
          latch.countDown();
        }
      }

    });
  }
}
