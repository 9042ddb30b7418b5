/*
 * Title bar slot holding an ImageView and a TextView stacked in the centre. Each setButtonRes
 * overload shows one of them, hides the other, and makes the slot visible.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One slot of the title bar, showing either an icon or a text. Setting either makes it visible.
 */
public class MixedButton extends FrameLayout {
    /**
     * Public so callers can style the text directly.
     */
    public final TextView textView;
    private final ImageView imageView;

    public MixedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setSingleLine();
        // Both children are centred in the frame; only one of them is visible at a time.
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setButtonRes(int drawableRes) {
        imageView.setImageResource(drawableRes);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void setButtonRes(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void setBtnBackground(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * Moves the icon to the bottom centre; a new layout pass is requested so the gravity change
     * takes effect.
     */
    public void setImageGravityBottom() {
        ((LayoutParams) imageView.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        imageView.requestLayout();
    }
}
