/*
 * Shows a progress indicator with an optional message and keeps it from staying up forever. With
 * type 0, show starts a 15 s timer that dismisses the dialog and toasts a failure. With
 * allowBackCancel, show starts a 30 s timer that toasts a hint. The timer threads post to
 * timeoutHandler, which acts only while timeoutPending is set and the dialog is showing. With
 * allowBackCancel, two back presses within 1.5 s hide the dialog once 10 s have passed since show.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends BaseDialog {

	/**
	 * Set only by the three-argument constructor, which also sets type 1 so that no 15 s timeout
	 * runs.
	 */
	private boolean allowBackCancel = false;
	private boolean clickToDismiss = false;
	/**
	 * Shared by show, dismiss, hide and timeoutHandler. True means a timer message may still act.
	 */
	private boolean timeoutPending = false;
	private TextView messageText;
	private String message;
	private int type = 0; // 0: with timeout; 1: no timeout
	private LinearLayout loadingLayout;
	private boolean noTimeout;
	private long startTime;
	private long lastBackPress;
	private Context context;

	public LoadingDialog(Context context, int type, boolean cancelable) {
		super(context, R.layout.dialog_loading, cancelable);
		this.context = context;
		this.type = type;
	}

	/**
	 * Leaves type at 0, so every show arms the 15 s timeout.
	 */
	public LoadingDialog(Context context, boolean cancelable) {
		super(context, R.layout.dialog_loading, cancelable);
		this.context = context;
	}

	public LoadingDialog(Context context, boolean cancelable,
			boolean allowBackCancel) {
		super(context, R.layout.dialog_loading, cancelable);
		this.context = context;
		this.allowBackCancel = allowBackCancel;
		this.type = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.clickToDismiss) {
			this.loadingLayout = (LinearLayout) findViewById(R.id.loading);
			this.loadingLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismiss dialog if loading view clicked
					dismiss();
				}
			});
		}

		messageText = (TextView) findViewById(R.id.progress_dialog_tv);
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		}
	}

	@Override
	public void dismiss() {
		// Prevent dialog from dismissed once it dismiss manually
		timeoutPending = false;
		super.dismiss();
	}

	@Override
	public void hide() {
		timeoutPending = false;
		super.hide();
	}

	public void setMessage(String message) {
		// Writes straight to the view, so it needs onCreate to have found messageText first.
		this.messageText.setText(message);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	@Override
	public void show() {
		super.show();

		// startTime anchors the 10 s wait checked in onKeyDown.
		startTime = System.currentTimeMillis();
		if (this.allowBackCancel) {
			timeoutPending = true;
			// Show "cancel" alert after 30 seconds
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 4644;
					timeoutHandler.sendMessage(msg);
				}
			}, 30000);
		}

		if (!this.noTimeout && this.type == 0) {
			timeoutPending = true;
			// Start timeout trigger
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 4643;
					timeoutHandler.sendMessage(msg);
				}
			}, 15000);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the dialog, so
	 * messages sent from Timer threads are handled on that thread.
	 */
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismiss, hide and any handled message all clear timeoutPending, so later messages
			// are dropped and each show acts on at most one timer message.
			if (timeoutPending && isShowing()) {
				switch (msg.what) {
				case 4643:
					// timeout: dismiss and report failure
					dismiss();
					Toast.makeText(context,
							R.string.dialog_title_send_msg_fail,
							Toast.LENGTH_SHORT).show();
					break;
				case 4644:
					Toast.makeText(context,
							R.string.dialog_title_click_double_result,
							Toast.LENGTH_LONG).show();
				default:
					break;
				}

				// No more timeout trigger
				timeoutPending = false;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long currentTime = System.currentTimeMillis();
		// Example: the dialog is shown at t=0. A back press at 12000 ms toasts the hint and
		// records that time. A second press at 13000 ms comes 1000 ms later, within 1500, so the
		// dialog hides. Presses before 10000 ms skip this block.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& currentTime - startTime >= 10000 && allowBackCancel) {
			if (currentTime - lastBackPress <= 1500) {
				// Dismiss loading dialog since back was pressed twice within 1500ms
				this.hide();
			} else {
				Toast.makeText(getContext(),
						getContext().getText(R.string.state_press_once_to_cancel),
						Toast.LENGTH_SHORT).show();
			}
			lastBackPress = currentTime;
		}
		// The default key handling runs in every case, including after hide.
		return super.onKeyDown(keyCode, event);
	}
}
