/*
 * Drives the WeChat screens against the test backend: sharing when the WeChat SDK's send request
 * fails, listing and unbinding the WeChat users bound to a phone, and the follow QR code. Each
 * test logs in through AccountSession, builds the activity with Robolectric and acts on views by
 * id name through AppTestBase. It then checks either the screen or the backend's own answer for
 * the same token.
 */
package com.melnonex.smarklocking.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.bean.response.RespWechatInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import harness.AppTestBase;

/** Job 14: share to WeChat, the follow-WeChat QR code, the bound WeChat users. */
public class ShareWechatTest extends AppTestBase {
    /** The stand-in's data binds two WeChat users to this phone number. */
    private static final String WECHAT_PHONE = "13900000111";

    @Test
    public void shareWithoutWechatEndsInTheSdksFailure() {
        AccountSession.login(AccountSession.freshPhone());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Only log lines written from the click on are searched, not those from login and set-up.
        ShadowLog.clear();
        click(share, "tvShareSession");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.startsWith("sendReq failed")));
        assertTrue(!share.isFinishing());
    }

    @Test
    public void bindWechatListsAndUnbindsTheStandInsUsers() {
        LoginResponse login = AccountSession.login(WECHAT_PHONE);
        BindWechatActivity bind = Robolectric.buildActivity(BindWechatActivity.class).setup().get();
        RecyclerView list = view(bind, "rvList");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Without a layout pass the list has no child views, and findViewHolderForAdapterPosition
        // would return null.
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Unbinding the first row asks for confirmation in a popup first.
        confirmPopup(bind).getConfirmTextView().performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The backend is asked directly with the login's token, so the check does not rest on the
        // list's own state.
        List<RespWechatInfo> left = AccountSession.api().getWechatUsers(null, login.getToken()).blockingFirst().getData();
        assertEquals(1, left.size());
        assertEquals("w2", left.get(0).getId());
    }

    @Test
    public void followQrShowsTheStandInsString() throws Exception {
        LoginResponse login = AccountSession.login(AccountSession.freshPhone());
        BindWechatActivity bind = Robolectric.buildActivity(BindWechatActivity.class).setup().get();
        click(bind, "tvAddWechat");
        FollowWechatQRActivity qr = startNext(FollowWechatQRActivity.class);
        ImageView image = view(qr, "ivQrCode");
        waitFor(() -> image.getDrawable() != null);
        // The bitmap shown is read back pixel by pixel and decoded with ZXing, so the test
        // compares the text the code carries, not the image.
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String shown = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        // The decoded text must equal what the backend returns for this token.
        assertEquals(AccountSession.api().createWechatQrCode(null, login.getToken()).blockingFirst().getData(), shown);
    }

    /**
     * Width is fixed at 1080 while height may grow up to 1920, so the list lays out as many rows
     * as fit there.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    }

}
