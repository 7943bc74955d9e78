/*
 * Screen for buying a VIP or super VIP membership: it loads the goods and the member's info, lets
 * the user pick a goods item, a coupon and a pay method, then posts an order and hands the
 * returned prepay data to Alipay or WeChat. loadData starts both requests together with a
 * background thread that waits on loadLatch, and refreshUi runs on the main thread once both
 * callbacks have counted it down. Selection state sits in shared fields (selectedGoods, the two
 * selected indexes, coupons, selectedCoupon, payPrice, payType) that goods clicks, tab switches
 * and the coupon sheet rewrite and that submitOrder reads. A purchase completes either through the
 * WeChatPayEvent bus subscription or through the Alipay result observer, and both paths call
 * onPurchaseSuccess, which reloads everything. Those two kinds of subscription are held in
 * disposables, which onDestroy disposes.
 */
package com.melnonex.smarklocking.ui.mine;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.styleables.ViewIds;
import app.network.api.ApiService;
import app.network.api.ApiServiceDefaults;
import app.pay.PayHelper;
import app.rxbus.RxBus;
import app.rxbus.RxSubscriber;
import app.adapter.VipGoodsAdapter;
import app.coupon.sheet.CouponOptionSheet;

import com.baidu.mobads.action.BaiduAction;
import com.core.network.BaseObserver;
import com.core.network.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.core.utils.LogUtils;
import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.request.OrderReq;
import com.melnonex.smarklocking.bean.request.OrderResp;
import com.melnonex.smarklocking.bean.request.PrepayInfoResp;
import com.melnonex.smarklocking.bean.request.PrepayResultResp;
import com.melnonex.smarklocking.bean.response.CouponsResp;
import com.melnonex.smarklocking.bean.response.MemberGoodsResp;
import com.melnonex.smarklocking.bean.response.MemberInfoResp;
import com.melnonex.smarklocking.bean.response.VipGoodsResp;
import com.melnonex.smarklocking.rxbus.event.WeChatPayEvent;
import com.melnonex.smarklocking.ui.web.WebViewActivity;
import com.melnonex.smarklocking.utils.OSUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import io.reactivex.rxjava3.core.Observer;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class MemberActivity extends androidx.fragment.app.FragmentActivity {
    /**
     * Static holder for start(); the field is built through the marker constructor, which only
     * forwards to the no-arg one.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Holds the pay-event subscription and each running Alipay payment; onDestroy disposes the
     * whole container at once, while a finished Alipay payment removes only its own entry.
     */
    public final io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
    /**
     * One adapter serves both tabs: selectVipTab and selectSuperVipTab swap its list, so any
     * position it reports refers to whichever list was last passed to setList.
     */
    public VipGoodsAdapter goodsAdapter;

    /**
     * Last value delivered by loadMemberInfo, possibly null; refreshUi reads the level and the two
     * end times from it.
     */
    public MemberInfoResp memberInfo;
    /**
     * 1 means Alipay; submitOrder treats any other value, including the 2 set by selectWechatPay,
     * as WeChat. It stays null until refreshUi or a pay-method click sets it, and onSubmitClick
     * refuses to order while it is null.
     */
    public Integer payType;
    /**
     * Goods the order is placed for, set by a goods click or by the annual-item preselection;
     * submitOrder reads its id and, when no coupon is chosen, its price.
     */
    public VipGoodsResp selectedGoods;
    /**
     * Both lists come from the same member-goods response and are replaced on every successful
     * goods load.
     */
    public List<VipGoodsResp> vipGoods;
    public List<VipGoodsResp> superVipGoods;
    /**
     * Position of the selected item inside vipGoods, or -1 for none; kept so that item's select
     * status can be cleared when another one is picked.
     */
    public int selectedVipIndex = -1;
    /**
     * Same role as selectedVipIndex, but for positions inside superVipGoods.
     */
    public int selectedSuperVipIndex = -1;
    /**
     * Built anew with a count of two by every loadData call; each of the two request callbacks
     * counts it down exactly once, on success or failure.
     */
    public CountDownLatch loadLatch;
    /**
     * Amount written into the submit button text: the selected coupon's couponPrice when a coupon
     * is chosen, otherwise the goods discount price, or the list price when the discount price is
     * null.
     */
    public String payPrice;
    /**
     * Coupons of selectedGoods; every selection path sorts them in place with
     * CouponPriceComparator before taking the first as the preselected coupon.
     */
    public ArrayList<CouponsResp> coupons;
    /**
     * Most recently created coupon sheet; showCouponDialog replaces it each time.
     */
    public CouponOptionSheet couponDialog;
    /**
     * Null means no coupon: submitOrder then sends the goods price and leaves couponUserId unset.
     */
    public CouponsResp selectedCoupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setDarkMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_312613), 0);
        setContentView(R.layout.activity_member);

        // Order matters: the bus subscription exists before any payment can start, and bindClicks
        // creates goodsAdapter through initGoodsList before loadData's callbacks and refreshUi use
        // it.
        registerPayEvents();
        bindClicks();
        loadData();
    }

    @Override
    public void onDestroy() {
        // Ends the pay-event subscription and any Alipay payment still running, so their callbacks
        // stop reaching this activity's views after it is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    public final void registerPayEvents() {
        // Events are observed on the main thread because onEvent shows toasts and may call
        // onPurchaseSuccess, which starts a reload that ends in view updates.
        RxBus.Companion.getDefault().toObservable(WeChatPayEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new RxSubscriber<WeChatPayEvent>() {
                    @Override
                    public void onEvent(WeChatPayEvent event) {
                        Intrinsics.checkNotNullParameter(event, "event");
                        Integer payCode = event.getPayCode();
                        // payCode 0 completes the purchase, -1 shows the event's error text when
                        // there is one, and -2 shows a cancel toast; a null or any other code is
                        // ignored.
                        if (payCode != null && payCode.intValue() == 0) {
                            MemberActivity.this.onPurchaseSuccess();
                        } else if (payCode != null && payCode.intValue() == -1) {
                            String errStr = event.getErrStr();
                            if (errStr != null) {
                                ToastUtils.show(errStr);
                            }
                        } else if (payCode != null && payCode.intValue() == -2) {
                            ToastUtils.show("取消支付");
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
                        Intrinsics.checkNotNullParameter(disposable, "d");
                        // The subscription joins the same disposables container that onDestroy
                        // calls dispose() on.
                        MemberActivity.this.disposables.add(disposable);
                    }
                });
    }

    public final void bindClicks() {
        // Each view is looked up and, when the layout has it, wired to a static handler that
        // receives the activity explicitly; a missing view simply gets no listener.
        LinearLayout aliPayLay = (LinearLayout) findViewById(ViewIds.layAliPay);
        if (aliPayLay != null) {
            aliPayLay.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.selectAlipay(MemberActivity.this, v);
                }
            });
        }
        LinearLayout wechatPayLay = (LinearLayout) findViewById(ViewIds.layWeChatPay);
        if (wechatPayLay != null) {
            wechatPayLay.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.selectWechatPay(MemberActivity.this, v);
                }
            });
        }
        ImageView ivBack = (ImageView) findViewById(ViewIds.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.onBackClick(MemberActivity.this, v);
                }
            });
        }
        TextView tvMemberAgreement = (TextView) findViewById(ViewIds.tvMemberAgreement);
        if (tvMemberAgreement != null) {
            tvMemberAgreement.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.openMemberAgreement(MemberActivity.this, v);
                }
            });
        }
        TextView tvPrivacyPolicy = (TextView) findViewById(ViewIds.tvPrivacyPolicy);
        if (tvPrivacyPolicy != null) {
            tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.openPrivacyPolicy(MemberActivity.this, v);
                }
            });
        }
        TextView tvServiceTerms = (TextView) findViewById(ViewIds.tvServiceTerms);
        if (tvServiceTerms != null) {
            tvServiceTerms.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.openServiceTerms(MemberActivity.this, v);
                }
            });
        }
        TextView tvVipTab = (TextView) findViewById(ViewIds.tvVipTab);
        if (tvVipTab != null) {
            tvVipTab.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.selectVipTab(MemberActivity.this, v);
                }
            });
        }
        TextView tvSuperVipTab = (TextView) findViewById(ViewIds.tvSuperVipTab);
        if (tvSuperVipTab != null) {
            tvSuperVipTab.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.selectSuperVipTab(MemberActivity.this, v);
                }
            });
        }
        LinearLayout couponContainer = (LinearLayout) findViewById(ViewIds.layCoupon);
        if (couponContainer != null) {
            couponContainer.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.onCouponClick(MemberActivity.this, v);
                }
            });
        }
        TextView tvSubmit = (TextView) findViewById(ViewIds.tvSubmit);
        if (tvSubmit != null) {
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    MemberActivity.onSubmitClick(MemberActivity.this, v);
                }
            });
        }
        // Building the goods list here means goodsAdapter already exists when bindClicks returns,
        // before loadData runs.
        initGoodsList();
    }

    public final void initGoodsList() {
        RecyclerView rvGoods = (RecyclerView) findViewById(ViewIds.rvGoods);
        if (rvGoods != null) {
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the goods sit in one
            // sideways-scrolling row.
            rvGoods.setLayoutManager(new LinearLayoutManager(this, 0, false));
        }
        goodsAdapter = new VipGoodsAdapter();
        RecyclerView rvGoods2 = (RecyclerView) findViewById(ViewIds.rvGoods);
        if (rvGoods2 != null) {
            rvGoods2.setAdapter(goodsAdapter);
        }
        // Item clicks go to onGoodsClick with the clicked position, which that method looks up in
        // this adapter's current data.
        BaseQuickAdapter adapter = goodsAdapter;
        if (adapter != null) {
            adapter.setOnItemClickListener((clickedAdapter, view, position) ->
                    MemberActivity.onGoodsClick(MemberActivity.this, clickedAdapter, view, position));
        }
    }

    public final void loadData() {
        // Both requests (goods and member info) count down before the UI is refreshed
        loadLatch = new CountDownLatch(2);
        loadVipGoods();
        loadMemberInfo();
        // The wait runs on a separate thread because both request callbacks are delivered on the
        // main thread; awaiting there would block the very callbacks that count the latch down.
        new Thread(new Runnable() {
            public final void run() {
                MemberActivity.waitLoadAndRefresh(MemberActivity.this);
            }
        }).start();
    }

    public final void loadVipGoods() {
        // The request runs on an io thread and its result is delivered on the main thread, where
        // onSuccess touches views.
        ApiServiceDefaults.getMemberGoods$default(RetrofitClient.Companion.getInstance().create(ApiService.class), null, null, 3, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<MemberGoodsResp>() {
            @Override
            public void onSuccess(MemberGoodsResp response) {
                // Counting down before the lists are assigned still works: the waiting thread only
                // posts refreshUi through runOnUiThread, and that post runs after this main-thread
                // callback returns, so refreshUi sees the new lists.
                CountDownLatch loadLatch = MemberActivity.this.loadLatch;
                if (loadLatch != null) {
                    loadLatch.countDown();
                }
                // A null response sets both lists to null, and refreshUi then passes null to
                // adapter.setList.
                MemberActivity.this.vipGoods = response != null ? response.getVip() : null;
                MemberActivity.this.superVipGoods = response != null ? response.getSuperVip() : null;
                List superVips = MemberActivity.this.superVipGoods;
                if (superVips != null) {
                    MemberActivity memberActivity = MemberActivity.this;
                    int index = 0;
                    // Scans the super VIP goods for the annual item so it starts selected together
                    // with its first coupon after sorting.
                    for (Object item : superVips) {
                        int nextIndex = index + 1;
                        // index becomes negative only after Integer.MAX_VALUE items, and that is
                        // the only case that reaches throwIndexOverflow().
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        VipGoodsResp goods = (VipGoodsResp) item;
                        // Only an item titled "年会员" is preselected, and only in the super VIP
                        // list; with several matches, the last one sets selectedGoods and the
                        // index. No notifyItemChanged is needed because the list reaches the
                        // adapter only later, through adapter.setList in refreshUi.
                        if (Intrinsics.areEqual(goods.getTitle(), "年会员")) {
                            memberActivity.selectedGoods = goods;
                            memberActivity.selectedSuperVipIndex = index;
                            goods.setSelectStatus(Boolean.valueOf(true));
                            memberActivity.coupons = goods.getCoupons();
                            Collection couponList = memberActivity.coupons;
                            // Without coupons the button text and payPrice use the discount price,
                            // or the list price when that is null; for example discountPrice null
                            // and price "30" give payPrice "30".
                            if (couponList == null || couponList.isEmpty()) {
                                memberActivity.selectedCoupon = null;
                                TextView tvCouponInfo = (TextView) memberActivity.findViewById(ViewIds.tvCoupon);
                                if (tvCouponInfo != null) {
                                    tvCouponInfo.setText("暂无可用优惠券");
                                }
                                TextView tvSubmit = (TextView) memberActivity.findViewById(ViewIds.tvSubmit);
                                if (tvSubmit != null) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("确认协议并支付");
                                    String discountPrice = goods.getDiscountPrice();
                                    if (discountPrice == null) {
                                        discountPrice = goods.getPrice();
                                    }
                                    sb.append(discountPrice).append("元开通").append(goods.getTitle());
                                    tvSubmit.setText(sb.toString());
                                }
                                String discountPrice2 = goods.getDiscountPrice();
                                if (discountPrice2 == null) {
                                    discountPrice2 = goods.getPrice();
                                }
                                memberActivity.payPrice = discountPrice2;
                            } else {
                                List sortList = memberActivity.coupons;
                                // Sorting is skipped for a single coupon, since one entry is
                                // already in order.
                                if (sortList != null && sortList.size() > 1) {
                                    CollectionsKt.sortWith(sortList, new CouponPriceComparator<>());
                                }
                                ArrayList list = memberActivity.coupons;
                                // get(0) is reached only in the non-empty branch, so index 0
                                // always exists here.
                                memberActivity.selectedCoupon = list != null ? (CouponsResp) list.get(0) : null;
                                TextView tvCouponInfo2 = (TextView) memberActivity.findViewById(ViewIds.tvCoupon);
                                if (tvCouponInfo2 != null) {
                                    CouponsResp couponsResp = memberActivity.selectedCoupon;
                                    tvCouponInfo2.setText(couponsResp != null ? couponsResp.getName() : null);
                                }
                                TextView tvSubmit2 = (TextView) memberActivity.findViewById(ViewIds.tvSubmit);
                                if (tvSubmit2 != null) {
                                    CouponsResp coupon = memberActivity.selectedCoupon;
                                    VipGoodsResp selected = memberActivity.selectedGoods;
                                    tvSubmit2.setText("确认协议并支付" + ((Object) (coupon != null ? coupon.getCouponPrice() : null)) + "元开通" + ((Object) (selected != null ? selected.getTitle() : null)));
                                }
                                CouponsResp couponsResp2 = memberActivity.selectedCoupon;
                                memberActivity.payPrice = couponsResp2 != null ? couponsResp2.getCouponPrice() : null;
                            }
                            TextView tvSubmit3 = (TextView) memberActivity.findViewById(ViewIds.tvSubmit);
                            if (tvSubmit3 != null) {
                                // Visibility 0 is View.VISIBLE; the submit button is shown once a
                                // goods item has been preselected.
                                tvSubmit3.setVisibility(0);
                            }
                        }
                        index = nextIndex;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The message is shown and the latch still counts down, so the waiting thread is
                // released even when goods fail to load; vipGoods and superVipGoods then keep
                // their previous values.
                super.onFailure(code, msg);
                ToastUtils.show(msg);
                CountDownLatch loadLatch = MemberActivity.this.loadLatch;
                if (loadLatch != null) {
                    loadLatch.countDown();
                }
            }
        });
    }

    public final void loadMemberInfo() {
        ApiServiceDefaults.getMemberInfo$default(RetrofitClient.Companion.getInstance().create(ApiService.class), null, null, 3, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<MemberInfoResp>() {
            @Override
            public void onSuccess(MemberInfoResp data) {
                // Stored even when null, in which case refreshUi shows the regular-member label
                // and empty end dates.
                MemberActivity.this.memberInfo = data;
                if (data != null) {
                    Number level = data.getLevel();
                    if (level != null) {
                        MemberActivity memberActivity = MemberActivity.this;
                        int memberLevel = level.intValue();
                        // The level is cached as text under file SLS, key USER_MEMBER; level 3 is
                        // stored as "3".
                        SharedPreferencesUtil.INSTANCE.putBase(memberActivity, "SLS", "USER_MEMBER", String.valueOf(memberLevel));
                    }
                }
                // Here the count-down comes after the fields are written; either order works
                // because refreshUi is posted to this same main thread.
                CountDownLatch loadLatch = MemberActivity.this.loadLatch;
                if (loadLatch != null) {
                    loadLatch.countDown();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                ToastUtils.show(msg);
                CountDownLatch loadLatch = MemberActivity.this.loadLatch;
                if (loadLatch != null) {
                    loadLatch.countDown();
                }
            }
        });
    }

    public static final void waitLoadAndRefresh(MemberActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        try {
            CountDownLatch countDownLatch = activity.loadLatch;
            if (countDownLatch != null) {
                // Blocks this background thread until both requests have counted down; with a null
                // latch there is no wait at all.
                countDownLatch.await();
            }
        } catch (InterruptedException e) {
            LogUtils.INSTANCE.e("MemberActivity", e.toString());
        }
        // View updates must run on the main thread, so the refresh is posted there.
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                MemberActivity.refreshUi(activity);
            }
        });
    }

    public static final void refreshUi(MemberActivity activity) {
        String vipExpire;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        TextView tvMemberLevel = (TextView) activity.findViewById(ViewIds.tvMemberLevel);
        if (tvMemberLevel != null) {
            MemberInfoResp memberInfoResp = activity.memberInfo;
            Number level = memberInfoResp != null ? memberInfoResp.getLevel() : null;
            // Level 2 shows the VIP label, level 3 the super VIP label, and a null or any other
            // level the regular-member label.
            tvMemberLevel.setText((level == null || level.intValue() != 2) ? (level == null || level.intValue() != 3) ? "普通会员" : "超级VIP会员" : "VIP会员");
        }
        TextView tvMemberName = (TextView) activity.findViewById(ViewIds.tvMemberName);
        if (tvMemberName != null) {
            // Only a null stored name falls back to the device brand; when the key is absent the
            // given default is returned instead.
            String nick = SharedPreferencesUtil.INSTANCE.getString((Context) activity, "SLS", "USER_NAME", "");
            if (nick == null) {
                nick = Build.BRAND;
            }
            tvMemberName.setText(nick);
        }
        // The super VIP tab is shown first: the local named tvVipTab holds the super VIP tab view,
        // and the adapter gets superVipGoods.
        TextView tvVipTab = (TextView) activity.findViewById(ViewIds.tvSuperVipTab);
        if (tvVipTab != null) {
            tvVipTab.setSelected(true);
        }
        TextView tvSuperVipTab = (TextView) activity.findViewById(ViewIds.superVipTabLine);
        if (tvSuperVipTab != null) {
            tvSuperVipTab.setSelected(true);
        }
        BaseQuickAdapter adapter = activity.goodsAdapter;
        if (adapter != null) {
            // setList hands over the whole list, so the annual item preselected in loadVipGoods is
            // drawn selected without any notifyItemChanged.
            adapter.setList(activity.superVipGoods);
        }
        TextView tvOpenDate = (TextView) activity.findViewById(ViewIds.tvExpireDate);
        if (tvOpenDate != null) {
            // Builds up to two lines. With a level-2 end time X and no level-3 end time the text
            // is the VIP line, a newline and nothing after it; with only a level-3 end time it is
            // just the super VIP line.
            String superVipExpire = "";
            if (TextUtils.isEmpty(activity.memberInfo != null ? activity.memberInfo.getEndTimeLevel2() : null)) {
                vipExpire = "";
            } else {
                vipExpire = "VIP:" + (activity.memberInfo != null ? activity.memberInfo.getEndTimeLevel2() : null) + "到期";
            }
            if (!TextUtils.isEmpty(activity.memberInfo != null ? activity.memberInfo.getEndTimeLevel3() : null)) {
                superVipExpire = "超级VIP:" + (activity.memberInfo != null ? activity.memberInfo.getEndTimeLevel3() : null) + "到期";
            }
            if (TextUtils.isEmpty(vipExpire)) {
                tvOpenDate.setText(superVipExpire);
            } else {
                tvOpenDate.setText(vipExpire + "\n" + superVipExpire);
            }
        }
        // Alipay becomes the default method after every load, so onSubmitClick's null check only
        // matters before the first refresh.
        activity.payType = 1;
        ImageView iconAliPay = (ImageView) activity.findViewById(ViewIds.ivAliPay);
        if (iconAliPay != null) {
            iconAliPay.setSelected(true);
        }
        ImageView iconWeChat = (ImageView) activity.findViewById(ViewIds.ivWeChatPay);
        if (iconWeChat != null) {
            iconWeChat.setSelected(false);
        }
    }

    public final void onPurchaseSuccess() {
        // Anything thrown inside is rethrown unchanged through sneakyThrow, so checked exceptions
        // such as JSONException escape without a throws clause.
        try {
            if (Intrinsics.areEqual("Andr00000000007", "Andr169519308732")) {
                JSONObject jsonObject = new JSONObject();
                String price = this.payPrice;
                Object purchaseMoney = price != null ? (Object) Double.valueOf(Double.parseDouble(price) - 100.0d) : (Object) Integer.valueOf(0);
                jsonObject.put("purchase_money", purchaseMoney);
                BaiduAction.logAction("PURCHASE", jsonObject);
            }
            ToastUtils.show("购买成功");
            // Reloading builds a new latch, fetches the lists and member level again, and the
            // following refreshUi resets the tab and the pay method.
            loadData();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void submitOrder() {
        OrderReq req = new OrderReq();
        String str = null;
        VipGoodsResp goods = this.selectedGoods;
        // The product id comes from selectedGoods and is null when nothing is selected.
        req.setMemberProductId(goods != null ? goods.getId() : null);
        // Final price rule: with a coupon, its couponPrice plus its id as couponUserId; without
        // one, the discount price, or the list price when the discount is null. Example: discount
        // null and price "30" send "30".
        if (this.selectedCoupon == null) {
            VipGoodsResp vipGoodsResp = this.selectedGoods;
            if (vipGoodsResp != null) {
                str = vipGoodsResp.getDiscountPrice();
            }
            if (str == null) {
                VipGoodsResp vipGoodsResp2 = this.selectedGoods;
                req.setFinalPrice(vipGoodsResp2 != null ? vipGoodsResp2.getPrice() : null);
            } else {
                VipGoodsResp vipGoodsResp3 = this.selectedGoods;
                if (vipGoodsResp3 != null) {
                    str = vipGoodsResp3.getDiscountPrice();
                }
                req.setFinalPrice(str);
            }
        } else {
            CouponsResp couponsResp = this.selectedCoupon;
            req.setCouponUserId(couponsResp != null ? couponsResp.getId() : null);
            CouponsResp couponsResp2 = this.selectedCoupon;
            req.setFinalPrice(couponsResp2 != null ? couponsResp2.getCouponPrice() : null);
        }
        Integer num = this.payType;
        // payType 1 sends ALIPAY; null, 2 or any other value sends WECHAT_PAY. num is read once
        // here and captured by the callback below.
        if (num == null || 1 != num.intValue()) {
            req.setCashPlatform("WECHAT_PAY");
        } else {
            req.setCashPlatform("ALIPAY");
        }
        ApiService service = RetrofitClient.Companion.getInstance().create(ApiService.class);
        // Besides the order, the call carries the device's Android id and the TOKEN stored under
        // SLS, with an empty string as default.
        service.postMemberBuy(OSUtils.INSTANCE.getAndroidId(), SharedPreferencesUtil.INSTANCE.getString((Context) this, "SLS", "TOKEN", ""), req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<OrderResp>() {
            @Override
            public void onSuccess(OrderResp resp) {
                // The payType the order was sent with chooses the payment path, so it matches the
                // cashPlatform of the order. Alipay takes the prepay string; WeChat takes the
                // structured prepay info.
                Integer type = num;
                if (type == null || 1 != type.intValue()) {
                    PrepayInfoResp prepayInfo = null;
                    if (resp != null) {
                        PrepayResultResp prepayResult = resp.getPrepayResult();
                        if (prepayResult != null) {
                            prepayInfo = prepayResult.getPrepayInfo();
                        }
                    }
                    MemberActivity.this.payWithWechat(prepayInfo);
                } else {
                    String prepayInfoStr = null;
                    if (resp != null) {
                        PrepayResultResp prepayResult = resp.getPrepayResult();
                        if (prepayResult != null) {
                            prepayInfoStr = prepayResult.getPrepayInfoStr();
                        }
                    }
                    MemberActivity.this.payWithAlipay(prepayInfoStr);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // A failed order only shows the message; no payment is started.
                ToastUtils.show(msg);
            }
        });
    }

    public final void showCouponDialog() {
        Collection couponList = this.coupons;
        // This toast does not return, but onCouponClick only calls here with a non-empty list, so
        // checkNotNull below passes on that path.
        if (couponList == null || couponList.isEmpty()) {
            ToastUtils.show("暂无可用优惠券");
        }
        CouponOptionSheet.Factory factory = CouponOptionSheet.FACTORY;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        ArrayList<CouponsResp> arrayList = this.coupons;
        Intrinsics.checkNotNull(arrayList);
        CouponsResp couponsResp = this.selectedCoupon;
        // The sheet receives the coupon list, the id of the currently selected coupon (null when
        // none) and a title.
        this.couponDialog = factory.newInstance(supportFragmentManager, arrayList, couponsResp != null ? couponsResp.getId() : null, "选择优惠券");
        CouponOptionSheet couponOptionSheet = this.couponDialog;
        if (couponOptionSheet != null) {
            couponOptionSheet.setListener(new CouponOptionSheet.CouponSelectListener() {
                @Override
                public void onCouponSelected(CouponsResp coupon) {
                    // A picked coupon updates the same three things a goods click does: the coupon
                    // label, the submit text with the coupon price, and payPrice.
                    MemberActivity.this.selectedCoupon = coupon;
                    TextView tvCouponInfo = (TextView) MemberActivity.this.findViewById(ViewIds.tvCoupon);
                    if (tvCouponInfo != null) {
                        tvCouponInfo.setText(coupon == null ? null : coupon.getName());
                    }
                    TextView tvSubmit = (TextView) MemberActivity.this.findViewById(ViewIds.tvSubmit);
                    if (tvSubmit != null) {
                        VipGoodsResp selected = MemberActivity.this.selectedGoods;
                        tvSubmit.setText("确认协议并支付" + ((Object) (coupon != null ? coupon.getCouponPrice() : null)) + "元开通" + ((Object) (selected != null ? selected.getTitle() : null)));
                    }
                    MemberActivity.this.payPrice = coupon != null ? coupon.getCouponPrice() : null;
                    TextView tvSubmit2 = (TextView) MemberActivity.this.findViewById(ViewIds.tvSubmit);
                    if (tvSubmit2 != null) {
                        tvSubmit2.setVisibility(0);
                    }
                }
            });
        }
    }

    public final void payWithAlipay(String payInfo) {
        // The SDK result arrives as a map in onNext; the disposable is kept so onComplete can drop
        // exactly this payment from disposables.
        PayHelper.Companion.payAsync(this, payInfo, (Observer) new Observer() {
            public io.reactivex.rxjava3.disposables.Disposable payment;

            public void onNext(Map<String, String> map) {
                Intrinsics.checkNotNullParameter(map, "map");
                // Either key may be absent; a null resultStatus means the result is ignored.
                String memo = map.get("memo");
                String resultStatus = map.get("resultStatus");
                if (resultStatus != null) {
                    // "9000" completes the purchase; the other listed codes show the returned memo
                    switch (resultStatus) {
                        case "4000":
                        case "6001":
                        case "6002":
                        case "8000":
                            if (memo != null) {
                                ToastUtils.show(memo);
                            }
                            break;
                        case "9000":
                            MemberActivity.this.onPurchaseSuccess();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onComplete() {
                // Only this payment leaves the container; the pay-event subscription from
                // registerPayEvents stays in it.
                MemberActivity.this.disposables.remove(payment);
            }

            @Override
            public void onError(Throwable e) {
                // An error is logged and shown, but no reload follows.
                Intrinsics.checkNotNullParameter(e, "e");
                LogUtils.INSTANCE.e("MemberActivity", e.toString());
                ToastUtils.show("支付宝支付错误，请重新支付");
            }

            @Override
            public void onNext(Object value) {
                // Bridges the raw Observer signature to the map overload; a value that is not a
                // Map fails the cast.
                onNext((Map) value);
            }

            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
                Intrinsics.checkNotNullParameter(disposable, "d");
                // Kept for onComplete, which removes only this entry.
                payment = disposable;
                MemberActivity.this.disposables.add(disposable);
            }
        });
    }

    public final void payWithWechat(PrepayInfoResp prepayInfo) {
        // A null prepayInfo leaves every field unset, and the empty request is still sent.
        PayReq req = new PayReq();
        if (prepayInfo != null) {
            req.appId = prepayInfo.getAppId();
            req.packageValue = prepayInfo.getPackageValue();
            req.partnerId = prepayInfo.getPartnerId();
            req.prepayId = prepayInfo.getPrepayId();
            req.nonceStr = prepayInfo.getNonceStr();
            req.timeStamp = prepayInfo.getTimeStamp();
            req.sign = prepayInfo.getSign();
        }
        // Nothing here waits for a result; this screen's only handling of a WeChat result is the
        // WeChatPayEvent subscription made in registerPayEvents.
        PayHelper.Companion.sendWechatPay(req);
    }

    public static final void onGoodsClick(MemberActivity activity, BaseQuickAdapter adapter, View view, int position) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        Intrinsics.checkNotNullParameter(view, "view");
        BaseQuickAdapter goodsAdapter = activity.goodsAdapter;
        List data;
        // position indexes the adapter's current data, which is the list of the tab on screen.
        VipGoodsResp clickGoods = (goodsAdapter == null || (data = goodsAdapter.getData()) == null) ? null : (VipGoodsResp) data.get(position);
        // memberLevel "3" marks a super VIP item and uses selectedSuperVipIndex; anything else
        // uses selectedVipIndex, so each list remembers its own selection.
        if (Intrinsics.areEqual("3", clickGoods != null ? clickGoods.getMemberLevel() : null)) {
            if (activity.selectedSuperVipIndex != -1) {
                BaseQuickAdapter goodsAdapter2 = activity.goodsAdapter;
                List data2;
                // The old selection is read from the same adapter data, so the stored index must
                // belong to the list now shown.
                VipGoodsResp vipGoodsResp = (goodsAdapter2 == null || (data2 = goodsAdapter2.getData()) == null) ? null : (VipGoodsResp) data2.get(activity.selectedSuperVipIndex);
                if (vipGoodsResp != null) {
                    vipGoodsResp.setSelectStatus(Boolean.valueOf(false));
                }
                BaseQuickAdapter goodsAdapter3 = activity.goodsAdapter;
                if (goodsAdapter3 != null) {
                    goodsAdapter3.notifyItemChanged(activity.selectedSuperVipIndex);
                }
            }
            activity.selectedSuperVipIndex = position;
        } else {
            if (activity.selectedVipIndex != -1) {
                BaseQuickAdapter goodsAdapter4 = activity.goodsAdapter;
                List data4;
                VipGoodsResp vipGoodsResp2 = (goodsAdapter4 == null || (data4 = goodsAdapter4.getData()) == null) ? null : (VipGoodsResp) data4.get(activity.selectedVipIndex);
                if (vipGoodsResp2 != null) {
                    vipGoodsResp2.setSelectStatus(Boolean.valueOf(false));
                }
                BaseQuickAdapter goodsAdapter5 = activity.goodsAdapter;
                if (goodsAdapter5 != null) {
                    goodsAdapter5.notifyItemChanged(activity.selectedVipIndex);
                }
            }
            activity.selectedVipIndex = position;
        }
        if (clickGoods != null) {
            // The new item is marked after the old one is cleared, so tapping the already selected
            // item leaves it selected.
            clickGoods.setSelectStatus(Boolean.valueOf(true));
        }
        BaseQuickAdapter goodsAdapter6 = activity.goodsAdapter;
        if (goodsAdapter6 != null) {
            goodsAdapter6.notifyItemChanged(position);
        }
        activity.selectedGoods = clickGoods;
        // Switching goods replaces the coupon list, and the branches below choose a new
        // selectedCoupon or clear it.
        activity.coupons = clickGoods != null ? clickGoods.getCoupons() : null;
        Collection couponList = activity.coupons;
        if (couponList == null || couponList.isEmpty()) {
            activity.selectedCoupon = null;
            TextView tvCouponInfo = (TextView) activity.findViewById(ViewIds.tvCoupon);
            if (tvCouponInfo != null) {
                tvCouponInfo.setText("暂无可用优惠券");
            }
            TextView tvSubmit = (TextView) activity.findViewById(ViewIds.tvSubmit);
            if (tvSubmit != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("确认协议并支付");
                // Example: discountPrice null, price "30" and some title give the button text
                // "确认协议并支付30元开通" followed by that title.
                String discountPrice = clickGoods != null ? clickGoods.getDiscountPrice() : null;
                if (discountPrice == null) {
                    discountPrice = clickGoods != null ? clickGoods.getPrice() : null;
                }
                StringBuilder append = sb.append((Object) discountPrice).append("元开通");
                String title = clickGoods != null ? clickGoods.getTitle() : null;
                tvSubmit.setText(append.append((Object) title).toString());
            }
            // payPrice uses the same fallback as the button text, so both show the same amount.
            activity.payPrice = clickGoods != null ? clickGoods.getDiscountPrice() : null;
            if (activity.payPrice == null) {
                activity.payPrice = clickGoods != null ? clickGoods.getPrice() : null;
            }
        } else {
            // With coupons, the list goes to sortWith with CouponPriceComparator only when it has two
            // or more entries. Afterwards, element 0 becomes the preselected coupon. Its
            // couponPrice is the whole amount shown and sent as the final price, not an amount
            // taken off.
            List sortList = activity.coupons;
            if (sortList != null && sortList.size() > 1) {
                CollectionsKt.sortWith(sortList, new CouponPriceComparator<>());
            }
            ArrayList<CouponsResp> arrayList2 = activity.coupons;
            activity.selectedCoupon = arrayList2 != null ? arrayList2.get(0) : null;
            TextView tvCouponInfo2 = (TextView) activity.findViewById(ViewIds.tvCoupon);
            if (tvCouponInfo2 != null) {
                CouponsResp couponsResp = activity.selectedCoupon;
                tvCouponInfo2.setText(couponsResp != null ? couponsResp.getName() : null);
            }
            TextView tvSubmit2 = (TextView) activity.findViewById(ViewIds.tvSubmit);
            if (tvSubmit2 != null) {
                CouponsResp couponsResp2 = activity.selectedCoupon;
                VipGoodsResp selected = activity.selectedGoods;
                tvSubmit2.setText("确认协议并支付" + ((Object) (couponsResp2 != null ? couponsResp2.getCouponPrice() : null)) + "元开通" + ((Object) (selected != null ? selected.getTitle() : null)));
            }
            CouponsResp couponsResp3 = activity.selectedCoupon;
            activity.payPrice = couponsResp3 != null ? couponsResp3.getCouponPrice() : null;
        }
        // Visibility 0 is View.VISIBLE; every goods click shows the submit button.
        TextView tvSubmit3 = (TextView) activity.findViewById(ViewIds.tvSubmit);
        if (tvSubmit3 != null) {
            tvSubmit3.setVisibility(0);
        }
    }

    public static final void selectAlipay(MemberActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // 1 is the value submitOrder maps to ALIPAY.
        activity.payType = 1;
        ImageView iconAliPay = (ImageView) activity.findViewById(ViewIds.ivAliPay);
        if (iconAliPay != null) {
            iconAliPay.setSelected(true);
        }
        ImageView iconWeChat = (ImageView) activity.findViewById(ViewIds.ivWeChatPay);
        if (iconWeChat != null) {
            iconWeChat.setSelected(false);
        }
    }

    public static final void selectWechatPay(MemberActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // 2 is sent as WECHAT_PAY, as is any value other than 1.
        activity.payType = 2;
        ImageView iconAliPay = (ImageView) activity.findViewById(ViewIds.ivAliPay);
        if (iconAliPay != null) {
            iconAliPay.setSelected(false);
        }
        ImageView iconWeChat = (ImageView) activity.findViewById(ViewIds.ivWeChatPay);
        if (iconWeChat != null) {
            iconWeChat.setSelected(true);
        }
    }

    public static final void selectSuperVipTab(MemberActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Marks the tapped tab and the super VIP underline, and clears the VIP tab and its
        // underline.
        view.setSelected(true);
        ((TextView) activity.findViewById(ViewIds.tvVipTab)).setSelected(false);
        ((TextView) activity.findViewById(ViewIds.vipTabLine)).setSelected(false);
        ((TextView) activity.findViewById(ViewIds.superVipTabLine)).setSelected(true);
        BaseQuickAdapter adapter = activity.goodsAdapter;
        if (adapter != null) {
            adapter.setList(activity.superVipGoods);
        }
        // The old index was recorded against superVipGoods, which is the list just passed to
        // adapter.setList.
        if (activity.selectedSuperVipIndex != -1) {
            BaseQuickAdapter adapter2 = activity.goodsAdapter;
            List data;
            VipGoodsResp goodsResp = (adapter2 == null || (data = adapter2.getData()) == null) ? null : (VipGoodsResp) data.get(activity.selectedSuperVipIndex);
            if (goodsResp != null) {
                goodsResp.setSelectStatus(Boolean.valueOf(false));
            }
            BaseQuickAdapter adapter3 = activity.goodsAdapter;
            if (adapter3 != null) {
                adapter3.notifyItemChanged(activity.selectedSuperVipIndex);
            }
            activity.selectedSuperVipIndex = -1;
        }
        // Repeats the annual preselection on the list that is now in the adapter, so here
        // notifyItemChanged is needed to redraw it. With no match, the earlier selectedGoods,
        // coupons and payPrice are left as they were.
        List superVips = activity.superVipGoods;
        if (superVips != null) {
            int index = 0;
            for (Object item : superVips) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                VipGoodsResp goods = (VipGoodsResp) item;
                if (Intrinsics.areEqual(goods.getTitle(), "年会员")) {
                    activity.selectedGoods = goods;
                    activity.selectedSuperVipIndex = index;
                    goods.setSelectStatus(Boolean.valueOf(true));
                    activity.coupons = goods.getCoupons();
                    BaseQuickAdapter adapter4 = activity.goodsAdapter;
                    if (adapter4 != null) {
                        adapter4.notifyItemChanged(index);
                    }
                    Collection couponList = activity.coupons;
                    if (couponList == null || couponList.isEmpty()) {
                        activity.selectedCoupon = null;
                        TextView tvCouponInfo = (TextView) activity.findViewById(ViewIds.tvCoupon);
                        if (tvCouponInfo != null) {
                            tvCouponInfo.setText("暂无可用优惠券");
                        }
                        TextView tvSubmit = (TextView) activity.findViewById(ViewIds.tvSubmit);
                        if (tvSubmit != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("确认协议并支付");
                            String discountPrice = goods.getDiscountPrice();
                            if (discountPrice == null) {
                                discountPrice = goods.getPrice();
                            }
                            sb.append(discountPrice).append("元开通").append(goods.getTitle());
                            tvSubmit.setText(sb.toString());
                        }
                        String discountPrice2 = goods.getDiscountPrice();
                        if (discountPrice2 == null) {
                            discountPrice2 = goods.getPrice();
                        }
                        activity.payPrice = discountPrice2;
                    } else {
                        // Same sort as in onGoodsClick: only two or more coupons are reordered
                        // before element 0 is taken.
                        List sortList = activity.coupons;
                        if (sortList != null && sortList.size() > 1) {
                            CollectionsKt.sortWith(sortList, new CouponPriceComparator<>());
                        }
                        ArrayList<CouponsResp> arrayList = activity.coupons;
                        activity.selectedCoupon = arrayList != null ? arrayList.get(0) : null;
                        TextView tvCouponInfo2 = (TextView) activity.findViewById(ViewIds.tvCoupon);
                        if (tvCouponInfo2 != null) {
                            CouponsResp couponsResp = activity.selectedCoupon;
                            tvCouponInfo2.setText(couponsResp != null ? couponsResp.getName() : null);
                        }
                        TextView tvSubmit2 = (TextView) activity.findViewById(ViewIds.tvSubmit);
                        if (tvSubmit2 != null) {
                            CouponsResp coupon = activity.selectedCoupon;
                            VipGoodsResp selected = activity.selectedGoods;
                            tvSubmit2.setText("确认协议并支付" + ((Object) (coupon != null ? coupon.getCouponPrice() : null)) + "元开通" + ((Object) (selected != null ? selected.getTitle() : null)));
                        }
                        CouponsResp couponsResp2 = activity.selectedCoupon;
                        activity.payPrice = couponsResp2 != null ? couponsResp2.getCouponPrice() : null;
                    }
                    TextView tvSubmit3 = (TextView) activity.findViewById(ViewIds.tvSubmit);
                    if (tvSubmit3 != null) {
                        tvSubmit3.setVisibility(0);
                    }
                }
                index = nextIndex;
            }
        }
    }

    public static final void openMemberAgreement(MemberActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The int argument is the only one that differs between the three page handlers;
        // openPrivacyPolicy passes 5 and openServiceTerms passes 6.
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, activity, 0, (String) null, (String) null, 12, (Object) null);
    }

    public static final void openPrivacyPolicy(MemberActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, activity, 5, (String) null, (String) null, 12, (Object) null);
    }

    public static final void openServiceTerms(MemberActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, activity, 6, (String) null, (String) null, 12, (Object) null);
    }

    public static final void selectVipTab(MemberActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Mirror of selectSuperVipTab for vipGoods and selectedVipIndex: marks this tab and the
        // VIP underline, and clears the other two views.
        view.setSelected(true);
        ((TextView) activity.findViewById(ViewIds.tvSuperVipTab)).setSelected(false);
        ((TextView) activity.findViewById(ViewIds.vipTabLine)).setSelected(true);
        ((TextView) activity.findViewById(ViewIds.superVipTabLine)).setSelected(false);
        BaseQuickAdapter adapter = activity.goodsAdapter;
        if (adapter != null) {
            adapter.setList(activity.vipGoods);
        }
        // The old VIP selection is cleared against the list just set, then the index goes back to
        // -1 so a missing annual item leaves none selected.
        if (activity.selectedVipIndex != -1) {
            BaseQuickAdapter adapter2 = activity.goodsAdapter;
            List data;
            VipGoodsResp goodsResp = (adapter2 == null || (data = adapter2.getData()) == null) ? null : (VipGoodsResp) data.get(activity.selectedVipIndex);
            if (goodsResp != null) {
                goodsResp.setSelectStatus(Boolean.valueOf(false));
            }
            BaseQuickAdapter adapter3 = activity.goodsAdapter;
            if (adapter3 != null) {
                adapter3.notifyItemChanged(activity.selectedVipIndex);
            }
            activity.selectedVipIndex = -1;
        }
        // Preselects the annual item of the VIP list exactly as selectSuperVipTab does for super
        // VIP goods; with no match, the earlier selection state is kept.
        List vips = activity.vipGoods;
        if (vips != null) {
            int index = 0;
            for (Object item : vips) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                VipGoodsResp goods = (VipGoodsResp) item;
                if (Intrinsics.areEqual(goods.getTitle(), "年会员")) {
                    activity.selectedGoods = goods;
                    activity.selectedVipIndex = index;
                    goods.setSelectStatus(Boolean.valueOf(true));
                    activity.coupons = goods.getCoupons();
                    BaseQuickAdapter adapter4 = activity.goodsAdapter;
                    if (adapter4 != null) {
                        adapter4.notifyItemChanged(index);
                    }
                    Collection couponList = activity.coupons;
                    if (couponList == null || couponList.isEmpty()) {
                        activity.selectedCoupon = null;
                        TextView tvCouponInfo = (TextView) activity.findViewById(ViewIds.tvCoupon);
                        if (tvCouponInfo != null) {
                            tvCouponInfo.setText("暂无可用优惠券");
                        }
                        TextView tvSubmit = (TextView) activity.findViewById(ViewIds.tvSubmit);
                        if (tvSubmit != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("确认协议并支付");
                            String discountPrice = goods.getDiscountPrice();
                            if (discountPrice == null) {
                                discountPrice = goods.getPrice();
                            }
                            sb.append(discountPrice).append("元开通").append(goods.getTitle());
                            tvSubmit.setText(sb.toString());
                        }
                        String discountPrice2 = goods.getDiscountPrice();
                        if (discountPrice2 == null) {
                            discountPrice2 = goods.getPrice();
                        }
                        activity.payPrice = discountPrice2;
                    } else {
                        List sortList = activity.coupons;
                        if (sortList != null && sortList.size() > 1) {
                            CollectionsKt.sortWith(sortList, new CouponPriceComparator<>());
                        }
                        ArrayList<CouponsResp> arrayList = activity.coupons;
                        activity.selectedCoupon = arrayList != null ? arrayList.get(0) : null;
                        TextView tvCouponInfo2 = (TextView) activity.findViewById(ViewIds.tvCoupon);
                        if (tvCouponInfo2 != null) {
                            CouponsResp couponsResp = activity.selectedCoupon;
                            tvCouponInfo2.setText(couponsResp != null ? couponsResp.getName() : null);
                        }
                        TextView tvSubmit2 = (TextView) activity.findViewById(ViewIds.tvSubmit);
                        if (tvSubmit2 != null) {
                            CouponsResp coupon = activity.selectedCoupon;
                            VipGoodsResp selected = activity.selectedGoods;
                            tvSubmit2.setText("确认协议并支付" + ((Object) (coupon != null ? coupon.getCouponPrice() : null)) + "元开通" + ((Object) (selected != null ? selected.getTitle() : null)));
                        }
                        CouponsResp couponsResp2 = activity.selectedCoupon;
                        activity.payPrice = couponsResp2 != null ? couponsResp2.getCouponPrice() : null;
                    }
                    TextView tvSubmit3 = (TextView) activity.findViewById(ViewIds.tvSubmit);
                    if (tvSubmit3 != null) {
                        tvSubmit3.setVisibility(0);
                    }
                }
                index = nextIndex;
            }
        }
    }

    public static final void onCouponClick(MemberActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Collection couponList = activity.coupons;
        // With a null or empty list the sheet is never opened.
        if (couponList == null || couponList.isEmpty()) {
            ToastUtils.show("暂无可用优惠券");
            return;
        }
        activity.showCouponDialog();
    }

    public static final void onSubmitClick(MemberActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Checks run in order: first a pay method, then the agreement box; the order is posted
        // only when both pass.
        if (activity.payType == null) {
            ToastUtils.show("请选择支付方式");
            return;
        }
        CheckBox checkBox = (CheckBox) activity.findViewById(ViewIds.cbAgreement);
        // A checkbox missing from the layout counts as unchecked.
        if (!(checkBox != null ? checkBox.isChecked() : false)) {
            ToastUtils.show("请勾选用户须知");
        } else {
            activity.submitOrder();
        }
    }

    public static final void onBackClick(MemberActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Closing the screen runs onDestroy, which disposes its subscriptions.
        activity.finish();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Kotlin's synthetic marker constructor only delegates; the static Companion field passes
         * null for the marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Opens this screen from the given context; a null context does nothing.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, MemberActivity.class));
            }
        }
    }
}
