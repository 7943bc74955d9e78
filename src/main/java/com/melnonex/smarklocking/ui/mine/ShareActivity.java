/*
 * Screen that shares an invitation web page through the messaging share SDK and shows the terminal
 * name saved in the "SLS" preferences. The two share buttons call shareWebpage with different
 * scene values. shareWebpage builds the page, message and request objects and sends them through
 * the app-wide API object held by APP.
 */
package com.melnonex.smarklocking.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.utils.Util;

import app.ui.styleables.ViewIds;

public final class ShareActivity extends androidx.fragment.app.FragmentActivity {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public final void start(Context ctx) {
            if (ctx != null) {
                ctx.startActivity(new Intent(ctx, ShareActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        //沉浸式状态栏
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setLightMode(this);
        initViews();
    }

    public final void initViews() {
        ImageView back = findViewById(ViewIds.ivBack);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }

        TextView shareSession = findViewById(ViewIds.tvShareSession);
        if (shareSession != null) {
            // The session button passes scene 0 and the timeline button passes scene 1; the value
            // goes straight into the request.
            shareSession.setOnClickListener(v -> shareWebpage(0));
        }

        TextView shareTimeline = findViewById(ViewIds.tvShareTimeline);
        if (shareTimeline != null) {
            shareTimeline.setOnClickListener(v -> shareWebpage(1));
        }

        TextView terminalName = findViewById(ViewIds.tvTerminalName);
        if (terminalName != null) {
            // Shows an empty label when no terminal name has been saved.
            terminalName.setText(SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "TERMINAL_NAME", ""));
        }
    }

    /**
     * Builds the page address from a fixed base plus the "USER_ID" value in the app's MMKV store,
     * or an empty string when none is stored. The title, description and launcher-icon thumbnail
     * are the same for every share. This method sends the request and does nothing with the
     * result.
     */
    public final void shareWebpage(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        APP.Companion companion = APP.Companion;
        webpage.webpageUrl = "https://activity.share.example/#/register_gift_2309?type=1&id="
                + companion.getApp().getMmkv().getString("USER_ID", "");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "推荐一款超级好用的锁屏答题软件";
        msg.description = "答题解锁，结果实时推送\n缓解学习与娱乐矛盾\n现在加入还可领免费会员";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The thumbnail must be a byte array, so the decoded launcher icon is converted before it
        // is attached.
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The transaction string tags this request so the SDK's reply can be matched to it.
        req.transaction = "webpage";
        req.scene = scene;
        companion.getWxApi().sendReq(req);
    }
}
