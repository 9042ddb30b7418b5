/*
 * Lays out adapter items horizontally as a scrollable, recycling list. Each layout pass moves from
 * the shown offset mCurrentX toward the wanted offset mNextX. It drops children that leave the
 * view into a reuse queue, adds new ones at either side, and positions them all. Drags set mNextX
 * directly, while flings, scrollToX and data changes go through the Scroller and keep requesting
 * layout until it finishes. setSelection is worked off over several passes by scrollToSelection.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling adapter list: items laid out left to right from the scroll offset mNextX,
 * views that scroll out are reused, flings run on a Scroller.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    protected ListAdapter mAdapter;
    /**
     * Adapter position just before the first child, with -1 meaning item 0 is first; the shown
     * children are positions mLeftViewIndex+1 up to mRightViewIndex-1.
     */
    private int mLeftViewIndex = -1;
    /**
     * Next adapter position to add at the right edge.
     */
    private int mRightViewIndex = 0;
    protected int mCurrentX;
    protected int mNextX;
    /**
     * Largest scroll offset; it stays unbounded until the last item has been measured in
     * fillListRight.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child relative to this view, zero or negative.
     */
    private int mDisplayOffset = 0;
    protected Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * Views that scrolled out, handed back to the adapter as convertView.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private OnClickListener mOnClickListener;
    /** Parent whose touch interception is switched off while this list is dragged. */
    private ViewGroup mDontTouchView;
    private boolean mDataChanged = false;
    private int mPendingSelection = -1;

    /**
     * A plain change keeps the scroll position by flagging a rebuild in onLayout, while
     * invalidation resets the list to its start.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        // The Scroller and gesture detector are built once; later resets keep them.
        if (mScroller == null) {
            mScroller = new Scroller(getContext());
            mGesture = new GestureDetector(getContext(), mOnGesture);
        }
    }

    private void reset() {
        initView();
        removeAllViewsInLayout();
    }

    public void setDontTouchView(ViewGroup view) {
        mDontTouchView = view;
    }

    /** AdapterView refuses click listeners; this one fires on a tap that no item takes. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public int getNextX() {
        return mNextX;
    }

    public void scrollToX(int x) {
        mScroller.forceFinished(true);
        // The scroll runs from the current offset to x and is applied frame by frame by onLayout.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its changes no longer trigger layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    /** Scrolls until the item at position is fully in view. */
    @Override
    public void setSelection(int position) {
        mPendingSelection = position;
        requestLayout();
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        // Default size: as wide as the content and as tall as the list; measured at most the
        // list's own size.
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Rebuilds the children from item 0 with nothing shown, then aims at the old offset, so
        // the fill below re-creates the items around where the user was.
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            reset();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Offsets are clamped to 0..mMaxX, and any running scroll stops at either end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far the content moves on screen; for example, going from 100 to 130 gives -30,
        // so every child shifts 30 pixels left.
        int dx = mCurrentX - mNextX;
        // Removal runs before filling so the freed views can be reused for the new ones.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        // A pending selection waits until any fling or scroll has finished.
        if (mPendingSelection >= 0 && mScroller.isFinished()) {
            scrollToSelection();
        }
        // While the Scroller still runs, another layout is queued so the animation advances every
        // frame.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void scrollToSelection() {
        // The position is clamped to the last item, and its child index follows from
        // mLeftViewIndex; for example, with mLeftViewIndex 4, position 7 is child 2.
        int position = Math.min(mPendingSelection, mAdapter.getCount() - 1);
        View child = getChildAt(position - mLeftViewIndex - 1);
        int shift = 0;
        if (child == null) {
            // Not laid out yet: move a page towards it and look again.
            shift = position > mLeftViewIndex ? getWidth() : -getWidth();
        } else if (child.getRight() > getWidth()) {
            shift = child.getRight() - getWidth();
        } else if (child.getLeft() < 0) {
            shift = child.getLeft();
        }
        // The target is kept within 0..mMaxX; if the clamping leaves the offset unchanged, the
        // selection is dropped instead of looping.
        int target = Math.max(0, Math.min(mNextX + shift, mMaxX));
        if (position < 0 || shift == 0 || target == mNextX) {
            mPendingSelection = -1;
            return;
        }
        mNextX = target;
        // Another layout pass re-checks the child and continues until it is fully visible.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private void fillList(final int dx) {
        // Fills rightwards from the last child's right edge, then leftwards from the first child's
        // left edge, both measured before the dx shift.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Adds items while their left edge after shifting by dx is still inside the width; for
        // example, with width 1080, edge 900 and dx -200, items are added until the edge passes
        // 1280.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // Content width becomes known once the last item is measured; for example, with
                // mCurrentX 0, a right edge of 1500 and a width of 1080, mMaxX becomes 420.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            // mDisplayOffset moves left by each added width so positionItems starts the row at the
            // new first child.
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // A child whose right edge would be at or left of 0 after the shift is recycled, and
        // mDisplayOffset and mLeftViewIndex advance past it.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // A child whose left edge would be at or beyond the width is recycled, and mRightViewIndex
        // steps back so it is added again later.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // Applies this pass's shift once, then lays the children end to end from that offset.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The gesture detector sees every event even when a child handles it, so drags and flings
        // work over clickable items.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching stops a fling; returning true keeps the detector following the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because swiping left must raise the offset; the fling is bounded
            // to 0..mMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once a drag is more horizontal than vertical, the chosen parent is told not to steal
            // the touch.
            if (mDontTouchView != null && Math.abs(distanceX) > Math.abs(distanceY)) {
                mDontTouchView.requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is positive when the finger moves left, which scrolls further right in the
            // list.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            OnItemClickListener itemClickListener = getOnItemClickListener();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (itemClickListener != null && viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Converts the child index back to an adapter position.
                    int position = mLeftViewIndex + 1 + i;
                    itemClickListener.onItemClick(HorizontalListView.this, child, position,
                            mAdapter.getItemId(position));
                    return true;
                }
            }
            // Reached only when no item's hit rect holds the tap, or when no item listener is set.
            if (mOnClickListener != null) {
                mOnClickListener.onClick(HorizontalListView.this);
            }
            return true;
        }
    };
}
