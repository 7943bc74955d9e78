/*
 * Entry screen that gates the app on the privacy agreement. onCreate reads KEY_AGREEMENT_STATUS
 * from the "SLS" preferences and, when it is true, goes straight to SplashActivity. Otherwise
 * showAgreementDialog opens a popup: agreeing saves true and moves on, and disagreeing ends the
 * app's tasks.
 */
package com.melnonex.smarklocking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobads.action.BaiduAction;
import com.core.utils.SharedPreferencesUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.ui.widget.AgreementTipDialog;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * 启动页 入口Activity
 * 展示协议内容
 */
public final class StartupActivity extends AppCompatActivity {
	public static final StartupActivity.StartupCompanion companion = new StartupActivity.StartupCompanion();
	/**
	 * Holds the current or most recent popup, so a later call can dismiss it before creating
	 * another.
	 */
	public BasePopupView agreementPopup;

	public final void showAgreementDialog() {
		// Closing a popup that is already showing first stops two agreement dialogs from stacking.
		BasePopupView currentPopup = this.agreementPopup;
		if (currentPopup != null && currentPopup.isShow()) {
			BasePopupView shownPopup = this.agreementPopup;
			if (shownPopup != null) {
				shownPopup.dismiss();
			}
		}

		// Outside taps, back presses and dragging cannot close the popup, so the only way out is
		// one of its two buttons.
		BasePopupView popupView = (new XPopup.Builder(this)).dismissOnTouchOutside(Boolean.FALSE).dismissOnBackPressed(Boolean.FALSE).isDestroyOnDismiss(false).enableDrag(false).autoOpenSoftInput(false).asCustom(new AgreementTipDialog(this, new AgreementTipDialog.AgreementListener() {
			@Override
			public void onDisagree() {
				AppUtils.killAppTasks();
			}

			@Override
			public void onAgree() {
				// The flag is saved before navigating, so the next launch skips the dialog.
				SharedPreferencesUtil.INSTANCE.putBase(StartupActivity.this, "SLS", "KEY_AGREEMENT_STATUS", Boolean.TRUE);
				StartupActivity.this.startActivity(new Intent(StartupActivity.this, SplashActivity.class));
				StartupActivity.this.finish();
			}
		}));
		this.agreementPopup = popupView;
		if (popupView != null) {
			popupView.show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the splash layout and the same transparent, edge-to-edge window setup as
		// SplashActivity.
		this.setContentView(R.layout.activity_splash);
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		this.getWindow().setStatusBarColor(0);
		if (Intrinsics.areEqual("Andr00000000007", "Andr169519308732")) {
			BaiduAction.logAction("STARTUP");
		}

		//查看缓存中是否有同意过隐私政策,如果没有显示隐私政策弹窗
		if (SharedPreferencesUtil.INSTANCE.getBoolean(this, "SLS", "KEY_AGREEMENT_STATUS", false)) {
			this.startActivity(new Intent(this, SplashActivity.class));
			this.finish();
		} else {
			this.showAgreementDialog();
		}
	}

	public static  final  class StartupCompanion {
		public StartupCompanion() {
		}
	}
}
