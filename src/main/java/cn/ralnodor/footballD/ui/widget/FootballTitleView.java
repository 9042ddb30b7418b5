/*
 * Title bar that inflates one layout holding a top navigation area, a title text, a title button
 * and four side buttons, and sizes and places that layout over its whole area. Callers fill it
 * through setButtons, setButtonsWithTitle and the text and background setters. Each setter finds
 * its target by id inside that layout, so all of them need the inflated views present.
 */
package cn.ralnodor.footballD.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.util.DensityUtils;

public class FootballTitleView extends ViewGroup {

    private ViewGroup mainLayout;

    private final ViewGroup topNavigate;

    private TextView titleText;

    private MixedButton titleButton;

    /**
     * Side buttons in index order; setButtons fills them from the first, and
     * setImageBtnGravityBottom takes an index into this array.
     */
    private static final int[] buttonIds = { R.id.first_mixed_btn, R.id.second_mixed_btn, R.id.third_mixed_btn,
            R.id.forth_mixed_btn };

    private Context context;

    public FootballTitleView(Context context) {
        super(context);
        this.context = context;
        // Inflated without attaching, then added with its own layout params as the only child.
        mainLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_title_view, this, false);
        addView(mainLayout, mainLayout.getLayoutParams());

        topNavigate = (ViewGroup) findViewById(R.id.top_navigate);
        titleText = (TextView) findViewById(R.id.title_text);
        titleButton = (MixedButton) findViewById(R.id.title_mixed_btn);
    }

    public FootballTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mainLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_title_view, this, false);
        addView(mainLayout, mainLayout.getLayoutParams());

        topNavigate = (ViewGroup) findViewById(R.id.top_navigate);
        titleText = (TextView) findViewById(R.id.title_text);
        titleButton = (MixedButton) findViewById(R.id.title_mixed_btn);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);

        // With a positive child size these specs are exact, so the layout is measured to this
        // view's full width and height; an unspecified parent spec gives zero.
        final int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, w);
        final int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, h);
        mainLayout.measure(widthSpec, heightSpec);

    }

    @Override
    public void addView(View child) {
        // Only this one-argument overload replaces the child that is measured and laid out; the
        // constructors use the two-argument form.
        mainLayout = (ViewGroup) child;
        super.addView(child);
    }

    public void setButtons(OnClickListener listener, String titleButtonText, int... buttons) {
        // Every side button is hidden first, so buttons past the given resources stay hidden.
        for (int i = 0; i < buttonIds.length; i++) {
            MixedButton button = (MixedButton) findViewById(buttonIds[i]);
            button.setVisibility(View.INVISIBLE);
        }

        // Resources beyond four are ignored, and each filled button gets the same listener.
        for (int i = 0; i < buttons.length && i < buttonIds.length; i++) {
            MixedButton button = (MixedButton) findViewById(buttonIds[i]);
            int img = buttons[i];
            button.setButtonRes(img);
            button.setOnClickListener(listener);
        }
        
        // A null text leaves the title button untouched, as setButtonsWithTitle relies on.
        if (titleButtonText != null) {
            MixedButton button = (MixedButton) findViewById(R.id.title_mixed_btn);
            setButtonText(button, titleButtonText);
            // The size is in the TextView default unit, scaled pixels.
            button.textView.setTextSize(22.0F);
            button.setOnClickListener(listener);
        }
    }

    public void setTopNavBg(int resId) {
        topNavigate.setBackgroundResource(resId);
    }

    public void setTitleBtnText(String text) {
        setButtonText((MixedButton) findViewById(R.id.title_mixed_btn), text);
    }

    public void setButtonText(MixedButton button, String text) {
        button.setButtonRes(text);
    }

    public void setTitleBackground(int resId) {
        ((MixedButton) findViewById(R.id.title_mixed_btn)).setBtnBackground(resId);
    }

    public void setButtonsWithTitle(OnClickListener listener, String title, int... buttons) {
        setButtons(listener, null, buttons);
        setTitleText(title);
    }

    /**
     * id is an index from 0 to 3, not a view id.
     */
    public void setImageBtnGravityBottom(int id) {
        ((MixedButton) findViewById(buttonIds[id])).setImageGravityBottom();
    }
    
    private final int defaultPadding = 30;

    public void setTitlePadding(int sidePadding) {
        // The value is passed through DensityUtils.dpToPx before being used as left and right
        // padding.
        sidePadding = DensityUtils.dpToPx(context, sidePadding);
        titleText.setPadding(sidePadding, 0, sidePadding, 0);
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    protected Activity getActivity() {
        // Requires the view to be built with an Activity context; any other context fails the
        // cast.
        return (Activity) context;
    }

    public ViewGroup getMainLayout() {
        return mainLayout;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fills this view with the layout, using sizes relative to its own origin.
        mainLayout.layout(0, 0, right - left, bottom - top);
    }

}
