/*
 * Round image button that paints a filled circle behind its image and an outline arc over the part
 * of the circle lying above a band of footer_tab_height pixels at its bottom. The arc angles are
 * recomputed on every layout from the current width, and onDraw uses them.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralnodor.footballD.R;

/**
 * 首页中间加号View
 */
public class TabPostButton extends ImageView {
    private int fillColor = getContext().getResources().getColor(R.color.white);
    private Paint strokePaint = null;
    private Paint fillPaint = null;
    private RectF arcBounds = new RectF();
    private float startAngle = 0;
    private float sweepAngle = 0;

    public TabPostButton(Context context) {
        super(context);
    }

    public TabPostButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabPostButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Angles follow Canvas.drawArc, in degrees clockwise from three o'clock. With radius 60 and
     * stroke 30, acos(-0.5) is 120 degrees, so degree is -30, startAngle -210 and sweepAngle 240,
     * an arc over the top meeting the band's edge on both sides; stroke 60 gives the upper half.
     * stroke must lie between 0 and twice the radius, or acos yields NaN.
     */
    public void computeArcAngles(int height) {
        float radius = getWidth() / 2;
        int stroke = getResources().getDimensionPixelSize(R.dimen.footer_tab_height);
        // 与底栏相交处的角度（度）
        float degree = (float) (90.0 - Math.acos(stroke / radius - 1.0F) * 180.0 / Math.PI);
        startAngle = (float) (degree - 180.0);
        sweepAngle = (float) (180.0 - degree * 2.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top edge is 1 px down to match the circle's centre, which is also drawn 1 px lower.
        arcBounds.set(0, 1, getWidth(), getHeight());
        // Both paints are built on the first draw and reused afterwards.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(getResources().getColor(R.color.footer_tab_line_color));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(1.5f);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawCircle(width / 2, height / 2 + 1, width / 2, fillPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, strokePaint);
        // The image is drawn last so it sits on top of the circle and arc.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on each layout, so the arc follows size changes before the next draw.
        computeArcAngles(bottom - top);
    }
}
