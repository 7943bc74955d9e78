/*
 * Shows a centered popup with two buttons. Each button closes the popup before calling the
 * listener, so the listener can open another popup or leave the screen without this one still
 * showing.
 */
package com.melnonex.smarklocking.ui.widget;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.melnonex.smarklocking.R;

/**
 * 隐私协议提示弹窗: agreeing or disagreeing is handed to the listener.
 */
public class AgreementTipDialog extends CenterPopupView {
    private final AgreementListener listener;

    public AgreementTipDialog(Context context, AgreementListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.widget_agreement_tip;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            // The listener is called without a check, so it must be non-null.
            listener.onAgree();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onDisagree();
        });
    }

    public interface AgreementListener {
        void onDisagree();

        void onAgree();
    }
}
