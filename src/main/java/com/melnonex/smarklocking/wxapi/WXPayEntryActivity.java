/*
 * A short-lived activity that lets the shared WeChat API object parse whatever intent started or
 * reused it and dispatch to onReq or onResp. Every path ends in finish(), so it never stays on
 * screen.
 */
package com.melnonex.smarklocking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.rxbus.RxBus;

import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.rxbus.event.WeChatPayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat Pay result entry: WeChat starts this activity with the payment result, which is handed on
 * as a WeChatPayEvent (errCode 0 paid, -1 error, -2 cancelled) on the RxBus for MemberActivity.
 */
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false for an intent the SDK does not recognise; finishing then
        // keeps an empty activity from lingering.
        if (!APP.Companion.getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery when the existing instance
        // is reused.
        setIntent(intent);
        if (!APP.Companion.getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses become events; any other response type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeChatPayEvent event = new WeChatPayEvent();
            event.setPayCode(resp.errCode);
            event.setErrStr(resp.errStr);
            RxBus.Companion.getDefault().post(event);
        }
        finish();
    }
}
