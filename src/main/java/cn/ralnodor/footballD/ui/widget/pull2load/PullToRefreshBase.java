/*
 * Stacks header, content and footer in a column and shows them through this view's own scroll
 * offset. At rest scrollY equals the header height, so only the content shows; 0 shows the header,
 * and the header height plus the footer height shows the footer. onInterceptTouchEvent decides
 * when a gesture becomes a pull, onTouchEvent moves the offset and updates the header or footer
 * state, and on release either a refresh starts or the offset springs back. Callers end a refresh
 * with the matching complete method.
 */
package cn.ralnodor.footballD.ui.widget.pull2load;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout of a header, the refreshable view and a footer. The content fills this view and
 * the header and footer sit just outside it; pulling down at the top (or up at the bottom, when
 * pull-load is on) past the header's height and letting go starts a refresh (a load) and calls the
 * OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Shared by pullMode and refreshing; refreshing keeps DOWN or UP until the matching complete
     * call.
     */
    private static final int NONE = 0, DOWN = 1, UP = 2;
    /**
     * Finger movement is divided by this, so a 100 px drag pulls 50 px.
     */
    private static final float FRICTION = 2f;

    /**
     * Set once in the constructor from createContentView; subclasses read it directly.
     */
    protected T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private OnRefreshListener<T> refreshListener;
    private final Scroller scroller;
    private final int touchSlop;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    /**
     * Has effect only together with pullLoadEnabled; see onContentEndReached.
     */
    private boolean scrollLoadEnabled = false;
    /** A doPullRefreshing whose refresh has not started yet; setIsStartLoad(false) cancels it. */
    private boolean startLoad;
    /** Direction of the running pull gesture. */
    private int pullMode = NONE;
    /** Direction of the running refresh. */
    private int refreshing = NONE;
    /**
     * downY is the down point used for the slop test; lastY is the previous event's y and is set
     * again when a pull starts, so the slop distance is not counted as pull.
     */
    private float downY, lastY;
    /**
     * Pull distance after friction, never below 0; compared with the header or footer height to
     * choose the release or pull state.
     */
    private float pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        // How far the finger must move before a gesture can become a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // Called from the constructor, so fields declared in a subclass are not yet initialised
        // when it runs.
        refreshableView = createContentView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 is replaced in onMeasure by this view's own height.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored.
        this(context, attrs);
    }

    protected abstract T createContentView(Context context, AttributeSet attrs);

    /**
     * Checked before a downward gesture can become a pull-down.
     */
    protected abstract boolean isAtTop();

    /**
     * Checked before an upward gesture can become a pull-up, and by the ListView subclass when
     * scrolling stops.
     */
    protected abstract boolean isAtBottom();

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    /** Turning pull-down off also closes a running refresh header. */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        if (!enabled) {
            // Has no effect unless a pull-down refresh is running.
            onPullDownRefreshComplete();
        }
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /** With scroll-load on, reaching the end of the content starts a load without a pull. */
    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public boolean isRefreshing() {
        // True from startRefreshing until finishRefreshing.
        return refreshing != NONE;
    }

    public void setIsStartLoad(boolean startLoad) {
        this.startLoad = startLoad;
    }

    /** Shows the refreshing header and, after delayMillis, calls onPullDownToRefresh. */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // The delayed task checks startLoad and refreshing again, so a cancel or a refresh started
        // meanwhile, such as one from a pull during the delay, makes it do nothing.
        startLoad = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startLoad && refreshing == NONE) {
                    // Cleared so that, when several calls are pending, only the first task to run
                    // starts a refresh.
                    startLoad = false;
                    startRefreshing(DOWN, smoothScroll);
                }
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        // A complete call for the other direction is ignored, so finishing a pull-up cannot close
        // a pull-down refresh.
        if (refreshing == DOWN) {
            finishRefreshing();
        }
    }

    public void onPullUpRefreshComplete() {
        if (refreshing == UP) {
            finishRefreshing();
        }
    }

    /** Called by subclasses when their content has been scrolled to its end. */
    protected void onContentEndReached() {
        // Needs scroll-load and pull-load both on and no refresh running.
        if (scrollLoadEnabled && pullLoadEnabled && refreshing == NONE) {
            startRefreshing(UP, true);
        }
    }

    private void startRefreshing(int mode, boolean smooth) {
        // Set before the listener is called, so a listener that completes at once finds the
        // refresh running and can close it.
        refreshing = mode;
        LoadingLayout layout = mode == DOWN ? headerLayout : footerLayout;
        layout.setState(LoadingLayout.STATE_REFRESHING);
        // DOWN scrolls to 0 to show the header; UP scrolls to header plus footer height, 100 + 80
        // = 180, which shows the end of the content and the whole footer.
        scrollToY(mode == DOWN ? 0 : restY() + footerLayout.getHeight(), smooth);
        if (refreshListener != null) {
            if (mode == DOWN) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void finishRefreshing() {
        refreshing = NONE;
        // Both layouts are reset, so it does not matter which one was refreshing.
        headerLayout.setState(LoadingLayout.STATE_RESET);
        footerLayout.setState(LoadingLayout.STATE_RESET);
        // Always animates back to rest.
        scrollToY(restY(), true);
    }

    /** Scroll position that shows exactly the content. */
    private int restY() {
        // The header's laid-out height, so this is 0 before the first layout.
        return headerLayout.getHeight();
    }

    private void scrollToY(int y, boolean smooth) {
        // Stops any running animation first, so computeScroll does not overwrite the new position
        // with the old one.
        scroller.forceFinished(true);
        if (smooth) {
            // Animates from the current offset over 300 ms; computeScroll applies each step.
            scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
            invalidate();
        } else {
            scrollTo(0, y);
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing; keeps requesting draws until the scroller reaches its end.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is exactly as tall as this view; header and footer lie outside it.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Written into the content's params on every measure, so a height set on them from outside
        // is overwritten.
        refreshableView.getLayoutParams().height = height;
        // The total is forced to EXACTLY this height, so the header and footer add nothing to this
        // view's size and lie outside its bounds.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Snaps to rest only when no pull, refresh or animation is running, so a layout pass in
        // the middle of any of them does not make the view jump; a finished pull-down refresh is
        // held at 0.
        if (refreshing == NONE && pullMode == NONE && scroller.isFinished()) {
            scrollTo(0, restY());
        } else if (refreshing == DOWN && scroller.isFinished()) {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both are reset on every down; lastY is set again when a pull starts.
                downY = lastY = ev.getY();
                pullMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Decided at most once per gesture and never while a refresh runs, so a second
                // pull cannot start during a refresh.
                if (refreshing == NONE && pullMode == NONE && Math.abs(dy) > touchSlop) {
                    // The direction is the sign of the total movement since down; a short list
                    // that is at the top and at the bottom at once can be pulled either way.
                    if (dy > 0 && pullRefreshEnabled && isAtTop()) {
                        pullMode = DOWN;
                    } else if (dy < 0 && pullLoadEnabled && isAtBottom()) {
                        pullMode = UP;
                    }
                    if (pullMode != NONE) {
                        // The pull starts from this point, so the slop already moved is not
                        // counted.
                        lastY = ev.getY();
                        pulled = 0;
                    }
                }
                break;
        }
        // Once a pull starts, the content's events are intercepted and the rest of the gesture
        // goes to onTouchEvent.
        return pullMode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that arrive here without a pull, such as a down that no child took, are not
        // consumed.
        if (pullMode == NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving 30 px down adds 15 px to a pull-down.
                float delta = (ev.getY() - lastY) / FRICTION;
                lastY = ev.getY();
                if (pullMode == DOWN) {
                    // Clamped at 0, so pushing back past the start cannot scroll beyond rest into
                    // the content.
                    pulled = Math.max(0, pulled + delta);
                    // Scrolling pulled pixels above rest shows that much header; header 100 and
                    // pulled 40 give scrollY 60.
                    scrollTo(0, (int) (restY() - pulled));
                    headerLayout.setState(pulled > headerLayout.getHeight()
                            ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
                } else {
                    // On a pull-up the finger moves toward negative y, so the delta is subtracted.
                    pulled = Math.max(0, pulled - delta);
                    scrollTo(0, (int) (restY() + pulled));
                    footerLayout.setState(pulled > footerLayout.getHeight()
                            ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before any refresh starts, so onLayout and the next gesture both see no
                // pull.
                int mode = pullMode;
                pullMode = NONE;
                LoadingLayout layout = mode == DOWN ? headerLayout : footerLayout;
                // With an 80 px footer, a pull of 81 starts a load, while 80 springs back.
                if (pulled > layout.getHeight()) {
                    startRefreshing(mode, true);
                } else {
                    layout.setState(LoadingLayout.STATE_RESET);
                    scrollToY(restY(), true);
                }
                break;
        }
        // Every event of a pull is consumed.
        return true;
    }
}
