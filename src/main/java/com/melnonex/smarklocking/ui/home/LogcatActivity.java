/*
 * Shows a screen with a back button and a list of log entries. onCreate inflates the layout and
 * calls initViews, which makes the back icon finish the activity and then calls initRecycler.
 * initRecycler gives the RecyclerView a vertical LinearLayoutManager and a LogcatAdapter built
 * with the item layout; no entries are given to the adapter in this class.
 */
package com.melnonex.smarklocking.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnonex.smarklocking.R;

import app.ui.styleables.ViewIds;
import app.adapter.LogcatAdapter;

public final class LogcatActivity extends Activity {

    public static final Companion companion = new Companion();
    public LogcatAdapter adapter;

    public static final class Companion{
        /**
         * Unlike the other start helpers, this one has no null check, so the context must be
         * non-null.
         */
        public final void start(Context context) {
            context.startActivity(new Intent(context, LogcatActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);
        initViews();
    }

    /**
     * 初始化UI元素及事件监听
     */
    public final void initViews() {
        //返回关闭当前页面
        ImageView ib = (ImageView)findViewById(ViewIds.ib_back);
        if(ib != null) {
            ib.setOnClickListener(view -> onBackClick(this, view));
        }

        initRecycler();
    }

    public static final void onBackClick(LogcatActivity activity, View view) {
        activity.finish();
    }

    /**
     * 初始化日志列表
     */
    public final void initRecycler() {
        // 获取RecyclerView对象
        RecyclerView recyclerView = (RecyclerView)findViewById(ViewIds.recyclerView);
        if(recyclerView != null) {
            // 设置RecyclerView的布局管理器
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        //使用日志内容列表
        adapter = new LogcatAdapter(R.layout.item_logcat);
        // 设置RecyclerView的适配器
        recyclerView = (RecyclerView)findViewById(ViewIds.recyclerView);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }
}
