/*
 * Base fragment with a lazily created loading popup that is not shown while the fragment is
 * hidden. The hidden flag is kept current by onHiddenChanged.
 */
package app.ui;

import com.lxj.xpopup.XPopup;
import androidx.fragment.app.Fragment;

import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment {
    public boolean hidden;
    public LoadingPopupView loadingPopup;

    public final void showLoading() {
        if (loadingPopup == null) {
            // requireContext throws if the fragment is not attached, so showLoading must be called
            // only while attached.
            loadingPopup = new XPopup.Builder(requireContext()).asLoading("加载中");
        }
        // The popup is still created when hidden, but only shown once a call comes while visible.
        if (!hidden) {
            if (loadingPopup != null) {
                loadingPopup.show();
            }
        }
    }

    public final void dismissLoading() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }
}
