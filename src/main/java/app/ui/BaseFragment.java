package app.ui;

import com.lxj.xpopup.XPopup;
import androidx.fragment.app.Fragment;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment {
    public boolean hidden;
    public LoadingPopupView loadingPopup;

    public final void showLoading() {
        if (loadingPopup == null) {
            loadingPopup = new XPopup.Builder(q1()).f("加载中");
        }
        if (!hidden) {
            BasePopupView popup = loadingPopup;
            if (popup != null) {
                popup.N();
            }
        }
    }

    public final void dismissLoading() {
        BasePopupView popup = loadingPopup;
        if (popup != null) {
            popup.t();
        }
    }

    @Override
    public void z0(boolean hidden) {
        super.z0(hidden);
        this.hidden = hidden;
    }
}
