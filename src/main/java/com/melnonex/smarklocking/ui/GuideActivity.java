/*
 * Shows a four-page onboarding pager and, at the same time, registers or renews this install with
 * the promotion service. buildPages inflates the pages, then setupPager attaches them and wires
 * the open button on the last page to MainActivity. checkClientVersion compares the stored
 * CLIENT_VERSION with the app's version literal. The observers it subscribes store the returned
 * token and that version, and SplashActivity later checks that version to skip this guide.
 */
package com.melnonex.smarklocking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.ReqPromotionBegin;
import com.melnonex.smarklocking.utils.OSUtils;

import app.ui.styleables.ViewIds;
import com.smartlock.app.api.PromotionApi;
import com.melnonex.smarklocking.bean.request.ReqPromotionRenew;
import app.adapter.ViewPagerAdapter;

import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class GuideActivity extends AppCompatActivity {
    public static final GuideLauncher launcher = new GuideLauncher();
    /**
     * Holds the pages in display order; setupPager needs at least four because it reads the button
     * from index 3.
     */
    public ArrayList<View> pages = new ArrayList<>();


    /**
     * 版本更新
     */
    public final void checkClientVersion() {
        String clientVersion = APP.companion.getApp().getMmkv().decodeString("CLIENT_VERSION");
        // With no stored version, this counts as a first run, and the device is registered with
        // only its Android id.
        if (clientVersion == null || clientVersion.length() == 0) {
            ReqPromotionBegin reqPromotionBegin = new ReqPromotionBegin();
            reqPromotionBegin.setDevice_code(OSUtils.INSTANCE.getAndroidId());
            RetrofitClient.Companion.getInstance().create(PromotionApi.class).beginPromotion(reqPromotionBegin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new GuidePromotionObserver());

        }

        if (clientVersion != null && clientVersion.length() != 0 && !Intrinsics.areEqual(clientVersion, "1.0.3.4") ) {
            String promotionVersionUpdateTo = clientVersion + "/"  + "1.0.3.4";
            String promotionTicketVersionUpdate =  APP.companion.getApp().getMmkv().decodeString("TOKEN_PROMOTION");
            ReqPromotionRenew reqPromotionRenew = new ReqPromotionRenew();
            reqPromotionRenew.setToken(promotionTicketVersionUpdate);
            reqPromotionRenew.setDevice_code(OSUtils.INSTANCE.getAndroidId());
            reqPromotionRenew.setVersion(promotionVersionUpdateTo);
            RetrofitClient.Companion.getInstance().create(PromotionApi.class).updatePromotion(reqPromotionRenew)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GuideVersionObserver());
        }
    }

    /**
     * Inflating with a null parent returns a detached view that the pager adapter can hold.
     */
    public final View inflateGuidePage(int resId) {
        return LayoutInflater.from(this).inflate(resId, null);
    }

    public final void setupPager() {
        ViewPagerAdapter mAdapter=new ViewPagerAdapter(pages);
        ViewPager viewPager = (ViewPager)this.findViewById(ViewIds.view_pager);
        if (viewPager != null) {
            viewPager.setAdapter(mAdapter);
        }
        // 设置监听器
        TextView btnOpen = (TextView) pages.get(3).findViewById(R.id.btn_open);
        // The open button exists only on the fourth guide page, so it is looked up in that page
        // rather than in the activity layout.
        btnOpen.setOnClickListener( view -> onOpenClicked(GuideActivity.this, view) );
    }

    public final void buildPages() {
        pages.add(inflateGuidePage(R.layout.view_guide_a));
        pages.add(inflateGuidePage(R.layout.view_guide_b));
        pages.add(inflateGuidePage(R.layout.view_guide_c));
        pages.add(inflateGuidePage(R.layout.view_guide_d));

        // setupPager has to run after all four pages are added, because it reads pages.get(3).
        setupPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);

        setContentView(R.layout.activity_guide);

        // The pages are built before the version check, and the promotion calls run asynchronously
        // without holding up the pager.
        this.buildPages();

        //Promotion
        this.checkClientVersion();

    }

    /**
     * 引导页启动类，提供引导页启动公共函数
     */
    public static final class GuideLauncher {

        public GuideLauncher() {}

        /**
         * 启动引导页面
         */
        public final void start(Context c) {
            if (c != null) {
                c.startActivity(new Intent(c, GuideActivity.class));
            }
        }
    }

    public static final void onOpenClicked(GuideActivity activity, View view) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // 引导页结束，杀死当前页面
        activity.finish();
    }
}
