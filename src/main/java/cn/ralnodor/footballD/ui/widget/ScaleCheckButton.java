/*
 * Draws a CheckBox face by hand from four styled attributes: a top icon above optional centered
 * top text, and a left icon followed by right text. onDraw never calls the parent, so the standard
 * box and label are not painted. Icons follow the view state through getDrawableState.
 * scaleDrawable shrinks each icon to a height limit while keeping its aspect ratio.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.ralnodor.footballD.R;

/**
 * CheckBox  状态的 背景 top文字 left文字设置
 */
public class ScaleCheckButton extends CheckBox {

    // 绘制的文字
    private String topText;
    // 文字上方的图标
    private Drawable topDrawable;
    private String rightText;
    private Drawable leftDrawable;

    public ScaleCheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleCheckButton);
        topDrawable = a.getDrawable(R.styleable.ScaleCheckButton_topDrawable);
        topText = a.getString(R.styleable.ScaleCheckButton_topText);

        leftDrawable = a.getDrawable(R.styleable.ScaleCheckButton_leftDrawable);
        rightText = a.getString(R.styleable.ScaleCheckButton_rightText);
        // Attributes are read once here; only rightText can change later, through setRightText.
        a.recycle();
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        // A redraw is needed because rightText is painted only in onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bHeight = getHeight();
        int bWidth = getWidth();
        int drawablePad = getCompoundDrawablePadding();
        int pb = getPaddingBottom();
        int pt = getPaddingTop();
        int pl = getPaddingLeft();

        int txX = 0;
        int txY = 0;
        float textHeight = 0;
        float textWidth = 0;
        Paint paint = getPaint();

        int resTop = 0;
        if (!TextUtils.isEmpty(topText)) {
            textHeight = paint.descent() - paint.ascent();
            textWidth = paint.measureText(topText);
        }
        if (topDrawable != null) {
            topDrawable.setState(getDrawableState());
            // 图片绘制范围
            int drawableHeight = (int) (bHeight - drawablePad - textHeight - pb);
            // 绘制图片
            DrawSize res = scaleDrawable(topDrawable, drawableHeight, 0);
            // The icon is centered horizontally and drawn pb pixels from the top. Its height is
            // limited to what remains after the bottom padding, the gap and one text line, e.g.
            // 100 − 4 − 20 − 6 = 70 px.
            int drawableLeft = (bWidth - res.width) / 2;
            topDrawable.setBounds(drawableLeft, pb, res.width + drawableLeft, res.height + pb);
            topDrawable.draw(canvas);
            resTop = pb + res.height;
            // 文本起始位置
            resTop += drawablePad;
            txY = resTop;
        }
        if (!TextUtils.isEmpty(topText)) {
            paint.setColor(getCurrentTextColor());
            float rangeHeight = bHeight - resTop - textHeight - pb;
            // The baseline sits in the middle of the space left below the icon; subtracting
            // ascent, which is negative, moves it from the text top down to the baseline.
            txY = (int) ((int) (rangeHeight * 1f / 2) - paint.ascent() + resTop);
            txX = (int) ((bWidth - textWidth) * 1f / 2);
            canvas.drawText(topText, txX, txY, paint);
        }
        int resleft = 0;
        if (leftDrawable != null) {
            leftDrawable.setState(getDrawableState());
            DrawSize res = scaleDrawable(leftDrawable, bHeight, 0);
            // 绘制图片
            int top = (bHeight - res.height - pt - pb) / 2 - 0;
            leftDrawable.setBounds(pl, top, res.width + pl, res.height + top);
            leftDrawable.draw(canvas);
            resleft = pl + res.width;
            // 文本起始位置
            resleft += drawablePad;
            txX = resleft;
            // Centers the text vertically by putting the midpoint of ascent and descent on half
            // the view height.
            txY = (int) (bHeight / 2 - (paint.descent() + paint.ascent()) * 1f / 2);
        }
        // Without a left icon, right text uses the position left by the top-text branch, or 0,0 if
        // neither branch ran.
        if (!TextUtils.isEmpty(rightText)) {
            paint.setColor(getCurrentTextColor());
            canvas.drawText(rightText, txX, txY, paint);
        }

    }

    private DrawSize scaleDrawable(Drawable d, int h, int w) {
        DrawSize res = new DrawSize();
        res.intrinsicHeight = d.getIntrinsicHeight();
        res.intrinsicWidth = d.getIntrinsicWidth();

        // Only shrinks: height is the intrinsic height capped at h + w, and width keeps the aspect
        // ratio. For example, an icon 48 tall and 24 wide, capped at 30, becomes 30 by 15.
        res.height = Math.min(res.intrinsicHeight, h + w);
        res.width = (int) (res.height / (float) res.intrinsicHeight * res.intrinsicWidth);

        return res;
    }

    /**
     * Holds the scaled size used for bounds, plus the drawable's intrinsic size, for one draw.
     */
    public class DrawSize {
        int width;
        int height;
        int intrinsicWidth;
        int intrinsicHeight;
    }

}
