/*
 * Pages horizontally through an adapter's items, one view width per item, laid out side by side in
 * scroll coordinates so that scrollX = position * width shows that item. resetViews is the one
 * place children are built: it clamps the position, creates views for the item and its two
 * neighbours, scrolls to the item and tells the indicator. Touch drags move scrollX directly; on
 * release snapTo starts the Scroller toward a page, computeScroll animates it, and when it ends
 * the new position is stored and resetViews runs on a later message. Adapter changes also lead to
 * resetViews through the registered observer.
 */
package cn.ralnodor.footballD.ui.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an adapter: one item per view width, a swipe snaps to the next or previous
 * one. Only the current item and its two neighbours exist as child views.
 */
public class ViewFlow extends AdapterView<Adapter> {
    /**
     * Fling speed in pixels per second beyond which a release turns the page even when the drag
     * did not cross the half-way point.
     */
    private static final int SNAP_VELOCITY = 600;

    private Adapter adapter;
    private int current;
    /** Adapter position of the first child view. */
    private int first;
    /**
     * Page a snap animation is heading to; -1 while no snap is pending, which keeps computeScroll
     * from changing the position.
     */
    private int targetPage = -1;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float lastX, downX, downY;
    private boolean dragging;
    private CircleFlowIndicator indicator;

    /**
     * Any data change or invalidation rebuilds all children from the adapter, since none are
     * reused.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        // The observer is taken off the old adapter first so that its later changes no longer
        // rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        current = initialPosition;
        resetViews();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewFlow(this);
    }

    @Override
    public View getSelectedView() {
        // Children start at position first, so the selected child sits at index current - first: 0
        // for the first item, otherwise 1.
        return getChildAt(current - first);
    }

    @Override
    public int getSelectedItemPosition() {
        return current;
    }

    @Override
    public void setSelection(int position) {
        current = position;
        resetViews();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Rebuilds the children for current-1..current+1 and scrolls to the current item. */
    private void resetViews() {
        scroller.forceFinished(true);
        targetPage = -1;
        removeAllViewsInLayout();
        // Clamps to a valid position; with an empty adapter count() - 1 is -1, the result is 0 and
        // the loop below adds no children.
        current = Math.max(0, Math.min(current, count() - 1));
        first = Math.max(0, current - 1);
        // Adds current - 1 to current + 1, skipping positions past the end, so there are two or
        // three children, or none.
        for (int p = first; p <= current + 1; p++) {
            if (p < count()) {
                View child = adapter.getView(p, null, this);
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp != null ? lp
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        // Before the first layout the width is 0 and this scrolls to 0; onSizeChanged scrolls
        // again once the width is known.
        scrollTo(current * getWidth(), 0);
        requestLayout();
        invalidate();
        if (indicator != null) {
            indicator.onSwitched();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly this view's measured size, so each page fills it whatever its
        // own layout params ask for.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(current * w, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at their absolute page offsets rather than from 0, which is what
            // lets scrollX alone choose the visible page.
            int left = (first + i) * width;
            child.layout(left, 0, left + width, child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch landing while a snap is still running is taken over at once, so the user
                // can catch the page mid-animation.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Only a move past the touch slop that is more horizontal than vertical counts as
                // a drag, leaving vertical gestures to child views.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true hands this gesture to onTouchEvent instead of the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no items, touches are refused and no velocity tracker is created.
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int max = (count() - 1) * getWidth();
                // Moving the finger left raises scrollX; the result is held between the first page
                // and the last.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, max)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, the unit of SNAP_VELOCITY; the tracker is
                // recycled here and obtained again on the next gesture.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Without a fling the page under the view's centre wins: width 1000 and scrollX
                // 1400 give (1400 + 500) / 1000 = page 1. Max(1, …) avoids division by zero before
                // layout.
                int page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
                // A positive velocity means the finger moves right, which brings the previous page
                // in.
                if (velocity > SNAP_VELOCITY && current > 0) {
                    page = current - 1;
                } else if (velocity < -SNAP_VELOCITY && current < count() - 1) {
                    page = current + 1;
                }
                snapTo(page);
                dragging = false;
                break;
        }
        return true;
    }

    private void snapTo(int page) {
        page = Math.max(0, Math.min(page, count() - 1));
        targetPage = page;
        int dx = page * getWidth() - getScrollX();
        // Takes 2 ms per pixel of distance, capped at 500 ms, so short corrections finish quickly.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves scrollX and asks for one more frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (targetPage >= 0) {
            // Runs once at the end of a snap, because targetPage is reset to -1 here; a snap back
            // to the same page rebuilds nothing.
            boolean switched = targetPage != current;
            current = targetPage;
            targetPage = -1;
            if (switched) {
                // Children are swapped after this draw pass, not during it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        resetViews();
                    }
                });
            }
        }
    }
}
