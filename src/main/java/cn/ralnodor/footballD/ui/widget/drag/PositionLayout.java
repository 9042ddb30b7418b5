/*
 * An AbsoluteLayout that creates and accepts only its own LayoutParams subclass. Every child's
 * params can therefore be cast to PositionLayout.LayoutParams, and a child is moved by changing
 * their x and y.
 */
package cn.ralnodor.footballD.ui.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Places each child at the x/y of its LayoutParams.
 */
@SuppressWarnings("deprecation")
public class PositionLayout extends AbsoluteLayout {

    public PositionLayout(Context context) {
        super(context);
    }

    public PositionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used when inflating children from XML; x and y come from the child's layout attributes.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params gets wrap-content size at (0, 0).
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type are converted; any x or y the source carried is not copied, so
        // both start at 0.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting the base AbsoluteLayout.LayoutParams makes ViewGroup convert them through
        // generateLayoutParams, so every child ends up with this subclass.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends AbsoluteLayout.LayoutParams {
        public LayoutParams(int width, int height, int x, int y) {
            super(width, height, x, y);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
