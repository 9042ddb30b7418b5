/*
 * RadioButton used as a tab, reusing ScaleTextView's helpers to size the top icon on each size
 * change and draw the red dot after the normal drawing.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * Tab button without the radio circle: centred text under an optional top icon scaled to fit,
 * with the same red dot as ScaleTextView.
 */
public class ScaleRadioButton extends RadioButton {
    private int redDotStyle;

    public ScaleRadioButton(Context context) {
        super(context);
        init();
    }

    public ScaleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing null removes the radio circle, leaving only the text and compound drawables.
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
    }

    public void setRedDotStyle(int style) {
        redDotStyle = style;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view height, so it is redone whenever the size changes.
        ScaleTextView.fitTopDrawable(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScaleTextView.drawRedDot(this, canvas, redDotStyle);
    }
}
