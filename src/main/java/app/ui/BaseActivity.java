/*
 * Base activity that registers each screen with the APP activity list for its whole lifetime and
 * manages one loading popup. The popup is created lazily on first showLoading, reused afterward,
 * and dismissed whenever the activity pauses.
 */
package app.ui;

import com.lxj.xpopup.XPopup;
import android.os.Bundle;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;

/**
 * Activity 基类
 */
public class BaseActivity extends androidx.fragment.app.FragmentActivity {
    public LoadingPopupView loadingPopup;

    public final void showLoading() {
        if (loadingPopup == null) {
            // Built once and kept, so repeated showLoading calls show the same popup.
            loadingPopup = new XPopup.Builder(this).asLoading("加载中");
        }
        if (loadingPopup != null) {
            loadingPopup.show();
        }
    }

    public final void dismissLoading() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; a subclass that skips super would leave a stale
        // entry.
        APP.Companion.addActivity(this);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        APP.Companion.removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps a spinner from staying over the next screen.
        dismissLoading();
    }
}
