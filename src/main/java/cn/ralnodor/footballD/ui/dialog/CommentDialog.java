/*
 * Full-screen editor for posting a comment or a reply on a topic. showReply stores the target ids,
 * shows the dialog and opens the keyboard. The confirm button sends a CommentRequest, and its
 * Volley callbacks post messages to handler. handleMessage then either shows a toast, sends a
 * local broadcast and closes, or reports the failure. Typing '@' or tapping the at image opens the
 * follow list for a result, and the host activity must pass that result to onAtUserSelected. The
 * emoji panel and the keyboard share the bottom area, and the panel's height is reset on a later
 * handler pass whenever either one changes.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.CommentRequest;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.ui.page.FollowListWebPage_;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.listener.RectChangeListener;
import cn.ralnodor.footballD.ui.page.moji.FaceRelativeLayout;
import cn.ralnodor.footballD.ui.widget.FootballTitleView;
import cn.ralnodor.footballD.ui.widget.ResizeLayout;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.KeyboardUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CommentDialog extends BaseDialog implements Handler.Callback, View.OnClickListener{

	/**
	 * Host activity. It is used as the context, to start the follow list for a result, and to send
	 * the local broadcast.
	 */
	private BaseActivity hostPage;

	private ResizeLayout mainLayout;
	private RelativeLayout bottomLayout;
	private FaceRelativeLayout faceLayout;
	private EditText contentEdit;

	private LoadingDialog progressDialog;

	/**
	 * handleMessage and the posted layout runnables run on the looper of the thread that created
	 * the dialog.
	 */
	final Handler handler = new Handler(this);

	private String replyToName;
	private String page;
	private final int successWhat = 1;
	private final int failureWhat = 2;
	private final int atRequestCode = 15;
	/**
	 * Position of an '@' the user typed, or -1. onAtUserSelected deletes that one character before
	 * inserting the full mention, so the '@' is not doubled.
	 */
	private int mentionStart = -1;

	/**
	 * Default target values, the same ones resetInput writes back.
	 */
	private int channelId = -1;
	private long topicId = -1;
	private long commentId = 0;

	private FootballTitleView titleBar;
	
	public CommentDialog(BaseActivity hostPage) {
		super(hostPage, R.layout.dialog_comment, true, false);
		this.hostPage = hostPage;
	}

	// 重置评论输入数据
	public void resetInput(){
		this.channelId = -1;
		this.topicId = -1;
		this.commentId = 0;
		this.replyToName = null;
		this.mentionStart = -1;
		// contentEdit exists only after onCreate, so this call needs the dialog to have been shown
		// at least once.
		contentEdit.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (FootballTitleView) findViewById(R.id.title_group);
		titleBar.setButtonsWithTitle(this, getAppString(R.string.title_commit_comment), R.drawable.go_back_big_selector, R.drawable.top_menu_confirm);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		mainLayout = (ResizeLayout) findViewById(R.id.main_layout);
		faceLayout = (FaceRelativeLayout) findViewById(R.id.faceRelativeLayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

		bindListeners();
	}

	/**
	 * Fields are set before super.show, so that on the first show onCreate's bindListeners sees
	 * replyToName and sets the hint.
	 */
	public void showReply(String replyToName, int channelId, long topicId, long commentId, String page){
		this.replyToName = replyToName;
		this.commentId = commentId;
		this.channelId = channelId;
		this.topicId = topicId;
		this.page = page;

		super.show();
		showKeyboard();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_mixed_btn:
			closeDialog();
			break;

		case R.id.second_mixed_btn:
			// Blank or whitespace-only input is rejected with an inline error. When input is
			// accepted, sendComment sends the untrimmed text.
			if(!TextUtils.isEmpty(contentEdit.getText().toString().trim())){
				showProgress(true);
				sendComment();
			}else{
				contentEdit.setError(hostPage.getTitleText(R.string.error_comment_null));
			}
			break;

		case R.id.at_image:
			faceLayout.hideMoji();
			// Clearing mentionStart means the chosen name is inserted at the cursor and no
			// character is deleted.
			mentionStart = -1;
			Intent intent = new Intent(hostPage, FollowListWebPage_.class);	        
			hostPage.startActivityForResult(intent, atRequestCode);
			break;

		case R.id.mood_choose_image:
			KeyboardUtils.hideSoftInput(hostPage);
			faceLayout.showMoji();
			// Posted so it runs after the current click handling. It reads the visibility showMoji
			// left, sets faceLayout to 124dp when the panel is visible or 0 otherwise, and re-lays
			// out the bottom bar.
			handler.post(new Runnable(){
				@Override
				public void run() {

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)faceLayout.getLayoutParams();

					if(faceLayout.getMojiVisibility() == View.VISIBLE){
						layoutParams.height = DensityUtils.dpToPx(hostPage, 124f);
					}else{
						layoutParams.height = 0;
					}
					faceLayout.setLayoutParams(layoutParams);
					faceLayout.requestLayout();
					bottomLayout.requestLayout();
				}
			});
			break;

		default:
			break;
		}
	}

	private void closeDialog(){
		dismiss();
	}

	void bindListeners() {
		if (!TextUtils.isEmpty(replyToName)) {
			contentEdit.setHint(hostPage.getString(R.string.hint_reply, replyToName));
		}

		findViewById(R.id.at_image).setOnClickListener(this);
		findViewById(R.id.mood_choose_image).setOnClickListener(this);
		
		faceLayout.bindEditText(contentEdit);

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matches only when the inserted range is exactly one '@'. For example, typing '@'
				// at index 5 gives start 5 and count 1, so mentionStart becomes 5. Pasted text,
				// and the longer '@name ' that insertMention adds, do not match, so they do not
				// reopen the list.
				if ("@".equals(s.subSequence(start, start + count).toString())){
					mentionStart = start;
					Intent intent = new Intent(hostPage, FollowListWebPage_.class);	        
					hostPage.startActivityForResult(intent, atRequestCode);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mainLayout.setOnResizeListener(new RectChangeListener() {
			@Override
			public void onRectChanged(int w, int h, int oldw, int oldh) {
				// A smaller height is handled as the keyboard opening: the emoji panel is hidden
				// and collapsed to 0 on the next handler pass.
				if (h < oldh) {	
					faceLayout.hideMoji();
					handler.post(new Runnable(){
						@Override
						public void run() {
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)faceLayout.getLayoutParams();
							layoutParams.height = 0;
							faceLayout.setLayoutParams(layoutParams);
							faceLayout.requestLayout();
							bottomLayout.requestLayout();
						}
					});
				}
			}
		});

		// Closing the comment dialog also dismisses any loading dialog left over from a send.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
	}

	// 表情面板打开时，返回键只收起表情面板
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When hideMoji returns true, the panel height is collapsed later and true is returned, so
		// the dialog stays open. Any other key, or a back press while hideMoji returns false, goes
		// to the default Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && faceLayout.hideMoji()) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)faceLayout.getLayoutParams();
					layoutParams.height = 0;
					faceLayout.setLayoutParams(layoutParams);
					faceLayout.requestLayout();
					bottomLayout.requestLayout();
				}
			});
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void sendComment() {

		// Channel, topic and comment ids come from showReply; commentId stays 0 unless showReply
		// passed another value.
		CommentRequest request = new CommentRequest();
		request.getCommentParam().setContent(contentEdit.getText().toString());
		request.getCommentParam().setChannelId(channelId);
		request.getCommentParam().setTopicId(topicId);
		request.getCommentParam().setCommentId(commentId);
		// Both callbacks only post a message. Success carries no payload; failure puts the
		// VolleyError in obj.
		request.send(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				Message message = Message.obtain();
				message.what = successWhat;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = Message.obtain();
				message.what = failureWhat;
				message.obj = error;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public boolean handleMessage(Message message) {

		switch(message.what){
		case successWhat:
			showToast(getAppString(R.string.topic_comment_success));
			// Receivers registered for this action get the page tag, channel id and topic id of
			// the comment.
			Intent intent = new Intent("local.COMMENT_SUCCESS_CALLBACK");
			intent.putExtra("page", page);
			intent.putExtra("channel_id", channelId);
			intent.putExtra("topic_id", topicId);
			LocalBroadcastManager.getInstance(hostPage).sendBroadcast(intent);
			hideProgress();
			closeDialog();
			break;

		case failureWhat:
			// Only ApiException errors show a toast. Two specific status codes show the
			// exception's own message. Any other code shows either a network-unavailable or a
			// server-down string, depending on connectivity. On failure the dialog stays open, so
			// the text can be sent again.
			if(message.obj instanceof ApiException){
				ApiException exception = (ApiException) message.obj;
				if(exception.statusCode == 5000109 || exception.statusCode == 5000105){
					showToast(exception.getMessage());
				}else{
					if(!DeviceUtils.isNetworkConnected()){
						showToast(getAppString(R.string.state_network_unavailable));
					}else{
						showToast(getAppString(R.string.state_server_is_down));
					}
				}
			}
			hideProgress();
			break;
		}
		// Returning false makes Handler also call its own handleMessage, which is empty for a
		// plain Handler.
		return false;
	}

	/**
	 * The host calls this with the follow list's result data. A missing or empty name changes
	 * nothing.
	 */
	public void onAtUserSelected(Intent data) {
		String userName = data.getStringExtra("topic_at_user_name");
		if (!TextUtils.isEmpty(userName)) {
			if (mentionStart != -1) {
				// Removes the single '@' typed at mentionStart, so the inserted '@name ' takes its
				// place.
				contentEdit.getEditableText().delete(mentionStart, mentionStart + 1);
				mentionStart = -1;
			}
			insertMention(userName);
		}
	}

	private void insertMention(String userName) {
		// Inserts the text at the cursor with a fixed color span and a trailing space, then moves
		// the cursor to the end of the whole text.
		String text = "@" + userName + " ";
		contentEdit.getEditableText().insert(contentEdit.getSelectionStart(), 
				KeyboardUtils.createColoredText(text, Color.parseColor("#3c7a2a")));
		KeyboardUtils.moveCursorToEnd(contentEdit);
	}

	protected void showToast(String message){
		Toast.makeText(hostPage, message, Toast.LENGTH_SHORT).show();
	}

	public void showKeyboard(){
		// Delayed by 200 ms through handler, so the keyboard request comes after show.
		KeyboardUtils.showKeyboardDelayed(handler, contentEdit, 200);
	}

	/**
	 * Creates a new LoadingDialog on every call and shows it only while the host activity is not
	 * finishing.
	 */
	public void showProgress(boolean cancelable){
		progressDialog = new LoadingDialog(hostPage, cancelable);
		if(!hostPage.isFinishing()){
			progressDialog.show();
		}
	}

	/**
	 * hide keeps the LoadingDialog object; the dismiss listener set in bindListeners dismisses it
	 * when this dialog closes.
	 */
	public void hideProgress(){
		if(progressDialog != null){
			progressDialog.hide();
		}
	}

}
