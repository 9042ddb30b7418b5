/*
 * Collapsible header layout: a vertical drag resizes a header child between a minimum height read
 * from XML and a maximum equal to the header's first measured height, then snaps to one end when
 * the finger lifts. The child views are found by resource id name on first window focus, because
 * the header only has a measured height after layout. onInterceptTouchEvent decides whether a drag
 * belongs to the layout, and onTouchEvent turns each move into a height change. Every height
 * change goes through setHeaderHeight, which clamps it, updates status and shifts the background.
 * The snap animation runs on a worker thread that posts each frame back to the UI thread, and the
 * status listener hears only the final frame.
 */
package cn.ralnodor.footballD.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.R;

import java.util.NoSuchElementException;

public class StickyLayout2 extends LinearLayout {
    private static final String TAG = "StickyLayout";
    private static final int STATUS_EXPANDED = 1;
    private static final int STATUS_COLLAPSED = 2;

    /**
     * Holds STATUS_EXPANDED or STATUS_COLLAPSED; setHeaderHeight changes it only when the height
     * lands exactly on an end, and ACTION_UP sets it before the snap animation starts, so the
     * listener call at the end reads the target state.
     */
    private int status = STATUS_EXPANDED;
    /**
     * 记录前一次触发ACTION_MOVE事件的坐标
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * 按下时记录的坐标
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * 是否采用粘性效果
     */
    private boolean stickyEnabled = true;
    /**
     * 滑动改变高度的头布局
     */
    private View stickyHeader;
    /**
     * 下面的内容布局
     */
    private View stickyContent;

    /**
     * 背景图片
     */
    private View stickyBg;

    /**
     * 背景图片上的图片
     */
    private View stickyHead;

    /**
     * 滚动时内容文字及图片对应的透明层,随着滚动渐渐透明显示出来
     */
    private View stickyAlpha;

    /**
     * 滚动时浮动在标题栏下的小图
     */
    private View followImageSmall;
    /**
     * 浮动在标题栏下的小图是否显示标识
     */
    private boolean followImageVisible = false;

    /**
     * 头部最小高度
     */
    private float minHeaderHeight;
    /**
     * 头部最大高度.一般头部就设最大高度, 效果最炫.
     */
    private float maxHeaderHeight;
    /**
     * 伴随滑动而髮生变化的当前头部高度
     */
    private float headerHeight;
    /**
     * 认为是滑动的最小距离
     */
    private int touchSlop;

    /**
     * Header高度变化时的监听器
     */
    private OnStatusChangeListener statusListener;

    /**
     * Only one listener is kept and a later call replaces it; null stops the callbacks, since the
     * animation checks for null before calling.
     */
    public void setOnStatusListener(OnStatusChangeListener listener) {
        this.statusListener = listener;
    }

    /**
     * Returns 1 while expanded and 2 while collapsed; heights between the ends keep whichever end
     * was last reached.
     */
    public int getStatus() {
        return status;
    }

    /**
     * This constructor reads no attributes, so minHeaderHeight and headNewHeight stay 0 until
     * changed, and a collapse then shrinks the header to zero height.
     */
    @SuppressWarnings("deprecation")
    public StickyLayout2(Context context) {
        super(context);
    }

    public StickyLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // minHeaderHeight comes from the stickyScrollView styleable and becomes the lower clamp
        // and collapse target.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.stickyScrollView);
        // A missing attribute gives 0.
        this.minHeaderHeight = ta.getDimension(R.styleable.stickyScrollView_minHeaderHeight, 0);
        // Default icon size at full collapse for setHeadParams; setHeadNewH can replace it.
        headNewHeight = getContext().getResources().getDimension(
                R.dimen.comment_icon_width_height);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StickyLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.stickyScrollView);
        this.minHeaderHeight = ta.getDimension(R.styleable.stickyScrollView_minHeaderHeight, 0);
        headNewHeight = getContext().getResources().getDimension(
                R.dimen.comment_icon_width_height);
    }

    /**
     * WebView模式
     */
    private boolean webViewControl = false;

    /**
     * When true and the header is collapsed, moves are never intercepted and only resync the drag
     * start point, so the gesture stays with the children.
     */
    public void setWebViewControl(boolean control) {
        this.webViewControl = control;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The lookup runs again while either view is still missing; a header with zero measured
        // height also leaves initialized false, so setHeaderHeight retries it later.
        if (hasWindowFocus && (stickyHeader == null || stickyContent == null)) {
            initStickyViews();
        }
    }

    /**
     * 注册Header及content
     */
    private void initStickyViews() {

        // getIdentifier returns 0 for a name with no id resource, so all six names must be
        // declared as ids in the app; the views themselves are then searched in this layout's
        // subtree.
        int sticky_alpha_id = getResources().getIdentifier("sticky_alpha",
                "id", getContext().getPackageName());
        int sticky_head_id = getResources().getIdentifier("sticky_head", "id",
                getContext().getPackageName());
        int sticky_header_id = getResources().getIdentifier("sticky_header",
                "id", getContext().getPackageName());
        int sticky_content_id = getResources().getIdentifier("sticky_content",
                "id", getContext().getPackageName());
        int sticky_bg_id = getResources().getIdentifier("sticky_bg", "id",
                getContext().getPackageName());
        int follow_image_small_id = getResources().getIdentifier(
                "follow_image_small", "id", getContext().getPackageName());
        // A single undefined name among the six aborts the whole lookup with an exception, so none
        // of the fields are assigned.
        if (sticky_header_id == 0 || sticky_content_id == 0
                || sticky_bg_id == 0 || sticky_alpha_id == 0
                || sticky_head_id == 0 || follow_image_small_id == 0) {
            throw new NoSuchElementException(
                    "Did your view with id \"sticky_header\" or \"sticky_content\" exists?");
        } else {
            stickyHeader = findViewById(sticky_header_id);
            stickyContent = findViewById(sticky_content_id);
            stickyBg = findViewById(sticky_bg_id);
            stickyHead = findViewById(sticky_head_id);
            stickyAlpha = findViewById(sticky_alpha_id);
            followImageSmall = findViewById(follow_image_small_id);
            // The header's measured height at this moment becomes both the expanded height and the
            // starting height, which is why the lookup waits until after the first layout.
            maxHeaderHeight = stickyHeader.getMeasuredHeight();
            headerHeight = maxHeaderHeight;
            // touchSlop is the platform's density-scaled drag threshold in pixels.
            touchSlop = ViewConfiguration.get(getContext())
                    .getScaledTouchSlop();
            // initialized turns true only once a positive height was measured; otherwise
            // setHeaderHeight calls this method again on its next use.
            if (headerHeight > 0) {
                initialized = true;
            }
            initDimensions();
            Log.d(TAG, "mTouchSlop = " + touchSlop + "mHeaderHeight = "
                    + headerHeight);
        }
    }

    /**
     * Fixed when initDimensions runs; getSpace computes the same difference from the current
     * maximum instead.
     */
    private float scrollRange;// 最大头高和最小头高的差值
    /**
     * Icon width and height at full expansion in setHeadParams.
     */
    float headIconSize;
    /**
     * Icon top margin at full expansion; setHeadParams shrinks it to 0 at full collapse.
     */
    float headImgTopMargin;

    /**
     * 初始化动画变量
     */
    private void initDimensions() {
        // 初始化scrollRange以便以后动画使用
        scrollRange = ((maxHeaderHeight - minHeaderHeight));
        // Both sizes come from dimension resources, so they are already in pixels.
        headIconSize = getContext().getResources().getDimension(
                R.dimen.channel_space_head_icon_width_height);
        headImgTopMargin = getContext().getResources().getDimension(
                R.dimen.channel_head_img_top_margin);
    }

    /**
     * Icon size at full collapse; the two attribute constructors set it from a dimension resource
     * and setHeadNewH overrides it.
     */
    float headNewHeight;

    public void setHeadNewH(float headNewHeight) {
        this.headNewHeight = headNewHeight;
    }

    /**
     * Called on the UI thread after a snap animation's final frame; which method runs depends on
     * status at that moment.
     */
    public interface OnStatusChangeListener {
        public void onExpanded();

        public void onCollapsed();

    }

    /**
     * 可以拦截touch事件的接口
     */
    public interface OnGiveUpTouchEventListener {
        /**
         * Returning true lets a downward drag of at least touchSlop be intercepted whatever the
         * current status is.
         */
        public boolean shouldGiveUp(MotionEvent event);
    }

    private OnGiveUpTouchEventListener giveUpListener;

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        giveUpListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        float y = event.getY();
        float x = event.getX();
        float moveYDistance;
        float moveXDistance;
        boolean intercepted = false;
        switch (action) {
            // 当手指拖动值大约TouchSlop值时,就能够成立拦截
            case MotionEvent.ACTION_DOWN:
                // The down point feeds the slop test and the last point feeds the first move
                // delta; both are set here because onTouchEvent may never see this DOWN.
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point rather than the previous move, so a
                // slow drag still crosses touchSlop.
                moveYDistance = y - downY;
                moveXDistance = x - downX;
                if (!webViewControl
                        || status != STATUS_COLLAPSED) {// 控制WebView时，有缩放情景
                    // Only a touch whose y is greater than the current header height is
                    // considered; with the header at 300 px, a move at y 280 is left to the
                    // children.
                    if (!interceptEnabled || y > getHeaderHeight()) {// 进Header滑动区才拦截

                        // 要确定是否是垂直滑动，要避免用户在用右上角的滑动器左右滑动时头被吸掉
                        if (Math.abs(moveYDistance) > Math
                                .abs(moveXDistance)) {
                            // Only a drag toward the other state is taken: with touchSlop 8, an
                            // expanded layout whose finger moved from y 300 to 290 gives -10 and
                            // is intercepted, while a downward drag is left to the child unless
                            // giveUpListener agrees.
                            if ((status == STATUS_EXPANDED && moveYDistance <= -touchSlop)
                                    || (status == STATUS_COLLAPSED && moveYDistance >= touchSlop)
                                    || (giveUpListener != null
                                    && giveUpListener.shouldGiveUp(event)
                                    && moveYDistance >= touchSlop)) {
                                intercepted = true;
                            }
                        }
                    }
                } else {
                    // Nothing is intercepted here; when sticky behaviour is on, a synthetic DOWN
                    // through onTouchEvent only moves lastX and lastY to this point, so a later
                    // drag measures its first delta from here.
                    onTouchEvent(MotionEvent.obtain(event.getDownTime(),
                            event.getEventTime(), MotionEvent.ACTION_DOWN,
                            event.getX(), event.getY(), event.getMetaState()));
                }
                break;
            case MotionEvent.ACTION_UP:
                downY = 0;
                downX = 0;
                intercepted = false;
                break;
            default:
                break;
        }
        // Even a qualifying drag is not taken while sticky behaviour is off.
        return intercepted && stickyEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With sticky behaviour off, events are still consumed, but neither the header nor the
        // last point changes.
        if (stickyEnabled) {
            final int action = event.getAction();
            float y = event.getY();
            float x = event.getX();
            float moveYDistance;

            float moveXDistance;

            float headerChange;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:

                    Log.i(TAG, "catch the sticky event");
                    // The delta is taken from the previous event, so each move shifts the header
                    // by exactly the finger's travel; dragging up 20 px shrinks it by 20 px.
                    moveYDistance = y - lastY;
                    moveXDistance = x - lastX;

                    Log.d(TAG, "mHeaderHeight=" + headerHeight
                            + "  deltaY=" + moveYDistance + "  mlastY="
                            + lastY);

                    // headerHeight is advanced before clamping, and setHeaderHeight writes the
                    // clamped value back.
                    headerHeight += moveYDistance;

                    setHeaderHeight(headerHeight);

                    break;

                case MotionEvent.ACTION_UP:

                    // Snaps to the nearer end: with min 100 and max 400 the midpoint is 250, so a
                    // release at 240 collapses to 100 and one at 260 expands to 400.
                    if (headerHeight < maxHeaderHeight - getSpace() * 0.5) {
                        headerChange = minHeaderHeight;
                        // Set before the animation so the final frame's listener call and the
                        // small image's visibility use the new state.
                        status = STATUS_COLLAPSED;
                    } else {
                        headerChange = maxHeaderHeight;
                        status = STATUS_EXPANDED;
                    }

                    smoothSetHeaderHeight(headerHeight, headerChange, 500);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }

            // Stored for every action, DOWN included, so the next MOVE delta starts from this
            // event.
            lastX = x;
            lastY = y;
        }

        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    private boolean initialized = false;
    private boolean interceptEnabled = true;

    /**
     * Recomputed from the current bounds on each call, so unlike scrollRange it follows
     * setOriginalHeaderHeight.
     */
    public float getSpace() {
        return (float) (maxHeaderHeight - minHeaderHeight);
    }

    /**
     * This overload leaves maxHeaderHeight as it is.
     */
    public void smoothSetHeaderHeight(final float fromHeight,
                                      final float toHeight, final long duration) {
        smoothSetHeaderHeight(fromHeight, toHeight, duration, false);
    }

    public void smoothSetHeaderHeight(final float fromHeight,
                                      final float toHeight, final long duration, boolean changeOriginal) {
        // Frames are one per 1/30 s of duration plus one: 500 ms gives 15 + 1 = 16 frames, and a
        // 300 px collapse steps 18.75 px per frame; a duration of 0 gives a single frame straight
        // to the target.
        final int frameCount = (int) (duration * 1f / 1000 * 30) + 1;
        final float heightStep = (toHeight - fromHeight) / frameCount;
        // Heights are computed off the UI thread, and each one is posted to the view's handler, so
        // only the posted code touches views.
        new Thread("Thread#smoothSetHeaderHeight") {
            @Override
            public void run() {
                for (int i = 0; i < frameCount; i++) {
                    final float height;
                    // The last frame is forced to exactly toHeight, and the equality check below
                    // relies on this to spot the end; if fromHeight equals toHeight every frame
                    // matches, so the end handling runs on each one.
                    if (i == frameCount - 1) {
                        height = toHeight;
                    } else {
                        height = fromHeight + heightStep * i;
                    }
                    StickyLayout2.this.post(new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void run() {

                            setHeaderHeight(height);
                            if (height == toHeight) {
                                if (statusListener != null) {
                                    if (status == STATUS_COLLAPSED) {
                                        statusListener.onCollapsed();
                                    } else {
                                        statusListener.onExpanded();
                                    }
                                }
                                // 在动画结束后检查缩放按钮的显示情况
                                if (followImageVisible) {
                                    if (status == STATUS_COLLAPSED) {
                                        followImageSmall
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        followImageSmall
                                                .setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                    // Frames are posted about 10 ms apart; duration only decides how many there
                    // are.
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // maxHeaderHeight is replaced from the worker thread after every frame has been
                // posted, making toHeight the new expanded height and upper clamp.
                if (changeOriginal) {
                    setOriginalHeaderHeight(toHeight);

                }
            }
        }.start();
    }

    /**
     * Moves only the upper clamp and the snap target; the header is not resized until the next
     * setHeaderHeight.
     */
    public void setOriginalHeaderHeight(float orgHeight) {
        maxHeaderHeight = orgHeight;
    }

    /**
     * 改变背景图片的顶部距离,模拟下拉效果
     *
     * @param paddingTop
     */
    public void setBgPaddingTop(float paddingTop) {
        // stickyBg must sit in a RelativeLayout for this cast. setHeaderHeight passes height minus
        // maxHeaderHeight, so the margin is 0 when expanded, and with max 400 and height 250 it is
        // -150, pulling the image up with the header.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickyBg
                .getLayoutParams();
        params.topMargin = (int) paddingTop;
        stickyBg.setLayoutParams(params);
        stickyBg.invalidate();
    }

    /**
     * 改变图片浮层的透明效果
     *
     * @param movedDistance
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setStickAlpha(float movedDistance) {

        // Linear in movedDistance: 0 gives 1, half of scrollRange gives 0.5 and the full range
        // gives 0.
        float stickyAlpha = 1 - (movedDistance / scrollRange);// 透明值（0~1）
        // View.setAlpha exists only from API 11, so on older devices the overlay's alpha is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.stickyAlpha.setAlpha(stickyAlpha);
        }
    }

    /**
     * 根据headerHeight设置背景图，图标，标题等属性，sticky和按钮之间的距离，图标与标题的相对距离和角度
     */
    public void setHeadParams(float movedDistance) {

        // stickyHead must also sit in a RelativeLayout. Each value moves linearly over
        // scrollRange: the top margin goes from headImgTopMargin to 0 and the size from
        // headIconSize to headNewHeight, so with 80 and 40 a half-range move gives 60.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickyHead
                .getLayoutParams();
        params.topMargin = (int) ((((int) headImgTopMargin))
                - (movedDistance / scrollRange * headImgTopMargin));
        params.width = (int) ((headIconSize) - movedDistance / scrollRange
                * (headIconSize - headNewHeight));
        params.height = (int) ((headIconSize) - movedDistance / scrollRange
                * (headIconSize - headNewHeight));
        stickyHead.setLayoutParams(params);
        stickyHead.invalidate();
    }

    /**
     * 改变Header高度
     *
     * @param height
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setHeaderHeight(float height) {

        // Retries the view lookup until a positive header height has been measured; that lookup
        // throws NoSuchElementException when an id name is undefined.
        if (!initialized) {
            initStickyViews();
        }

        Log.d(TAG, "setHeaderHeight height=" + height);
        // Clamped to [minHeaderHeight, maxHeaderHeight]; only an exact end value changes status,
        // so heights in between keep the previous state.
        if (height <= minHeaderHeight) {
            height = minHeaderHeight;
        } else if (height > maxHeaderHeight) {
            height = maxHeaderHeight;
        }
        if (height == minHeaderHeight) {
            status = STATUS_COLLAPSED;
        } else if (height == maxHeaderHeight) {
            status = STATUS_EXPANDED;
        }
        // Without header params the call stops before storing the height, so headerHeight keeps
        // whatever value the caller left there.
        if (stickyHeader == null || stickyHeader.getLayoutParams() == null) {
            Log.e(TAG, "null LayoutParams when setHeaderHeight");
            return;
        }

        // requestLayout is needed because changing the params field in place does not trigger a
        // new measure.
        stickyHeader.getLayoutParams().height = (int) height;
        stickyHeader.requestLayout();
        setBgPaddingTop(height - maxHeaderHeight);

        // Stored last, so getHeaderHeight and the intercept test see the clamped value.
        this.headerHeight = height;
    }

    /**
     * Re-runs the lookup, then replaces the measured expanded height with a dimension resource and
     * collapses at once, without animation or a listener call; initialized is forced so
     * setHeaderHeight does not repeat the lookup.
     */
    public void resetStickyHeight() {
        initStickyViews();
        initialized = true;
        maxHeaderHeight = getContext().getResources().getDimension(
                R.dimen.channel_detail_head_origin_sticky_height);
        setHeaderHeight(minHeaderHeight);
    }

    /**
     * 获得Header高度
     *
     * @return
     */
    public float getHeaderHeight() {
        // Current clamped height; touches with y at or below it are not intercepted.
        return headerHeight;
    }

    /**
     * Turning this off stops both interception and resizing, but onTouchEvent still consumes
     * events.
     */
    public void setSticky(boolean sticky) {
        stickyEnabled = sticky;
    }

}
