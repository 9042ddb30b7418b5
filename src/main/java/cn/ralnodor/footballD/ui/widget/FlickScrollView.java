/*
 * Scroll view that stretches its content when pulled down at the top and springs it back on
 * release. pull grows the height of the first child inside the first child, with damping. The end
 * of the touch starts a Scroller, and computeScroll replays it by setting that height each frame.
 * That child must carry LinearLayout params, and its height is read when the first pull starts and
 * kept as the rest height.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class FlickScrollView extends ScrollView {
    
    private Scroller scroller;
    
    private int lastY;
    
    private boolean pulling;
    
    private final int duration = 400;
    
    private final float dampingFactor = 1.8f;
    
    private View content;
    
    private int contentHeight;
    
    public FlickScrollView(Context context) {
        this(context, null);
    }
    
    public FlickScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }
    
    void initScroller(Context context) {
        this.setVerticalScrollBarEnabled(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroll view still handles every event, and returning true keeps this view receiving
        // the gesture.
        super.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE: {
                int curY = (int) ev.getY();
                int deltaY = curY - lastY;
                lastY = curY;

                // Only a downward move while already at the top counts as a pull.
                if (getScrollY() == 0 && deltaY > 0) {
                    pulling = true;
                    pull(deltaY);
                }

                break;
            }

            // Up, cancel and any other action end a pull with a spring back.
            default:
                if (pulling) {
                    springBack();
                    pulling = false;
                }

                break;
        }
        
        return true;
    }
    
    private void springBack() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        // Animates the height from its current value to the rest height over 400 ms.
        scroller.startScroll(0, lp.height, 0, contentHeight - lp.height, duration);
        invalidate();
    }
    
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
            lp.height = scroller.getCurrY();
            content.setLayoutParams(lp);
            postInvalidate();
        }
        
        super.computeScroll();
    }
    
    private void pull(int deltaY) {
        if (content == null) {
            content = ((ViewGroup) getChildAt(0)).getChildAt(0);
            contentHeight = content.getHeight();
        }
        
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        // Each step is divided by 1.8 plus an eighth of the stretch so far: rest 300, height 300
        // and delta 18 give 310, then another 18 gives 310 + 18 / 3.05, truncated to 315.
        lp.height = (int) (lp.height + deltaY / (dampingFactor + (lp.height - contentHeight) / 8.0F));
        content.setLayoutParams(lp);
    }
    
}
