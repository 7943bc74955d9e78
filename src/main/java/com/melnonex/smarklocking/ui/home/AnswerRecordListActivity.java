/*
 * Shows a paged list of question records that supports pull-to-refresh, load-more and item taps.
 * initViews builds the adapter, wires the refresh, load-more and click listeners, and then runs
 * the first loadRecords. The pageNum field is the state they share: refresh sets it to 1 and
 * load-more raises it before calling loadRecords, and the observer reads it again when the
 * response arrives. When pageNum is 1 the list is replaced and the spinner stopped; otherwise the
 * page is appended and the load-more footer is told whether more pages remain. Tapping a row opens
 * AnswerRecordActivity with that record's id.
 */
package com.melnonex.smarklocking.ui.home;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.QuestionRecord;
import com.melnonex.smarklocking.bean.response.QuestionRecordsResp;
import com.melnonex.smarklocking.ui.web.AnswerRecordActivity;

import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.adapter.QuestionRecordAdapter;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.hjq.toast.ToastUtils;
import java.util.Collection;
import java.util.List;

public final class AnswerRecordListActivity extends androidx.fragment.app.FragmentActivity {
    public static final Companion companion = new Companion();
    /**
     * Null until initViews runs, which is why every handler checks it before use.
     */
    public QuestionRecordAdapter adapter;
    /**
     * One-based page number. Refresh sets it to 1, and each load-more raises it by one before the
     * request and lowers it again when the request fails.
     */
    public int pageNum = 1;


    public static final void onRefreshRequested(AnswerRecordListActivity answerRecordListActivity) {
        answerRecordListActivity.pageNum = 1;
        answerRecordListActivity.loadRecords();
    }

    public static final void onLoadMoreRequested(AnswerRecordListActivity answerRecordListActivity) {
        // The increment comes before the request, so loadRecords fetches the next page; onFailure
        // undoes it.
        answerRecordListActivity.pageNum++;
        answerRecordListActivity.loadRecords();
    }

    /**
     * Reads the record from this activity's adapter rather than from the itemAdapter argument; if
     * the adapter or its data is null, a null id is passed to AnswerRecordActivity.
     */
    public static final void onItemClicked(AnswerRecordListActivity answerRecordListActivity, com.chad.library.adapter.base.BaseQuickAdapter itemAdapter, View view, int position) {
        QuestionRecord record = null;
        List data;
        if (answerRecordListActivity.adapter != null && (data = answerRecordListActivity.adapter.getData()) != null) {
            record = (QuestionRecord) data.get(position);
        }
        String id = record != null ? record.getId() : null;
        AnswerRecordActivity.companion.start(answerRecordListActivity, id);
    }

    /**
     * Reads the device id, token and terminal id from MMKV on each call, and reads pageNum when
     * the request is built.
     */
    public final void loadRecords() {
        ApiService service = RetrofitClient.Companion.getInstance().create(ApiService.class);

        APP.Companion companionApp = APP.companion;

        String deviceId = companionApp.getApp().getMmkv().decodeString("DEVICE_ID");

        String token = companionApp.getApp().getMmkv().decodeString("TOKEN");

        String terminalId = companionApp.getApp().getMmkv().decodeString("TERMINAL_ID");

        // pageNum is the page to fetch; the other arguments are passed to
        // queryQuestionRecords$default exactly as written.
        ApiServiceDefaults.queryQuestionRecords$default(service, deviceId, token, pageNum, 0, terminalId, null, 40, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                new BaseObserver<QuestionRecordsResp>() {

                                    @Override
                                    public void onSuccess(QuestionRecordsResp qrResp) {
                                        // pageNum is read when the response arrives, and a value
                                        // of 1 means a refresh or the first load, so the list is
                                        // replaced instead of appended.
                                        if (pageNum == 1) {
                                            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)findViewById(ViewIds.swipeRefreshLayout);
                                            if (swipeRefreshLayout != null) {
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                            if (adapter != null) {
                                                // A null response passes null content to setList.
                                                adapter.setList(qrResp == null ? null : qrResp.getContent());
                                            }
                                        } else {
                                            Integer totalPages = qrResp == null ? null : qrResp.getTotalPages();
                                            // 未返回总页数时按1页处理
                                            int pageCount = totalPages != null ? totalPages : 1;
                                            Collection<QuestionRecord> content = qrResp==null?null: qrResp.getContent();
                                            if (pageCount >= pageNum && content != null && !content.isEmpty()) {
                                                // 本页有数据
                                                if (adapter != null) {
                                                    BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
                                                    if (loadMoreModule != null) {
                                                        loadMoreModule.loadMoreComplete();
                                                    }
                                                }
                                            } else {
                                                // 没有更多数据
                                                if (adapter != null) {
                                                    BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
                                                    if (loadMoreModule != null) {
                                                        loadMoreModule.loadMoreEnd(false);
                                                    }
                                                }
                                            }

                                            // The page is appended in both branches, so a
                                            // non-empty last page is shown even when the footer is
                                            // told there is nothing more.
                                            content = qrResp==null?null: qrResp.getContent();
                                            if(content != null && adapter != null) {
                                                adapter.addData(content);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        super.onFailure(code, msg);

                                        // A failed refresh only stops the spinner and keeps the
                                        // current list.
                                        if (pageNum == 1) {
                                            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)findViewById(ViewIds.swipeRefreshLayout);
                                            if (swipeRefreshLayout != null) {
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                        } else {
                                            // 请求失败
                                            pageNum--;
                                            if (adapter != null) {
                                                BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
                                                if (loadMoreModule != null) {
                                                    loadMoreModule.loadMoreFail();
                                                }
                                            }
                                        }
                                        // String.valueOf turns a null message into the text "null"
                                        // instead of throwing.
                                        ToastUtils.show(String.valueOf(msg));
                                    }
                                }
                );
    }

    public final void initViews() {
        QuestionRecordAdapter adapter = new QuestionRecordAdapter();
        // The field is set before the listeners are wired, because their handlers and loadRecords
        // read this.adapter.
        this.adapter=adapter;
        adapter.setAnimationEnable(true);
        this.adapter.setEmptyView(R.layout.empty_view);
        RecyclerView recyclerView = (RecyclerView)findViewById(ViewIds.recyclerView);
        if (recyclerView != null) {
            recyclerView.setAdapter(this.adapter);
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)findViewById(ViewIds.swipeRefreshLayout);
        if(swipeRefreshLayout!=null) {
            swipeRefreshLayout.setOnRefreshListener(() -> onRefreshRequested(AnswerRecordListActivity.this));
        }

        BaseLoadMoreModule loadMoreModule = this.adapter.getLoadMoreModule();
        if (loadMoreModule != null) {
            loadMoreModule.setOnLoadMoreListener(() -> onLoadMoreRequested(AnswerRecordListActivity.this));
        }

        this.adapter.setOnItemClickListener((clickedAdapter, v, position) -> onItemClicked(AnswerRecordListActivity.this, clickedAdapter, v, position));

        // The first load runs with pageNum still 1, so it takes the replace branch in onSuccess.
        loadRecords();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);

        StatusBarUtil.setColor(
                this,
                getResources().getColor(R.color.mine_common_bg),
                0
        );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_record_list);
        initViews();
    }

    public static final class Companion {
        /**
         * The intent is built either way, but startActivity runs only for a non-null context.
         */
        public final void start(Context context) {
            Intent intent = new Intent(context, AnswerRecordListActivity.class);
            if(context!=null) {context.startActivity(intent);}
        }
    }
}
