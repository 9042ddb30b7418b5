/*
 * Draws a radio button's text and one compound drawable as a single group centred in the view,
 * instead of the platform layout, and falls back to normal drawing otherwise. onDraw picks one of
 * three layouts from whether there is text and which drawables are present. It sizes each drawable
 * with measureDrawable, sets its bounds and draws it. Where there is text, it also draws the text
 * with the view's paint and current text colour. Drawables come from styled attributes or from the
 * code constructor and setDrawableLeft, and drawing refreshes the left and end fields from the
 * compound drawables.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.ralnodor.footballD.R;

public class CenterRadioButton extends RadioButton {

    /**
     * Builds the view in code with a left drawable from a resource id and a padding that, when
     * non-zero, replaces the compound drawable padding in the text layouts. No start drawable is
     * set here, so the text-less pair layout cannot apply.
     */
    public CenterRadioButton(Context context, int resId, int padding) {
        super(context);
        leftDrawable = getResources().getDrawable(resId);
        drawablePadding = padding;
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the start, left and end drawables from the CenterRadioButton styleable; an
        // attribute left out gives null, and the array is recycled once read.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CenterRadioButton, 0, 0);
        startDrawable = attributes.getDrawable(R.styleable.CenterRadioButton_startDrawable);
        leftDrawable = attributes.getDrawable(R.styleable.CenterRadioButton_leftDrawable);
        endDrawable = attributes.getDrawable(R.styleable.CenterRadioButton_endDrawable);
        attributes.recycle();
    }
    
    private int drawablePadding;
    
    Drawable startDrawable;
    
    public void setDrawableLeft(int drawable){
    	leftDrawable = getResources().getDrawable(drawable);
    }
    
    /** left drawble */
    Drawable leftDrawable;

    Drawable endDrawable;

    /**
     * Share of the view height a drawable may fill when it is drawn next to text.
     */
    final float scale = 0.9F;

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();

        String text = getText().toString();

        int viewH = getHeight();
        int viewW = getWidth();

        // With no text, startDrawable and the right compound drawable, kept as endDrawable, are
        // drawn side by side, centred as a pair.
        if (TextUtils.isEmpty(text) && startDrawable != null && drawables[2] != null) {
            endDrawable = drawables[2];
            // Copies the view's state, such as checked or pressed, into the drawable so a state
            // list shows the matching image.
            startDrawable.setState(getDrawableState());
            // A zero offset lets these drawables grow up to the full view height, never beyond
            // their intrinsic height.
            DrawableSize startSize = measureDrawable(startDrawable, viewH, 0);
            DrawableSize endSize = measureDrawable(endDrawable, viewH, 0);

            int startTop = (viewH - startSize.height) / 2;
            int endTop = (viewH - endSize.height) / 2;
            // Example: viewW 200 with widths 40 and 60 gives startLeft = 50, so the pair spans 50 to
            // 150 plus the padding.
            int startLeft = (viewW - startSize.width - endSize.width) / 2;
            int endLeft = startLeft + startSize.width + getCompoundDrawablePadding();

            endDrawable.setBounds(endLeft, endTop, endLeft + endSize.width, endTop + endSize.height);
            endDrawable.draw(canvas);

            startDrawable.setBounds(startLeft, startTop, startLeft + startSize.width, startTop + startSize.height);
            startDrawable.draw(canvas);

        } else if (!TextUtils.isEmpty(text) && (drawables[0] != null || leftDrawable != null)) {

            // Whenever there is text, the current left compound drawable, if any, is drawn, so it
            // overwrites this field on each draw; else the stored one is drawn.
            if (drawables[0] != null)
                leftDrawable = drawables[0];
            leftDrawable.setState(getDrawableState());

            // Text width in pixels with the current paint, used to centre the drawable, padding
            // and text as one block.
            int textWidth = (int) getPaint().measureText(text);

            // Half of the unused tenth of the height: viewH 100 gives about 10 and so 5, and the
            // drawable is then capped at 90 pixels.
            int difVertical = (int) (viewH * (1 - scale)) / 2;
            DrawableSize size = measureDrawable(leftDrawable, viewH, -2 * difVertical);
            // Height never exceeds the intrinsic height, so the drawable is centred vertically:
            // viewH 100 and height 90 give top 5.
            int top = (size.height <= size.intrinsicHeight) ? (viewH - size.height) / 2 : difVertical;

            int padding = getCompoundDrawablePadding();
            // A padding given to the code constructor wins over the compound drawable padding.
            if (drawablePadding != 0) {
                padding = drawablePadding;
            }

            int totalWidth = size.width + textWidth + padding;
            // Example: viewW 300, drawable 45, text 120 and padding 15 give a block of 180
            // starting at 60.
            int left = (viewW - totalWidth) / 2;

            leftDrawable.setBounds(left, top, left + size.width, top + size.height);
            leftDrawable.draw(canvas);

            Paint p = getPaint();
            int textColor = getCurrentTextColor();
            p.setColor(textColor);
            // Centres the text's ascent-to-descent box on the middle line: ascent -30 and descent
            // 8 with viewH 100 give baseline 50 + 11 = 61.
            int baseline = (int) (viewH / 2 - (p.descent() + p.ascent()) / 2);
            canvas.drawText(text, left + size.width + padding, baseline, p);

        } else if (!TextUtils.isEmpty(text) && drawables[2] != null) {

            endDrawable = drawables[2];
            endDrawable.setState(getDrawableState());

            int textWidth = (int) getPaint().measureText(text);

            int difVertical = (int) (viewH * (1 - scale)) / 2;
            DrawableSize size = measureDrawable(endDrawable, viewH, -2 * difVertical);
            int top = (size.height <= size.intrinsicHeight) ? (viewH - size.height) / 2 : difVertical;

            int padding = getCompoundDrawablePadding();
            if (drawablePadding != 0) {
                padding = drawablePadding;
            }

            int totalWidth = size.width + textWidth + padding;

            Paint p = getPaint();
            int textColor = getCurrentTextColor();
            p.setColor(textColor);
            int left = (viewW - totalWidth) / 2;
            int baseline = (int) (viewH / 2 - (p.descent() + p.ascent()) / 2);
            // Text comes first in this layout and starts at the block's left edge.
            canvas.drawText(text, left, baseline, p);

            // The drawable follows after the text width and the padding, so the block reads text
            // then icon.
            left = left + textWidth + padding;
            int right = left + size.width;
            endDrawable.setBounds(left, top, right, top + size.height);
            endDrawable.draw(canvas);
        } else {
            // With no drawable to centre, or no text and no pair, the platform draws the button as
            // usual.
            super.onDraw(canvas);
        }
    }

    /**
     * Result of measureDrawable: the drawn size plus the drawable's own intrinsic size.
     */
    public class DrawableSize {
        int width;

        int height;

        int intrinsicHeight;

        int intrinsicWidth;
    }

    /**
     * Scales a drawable to a height limit while keeping its aspect ratio. Height is the smaller of
     * the intrinsic height and viewH plus the zero or negative offset, and width follows; an
     * intrinsic 120 high by 60 wide under a limit of 90 gives 90 by 45.
     */
    private DrawableSize measureDrawable(Drawable drawable, int viewH, int difVertical) {
        DrawableSize size = new DrawableSize();
        size.intrinsicHeight = drawable.getIntrinsicHeight();
        size.intrinsicWidth = drawable.getIntrinsicWidth();
        size.height = Math.min(size.intrinsicHeight, viewH + difVertical);
        size.width = (int) ((size.height / (float) size.intrinsicHeight) * size.intrinsicWidth);
        return size;
    }
}
