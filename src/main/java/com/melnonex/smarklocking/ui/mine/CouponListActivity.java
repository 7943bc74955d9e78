/*
 * Shows the coupons for the token stored in preferences as a paged list with pull-to-refresh and
 * load-more. onCreate sets the status bar and layout, then initView wires the back button, the
 * RecyclerView and its CouponListAdapter, the use-button click, and the load-more and refresh
 * listeners, and fires the first request. Refresh and load-more only change the shared page field
 * and call loadCoupons. Its observer reads page again on the main thread to decide whether to
 * replace the list or append to it, and a failed load-more lowers page so the next attempt asks
 * for the same page again.
 */
package com.melnonex.smarklocking.ui.mine;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.CouponListContent;
import com.melnonex.smarklocking.bean.response.CouponListResp;
import com.melnonex.smarklocking.utils.OSUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.hjq.toast.ToastUtils;
import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.adapter.CouponListAdapter;

import java.util.List;

public final class CouponListActivity extends Activity {
    /**
     * Static navigator, so callers open this screen with
     * CouponListActivity.Companion.start(context).
     */
    public static final CouponListNavigator Companion = new CouponListNavigator();
    /**
     * Created in initView and null before that, which is why every use checks for null.
     */
    public CouponListAdapter adapter;
    /**
     * 1-based page that the last request asked for. Refresh resets it to 1, and load-more raises
     * it before each request and lowers it again when that request fails.
     */
    public int page = 1;

    public static final class CouponListNavigator {
        public CouponListNavigator() {
        }

        /**
         * A null context does nothing; otherwise it starts this screen with an explicit intent
         * that carries no extras.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, CouponListActivity.class));
            }
        }
    }

    public final void initView() {
        ImageView backView = (ImageView) findViewById(ViewIds.ivBack);
        if (backView != null) {
            backView.setOnClickListener(view -> onBackClicked(this, view));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // The adapter is built here, before the load-more, empty-view and click setup below,
        // because all of those are set on it.
        CouponListAdapter couponListAdapter = new CouponListAdapter(R.layout.item_coupon_list);
        this.adapter = couponListAdapter;
        if (couponListAdapter != null) {
            // Only views registered here reach the item child click listener, so a tap on btnUse
            // fires it and a tap elsewhere in the row does not.
            couponListAdapter.addChildClickViewIds(R.id.btnUse);
        }
        BaseQuickAdapter baseAdapter = this.adapter;
        BaseLoadMoreModule loadMoreModule;
        if (baseAdapter != null) {
            loadMoreModule = baseAdapter.getLoadMoreModule();
        } else {
            loadMoreModule = null;
        }
        if (loadMoreModule != null) {
            loadMoreModule.setEnableLoadMore(true);
        }
        RecyclerView recyclerView2 = (RecyclerView) findViewById(ViewIds.recyclerView);
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(this.adapter);
        }
        BaseQuickAdapter baseAdapter2 = this.adapter;
        if (baseAdapter2 != null) {
            // Shown when the adapter holds no rows, including after setList(null) for a null
            // response.
            baseAdapter2.setEmptyView(R.layout.empty_view);
        }
        BaseQuickAdapter baseAdapter3 = this.adapter;
        if (baseAdapter3 != null) {
            baseAdapter3.setOnItemChildClickListener((clickedAdapter, view, position) -> onItemClicked(this, clickedAdapter, view, position));
        }
        BaseQuickAdapter baseAdapter4 = this.adapter;
        if (baseAdapter4 != null) {
            BaseLoadMoreModule loadMoreModule2 = baseAdapter4.getLoadMoreModule();
            if (loadMoreModule2 != null) {
                loadMoreModule2.setOnLoadMoreListener(() -> onLoadMoreRequested(this));
            }
        }
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.swipeRefresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> onRefreshRequested(this));
        }
        // The first request goes out with page still at its initial value of 1, so onSuccess
        // treats it like a refresh and replaces the list.
        loadCoupons();
    }

    public static final void onBackClicked(CouponListActivity couponListActivity, View view) {
        couponListActivity.finish();
    }

    /**
     * Ignores the adapter and the position, so the use button on every coupon opens the same
     * member screen.
     */
    public static final void onItemClicked(CouponListActivity couponListActivity, BaseQuickAdapter clickedAdapter, View view, int position) {
        MemberActivity.Companion.start(couponListActivity);
    }

    /**
     * Raises page before the request is sent. Example: after page 1 has loaded, the first
     * load-more asks for page 2, and if that fails onFailure sets page back to 1.
     */
    public static final void onLoadMoreRequested(CouponListActivity couponListActivity) {
        couponListActivity.page++;
        couponListActivity.loadCoupons();
    }

    /**
     * Back to page 1, so onSuccess replaces the whole list instead of appending to it.
     */
    public static final void onRefreshRequested(CouponListActivity couponListActivity) {
        couponListActivity.page = 1;
        couponListActivity.loadCoupons();
    }

    public final void loadCoupons() {
        // Sends the Android id, the stored token (an empty string if none is saved) and the
        // current page, with the other arguments passed exactly as written. The call runs on an IO
        // thread and the callbacks run on the main thread, so they can touch views.
        ApiServiceDefaults.getCouponList$default(RetrofitClient.Companion.getInstance().create(ApiService.class), OSUtils.INSTANCE.getAndroidId(), SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", ""), null, 1, null, null, null, this.page, null, 372, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<CouponListResp>() {
            @Override
            public void onSuccess(CouponListResp resp) {
                // A null response clears all rows, which lets the empty view show, and skips the
                // paging logic below.
                if (resp == null) {
                    BaseQuickAdapter quickAdapter = adapter;
                    if (quickAdapter != null) {
                        quickAdapter.setList(null);
                    }
                    return;
                }
                // page is read when the response arrives, not when the request was sent; a value
                // of 1 means the first load or a refresh.
                if (1 == page) {
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) CouponListActivity.this.findViewById(ViewIds.swipeRefresh);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    BaseQuickAdapter quickAdapter = adapter;
                    if (quickAdapter != null) {
                        // setList replaces every existing row with this page's content.
                        quickAdapter.setList(resp.getContent());
                    }
                } else {
                    int currentPage = page;
                    Integer totalPages = resp.getTotalPages();
                    boolean hasContent = false;
                    // A missing totalPages counts as 1. Example: page 3 of 5 with 10 items calls
                    // loadMoreComplete, while page 6 of 5, or an empty page, calls loadMoreEnd.
                    if (currentPage <= (totalPages == null ? 1 : totalPages.intValue())) {
                        List<CouponListContent> pageContent = resp.getContent();
                        hasContent = pageContent != null && !pageContent.isEmpty();
                    }
                    BaseQuickAdapter quickAdapter = adapter;
                    if (hasContent) {
                        if (quickAdapter != null) {
                            BaseLoadMoreModule loadMoreModule = quickAdapter.getLoadMoreModule();
                            if (loadMoreModule != null) {
                                loadMoreModule.loadMoreComplete();
                            }
                        }
                    } else if (quickAdapter != null) {
                        // past the last page or an empty page: no more data to load
                        BaseLoadMoreModule loadMoreModule = quickAdapter.getLoadMoreModule();
                        if (loadMoreModule != null) {
                            loadMoreModule.loadMoreEnd(false);
                        }
                    }
                    // Any non-null content is appended whether or not the page check above passed.
                    List<CouponListContent> content = resp.getContent();
                    if (content != null) {
                        BaseQuickAdapter contentAdapter = adapter;
                        if (contentAdapter != null) {
                            contentAdapter.addData(content);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                ToastUtils.show("获取优惠券列表失败：" + message);
                // On page 1 a failure only stops the refresh spinner, and the rows already shown
                // stay as they are.
                if (1 == page) {
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) CouponListActivity.this.findViewById(ViewIds.swipeRefresh);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // Undoes the increment from onLoadMoreRequested, so the retry that
                    // loadMoreFail offers asks for the same page.
                    CouponListActivity.this.page--;
                    BaseQuickAdapter quickAdapter = adapter;
                    if (quickAdapter != null) {
                        BaseLoadMoreModule loadMoreModule = quickAdapter.getLoadMoreModule();
                        if (loadMoreModule != null) {
                            loadMoreModule.loadMoreFail();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(bundle);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_common_bg), 0);
        setContentView(R.layout.activity_coupon_list);
        // Called after setContentView because it looks up views in that layout.
        initView();
    }
}
