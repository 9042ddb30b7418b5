/*
 * Supplies a ListView as the content and answers the base class's edge checks from its first and
 * last visible children. It also listens to the list's scrolling, and when a scroll comes to rest
 * at the end it tells the base, which decides whether to start a load.
 */
package cn.ralnodor.footballD.ui.widget.pull2load;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView.
 */
public class Pull2RefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public Pull2RefreshListView(Context context) {
        super(context);
    }

    public Pull2RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createContentView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // A ListView has a single scroll listener, so a caller that sets its own replaces this one
        // and the automatic load at the end stops.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isAtTop() {
        ListView list = refreshableView;
        // An empty list counts as being at the top, so a pull-down works with no items.
        if (list.getChildCount() == 0) {
            return true;
        }
        // At the top only when item 0 is visible and its top edge has not scrolled above the top
        // padding.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isAtBottom() {
        ListView list = refreshableView;
        // A list with no adapter is treated as empty.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        if (count == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // At the bottom when the adapter's last item is visible and its bottom edge lies within
        // the padded height; with height 800 and no padding, a last child ending at 790 counts.
        return list.getLastVisiblePosition() == count - 1 && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling stops, so a fling triggers at most one check instead of one
        // per scroll step.
        if (scrollState == SCROLL_STATE_IDLE && isAtBottom()) {
            onContentEndReached();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
