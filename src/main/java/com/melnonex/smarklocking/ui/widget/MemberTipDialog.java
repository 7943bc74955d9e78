/*
 * Shows a centered popup whose message is picked by level. Confirm closes it and opens the
 * membership screen from the popup's context, while cancel only closes it.
 */
package com.melnonex.smarklocking.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.ui.mine.MemberActivity;

/**
 * 会员提示弹窗: tells why the chosen option needs a membership (level 1 subjects, 2 difficulty,
 * 3 per-device statistics) and offers the membership page.
 */
public class MemberTipDialog extends CenterPopupView {
    private final int level;

    public MemberTipDialog(Context context, int level) {
        super(context);
        this.level = level;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.widget_member_tip;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Any level other than 1 or 2, including 0 or a negative value, falls through to the
        // per-device text.
        int tip = level == 1 ? R.string.member_tip_subject
                : level == 2 ? R.string.member_tip_difficulty : R.string.member_tip_device;
        ((TextView) findViewById(R.id.tv_member_tip_content)).setText(tip);
        findViewById(R.id.tv_member_tip_confirm).setOnClickListener(v -> {
            dismiss();
            MemberActivity.Companion.start(getContext());
        });
        findViewById(R.id.tv_member_tip_cancel).setOnClickListener(v -> dismiss());
    }
}
