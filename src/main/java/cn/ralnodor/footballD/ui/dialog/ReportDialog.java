/*
 * Lets the user report a comment, topic or channel for one of five reasons and sends the report to
 * the server. showReport stores the target ids and shows the dialog. An id of -1 means that level
 * is absent, and the confirm button picks the most specific target: comment first, then topic,
 * then channel. Each request's callbacks post a message to handler. handleMessage then hides the
 * loading dialog, shows a toast, and on success closes the dialog after 500 ms. Dismissing the
 * dialog also dismisses any loading dialog.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.ReportChannel;
import cn.ralnodor.footballD.remote.api.ReportCommentRequest;
import cn.ralnodor.footballD.remote.api.ReportTopic;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.ui.widget.FootballTitleView;
import cn.ralnodor.footballD.util.DeviceUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ReportDialog extends BaseDialog implements Handler.Callback,
		View.OnClickListener {

	private FootballTitleView titleView;
	private LoadingDialog loadingDialog;
	private RadioGroup reasonGroup;
	/**
	 * Created with this as its callback, so request results are handled in handleMessage on the
	 * looper of the thread that built the dialog.
	 */
	final Handler handler = new Handler(this);
	/**
	 * Six distinct codes for message what: one success and one failure for each target kind.
	 */
	private final int commentFailMsg = 1;
	private final int commentSuccessMsg = 2;
	private final int topicSuccessMsg = 3;
	private final int topicFailMsg = 4;
	private final int channelSuccessMsg = 5;
	private final int channelFailMsg = 6;
	private Activity activity;
	/**
	 * -1 marks an id as unset. showReport and reset overwrite all three ids.
	 */
	private long commentId = -1;
	private int channelId = -1;
	private long topicId = -1;

	public ReportDialog(Activity activity) {
		super(activity, R.layout.dialog_report, true, false);
		this.activity = activity;
	}

	/**
	 * Needs onCreate to have run, since reasonGroup is found there. Restores the first reason as
	 * the default choice.
	 */
	public void reset() {
		this.commentId = -1;
		this.channelId = -1;
		this.topicId = -1;
		this.reasonGroup.check(R.id.advertisement_radio);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		reasonGroup = (RadioGroup) findViewById(R.id.report_radio_group);

		titleView = (FootballTitleView) findViewById(R.id.title_group);
		titleView.setButtonsWithTitle(this, getAppString(R.string.title_report_reason),
				R.drawable.go_back_big_selector, R.drawable.top_menu_confirm);

		// Closing the report also closes a loading dialog left over from a request.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

		});
	}

	public void showReport(int channelId, long topicId, long commentId) {
		this.commentId = commentId;
		this.channelId = channelId;
		this.topicId = topicId;
		super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_mixed_btn:
			// The back button closes the dialog after the same 500 ms delay used on success.
			dismissDelayed();
			break;
		case R.id.second_mixed_btn:
			// Example: showReport(7, 42, -1) has no comment id but has a topic id, so a topic
			// report is sent with channel 7 and topic 42.
			if (this.commentId != -1) {
				// is report comment
				showLoading(true);
				reportComment();
			} else if (this.topicId != -1) {
				// is report topic
				showLoading(true);
				reportTopic();
			} else {
				// is report channel
				showLoading(true);
				reportChannel();
			}
			break;
		}
	}

	private void reportChannel() {
		ReportChannel request = new ReportChannel();
		request.getReportChannelParam().setChannelId(this.channelId);
		request.getReportChannelParam().setReportReason(getReportReason());

		request.send(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				// send message to handler
				Message msg = Message.obtain();
				msg.what = channelSuccessMsg;
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// send message to handler
				Message msg = Message.obtain();
				msg.what = channelFailMsg;
				msg.obj = error;
				handler.sendMessage(msg);
			}
		});
	}

	private void reportTopic() {
		ReportTopic request = new ReportTopic();
		request.getReportTopicParam().setTopicId(this.topicId);
		// A topic report also carries the channel id.
		request.getReportTopicParam().setChannelId(this.channelId);
		request.getReportTopicParam().setReportReason(getReportReason());

		request.send(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				// send message to handler
				Message msg = Message.obtain();
				msg.what = topicSuccessMsg;
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// send message to handler
				Message msg = Message.obtain();
				msg.what = topicFailMsg;
				msg.obj = error;
				handler.sendMessage(msg);
			}
		});
	}

	private int getReportReason() {
		int reason = 1;

		// Maps the checked radio button to reason codes 1 to 5. With nothing checked,
		// getCheckedRadioButtonId returns -1, and the default case gives 1.
		switch (this.reasonGroup.getCheckedRadioButtonId()) {
		case R.id.advertisement_radio:
			reason = 1;
			break;
		case R.id.fade_info_radio:
			reason = 2;
			break;
		case R.id.uncivilized_info_radio:
			reason = 3;
			break;
		case R.id.cheat_info_radio:
			reason = 4;
			break;
		case R.id.attack_others_radio:
			reason = 5;
			break;
		default:
			reason = 1;
			break;
		}

		return reason;
	}

	private void reportComment() {
		ReportCommentRequest request = new ReportCommentRequest();

		// A comment report carries all three ids plus the reason.
		request.getReportCommentParam().setReportReason(getReportReason());
		request.getReportCommentParam().setChannelId(this.channelId);
		request.getReportCommentParam().setTopicId(this.topicId);
		request.getReportCommentParam().setCommentId(this.commentId);

		request.send(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				// send message to handler
				Message msg = Message.obtain();
				msg.what = commentSuccessMsg;
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// send message to handler
				Message msg = Message.obtain();
				msg.what = commentFailMsg;
				msg.obj = error;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The loading dialog is hidden for every result, success or failure.
		hideLoading();
		// A network failure carries a plain VolleyError, not an ApiException.
		ApiException e = msg.obj instanceof ApiException ? (ApiException) msg.obj : null;
		
		switch (msg.what) {
		case commentSuccessMsg:
			// show toast
			showToast(getAppString(R.string.topic_report_comment_success));
			// Closes the dialog 500 ms later through the same handler.
			dismissDelayed();
			break;
		case commentFailMsg:
			// show toast
			// Only status code 5000109 shows the exception's own message; any other failure gives
			// a connectivity-based toast.
			if (e != null && e.statusCode == 5000109) {
				// show server tips
				showToast(e.getMessage());
			} else {
				showNetworkError();
			}
			break;
		case topicSuccessMsg:
			// show toast
			showToast(getAppString(R.string.topic_report_topic_success));
			dismissDelayed();
			break;
		case topicFailMsg:
			// show toast
			if (e != null && e.statusCode == 5000109) {
				// show server tips
				showToast(e.getMessage());
			} else {
				showNetworkError();
			}
			break;
		case channelSuccessMsg:
			// show toast
			showToast(getAppString(R.string.topic_report_channel_success));
			dismissDelayed();
			break;
		case channelFailMsg:
			// show toast
			if (e != null && e.statusCode == 5000109) {
				// show server tips
				showToast(e.getMessage());
			} else {
				showNetworkError();
			}
			break;
		}

		// Returning false lets the Handler also run its own handleMessage, which does nothing by
		// default.
		return false;
	}

	private void dismissDelayed() {
		// auto close this report dialog
		handler.postDelayed(new Runnable() {
			public void run() {
				ReportDialog.this.dismiss();
			}
		}, 500);
	}

	protected void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showNetworkError() {
		// Picks the toast by connectivity: with no network it shows the network-unavailable text,
		// otherwise the server-down text.
		if (!DeviceUtils.isNetworkConnected()) {
			showToast(getAppString(R.string.state_network_unavailable));
		} else {
			showToast(getAppString(R.string.state_server_is_down));
		}
	}

	public void showLoading(boolean cancelable) {
		// A new LoadingDialog is made for every request. Its two-argument constructor leaves type
		// 0, so it dismisses itself and shows a failure toast if it is still showing after 15 s.
		// It is not shown while the activity is finishing, but the field still points to it.
		this.loadingDialog = new LoadingDialog(activity, cancelable);
		if (!activity.isFinishing()) {
			this.loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (this.loadingDialog != null) {
			// Uses hide, which in LoadingDialog also clears its pending timeout.
			this.loadingDialog.hide();
		}
	}

}
