/*
 * Forwards every size change of this RelativeLayout to one RectChangeListener, passing new width,
 * new height, old width and old height into its left, top, right and bottom parameters.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.ui.page.listener.RectChangeListener;

/**
 * RelativeLayout   View group that displays child views in relative positions.
 *  软键盘data change 触发事件
 */
public class ResizeLayout extends RelativeLayout {

	private RectChangeListener resizeListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(RectChangeListener listener) {
		resizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) {
			// The listener runs after the parent has handled the change, so a listener comparing
			// top with bottom is comparing new height with old height.
			resizeListener.onRectChanged(w, h, oldw, oldh);
		}
	}

}
