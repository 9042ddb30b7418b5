/*
 * Draws one dot per adapter item of a linked ViewFlow, with the selected item's dot in opaque
 * white and the rest half-transparent. ViewFlow.setFlowIndicator links the two and calls
 * setViewFlow, and ViewFlow calls onSwitched after each rebuild so the row is measured and drawn
 * again. Both the item count and the selected position are read from the ViewFlow at measure and
 * draw time, so the indicator holds no position of its own.
 */
package cn.ralnodor.footballD.ui.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one per item; the current item's dot is filled.
 */
public class CircleFlowIndicator extends View {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewFlow viewFlow;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp converted to pixels, so the dots keep the same physical size at every screen
        // density.
        radius = 4 * getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(0x80FFFFFF);
    }

    void setViewFlow(ViewFlow flow) {
        viewFlow = flow;
        onSwitched();
    }

    void onSwitched() {
        requestLayout();
        invalidate();
    }

    private int count() {
        // With no ViewFlow linked yet, or no adapter set on it, there are no dots.
        return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a cell four radii wide: its own diameter plus a gap of the same size.
        int w = (int) (count() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float step = radius * 4;
        // Centres the row and moves to the middle of the first cell; width 200, 3 items, radius 4
        // gives step 16, left (200 - 48) / 2 + 8 = 84, so dots at 84, 100 and 116.
        float left = (getWidth() - n * step) / 2 + radius * 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = viewFlow == null ? 0 : viewFlow.getSelectedItemPosition();
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == current ? activePaint : inactivePaint);
        }
    }
}
