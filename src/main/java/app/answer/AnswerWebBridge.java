/*
 * Connects an H5 answering page with native code: the page calls h5CallNative with a URL whose
 * path selects a handler and whose Base64 JSON payload carries a numeric type and the name of a
 * JavaScript callback. The handlers fetch question data, submit answers, load answer records or
 * close the activity, and they keep server results in shared fields. Loading a record starts three
 * requests that each count down one shared latch; a background thread waits on that latch and then
 * builds the reply. Replies are JSON encoded in Base64 twice and sent back through
 * evaluateJavascript on the UI thread.
 */
package app.answer;

import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.smtt.sdk.WebView;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.AnswerRequestBody;
import com.melnonex.smarklocking.bean.request.ReqUnlockRecord;
import com.melnonex.smarklocking.bean.response.GradeInfoResp;
import com.melnonex.smarklocking.bean.response.LockConfigResp;
import com.melnonex.smarklocking.bean.response.QuestionBaseResp;
import com.melnonex.smarklocking.bean.response.QuestionRecordDetail;
import com.melnonex.smarklocking.bean.response.QuestionResp;
import com.melnonex.smarklocking.bean.response.ReqErrorQuestion;
import com.melnonex.smarklocking.bean.response.SubjectsInfoResp;
import com.melnonex.smarklocking.bean.web.CallbackBean;
import com.melnonex.smarklocking.bean.web.CallbackResultBean;
import com.melnonex.smarklocking.bean.web.WebParamBean;
import com.melnonex.smarklocking.bean.web.WebParams;
import com.melnonex.smarklocking.ui.web.AnswerActivity;
import com.melnonex.smarklocking.ui.widget.AnswerResultDialog;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;

import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One instance serves one page and its activity, and each new request overwrites the shared fields
 * below.
 */
public final class AnswerWebBridge {

    /**
     * Hosting activity, used for UI-thread posting, finishing, unlocking, the dialog and the
     * answer timing (getEndTime minus getStartTime).
     */
    private final AnswerActivity mContext;

    private WebView webView;

    private String accessToken;
    private String deviceCode;
    private String terminalId;
    private String recordId;

    /**
     * Put into the answer page's hash route when the Loading path reloads the page, as in
     * index.html#/answer?type=2 for a value of 2.
     */
    private int param_type;

    /**
     * Question groups from the server; only the first group is ever sent to the page.
     */
    private List<List<QuestionResp>> questions;

    private List<GradeInfoResp> gradeList;

    private List<SubjectsInfoResp> subjectList;

    /**
     * Supplies the unlock rule, goal and use time that requestAnswer copies into the unlock
     * record, so answers submitted before it loads get null values there.
     */
    private LockConfigResp lockConfig;

    /**
     * Answer-record detail filled by requestRecord and read by callbackRecord.
     */
    private QuestionRecordDetail record;

    /**
     * Kept after it closes because the builder sets isDestroyOnDismiss(false).
     */
    private BasePopupView resultDialog;

    /**
     * Shared between the request callbacks, which count it down on the main thread, and the
     * waiting thread started by type 3 and record loads; a new latch replaces it on each such
     * call.
     */
    private CountDownLatch mCountDownLatch;

    /**
     * Stores the session values as given; later requests read these fields at call time, so the
     * setters change later requests only.
     */
    public AnswerWebBridge(AnswerActivity mContext, WebView webView,
                           String accessToken, String deviceCode, String terminalId,
                           String recordId, int param_type) {
        this.mContext = mContext;
        this.webView = webView;
        this.accessToken = accessToken;
        this.deviceCode = deviceCode;
        this.terminalId = terminalId;
        this.recordId = recordId;
        this.param_type = param_type;
    }

    // Called by the H5 page; the part after "=" in the url is Base64 encoded JSON.
    @JavascriptInterface
    public final void h5CallNative(String url) {
        // A null or empty call is dropped before any parsing.
        if (url == null || url.length() == 0) {
            return;
        }
        LogUtils.INSTANCE.e("AnswerActivity", "url=" + url);
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            // The params query value is only logged; the payload decoded below is cut from the raw
            // URL string instead.
            String params = uri.getQueryParameter("params");
            LogUtils.INSTANCE.e("AnswerActivity", "scheme=" + scheme + "，host="
                    + host + "，path=" + path + "，params=" + params);

            byte[] bt = Base64.decode(StringsKt.split(url, new String[]{"=",},
                    false, 0).get(1), Base64.DEFAULT);
            final String jsonParams = new String(bt, Charsets.UTF_8);
            final Gson gson = new Gson();
            // The decoded JSON gives the callback name and a WebParams holding the type and an
            // optional Base64 result.
            final WebParamBean paramBean = gson.fromJson(jsonParams,
                    WebParamBean.class);
            WebParams webParams = paramBean.getParams();
            LogUtils.INSTANCE.e("AnswerActivity", "type="
                    + (webParams == null ? null : webParams.getType()));
            // Paths are matched as case-sensitive substrings in this order, so a path containing
            // two of the keywords goes to the first match; any other path is ignored.
            if (path != null && true == StringsKt.contains(path,
                    "Loading", false)) {
                // WebView methods must be called on the UI thread, so the page load is posted
                // there.
                mContext.runOnUiThread(() -> {
                    if (webView != null) {
                        webView.loadUrl("file:///android_asset/dist/index.html#/answer?type=" +
                                param_type);
                    }
                });
            } else if (path != null && true == StringsKt.contains(path,
                    "AnswerQuestion", false)) {
                handleAnswerQuestion(url, paramBean);
            } else if (path != null && true == StringsKt.contains(path,
                    "QuestionRecord", false)) {
                handleAnswerRecord(url, paramBean);
            } else if (path != null && true == StringsKt.contains(path,
                    "ErrorPage", false)) {
                handleError(url, paramBean);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed payload, bad JSON or a non-numeric number string,
            // is only logged, and the page gets no reply.
            LogUtils.INSTANCE.e("AnswerActivity", e.toString());
        }
    }

    /**
     * Handles types 0, 1, 2, 3 and 5; any other type, or a payload without params, does nothing.
     */
    private final void handleAnswerQuestion(final String url, final WebParamBean paramBean) {
        final Integer params_type = paramBean == null || paramBean.getParams() == null
                ? null : paramBean.getParams().getType();
        if (params_type != null && params_type == 0) {
            // Type 0 loads questions, grades, subjects and lock config in a single request and
            // replies to the page with them.
            ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
            apiService.getQuestionBase(deviceCode, accessToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<QuestionBaseResp>() {

                        @Override
                        public void onSuccess(QuestionBaseResp t) {
                            // A null response clears all four fields, and the reply then carries
                            // nulls.
                            questions = t == null ? null : t.getQuestions();
                            gradeList = t == null ? null : t.getGradeList();
                            subjectList = t == null ? null : t.getSubjectList();
                            lockConfig = t == null ? null : t.getLockConfig();

                            // Runs on the main thread because of observeOn, after the fields above
                            // are set.
                            callbackQuestion(url, paramBean.getCallback());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure the page gets no callback; it is sent back to the loading
                            // route instead.
                            super.onFailure(code, msg);
                            ToastUtils.show(String.valueOf(msg));
                            if (webView != null) {
                                webView.loadUrl("file:///android_asset/dist/index.html#/loading");
                            }
                        }
                    });
        } else if (params_type != null && params_type == 1) {
            // Type 1 carries the submitted answers as Base64 JSON inside params.result.
            WebParams params = paramBean.getParams();
            byte[] bt = Base64.decode(params != null ? params.getResult() : null, Base64.DEFAULT);
            final String jsonParams = new String(bt, Charsets.UTF_8);

            requestAnswer(url, paramBean.getCallback(), jsonParams);
        } else if (params_type != null && params_type == 2) {
            // Type 2 stores 1 under KEY_LOCK_PAGE_CLOSE in MMKV, then closes the activity with a
            // slide animation.
            APP.Companion.getInstance().getMmkv().encode("KEY_LOCK_PAGE_CLOSE", 1);
            mContext.finish();
            mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (params_type != null && params_type == 3) {
            // The count of 3 matches the three requests below, and each one counts down once,
            // whether it succeeds or fails.
            mCountDownLatch = new CountDownLatch(3);
            requestRecord();
            requestGrades();
            requestSubjects();

            // Wait for the record, grade and subject requests before calling back.
            new Thread(() -> {
                try {
                    if (mCountDownLatch != null) {
                        // Waiting on a separate thread keeps the bridge thread from blocking, and
                        // the latch makes the fields written before each countDown visible here.
                        mCountDownLatch.await();
                    }
                } catch (InterruptedException e) {
                    LogUtils.INSTANCE.e("AnswerActivity", e.toString());
                }
                // Also reached after an interrupt, in which case the reply may be built from
                // partly loaded or null data.
                callbackRecord(url, paramBean.getCallback());
            }).start();
        } else if (params_type != null && params_type == 5) {
            // Type 5 sends a wrong-question report decoded from params.result; the page gets no
            // callback.
            WebParams params = paramBean.getParams();
            byte[] bt = Base64.decode(params != null ? params.getResult() : null, Base64.DEFAULT);
            final String jsonParams = new String(bt, Charsets.UTF_8);
            requestErrorQuestion(url, paramBean.getCallback(), jsonParams);
        }
    }

    /**
     * Only type 0 is handled; it follows the same latch flow as type 3 of handleAnswerQuestion.
     */
    private final void handleAnswerRecord(final String url, final WebParamBean paramBean) {
        final Integer params_type = paramBean == null || paramBean.getParams() == null
                ? null : paramBean.getParams().getType();
        if (params_type != null && params_type == 0) {
            mCountDownLatch = new CountDownLatch(3);
            requestRecord();
            requestGrades();
            requestSubjects();

            // Wait for the record, grade and subject requests before calling back.
            new Thread(() -> {
                try {
                    if (mCountDownLatch != null) {
                        mCountDownLatch.await();
                    }
                } catch (InterruptedException e) {
                    LogUtils.INSTANCE.e("AnswerActivity", e.toString());
                }
                callbackRecord(url, paramBean.getCallback());
            }).start();
        }
    }

    private final void handleError(final String url, final WebParamBean paramBean) {
        final Integer params_type = paramBean == null || paramBean.getParams() == null
                ? null : paramBean.getParams().getType();
        // Type 1000 sends the page back to its loading route.
        if (params_type != null && params_type == 1000) {
            mContext.runOnUiThread(() -> {
                if (webView != null) {
                    webView.loadUrl("file:///android_asset/dist/index.html#/loading");
                }
            });
        }
    }

    /**
     * Clears the questions, fetches the question groups and counts the latch down once, on success
     * or failure.
     */
    private final void requestQuestion() {
        // Clearing first means a failed request leaves null rather than data from an earlier load.
        questions = null;
        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
        // A null token is sent as an empty string.
        apiService.getQuestions(deviceCode, accessToken == null ? "" : accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<List<QuestionResp>>>() {

                    @Override
                    public void onSuccess(List<List<QuestionResp>> t) {
                        questions = t;
                        // The latch may be null if no latch flow has started, so the countdown is
                        // skipped then.
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failures are logged and still counted down, so a waiting thread is never
                        // left waiting on a failed request.
                        super.onFailure(code, msg);
                        LogUtils.INSTANCE.e("AnswerActivity", code + "--" + msg);
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }
                });
    }

    /**
     * Clears and reloads the grade list; same latch contract as requestQuestion.
     */
    private final void requestGrades() {
        gradeList = null;
        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
        apiService.getGrades(deviceCode, accessToken == null ? "" : accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<GradeInfoResp>>() {

                    @Override
                    public void onSuccess(List<GradeInfoResp> t) {
                        gradeList = t;
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.INSTANCE.e("AnswerActivity", code + "--" + msg);
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }
                });
    }

    /**
     * Clears and reloads the subject list; same latch contract as requestQuestion.
     */
    private final void requestSubjects() {
        subjectList = null;
        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
        apiService.getSubjects(deviceCode, accessToken == null ? "" : accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<SubjectsInfoResp>>() {

                    @Override
                    public void onSuccess(List<SubjectsInfoResp> t) {
                        subjectList = t;
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.INSTANCE.e("AnswerActivity", code + "--" + msg);
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }
                });
    }

    /**
     * Loads the detail of the record named by recordId; callbackRecord treats a null result as a
     * data error.
     */
    private final void requestRecord() {
        record = null;
        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
        apiService.getQuestionRecordItems(deviceCode, accessToken == null ? "" : accessToken, recordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<QuestionRecordDetail>() {

                    @Override
                    public void onSuccess(QuestionRecordDetail t) {
                        record = t;
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.INSTANCE.e("AnswerActivity", code + "--" + msg);
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }
                });
    }

    /**
     * Clears and reloads the lock config for terminalId; same latch contract as requestQuestion.
     */
    private final void requestLockConfig() {
        lockConfig = null;
        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
        apiService.getLockConfig(deviceCode, accessToken == null ? "" : accessToken, terminalId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LockConfigResp>() {

                    @Override
                    public void onSuccess(LockConfigResp t) {
                        lockConfig = t;
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.INSTANCE.e("AnswerActivity", code + "--" + msg);
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                    }
                });
    }

    /**
     * Builds the submission from the page's JSON, adds an unlock record derived from lockConfig,
     * posts it, then shows the result; url and callback are not used to reply.
     */
    private final void requestAnswer(String url, String callback, String json) {
        final Gson gson = new Gson();
        final AnswerRequestBody requestBody = gson.fromJson(json,
                AnswerRequestBody.class);
        // Always replaces any unlock record that came in the JSON, so the page cannot set the
        // status or goal itself.
        requestBody.setUnlockRecord(new ReqUnlockRecord());
        ReqUnlockRecord unlockRecord = requestBody.getUnlockRecord();
        if (unlockRecord != null) {
            unlockRecord.setStartTime(requestBody.getStartTime());
        }
        unlockRecord = requestBody.getUnlockRecord();
        if (unlockRecord != null) {
            LockConfigResp config = lockConfig;
            unlockRecord.setUnlockRule(config == null ? null : config.getUnlockRule());
        }
        unlockRecord = requestBody.getUnlockRecord();
        if (unlockRecord != null) {
            LockConfigResp config = lockConfig;
            String goal = config == null ? null : config.getGoal();
            // Goal and use time arrive as strings and are parsed; a non-numeric value throws and
            // ends up in the catch of h5CallNative.
            Integer result = goal == null ? null : Integer.parseInt(goal);
            unlockRecord.setGoal(result);
        }
        unlockRecord = requestBody.getUnlockRecord();
        if (unlockRecord != null) {
            LockConfigResp config = lockConfig;
            String useTime = config == null ? null : config.getUseTime();
            Integer result = useTime == null ? null : Integer.parseInt(useTime);
            unlockRecord.setConfigUseTime(result);
        }

        // A missing score or goal counts as 0, so with no lock config any score unlocks; for
        // example a score of 80 against a goal of 60 gives status 1, and 50 against 60 gives
        // status 0.
        int score = requestBody.getScore() == null ? 0 : Integer.parseInt(requestBody.getScore());
        unlockRecord = requestBody.getUnlockRecord();
        int goal = unlockRecord == null || unlockRecord.getGoal() == null
                ? 0 : unlockRecord.getGoal();
        if (score >= goal) {
            unlockRecord = requestBody.getUnlockRecord();
            if (unlockRecord != null) {
                unlockRecord.setStatus(1);
            }
        } else {
            unlockRecord = requestBody.getUnlockRecord();
            if (unlockRecord != null) {
                unlockRecord.setStatus(0);
            }
        }

        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
        // The post runs on the IO scheduler, and the callbacks run on the main thread, where the
        // dialog is created.
        apiService.postQuestionRecord(deviceCode, accessToken == null ? "" : accessToken,
                requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        // Success and failure both lead to handleAnswerResult, so unlocking and
                        // the dialog do not depend on whether the upload succeeded.
                        handleAnswerResult(requestBody);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        handleAnswerResult(requestBody);
                    }
                });
    }

    /**
     * Unlocks the activity when the status is 1, then shows a result dialog that the user can
     * close neither by tapping outside nor with back.
     */
    private final void handleAnswerResult(AnswerRequestBody requestBody) {
        if (requestBody.getUnlockRecord() != null && Integer.valueOf(1).equals(requestBody.getUnlockRecord().getStatus())) {
            // Passes the configured use time, which is null when no lock config was loaded.
            mContext.unlock(1, requestBody.getUnlockRecord().getConfigUseTime());
        }
        // Dialog arguments: score, goal, counts of correct and not-correct answers (a null
        // resultFlag counts as not correct), the page's time, the activity's elapsed time, and
        // whether it unlocked.
        resultDialog = new XPopup.Builder(mContext)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(false)
                .enableDrag(false)
                .autoOpenSoftInput(false)
                .asCustom(new AnswerResultDialog(mContext,
                        requestBody.getScore(),
                        requestBody.getUnlockRecord() == null
                                || requestBody.getUnlockRecord().getGoal() == null
                                ? null : requestBody.getUnlockRecord().getGoal().toString(),
                        requestBody.getQuestionList() == null
                                ? null : Integer.valueOf((int) requestBody.getQuestionList()
                                .stream().filter(answerList ->
                                        Boolean.TRUE.equals(answerList.getResultFlag())).count()).toString(),
                        requestBody.getQuestionList() == null
                                ? null : Integer.valueOf((int) requestBody.getQuestionList()
                                .stream().filter(answerList ->
                                        !Boolean.TRUE.equals(answerList.getResultFlag())).count()).toString(),
                        requestBody.getTime(),
                        String.valueOf(mContext.getEndTime() - mContext.getStartTime()),
                        requestBody.getUnlockRecord() == null ? false
                                : Integer.valueOf(1).equals(requestBody.getUnlockRecord().getStatus())));
        // Replaces the previous dialog reference each time; an earlier dialog is not closed here.
        if (resultDialog != null) {
            resultDialog.show();
        }
    }

    /**
     * Decodes the report and posts it; the result only goes to the log through
     * ErrorQuestionObserver.
     */
    private final void requestErrorQuestion(String url, String callback, String json) {
        ApiService apiService = RetrofitClient.Companion.getInstance().create(ApiService.class);
        ApiServiceDefaults.postErrorQuestion$default(apiService, null, null,
                (new Gson()).fromJson(json, ReqErrorQuestion.class), 3, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorQuestionObserver());
    }

    /**
     * Replies to the page with the first question group, the grades, the subjects and the lock
     * config.
     */
    private final void callbackQuestion(String url, String callback) {
        final Gson gson = new Gson();

        final CallbackBean callbackBean = new CallbackBean();
        callbackBean.setCode(200);
        callbackBean.setMsg("成功回调题目列表");
        callbackBean.setPath(url);

        final CallbackResultBean callbackResultBean = new CallbackResultBean();
        callbackResultBean.setQuestionList(new ArrayList<>());
        // Overwrites the empty list set just above; no groups, or a null list, gives a null
        // question list.
        callbackResultBean.setQuestionList(
                questions == null || questions.isEmpty() ? null : questions.get(0));
        callbackResultBean.setGradeList(gradeList);
        callbackResultBean.setSubjectList(subjectList);
        callbackResultBean.setLockConfig(lockConfig);

        String resultJson = gson.toJson(callbackResultBean);
        // Base64.DEFAULT inserts line breaks, which are removed because a raw newline would break
        // the single-quoted JavaScript string; the Base64 alphabet has no quotes, so the text
        // cannot close it early.
        String resultParam = Base64.encodeToString(resultJson.getBytes(Charsets.UTF_8),
                Base64.DEFAULT);
        resultParam = StringsKt.replace(resultParam, "\n", "",
                false);
        callbackBean.setResult(resultParam);

        // The whole CallbackBean, which already holds the encoded result, is encoded again, so the
        // page must decode twice to reach the data.
        String paramsJson = gson.toJson(callbackBean);
        String callbackParam = Base64.encodeToString(paramsJson.getBytes(Charsets.UTF_8),
                Base64.DEFAULT);
        callbackParam = StringsKt.replace(callbackParam, "\n", "",
                false);
        if (webView != null) {
            final String callbackParam1 = callbackParam;
            // Posting puts evaluateJavascript on the UI thread, which callbackRecord needs because
            // it is called from the waiting thread.
            webView.post(() -> {
                if (webView != null) {
                    webView.evaluateJavascript("javascript:" + callback
                            + "('" + callbackParam1 + "')", null);
                }
            });
        }
    }

    /**
     * Sends only a code and a message, with no result payload; 200 gives the success text, and any
     * other code gives the retry text.
     */
    private final void callbackAnswer(String url, String callback, int code) {
        final Gson gson = new Gson();

        final CallbackBean callbackBean = new CallbackBean();
        callbackBean.setCode(code);
        callbackBean.setMsg(200 == code ? "提交成功" : "提交失败，请重新提交");
        callbackBean.setPath(url);

        String paramsJson = gson.toJson(callbackBean);
        LogUtils.INSTANCE.e("AnswerActivity", paramsJson);
        String callbackParam = Base64.encodeToString(paramsJson.getBytes(Charsets.UTF_8),
                Base64.DEFAULT);
        callbackParam = StringsKt.replace(callbackParam, "\n", "",
                false);
        if (webView != null) {
            final String callbackParam1 = callbackParam;
            webView.post(() -> {
                if (webView != null) {
                    webView.evaluateJavascript("javascript:" + callback
                            + "('" + callbackParam1 + "')", null);
                }
            });
        }
    }

    /**
     * Always replies, even with partial data: code 1000 when grades or subjects are null or empty
     * or the record is null, and 200 otherwise, with whatever data is present in the result.
     */
    private final void callbackRecord(String url, String callback) {
        final Gson gson = new Gson();

        final CallbackBean callbackBean = new CallbackBean();
        if (gradeList == null || gradeList.isEmpty()
                || subjectList == null || subjectList.isEmpty()
                || record == null) {
            callbackBean.setCode(1000);
            callbackBean.setMsg("接口数据异常");
        } else {
            callbackBean.setCode(200);
            callbackBean.setMsg("成功回调答题记录");
        }
        callbackBean.setPath(url);

        final CallbackResultBean callbackResultBean = new CallbackResultBean();
        callbackResultBean.setGradeList(gradeList);
        callbackResultBean.setSubjectList(subjectList);
        callbackResultBean.setRecord(record);

        String resultJson = gson.toJson(callbackResultBean);
        String resultParam = Base64.encodeToString(resultJson.getBytes(Charsets.UTF_8),
                Base64.DEFAULT);
        resultParam = StringsKt.replace(resultParam, "\n", "",
                false);
        callbackBean.setResult(resultParam);

        String paramsJson = gson.toJson(callbackBean);
        String callbackParam = Base64.encodeToString(paramsJson.getBytes(Charsets.UTF_8),
                Base64.DEFAULT);
        callbackParam = StringsKt.replace(callbackParam, "\n", "",
                false);
        if (webView != null) {
            final String callbackParam1 = callbackParam;
            webView.post(() -> {
                if (webView != null) {
                    webView.evaluateJavascript("javascript:" + callback
                            + "('" + callbackParam1 + "')", null);
                }
            });
        }
    }

    public final AnswerActivity getMContext() {
        return this.mContext;
    }

    public final WebView getWebView() {
        return this.webView;
    }

    /**
     * With a null view, every later load and pending callback skips its work, because each one
     * checks webView first.
     */
    public final void setWebView(WebView webView) {
        this.webView = webView;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Used by the next request; requests already sent keep the old token.
     */
    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getDeviceCode() {
        return this.deviceCode;
    }

    public final void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public final String getTerminalId() {
        return this.terminalId;
    }

    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public final String getRecordId() {
        return this.recordId;
    }

    /**
     * Read by requestRecord, so it takes effect on the next record load.
     */
    public final void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public final int getParam_type() {
        return this.param_type;
    }

    /**
     * Read only when a Loading path reloads the answer page.
     */
    public final void setParam_type(int param_type) {
        this.param_type = param_type;
    }
}
