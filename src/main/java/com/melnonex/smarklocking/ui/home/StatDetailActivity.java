/*
 * Shows a two-tab statistics screen and loads its data when it is created. Eight requests run
 * together: summary, score chart, unlock chart and question records, each fetched once with a null
 * terminal id and once with the stored terminal id. Each result goes into its own field, which has
 * a getter. Every callback counts down one shared latch on success and on failure. A background
 * thread waits on that latch, then hides the loading view and opens the first tab on the UI
 * thread. The two tabs hide and show two fragments in one container, and the second tab opens only
 * for stored member types "2" and "3".
 */
package com.melnonex.smarklocking.ui.home;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.lxj.xpopup.core.BasePopupView;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.HomeChartScoreResp;
import com.melnonex.smarklocking.bean.response.HomeChartUnlockResp;
import com.melnonex.smarklocking.bean.response.HomeSummaryResp;
import com.melnonex.smarklocking.bean.response.QuestionRecordsResp;
import com.melnonex.smarklocking.ui.widget.MemberTipDialog;
import com.melnonex.smarklocking.utils.OSUtils;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.ui.BaseActivity;
import app.device.stats.SingleDeviceFragment;
import app.device.stats.StatChartFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Extends BaseActivity, whose showLoading and dismissLoading bracket the data loads started in
 * loadAllData.
 */
public final class StatDetailActivity extends BaseActivity {

    /**
     * Shared launcher: callers use StatDetailActivity.starter.start(context) rather than building
     * the intent themselves.
     */
    public static final Starter starter = new Starter();

    /**
     * Latest member-tip popup; every showMemberTip call builds a new one and overwrites this
     * reference.
     */
    public BasePopupView tipPopup;
    /**
     * Null until loadAllData assigns it; callbacks check for null and then skip the count rather
     * than fail.
     */
    public CountDownLatch dataLatch;

    /**
     * Position in fragments of the tab shown last; switchTab hides this entry before showing the
     * new one. It starts at 0, so the first switch hides fragment 0 before it has ever been added.
     */
    public int tabIndex;

    /**
     * Index 0 is the chart fragment and index 1 the single-device fragment; switchTab and tabIndex
     * depend on this order, and initFragments rebuilds the list.
     */
    public List<Fragment> fragments = new ArrayList();


    // Runs off the main thread: waits for every request to answer, then shows the first tab
    private void waitForData() {
        // An interrupt while waiting is only logged, and the UI step below still runs, so the
        // loading view closes even if some counts never arrived.
        try {
            if (this.dataLatch != null) {
                this.dataLatch.await();
            }
        } catch (Exception e) {
            LogUtils.INSTANCE.e("StatDetailActivity", String.valueOf(e.getMessage()));
        }
        // This runs on the waiting thread, which cannot touch views, so dismissing and switching
        // are posted to the main thread.
        runOnUiThread(() -> {
            dismissLoading();
            switchTab(0);
        });
    }

    public final void showMemberTip(int level) {
        // The popup closes on an outside tap or back press, cannot be dragged and does not open
        // the soft keyboard; isDestroyOnDismiss(false) keeps it after dismissal, and level goes to
        // MemberTipDialog unchanged.
        BasePopupView popup = new XPopup.Builder(this).dismissOnTouchOutside(true).dismissOnBackPressed(true).isDestroyOnDismiss(false).enableDrag(false).autoOpenSoftInput(false).asCustom(new MemberTipDialog(this, level));
        this.tipPopup = popup;
        if (popup != null) {
            popup.show();
        }
    }

    /**
     * Response fields are written only by success callbacks, so each stays null until its request
     * succeeds, and a failure leaves the earlier value. Fields without the terminal prefix come
     * from requests with a null terminal id.
     */
    public List<HomeChartScoreResp> scoreChart;

    public List<HomeChartScoreResp> terminalScoreChart;

    public List<HomeChartUnlockResp> unlockChart;


    public List<HomeChartUnlockResp> terminalUnlockChart;

    public QuestionRecordsResp questionRecords;

    /**
     * Read again from preferences on each second-tab click and compared with "2" and "3" there.
     */
    public String memberType;



    public HomeSummaryResp summary;

    public HomeSummaryResp terminalSummary;

    public QuestionRecordsResp terminalQuestionRecords;




    /**
     * Requests question records for the given terminal id, which is null when called from
     * loadAllData. Success stores the records and counts the latch down. Failure also counts down,
     * then shows the server message as a toast, so the latch total of eight holds however each
     * request ends.
     */
    public final void loadQuestionRecords(String deviceCode, String token, String terminalId) {
        ApiServiceDefaults.queryQuestionRecords$default(RetrofitClient.Companion.getInstance().create(ApiService.class), deviceCode, token, 1, 4, terminalId, null, 32, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<QuestionRecordsResp>() {
            @Override
            public void onSuccess(QuestionRecordsResp t) {
                StatDetailActivity.this.setQuestionRecords(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
                ToastUtils.show(String.valueOf(message));
            }
        });
    }

    /**
     * Same request as loadQuestionRecords, but the result goes into terminalQuestionRecords;
     * loadAllData passes the stored terminal id here.
     */
    public final void loadTerminalQuestionRecords(String deviceCode, String token, String terminalId) {
        ApiServiceDefaults.queryQuestionRecords$default(RetrofitClient.Companion.getInstance().create(ApiService.class), deviceCode, token, 1, 4, terminalId, null, 32, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<QuestionRecordsResp>() {
            @Override
            public void onSuccess(QuestionRecordsResp t) {
                StatDetailActivity.this.setTerminalQuestionRecords(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
                ToastUtils.show(String.valueOf(message));
            }
        });
    }


    /**
     * Terminal unlock chart; on failure it only counts down, with no toast, unlike the summary and
     * question-record loads.
     */
    public final void loadTerminalUnlockChart(String deviceCode, String token, String terminalId) {
        RetrofitClient.Companion.getInstance().create(ApiService.class).getHomeChartUnlock(deviceCode, token, terminalId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<HomeChartUnlockResp>>() {
            @Override
            public void onSuccess(List<HomeChartUnlockResp> t) {
                StatDetailActivity.this.setTerminalUnlockChart(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Terminal score chart; on failure it counts down silently, as the other chart loads do.
     */
    public final void loadTerminalScoreChart(String deviceCode, String token, String terminalId) {
        ApiServiceDefaults.getHomeChartScore$default(RetrofitClient.Companion.getInstance().create(ApiService.class), deviceCode, token, terminalId, null, null, 24, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<HomeChartScoreResp>>() {
            @Override
            public void onSuccess(List<HomeChartScoreResp> t) {
                StatDetailActivity.this.setTerminalScoreChart(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Unlock chart for the null terminal id passed by loadAllData; the result goes into
     * unlockChart.
     */
    public final void loadUnlockChart(String deviceCode, String token, String terminalId) {
        RetrofitClient.Companion.getInstance().create(ApiService.class).getHomeChartUnlock(deviceCode, token, terminalId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<HomeChartUnlockResp>>() {
            @Override
            public void onSuccess(List<HomeChartUnlockResp> t) {
                StatDetailActivity.this.setUnlockChart(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Score chart for the null terminal id; the result goes into scoreChart, and failure counts
     * down with no toast.
     */
    public final void loadScoreChart(String deviceCode, String token, String terminalId) {
        ApiServiceDefaults.getHomeChartScore$default(RetrofitClient.Companion.getInstance().create(ApiService.class), deviceCode, token, terminalId, null, null, 24, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<HomeChartScoreResp>>() {
            @Override
            public void onSuccess(List<HomeChartScoreResp> t) {
                StatDetailActivity.this.setScoreChart(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Terminal summary; on failure it counts down and then toasts the server message.
     */
    public final void loadTerminalSummary(String deviceCode, String token, String terminalId) {
        RetrofitClient.Companion.getInstance().create(ApiService.class).getHomeSummary(deviceCode, token, terminalId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<HomeSummaryResp>() {
            @Override
            public void onSuccess(HomeSummaryResp t) {
                StatDetailActivity.this.setTerminalSummary(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
                ToastUtils.show(String.valueOf(message));
            }
        });
    }

    /**
     * Summary for the null terminal id; on failure it counts down and then toasts the server
     * message.
     */
    public final void loadSummary(String deviceCode, String token, String terminalId) {
        RetrofitClient.Companion.getInstance().create(ApiService.class).getHomeSummary(deviceCode, token, terminalId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<HomeSummaryResp>() {
            @Override
            public void onSuccess(HomeSummaryResp t) {
                StatDetailActivity.this.setSummary(t);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                CountDownLatch latch = StatDetailActivity.this.dataLatch;
                if (latch != null) {
                    latch.countDown();
                }
                ToastUtils.show(String.valueOf(message));
            }
        });
    }

    /**
     * Each getter returns the latest stored response, or null while its request has not yet
     * succeeded.
     */
    public final HomeSummaryResp getSummary() {
        return summary;
    }

    public final HomeSummaryResp getTerminalSummary() {
        return terminalSummary;
    }

    public final List<HomeChartScoreResp> getScoreChart() {
        return scoreChart;
    }

    public final List<HomeChartScoreResp> getTerminalScoreChart() {
        return terminalScoreChart;
    }

    public final List<HomeChartUnlockResp> getUnlockChart() {
        return unlockChart;
    }

    public final List<HomeChartUnlockResp> getTerminalUnlockChart() {
        return terminalUnlockChart;
    }

    public final QuestionRecordsResp getQuestionRecords() {
        return questionRecords;
    }

    public final QuestionRecordsResp getTerminalQuestionRecords() {
        return terminalQuestionRecords;
    }

    /**
     * The token comes from the "SLS" preferences, with "" if none is stored, and the device code
     * is the Android id. The order of the eight calls does not matter, because the latch counts
     * answers in any order.
     */
    public final void loadAllData() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.INSTANCE;
        String token = prefs.getString(this, "SLS", "TOKEN", "");
        String deviceCode = OSUtils.INSTANCE.getAndroidId();
        // The loading view is dismissed only in waitForData, after all eight counts have arrived.
        showLoading();
        loadSummary(deviceCode, token, null);
        loadScoreChart(deviceCode, token, null);
        loadUnlockChart(deviceCode, token, null);
        loadQuestionRecords(deviceCode, token, null);
        // With no stored terminal id, "" is passed as it is to the four terminal requests.
        String terminalId = prefs.getString(this, "SLS", "TERMINAL_ID", "");
        loadTerminalSummary(deviceCode, token, terminalId);
        loadTerminalScoreChart(deviceCode, token, terminalId);
        loadTerminalUnlockChart(deviceCode, token, terminalId);
        loadTerminalQuestionRecords(deviceCode, token, terminalId);
        // One count per request started above
        this.dataLatch = new CountDownLatch(8);
        // Await blocks, so it needs its own thread. Waiting on the main thread would also stall
        // for good, because every callback is delivered there.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                StatDetailActivity.this.waitForData();
            }
        }).start();
    }

    /**
     * Must run before the first switchTab, which indexes this list; onCreate calls it before
     * loadAllData for that reason.
     */
    public final void initFragments() {
        this.fragments = new ArrayList();
        this.fragments.add(new StatChartFragment());
        this.fragments.add(new SingleDeviceFragment());
    }

    /**
     * Each view is looked up by id, and a listener is attached only when the view is found.
     */
    public final void bindClicks() {
        ImageView imageView = (ImageView) findViewById(ViewIds.ivBack);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatDetailActivity.this.finish();
                }
            });
        }
        // The first tab has no gate and can always be opened.
        LinearLayout llScore = (LinearLayout) findViewById(ViewIds.llTabStat);
        if (llScore != null) {
            llScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchTab(0);
                }
            });
        }
        RelativeLayout rlMember = (RelativeLayout) findViewById(ViewIds.rlTabDevice);
        if (rlMember != null) {
            rlMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second tab is only open to member types "2" and "3"
                    memberType = SharedPreferencesUtil.INSTANCE.getString(StatDetailActivity.this, "SLS", "USER_MEMBER", "");
                    if (!"2".equals(memberType) && !"3".equals(memberType)) {
                        // Non-members get a tip popup at level 3 and stay on the current tab.
                        showMemberTip(3);
                        return;
                    }
                    switchTab(1);
                }
            });
        }
    }

    /**
     * index must be 0 or 1 because fragments holds two entries; any value other than 1 marks the
     * stat texts as selected. Example: switchTab(1) from tabIndex 0 selects both device texts,
     * hides the chart fragment, adds the single-device fragment on its first visit and shows it.
     */
    public final void switchTab(int index) {
        if (index == 1) {
            TextView tvScore = (TextView) findViewById(ViewIds.tvTabDevice);
            if (tvScore != null) {
                tvScore.setSelected(true);
            }
            TextView tvDevice = (TextView) findViewById(ViewIds.tvTabDeviceSub);
            if (tvDevice != null) {
                tvDevice.setSelected(true);
            }
            TextView tvMember = (TextView) findViewById(ViewIds.tvTabStat);
            if (tvMember != null) {
                tvMember.setSelected(false);
            }
            TextView tvPropose = (TextView) findViewById(ViewIds.tvTabStatSub);
            if (tvPropose != null) {
                tvPropose.setSelected(false);
            }
        } else {
            TextView tvScore2 = (TextView) findViewById(ViewIds.tvTabDevice);
            if (tvScore2 != null) {
                tvScore2.setSelected(false);
            }
            TextView tvDevice2 = (TextView) findViewById(ViewIds.tvTabDeviceSub);
            if (tvDevice2 != null) {
                tvDevice2.setSelected(false);
            }
            TextView tvMember2 = (TextView) findViewById(ViewIds.tvTabStat);
            if (tvMember2 != null) {
                tvMember2.setSelected(true);
            }
            TextView tvPropose2 = (TextView) findViewById(ViewIds.tvTabStatSub);
            if (tvPropose2 != null) {
                tvPropose2.setSelected(true);
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = this.fragments.get(index);
        // The outgoing fragment is hidden before tabIndex is overwritten. Switching to the current
        // tab hides and then shows the same fragment in one transaction, so it stays visible.
        transaction.hide(this.fragments.get(this.tabIndex));
        this.tabIndex = index;
        if (!fragment.isAdded()) {
            // Clear any stale instance in its own transaction before adding it; as below, state loss
            // is allowed: the switch after the loads may come once the activity is stopped or destroyed
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            // Added only on the first visit; later switches only hide and show, so each fragment
            // keeps its state between tabs.
            transaction.add(R.id.container, fragment);
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Setters are called by the request callbacks, which run on the main thread.
     */
    public final void setSummary(HomeSummaryResp resp) {
        summary = resp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Light status-bar mode is set before super.onCreate, and the colour after it.
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.home_common_bg), 0);
        setContentView(R.layout.activity_stat_detail);
        // Fragments are built before the loads, because the wait ends in switchTab(0). Clicks are
        // bound after setContentView, so findViewById can find the views.
        initFragments();
        loadAllData();
        bindClicks();

    }

    public final void setTerminalSummary(HomeSummaryResp resp) {
        terminalSummary = resp;
    }

    public final void setScoreChart(List<HomeChartScoreResp> list) {
        scoreChart = list;
    }

    public final void setTerminalScoreChart(List<HomeChartScoreResp> list) {
        terminalScoreChart = list;
    }

    public final void setUnlockChart(List<HomeChartUnlockResp> list) {
        unlockChart = list;
    }

    public final void setTerminalUnlockChart(List<HomeChartUnlockResp> list) {
        terminalUnlockChart = list;
    }

    public final void setQuestionRecords(QuestionRecordsResp resp) {
        questionRecords = resp;
    }

    public final void setTerminalQuestionRecords(QuestionRecordsResp resp) {
        terminalQuestionRecords = resp;
    }

    /**
     * A null context is ignored silently and nothing is started.
     */
    public static final class Starter {
        public Starter() {}

        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, StatDetailActivity.class));
            }
        }
    }
}
