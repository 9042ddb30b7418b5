/*
 * Label with a top compound icon that shrinks, keeping its aspect, to leave room for one text
 * line, plus an optional red dot. The two static helpers are shared with ScaleRadioButton, called
 * from onSizeChanged and onDraw.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Footer tab label: text under a top icon that is scaled down to fit, and an optional red dot
 * (style 1) at the top right of the icon for new items.
 */
public class ScaleTextView extends TextView {
    private int redDotStyle;

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRedDotStyle(int style) {
        redDotStyle = style;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTopDrawable(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRedDot(this, canvas, redDotStyle);
    }

    /** Shrinks the top compound drawable, keeping its aspect, so it and the text fit the height. */
    static void fitTopDrawable(TextView view) {
        Drawable[] d = view.getCompoundDrawables();
        Drawable top = d[1];
        // Skips when there is no top icon, its height is unknown, or the view has not been laid
        // out yet.
        if (top == null || top.getIntrinsicHeight() <= 0 || view.getHeight() == 0) {
            return;
        }
        Paint.FontMetricsInt fm = view.getPaint().getFontMetricsInt();
        // Room is the height left after padding, icon gap and one text line; for example, 100
        // minus 8 and 8 padding, 4 gap and a 20 pixel line leaves 60, so an 80 by 80 icon becomes
        // 60 by 60.
        int room = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()
                - view.getCompoundDrawablePadding() - (fm.descent - fm.ascent);
        int h = Math.max(0, Math.min(top.getIntrinsicHeight(), room));
        int w = h * top.getIntrinsicWidth() / top.getIntrinsicHeight();
        // Bounds are only set again when the height changes, because setCompoundDrawables triggers
        // another layout.
        if (top.getBounds().height() != h) {
            top.setBounds(0, 0, w, h);
            view.setCompoundDrawables(d[0], top, d[2], d[3]);
        }
    }

    /** Style 1 draws a small red dot right of the centre line, near the top; 0 draws nothing. */
    static void drawRedDot(TextView view, Canvas canvas, int style) {
        if (style != 1) {
            return;
        }
        Drawable top = view.getCompoundDrawables()[1];
        // The dot is offset by half the icon width, or half the text width when there is no icon,
        // so it sits at that element's right edge.
        float half = top != null ? top.getBounds().width() / 2f
                : view.getPaint().measureText(view.getText().toString()) / 2f;
        // The radius is 4 density-independent pixels.
        float r = 4 * view.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // scrollX keeps the dot in place on a scrolled view; the dot sits 2 pixels below the top
        // padding.
        canvas.drawCircle(view.getScrollX() + view.getWidth() / 2f + half, view.getPaddingTop() + r + 2, r, paint);
    }
}
