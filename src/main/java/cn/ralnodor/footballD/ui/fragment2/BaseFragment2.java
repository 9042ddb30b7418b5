/*
 * Hosts a tab bar above a ViewPager whose pages are child fragments added one at a time through
 * addTab. The root view is inflated once and cached, so later onCreateView calls return the same
 * tree, detached from its old parent. The pager reports page changes to the tab bar, and checking
 * a tab moves the pager and then forwards the event to an optional listener. The adapter is built
 * in onCreate, but the tab bar and pager exist only after onCreateView, so the tab helpers must be
 * called after the view is created.
 */
package cn.ralnodor.footballD.ui.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.widget.TabBarView;
import cn.ralnodor.footballD.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment2 extends BaseFragment {

    private TabPagerAdapter adapter;
    private TabBarView tabBar;
    private ViewPager pager;
    private View rootView;
    private RadioGroup.OnCheckedChangeListener checkedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new TabPagerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent, so no container layout params are applied at this
            // point.
            rootView = inflater.inflate(R.layout.frag_base_tabs, null);

            pager = (ViewPager) rootView.findViewById(R.id.view_pager);
            tabBar = (TabBarView) rootView.findViewById(R.id.tab_bar);

            // Element 0 of the returned size is passed to the tab bar as the screen width.
            int[] size = DeviceUtils.getScreenSize();
            tabBar.setScreenWidth(size[0]);

            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(tabBar);

            tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View button = group.findViewById(checkedId);
                    // The index is the checked button's position among the group's children; it is
                    // -1 when the id matches no child.
                    int index = group.indexOfChild(button);

                    // Skips a -1 index and avoids calling setCurrentItem for the page that is
                    // already showing, so a check made by the pager's own page change does not
                    // scroll it again.
                    if (index >= 0 && pager.getCurrentItem() != index) {
                        pager.setCurrentItem(index, true);
                    }

                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(group, checkedId);
                    }
                }
            });
        }

        return detachFromParent(rootView);
    }

    protected void selectTab(int index) {
        // Only forwards the index to the tab bar's showRedDot; the pager's current page is left
        // unchanged.
        tabBar.showRedDot(index);
    }

    protected int getTabWidth() {
        return tabBar.getItemWidth();
    }

    protected void setOnTabCheckedListener(RadioGroup.OnCheckedChangeListener l) {
        checkedListener = l;
    }

    protected void setIndicatorMargin(int margin) {
        tabBar.setTabIndicatorMargin(margin);
    }

    protected void setTabScrollOffset(int offset) {
        tabBar.setScrollOffset(offset);
    }

    protected void addTab(String title, Fragment fragment) {
        // Titles and pages are appended in parallel lists, so tab i matches page i only while
        // every tab comes through this method with exactly one fragment.
        tabBar.addTab(title);

        adapter.addFragment(fragment);
        // Needed after each change to the list; because getItemPosition returns POSITION_NONE, the
        // pager then rebuilds its pages.
        adapter.notifyDataSetChanged();
    }

    protected void setTabsVisible(boolean visible) {
        tabBar.setFillScreen(visible);
    }

    protected void selectPage(int position) {
        pager.setCurrentItem(position);
        // Calls the tab bar's page-scroll callback directly with offset 0, so the tab bar follows
        // the new position at once.
        tabBar.onPageScrolled(position, 0.0F, 0);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();
        boolean[] flags = {false, false, false, false};

        public TabPagerAdapter() {
            // The child fragment manager nests the pages inside this fragment, so they follow its
            // lifecycle.
            super(getChildFragmentManager());
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are recreated whenever the data set changes
            return POSITION_NONE;
        }

    }

}
