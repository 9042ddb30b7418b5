/*
 * A CheckBox that remembers its change listener, so that setCheckedSilently can change the checked
 * state without firing it. The listener is detached, the state is set, and the same listener is
 * reattached.
 */
package cn.ralnodor.footballD.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * standard 	CheckBox   Provides a checkbox widget.
 *  添加 setChecked 静默模式     setCheckedSilently
 */
public class NotifyCheckBox extends CheckBox {


	private CompoundButton.OnCheckedChangeListener changeListener;

	public NotifyCheckBox(Context context) {
		super(context);
	}

	public NotifyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NotifyCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
	public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
		// Keeps its own reference so the listener can be put back after a silent change.
		changeListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * 选则状态切换      notify 为 false 时不通知状态改变事件
	 */
	public void setCheckedSilently(boolean checked, boolean notify) {
		// With notify false the listener sees nothing; with notify true this is a plain
		// setChecked.
		if (!notify) {
			super.setOnCheckedChangeListener(null);
			super.setChecked(checked);
			super.setOnCheckedChangeListener(changeListener);
		} else {
			super.setChecked(checked);
		}

	}
}
