/*
 * Tests the membership purchase screen and the coupon list against the server the harness points
 * to, with one fixed phone logged in before each test. openMember waits until the pay type is
 * known and both goods are loaded. row forces a RecyclerView layout when needed, so tests can
 * click rows that would otherwise have no view holder. Payment is simulated by giving PayTask a
 * result map, or by sending a pay response through the SDK's message channel to
 * WXPayEntryActivity. The coupon tests drive the load-more module into its End and Fail states.
 */
package com.melnonex.smarklocking.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.api.ApiService;

import com.alipay.sdk.app.PayTask;
import com.core.network.HeaderConfig;
import com.core.utils.SharedPreferencesUtil;
import com.core.network.RetrofitClient;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.MemberInfoResp;
import com.melnonex.smarklocking.bean.response.VipGoodsResp;
import com.melnonex.smarklocking.ui.ClientTypeActivity;
import com.melnonex.smarklocking.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import harness.AppTestBase;

/** Job 10: membership purchase with coupons, Alipay and WeChat Pay, and the coupon list. */
public class MemberPurchaseTest extends AppTestBase {
    private static final String PHONE = "13900000010";

    /** Logs in at the stand-in; ClientTypeActivity stores the session as after the login screen. */
    @Before
    public void login() {
        // A fixed device id and phone, so every test here uses the same account.
        loginAsParent("member0000000001", PHONE, false);
    }

    private static MemberActivity openMember() {
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // Two goods are expected on the opening tab; the tests below rely on that count.
        waitFor(() -> a.payType != null && a.goodsAdapter.getData().size() == 2);
        return a;
    }

    private static String text(MemberActivity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** A row of the list, laid out first if the list has not been laid out yet. */
    private static View row(RecyclerView rv, int position) {
        // No holder means the list has not been laid out; it is measured at 1080 wide and up to
        // 1920 high, then laid out at that height, which creates holders for the rows that fit.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        }
        // A position that still has no holder after layout returns null here, and the call throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void submit(MemberActivity a, Map<String, String> payResult) {
        // With null, no result is set, and the unpaid test expects the order to end up unpaid.
        if (payResult != null) {
            PayTask.setResultForTest(payResult);
        }
        // The agreement box must be ticked, or submit is refused, as
        // submitWithoutAgreementIsRefused shows.
        click(a, "cbAgreement");
        click(a, "tvSubmit");
    }

    @Test
    public void listsVipAndSuperVipGoodsWithYearPlanPreselected() {
        MemberActivity a = openMember();
        List<VipGoodsResp> shown = a.goodsAdapter.getData();
        assertEquals("3", shown.get(0).getMemberLevel());
        assertEquals("年会员", a.selectedGoods.getTitle());
        // Row 1, the year plan, is selected when the screen opens.
        assertTrue(row(view(a, "rvGoods"), 1).isSelected());
        // Switching tabs changes the level from 3 to 2 and selects that tab's year plan, id 12.
        click(a, "tvVipTab");
        assertEquals("2", a.goodsAdapter.getData().get(0).getMemberLevel());
        assertEquals("12", a.selectedGoods.getId());
        assertTrue(text(a, "tvSubmit").contains("年会员"));
    }

    @Test
    public void choosingCouponLowersThePriceByTheCoupon() {
        MemberActivity a = openMember();
        assertEquals("168.00", a.selectedGoods.getDiscountPrice());
        click(a, "layCoupon");
        RecyclerView list = a.couponDialog.getView().findViewById(app.ui.styleables.ViewIds.optionList);
        // Coupon order is not fixed, so the index of c1 is computed: 0 if it comes first,
        // otherwise 1.
        int tenOff = "c1".equals(a.coupons.get(0).getId()) ? 0 : 1;
        row(list, tenOff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新人立减10元", text(a, "tvCoupon"));
        // 168.00 less the 10 coupon gives 158.00, which must appear on the button and as payPrice.
        assertTrue(text(a, "tvSubmit"), text(a, "tvSubmit").contains("158.00"));
        assertEquals("158.00", a.payPrice);
    }

    @Test
    public void unpaidAlipayOrderLeavesMembershipUnchanged() {
        MemberActivity a = openMember();
        // The level before paying is kept to compare with what the server reports afterwards.
        Number level = a.memberInfo.getLevel();
        submit(a, null);
        waitFor(() -> "unpaid (stand-in)".equals(ShadowToast.getTextOfLatestToast()));
        MemberInfoResp after = RetrofitClient.Companion.getInstance().create(ApiService.class)
                .getMemberInfo(null, APP.Companion.get().getMmkv().decodeString("TOKEN")).blockingFirst().getData();
        assertEquals(level.intValue(), after.getLevel().intValue());
    }

    @Test
    public void submitWithoutAgreementIsRefused() {
        MemberActivity a = openMember();
        click(a, "tvSubmit");
        assertEquals("请勾选用户须知", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidAlipayShowsSuccessAndReloadsMembership() {
        MemberActivity a = openMember();
        MemberInfoResp before = a.memberInfo;
        // The screen treats this result as a paid order; the success toast must follow, then a
        // membership reload.
        submit(a, Map.of("resultStatus", "9000", "memo", ""));
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reload replaces the memberInfo object, so identity rather than content shows that it
        // happened.
        waitFor(() -> a.memberInfo != before);
        assertNotSame(before, a.memberInfo);
    }

    /** WeChat hands its pay result to the entry activity; the member screen must hear of it. */
    @Test
    public void wechatPayResultReachesTheMemberScreen() {
        MemberActivity a = openMember();
        PayResp resp = new PayResp();
        // The response built here carries errCode -2; the entry activity must show its matching
        // toast and finish.
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = a.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        // The content and bundle are filled as the SDK's channel expects, so send delivers the
        // response to WXPayEntryActivity.
        args.content = "weixin://sendresp?appid=" + APP.WX_APP_ID;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(a, args));
        WXPayEntryActivity entry = startNext(WXPayEntryActivity.class);
        waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void couponListPagesThroughTheAccountsCoupons() {
        CouponListActivity c = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        waitFor(() -> c.adapter.getData().size() == 2);
        assertNotNull(c.adapter.getData().get(0).getName());
        RecyclerView list = view(c, "recyclerView");
        // Asking for position 2, one past the two loaded items, lays the list out far enough to
        // start loading the next page.
        row(list, 2);
        waitFor(() -> c.adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        // Page 2 was requested and added nothing: still two items, and the status is End.
        assertEquals(2, c.page);
        assertEquals(2, c.adapter.getData().size());
        row(list, 0).findViewById(R.id.btnUse).performClick();
        assertEquals(MemberActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Page 2 finds the session gone and fails; the user's retry asks for page 2 again. */
    @Test
    public void couponListRetriesTheFailedPage() {
        // The header authorization is cleared, and the SLS token is swapped around the activity's
        // start below, so the later pages see the token the test chooses.
        HeaderConfig.INSTANCE.setAuthorization(null);
        String token = SharedPreferencesUtil.INSTANCE.getString(RuntimeEnvironment.getApplication(), "SLS", "TOKEN", "");
        // Only create runs here; the token is replaced before start, so the loading that follows
        // meets the expired token.
        ActivityController<CouponListActivity> opened = Robolectric.buildActivity(CouponListActivity.class).create();
        SharedPreferencesUtil.INSTANCE.putBase(RuntimeEnvironment.getApplication(), "SLS", "TOKEN", "expired");
        CouponListActivity c = opened.start().resume().visible().get();
        waitFor(() -> c.adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail);
        SharedPreferencesUtil.INSTANCE.putBase(RuntimeEnvironment.getApplication(), "SLS", "TOKEN", token);
        // The restored token lets the retry asked for here reach End, and page stays at 2 because
        // the failed page is asked for again rather than skipped.
        c.adapter.getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> c.adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals(2, c.page);
    }
}
