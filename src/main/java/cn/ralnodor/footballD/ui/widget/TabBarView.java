/*
 * Horizontally scrolling tab strip backed by a RadioGroup from an inflated layout, with an
 * indicator bar that follows a ViewPager as its page listener. updateLayout sets tab widths: tabs
 * share screenWidth equally when fillScreen is set or when all of them fit at the default width,
 * and otherwise each keeps the default width and the strip scrolls. onPageScrolled slides the
 * indicator by changing its left margin. onPageSelected checks the matching radio button and
 * scrolls to centre it, using the offset cached in onScrollChanged. setScreenWidth belongs before
 * adding tabs, since screenWidth starts at 0.
 */
package cn.ralnodor.footballD.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.util.DensityUtils;

/**
 * 位置Tab显示，包括选择实现
 */
public class TabBarView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private RadioGroup tabGroup;
    private int tabCount;
    /**
     * Ids for generated tabs start at 2001 and keep increasing across clearTabs, so a new tab
     * never reuses an earlier tab's id.
     */
    private int nextButtonId = 2001;
    /**
     * 是否铺满整行
     */
    private boolean fillScreen;
    private int screenWidth;
    /**
     * 120 dp in pixels; field initializers run after the superclass constructor, so getContext is
     * already available.
     */
    private int defaultItemWidth = DensityUtils.dpToPx(getContext(), 120f);
    /**
     * Pixel width given to every tab and used by all indicator and scroll arithmetic; it stays 0
     * until the first updateLayout with tabs.
     */
    private int itemWidth;
    private int selectedIndex;
    private int scrollX;
    private View indicatorView;
    /**
     * tab下的边界灰线
     */
    private View darkLine;
    /**
     * 指示条边距
     */
    private int indicatorMargin;
    /**
     * 当前page index
     */
    private int currentPage;
    /**
     * 指示条宽
     */
    private int indicatorWidth;


    public TabBarView(Context context) {
        super(context);
        initView();
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Applies the new mode to existing tabs at once.
     */
    public void setFillScreen(boolean fillScreen) {
        this.fillScreen = fillScreen;
        updateLayout();
    }

    private void initView() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The layout is attached to this view, so the lookups below search the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_tabbar, this, true);
        tabGroup = (RadioGroup) findViewById(R.id.tabs_group);
        indicatorView = findViewById(R.id.tab_indicator);
        darkLine = findViewById(R.id.dark_line);
    }

    /**
     * All arguments are resource ids; setTabHeight resolves the dimension itself.
     */
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        setTabBackground(R.color.login_btn_center_front_color);
        setIndicatorColor(R.color.home_tab_bg_color);
        setRadioTextColor(R.color.home_tab_title_text_colors);
        setTabHeight(R.dimen.home_tab_item_height);
    }

    /**
     * 设置Tab高度
     *
     * @param height
     */
    public void setTabHeight(int height) {
        // Takes a dimension resource id, not pixels, and the tab_bar_relative view's params must
        // be FrameLayout params for the cast.
        View detailTab = findViewById(R.id.tab_bar_relative);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) detailTab.getLayoutParams();
        params.height = (int) getContext().getResources().getDimension(height);
        detailTab.setLayoutParams(params);
        detailTab.invalidate();
    }

    /**
     * 设置Tab背影
     *
     * @param resId
     */
    public void setTabBackground(int resId) {
        findViewById(R.id.tab_bar_relative).setBackgroundResource(resId);
    }

    /**
     * 设置指示条颜色
     *
     * @param resId
     */
    public void setIndicatorColor(int resId) {
        findViewById(R.id.tab_indicator).setBackgroundResource(resId);
    }

    /**
     * 设置RadioButton字体颜色
     *
     * @param resId
     */
    public void setRadioTextColor(int resId) {
        // Only tabs present now are recoloured; tabs created later by addTab get
        // tab_title_text_colors.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            ((RadioButton) tabGroup.getChildAt(i)).setTextColor(getResources().getColorStateList(resId));
        }
    }

    /**
     * 设置文字样式
     *
     * @param styleResId 样式资源id
     */
    public void setTextStyle(int styleResId) {
        // Like the colour, this applies only to existing tabs, and every child must be a
        // RadioButton.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            ((RadioButton) tabGroup.getChildAt(i)).setTextAppearance(getContext(), styleResId);
        }
    }

    /**
     * 设置指示条外边距
     *
     * @param indicatorMargin
     */
    public void setTabIndicatorMargin(int indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
        updateLayout();
    }

    /**
     * Recomputes only the width from the current itemWidth; the left margin keeps its value, and
     * the change shows at the next layout pass.
     */
    public void updateIndicatorWidth(int indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        indicatorWidth = itemWidth - (indicatorMargin * 2);
        params.width = indicatorWidth;
    }

    /**
     * 获取item宽
     *
     * @return
     */
    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * 设置小红点
     *
     * @param index
     */
    public void showRedDot(int index) {
        ((ScaleRadioButton) tabGroup.getChildAt(index)).setRedDotStyle(1);
    }

    /**
     * 添加Tab
     *
     * @param title
     */
    public void addTab(String title) {
        // The count is raised first, so createTab's index check passes and updateLayout divides by
        // the new count.
        tabCount++;
        createTab(tabCount - 1, title);
        updateLayout();
    }

    /**
     * 添加Tab（自定义）
     *
     * @param tab
     */
    public void addTabView(RadioButton tab) {
        // The view keeps WRAP_CONTENT width until some later updateLayout, which this method does
        // not call; showRedDot and getTabButton cast to ScaleRadioButton, so they need a tab of
        // that type.
        tabCount++;
        tabGroup.addView(tab, new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * itemWidth and the indicator keep their last values until tabs are added again.
     */
    public void clearTabs() {
        tabGroup.removeAllViews();
        tabCount = 0;
    }

    public void setScrollOffset(int offset) {
        scrollTo(offset, 0);
    }

    /**
     * 重置ItemWidth
     */
    private void updateTabWidths() {
        // Widths are written into the existing params and take effect when the parent is next
        // measured.
        for (int i = 0, len = tabGroup.getChildCount(); i < len; i++) {
            View tab = tabGroup.getChildAt(i);
            tab.getLayoutParams().width = itemWidth;
            tab.invalidate();
        }
    }

    /**
     * 更新布局
     */
    private void updateLayout() {
        // With no tabs nothing changes, which also keeps the division below from using zero.
        if (tabCount > 0) {
            itemWidth = defaultItemWidth;
            // Example at density 3: the default is 360 px, and with screenWidth 1080 three tabs
            // need 1080 and fit, so each gets 360; ten tabs need 3600, so each stays 360 and the
            // strip scrolls. Integer division drops the remainder, so 1080 over 7 tabs gives 154.
            if (fillScreen || itemWidth * tabCount <= screenWidth) {
                itemWidth = screenWidth / tabCount;
            }
            updateTabWidths();
            updateIndicator();
        }
    }

    /**
     * 设置Item宽
     *
     * @param width
     */
    public void setItemWidth(int width) {
        // Used only at the next updateLayout, and only when fillScreen is off and the tabs do not
        // fit.
        defaultItemWidth = width;
    }

    /**
     * 设置tab选中监听
     *
     * @param l
     */
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener l) {
        tabGroup.setOnCheckedChangeListener(l);
    }

    /**
     * 设置TabBarView的屏幕宽
     *
     * @param screenWidth
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * 创建一个Tab
     *
     * @param index
     * @param title
     */
    private void createTab(int index, String title) {
        if (index < tabCount) {
            ScaleRadioButton rbTab = new ScaleRadioButton(getContext());
            rbTab.setTextColor(getResources().getColorStateList(R.color.tab_title_text_colors));
            rbTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_title_text_size));
            rbTab.setSingleLine();
            rbTab.setMaxEms(8);
            rbTab.setText(title);
            // RadioGroup needs a distinct id on each button to keep a single selection.
            rbTab.setId(nextButtonId++);
            if (index == 0) {//默认将第一个选中
                rbTab.setChecked(true);
            }
            // Added at the current itemWidth; addTab's updateLayout then resizes all tabs
            // together.
            tabGroup.addView(rbTab, new RadioGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        }
    }

    /**
     * 更新指示条
     */
    private void updateIndicator() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        // The bar spans the tab minus a margin on each side: itemWidth 360 and margin 30 give a
        // 300 px bar starting 30 px in.
        indicatorWidth = (itemWidth - (indicatorMargin * 2));
        params.width = indicatorWidth;
        params.leftMargin = indicatorMargin;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
        // Since indicatorWidth plus two margins equals itemWidth, the bar moves one tab per page:
        // position 1, offset 0.5, itemWidth 360 and margin 30 give 360 + 30 + 180 = 570.
        params.leftMargin = itemWidth * position
                + indicatorMargin
                + ((int) ((indicatorWidth + indicatorMargin * 2) * positionOffset));
        // The layout request is posted instead of run here, and one shared Runnable is reused for
        // every scroll callback.
        indicatorView.post(indicatorLayoutTask);
    }

    private Runnable indicatorLayoutTask = new Runnable() {

        @Override
        public void run() {
            indicatorView.requestLayout();
        }
    };

    @Override
    public void onPageSelected(int position) {
        // Positions outside the current tabs are ignored.
        if (position < tabCount && position >= 0) {
            currentPage = position;
            if (!fillScreen) {
                // Scroll distance that centres the tab: with itemWidth 360, position 5, scrollX 0
                // and screenWidth 1080 it is 1800 + 180 - 0 - 540 = 1440 px. With fillScreen every
                // tab is visible, so nothing scrolls.
                int moveToX = itemWidth * position
                        + itemWidth / 2
                        - scrollX
                        - screenWidth / 2;
                selectedIndex = position;
                smoothScrollBy(moveToX, 0);
            }
            ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Cached for the centring distance in onPageSelected.
        scrollX = l;
    }

    /**
     * 根据index 获取Tab Button
     *
     * @param index
     * @return
     */
    public ScaleRadioButton getTabButton(int index) {
        // Returns null for an index with no child, and the cast fails for a tab added through
        // addTabView that is not a ScaleRadioButton.
        return (ScaleRadioButton) tabGroup.getChildAt(index);
    }

    /**
     * 隐藏指示条
     */
    public void hideIndicator() {
        // Also hides the grey line under the tabs; this class has no method that shows either
        // again.
        indicatorView.setVisibility(View.GONE);
        darkLine.setVisibility(View.GONE);
    }

    public void setRadioGroupBackgroundColor(int color) {
        tabGroup.setBackgroundColor(color);
    }

    /**
     * 选中指定位置Tab
     *
     * @param index
     */
    public void setCheckAt(int index) {
        ((RadioButton) tabGroup.getChildAt(index)).setChecked(true);
    }

    /**
     * 设置RadioGroup的Padding
     *
     * @param paddingLeft
     * @param paddingTop
     * @param paddingRight
     * @param paddingBottom
     */
    public void setTabPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // Padding on the RadioGroup is not included in the itemWidth, indicator or centring
        // arithmetic.
        tabGroup.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
