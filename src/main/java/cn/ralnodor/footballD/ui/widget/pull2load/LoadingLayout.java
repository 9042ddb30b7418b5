/*
 * A horizontal row built in code: a small spinner, then a column with a hint and an optional
 * last-updated line. PullToRefreshBase creates one as its header and one as its footer and drives
 * each with setState. The header flag only picks refresh or load wording. The spinner shows only
 * in STATE_REFRESHING, and STATE_PULL and STATE_RESET show the same pull hint.
 */
package cn.ralnodor.footballD.ui.widget.pull2load;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralnodor.footballD.R;

/**
 * Header or footer of a PullToRefreshBase: a spinner while refreshing, a hint for the pull state
 * and, in the header, when the content was last updated.
 */
public class LoadingLayout extends LinearLayout {
    /**
     * Package-private states that only PullToRefreshBase passes to setState.
     */
    static final int STATE_RESET = 0;
    static final int STATE_PULL = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_REFRESHING = 3;

    private final boolean header;
    private final ProgressBar progress;
    private final TextView hintView;
    private final TextView timeView;

    LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        setGravity(Gravity.CENTER);
        // 12 dp in pixels, 36 px at density 3, used both as the vertical padding and as the gap
        // between the spinner and the texts.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        hintView = new TextView(context);
        timeView = new TextView(context);
        // Hidden until setLastUpdatedLabel gets non-empty text, so an unused label takes no space.
        timeView.setVisibility(View.GONE);
        texts.addView(hintView);
        texts.addView(timeView);
        addView(texts);
        // Starts in the reset state, so the pull hint shows from the first draw.
        setState(STATE_RESET);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        timeView.setText(label);
        // Null or empty text hides the line again rather than leaving a blank row.
        timeView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    void setState(int state) {
        progress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        int hint;
        if (state == STATE_REFRESHING) {
            // Header and footer show the same text while refreshing.
            hint = R.string.xlistview_header_hint_loading;
        } else if (state == STATE_RELEASE) {
            hint = header ? R.string.p2l_release_to_refresh : R.string.p2l_release_to_load;
        } else {
            hint = header ? R.string.p2l_pull_to_refresh : R.string.p2l_pull_to_load;
        }
        hintView.setText(hint);
    }
}
