/*
 * Base for the app's dialogs. It applies the shared mine_dialog style, inflates the given layout
 * in onCreate, and sizes the window to full width with either full or wrapped height.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;

/**
 * Dialog基类
 */
public class BaseDialog extends Dialog{

	private int layoutResId;
	private boolean wrapContent;

	/**
	 * Never closes on an outside touch, and wrapContent stays false, so the window fills the
	 * screen.
	 */
	public BaseDialog(Context context,int layoutResId, boolean cancelable) {
		super(context, R.style.mine_dialog);
		this.layoutResId = layoutResId;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * wrapContent controls two things: whether an outside touch cancels the dialog, and whether
	 * the window height wraps its content.
	 */
	public BaseDialog(Context context,int layoutResId, boolean cancelable, boolean wrapContent) {
		super(context, R.style.mine_dialog);
		this.layoutResId = layoutResId;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(wrapContent);
		this.wrapContent = wrapContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		if(wrapContent)
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Reads strings from the application instance's resources, not from the dialog's context.
	 */
	public String getAppString(int stringId){
		return MainApp.getInstance().getResources().getString(stringId);
	}
	
}
