/*
 * Feeds a list of RespArticleList items to an XMarqueeView, one inflated item_marqueeview row per
 * item, with each item's title in tvTitle. onCreateView builds a row and onBindView fills it for a
 * position from the inherited mDatas list, then sets a click listener that starts
 * ArticleWebViewActivity with that item's id. The context given to the constructor is kept for
 * those launches and for openArticle.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.stx.xmarqueeview.XMarqueeView;
import com.stx.xmarqueeview.XMarqueeViewAdapter;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.RespArticleList;
import com.melnonex.smarklocking.ui.web.WebViewActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

@SuppressWarnings("all")
public final class ArticleMarqueeAdapter extends XMarqueeViewAdapter<RespArticleList> {
    /**
     * Context from the constructor; the click listener and openArticle both start activities with
     * it.
     */
    @NotNull
    public Context context;

    public ArticleMarqueeAdapter(@NotNull Context mContext, @NotNull List<RespArticleList> mData) {
        super(mData);
        this.context = mContext;
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @Override
    public void onBindView(@Nullable View parent, @Nullable View itemView, int position) {
        // Each link in the chain (view, list, item, title) is null-checked. Only a null view skips
        // both the text and the click listener.
        TextView mTvTitles = itemView == null ? null : itemView.findViewById(R.id.tvTitle);
        if (mTvTitles != null) {
            List<RespArticleList> data = this.mDatas;
            String str = "";
            if (data != null) {
                RespArticleList respArticleList = data.get(position);
                if (respArticleList != null) {
                    String title = respArticleList.getTitle();
                    if (title != null) {
                        str = title;
                    }
                }
            }
            mTvTitles.setText(str);
        }
        if (mTvTitles != null) {
            // The lambda reads mDatas when the click happens, not at bind time. The id therefore
            // comes from whatever list the adapter holds at that moment.
            mTvTitles.setOnClickListener(v -> com.melnonex.smarklocking.ui.web.ArticleWebViewActivity.launcher.start(context, mDatas.get(position).getId()));
        }
    }

    /**
     * Static helper that opens WebViewActivity through launchDefault with the adapter's context
     * and fixed arguments. No item data is passed.
     */
    public static final void openArticle(ArticleMarqueeAdapter articleMarqueeAdapter, View v) {
        WebViewActivity.Launcher.launchDefault(WebViewActivity.launcher, articleMarqueeAdapter.getContext(), 10,
                "", null, 8, null);
    }

    @Override
    public View onCreateView(@Nullable XMarqueeView parent) {
        // A null parent gives LayoutInflater.from a null context. The row is inflated without a
        // root, so no parent layout params are applied.
        return LayoutInflater.from(parent == null ? null : parent.getContext())
                .inflate(R.layout.item_marqueeview, null);
    }
}
