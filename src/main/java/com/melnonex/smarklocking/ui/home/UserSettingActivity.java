/*
 * Shows a paged list of user settings fetched from the server. The first load and each
 * pull-to-refresh request page 1 and replace the list, and each load-more request raises the page
 * and appends the result. The page field is shared by both listeners and by the response callback.
 * An empty later page ends load-more, and a failed later page rolls page back so the same page can
 * be asked for again.
 */
package com.melnonex.smarklocking.ui.home;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespUserSetting;
import com.melnonex.smarklocking.bean.response.RespUserSettingContent;
import com.melnonex.smarklocking.utils.OSUtils;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.adapter.UserSettingAdapter;

import java.util.List;
import java.util.Objects;

public final class UserSettingActivity extends FragmentActivity {

    /**
     * Shared launcher: callers use UserSettingActivity.starter.start(context).
     */
    public static final Starter starter = new Starter();

    /**
     * Created in initViews; if it is null, responses are dropped and nothing is shown.
     */
    public UserSettingAdapter adapter;
    /**
     * 1-based page of the latest request. Refresh resets it to 1, load-more increments it, and a
     * failed load-more lowers it again.
     */
    public int page = 1;

    /**
     * Requests this.page with the Android id and the stored token, which is null when none is
     * stored, and handles the response on the main thread.
     */
    public final void loadSettings() {
        ApiService api = RetrofitClient.Companion.getInstance().create(ApiService.class);
        String androidId = OSUtils.INSTANCE.getAndroidId();
        String token = SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TOKEN", null);
        // Captured, so success handles the page it asked for even if page changes before the
        // reply. Example: a refresh while a page-3 load is pending sets page to 1, yet the page-3
        // reply is still appended.
        int currentPage = this.page;
        ApiServiceDefaults.getUserSettings$default(api, androidId, token, currentPage, null, 8, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<RespUserSetting>() {
            // Success branches on the currentPage captured for the request; failure branches on
            // page as it is when the response arrives.
            @Override
            public void onSuccess(RespUserSetting t) {
                // The first page replaces the list, later pages are appended
                if (currentPage == 1) {
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) UserSettingActivity.this.findViewById(ViewIds.srlSetting);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    UserSettingAdapter adapter = UserSettingActivity.this.adapter;
                    if (adapter != null) {
                        // setList replaces all rows; null content is passed on as null.
                        adapter.setList(t != null ? t.getContent() : null);
                        return;
                    }
                    return;
                }
                List<RespUserSettingContent> content = t != null ? t.getContent() : null;
                // An empty or missing later page means the end of the list; loadMoreEnd(false) is
                // called and page keeps that page's number.
                if (content == null || content.isEmpty()) {
                    UserSettingAdapter adapter2 = UserSettingActivity.this.adapter;
                    if (adapter2 != null) {
                        BaseLoadMoreModule module = adapter2.getLoadMoreModule();
                        if (module != null) {
                            module.loadMoreEnd(false);
                            return;
                        }
                    }
                    return;
                }
                UserSettingAdapter adapter3 = UserSettingActivity.this.adapter;
                if (adapter3 != null) {
                    List<RespUserSettingContent> content2 = t.getContent();
                    // Content was checked as non-null and non-empty just above.
                    Objects.requireNonNull(content2);
                    adapter3.addData(content2);
                }
                UserSettingAdapter adapter4 = UserSettingActivity.this.adapter;
                if (adapter4 != null) {
                    BaseLoadMoreModule module2 = adapter4.getLoadMoreModule();
                    if (module2 != null) {
                        // Marks this load-more finished after the rows are appended.
                        module2.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Branches on the current page, not the captured one, so a failure after a refresh
                // is treated as a refresh failure.
                if (UserSettingActivity.this.page == 1) {
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) UserSettingActivity.this.findViewById(ViewIds.srlSetting);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    return;
                }
                // Example: a load-more of page 3 fails, so page goes back to 2 and the next
                // load-more asks for page 3 again.
                UserSettingActivity.this.page--;
                UserSettingAdapter adapter = UserSettingActivity.this.adapter;
                if (adapter != null) {
                    BaseLoadMoreModule module = adapter.getLoadMoreModule();
                    if (module != null) {
                        module.loadMoreFail();
                    }
                }
            }
        });
    }

    public final void initViews() {
        ImageView imageView = (ImageView) findViewById(ViewIds.ivBack);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserSettingActivity.this.finish();
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.rvSetting);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // Built before the listeners below so they can reach its load-more module.
        this.adapter = new UserSettingAdapter();
        UserSettingAdapter loadMoreAdapter = this.adapter;
        BaseLoadMoreModule module = loadMoreAdapter == null ? null : loadMoreAdapter.getLoadMoreModule();
        if (module != null) {
            module.setEnableLoadMore(true);
        }
        UserSettingAdapter animationAdapter = this.adapter;
        if (animationAdapter != null) {
            animationAdapter.setAnimationEnable(true);
        }
        UserSettingAdapter emptyViewAdapter = this.adapter;
        if (emptyViewAdapter != null) {
            emptyViewAdapter.setEmptyView(R.layout.empty_view);
        }
        RecyclerView recyclerView2 = (RecyclerView) findViewById(ViewIds.rvSetting);
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(this.adapter);
        }
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.srlSetting);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Refresh goes back to the first page, whose success replaces the list.
                    page = 1;
                    loadSettings();
                }
            });
        }
        UserSettingAdapter listenerAdapter = this.adapter;
        BaseLoadMoreModule module2 = listenerAdapter != null ? listenerAdapter.getLoadMoreModule() : null;
        if (module2 != null) {
            module2.setOnLoadMoreListener(() -> {
                // Incremented before the request, and the failure branch undoes it.
                page++;
                loadSettings();
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.home_common_bg), 0);
        // Status-bar mode and colour are both set before super.onCreate here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settting);
        // initViews runs first, so the adapter exists when the first response arrives.
        initViews();
        loadSettings();

    }

    public static final class Starter {
        public Starter() {}

        /**
         * A null context is ignored silently and nothing is started.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, UserSettingActivity.class));
            }
        }
    }
}
