/*
 * Pairs a TabBarView of radio tabs with a ViewPager, so that each tab title maps to the page at
 * the same index. Page swipes reach the tab bar because it is the pager's page-change listener.
 * Checking a tab moves the pager and then forwards the event to an optional outside listener.
 * addTab adds the title and the page together, which keeps the two index sequences aligned.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiTabSelection extends RelativeLayout {

    private View root;
    private TabBarView tabBar;
    private ViewPager pager;
    /**
     * 申明 适配器
     */
    private TabPageAdapter pagerAdapter;
    private RadioGroup.OnCheckedChangeListener checkedListener;

    public MultiTabSelection(Context context) {
        super(context);
        init();
    }

    public MultiTabSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiTabSelection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The root check stops repeated calls from inflating a second layout; inflating with this
        // as parent attaches the layout and returns this view.
        if (root == null) {
            pagerAdapter = new TabPageAdapter();
            root = LayoutInflater.from(getContext()).inflate(R.layout.frag_base_tabs, this);
            pager = (ViewPager) root.findViewById(R.id.view_pager);
            tabBar = (TabBarView) root.findViewById(R.id.tab_bar);
            tabBar.setScreenWidth(DeviceUtils.getScreenSize()[0]);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(tabBar);
            tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Converts the checked radio id into a child index; the comparison skips
                    // setCurrentItem when the pager already shows that page.
                    int i = group.indexOfChild(group.findViewById(checkedId));
                    if (i >= 0 && pager.getCurrentItem() != i) {
                        pager.setCurrentItem(i, true);
                    }

                    // The outside listener runs after the pager has moved, for every check change.
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(group, checkedId);
                    }
                }
            });
        }
    }

    public int getItemWidth() {
        return tabBar.getItemWidth();
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setTabIndicatorMargin(int margin) {
        tabBar.setTabIndicatorMargin(margin);
    }

    /**
     * 换个方式获取tabBar  然后设置背景
     */
    public TabBarView getTabBar() {
        return tabBar;
    }

    /**
     * 设置tabBarview group colr
     */
    public void setRadioGroupBackgroundColor(int color) {
       tabBar.setRadioGroupBackgroundColor(color);
    }

    public void addTab(String title, View page) {
        tabBar.addTab(title);
        pagerAdapter.addPage(page);
        // Notifying after each add lets the pager pick up the new page at once.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 设置 tab 是否平分屏幕
     */
    public void setTabsEnabled(boolean enable) {
        tabBar.setFillScreen(enable);
    }

    /**
     * @param index 跳转到那个page
     */
    public void setSelection(int index) {
        // index is one-based: setSelection(1) shows page 0 and moves the tab indicator to it.
        pager.setCurrentItem(index - 1);
        tabBar.onPageScrolled(index - 1, 0, 0);
    }

    /**
     * 内部类 PageAdapter
     */
    protected class TabPageAdapter extends PagerAdapter {
        /**
         * pages 列表
         */
        private List<View> pages = new ArrayList<View>();

        /**
         * Pages are kept for the adapter's whole life; instantiateItem and destroyItem only attach
         * them to and detach them from the container.
         */
        public void addPage(View v) {
            pages.add(v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison finds it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }
}
