/*
 * Backs a ViewPager with a fixed list of ready-made page views. instantiateItem attaches the page
 * at a position to the container and returns the View itself as the page key, which
 * isViewFromObject checks by identity. destroyItem detaches the same View, so pages are reused
 * rather than rebuilt.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Public list that supplies both the page count and the positions. After changing it,
     * notifyDataSetChanged must be called on the adapter.
     */
    public List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * 页卡数量
     */
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        return view == object;
    }

    /**
     * 创建项目
     */
    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, so destroyItem must detach a page before it is added
        // again.
        container.addView(view);
        return view;
    }

    /**
     * 销毁项目
     */
    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        View view = views.get(position);
        container.removeView(view);
    }
}
