/*
 * Does the same as ResizeLayout for a ScrollView: each size change goes to the listener as (w, h,
 * oldw, oldh) in its left, top, right and bottom slots.
 */
package cn.ralnodor.footballD.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.ralnodor.footballD.ui.page.listener.RectChangeListener;

/**
 * ScrollView
 *     软键盘data changed监听
 */
public class ResizeScrollLayout extends ScrollView {

	private RectChangeListener resizeListener;

	public ResizeScrollLayout(Context context) {
		super(context);
	}

	public ResizeScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(RectChangeListener listener) {
		resizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) {
			// Called only once a listener is set, and after the parent has processed the new size.
			resizeListener.onRectChanged(w, h, oldw, oldh);
		}
	}

}
