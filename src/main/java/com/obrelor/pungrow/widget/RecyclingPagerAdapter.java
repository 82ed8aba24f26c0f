/*
 * PagerAdapter that reuses page views: destroyItem removes a page and queues it, and
 * instantiateItem passes the oldest queued view, or null if none is queued, to getView as
 * convertView. Subclasses must accept either and rebind the view for the new position.
 */
package com.obrelor.pungrow.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 复用页面的 PagerAdapter: 离开 ViewPager 的页面会作为 convertView 再交给 getView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private LinkedList<View> mScrapViews = new LinkedList<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, mScrapViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mScrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, so identity comparison is enough.
        return view == object;
    }
}
