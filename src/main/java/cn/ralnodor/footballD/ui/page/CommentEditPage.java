/*
 * Lets the user write a comment and sends it as a topic comment or a special comment, chosen by
 * the "comment_type" extra. Volley callbacks only post a message code to handler; handleMessage
 * then shows toasts, broadcasts a local success intent built from this page's extras and finishes.
 * An emoji panel is shown or collapsed by setting its height in posted runnables. Mentions go
 * through FollowListWebPage_, and atPosition is shared between the text watcher, followClicked and
 * onActivityResult so a hand-typed "@" is replaced by the picked name.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.api.CommentRequest;
import cn.ralnodor.footballD.remote.api.SpecialComment;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.listener.RectChangeListener;
import cn.ralnodor.footballD.ui.page.moji.FaceRelativeLayout;
import cn.ralnodor.footballD.ui.widget.ResizeLayout;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.KeyboardUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CommentEditPage extends BaseActivity {

	EditText commentInput;

	ResizeLayout resizeLayout;

    FaceRelativeLayout facePanel;
	RelativeLayout faceContainer;

	/**
	 * Message codes posted by the send callbacks and switched on in handleMessage.
	 */
	private final int msgTopicSuccess = 1;
	private final int msgTopicFailed = 2;
	private final int msgSpecialSuccess = 3;
	private final int msgSpecialFailed = 4;
	/**
	 * Request code for the follow list started for a mention.
	 */
	private final int requestFollowList = 15;

	/**
	 * Index of a hand-typed "@" waiting for a picked name, or -1 when there is none.
	 */
	private int atPosition = -1;

	/**
	 * Only the value 200 selects a special comment; the default 100 and any other value send a
	 * topic comment.
	 */
	private int commentType = 100;

	void initViews() {
		// Without the extra, commentType keeps its default of 100.
		if(getIntent().hasExtra("comment_type")) {
			commentType = getIntent().getIntExtra("comment_type", 100);
		}
		
		String nickname = getIntent().getStringExtra("nickname");
		if (!TextUtils.isEmpty(nickname)) {
			commentInput.setHint(getString(R.string.hint_reply, nickname));
		}

		facePanel.bindEditText(commentInput);

		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// typing "@" opens the follow list to pick a user to mention
				String inputStr = s.subSequence(start, start + count).toString();
				// Only an insertion of exactly "@" matches: typing "@" at index 5 gives start 5
				// and count 1, so atPosition becomes 5, while pasting "a@" yields "a@" and does
				// nothing.
				if ("@".equals(inputStr)) {
					atPosition = start;
					Intent intent = new Intent(CommentEditPage.this, FollowListWebPage_.class);
					startActivityForResult(intent, requestFollowList);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		resizeLayout.setOnResizeListener(new RectChangeListener() {
			@Override
			public void onRectChanged(int left, int top, int right, int bottom) {
				// Only when top is less than bottom is the emoji panel hidden; its height is then
				// set to zero in a posted runnable that runs after this callback returns.
				if (top < bottom) {
					facePanel.hideMoji();
					handler.post(new Runnable() {
						@Override
						public void run() {
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) facePanel.getLayoutParams();
							layoutParams.height = 0;
							facePanel.setLayoutParams(layoutParams);
							facePanel.requestLayout();
							faceContainer.requestLayout();
						}
					});
				}
			}
		});
	}

	/**
	 * The keyboard is hidden before the panel is toggled, and the posted runnable reads the new
	 * visibility, giving 124 dp when visible and 0 otherwise.
	 */
	void facePanelClicked() {
		KeyboardUtils.hideSoftInput(this);
		facePanel.toggleMoji();
		handler.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) facePanel.getLayoutParams();
				if (facePanel.getMojiVisibility() == View.VISIBLE) {
					layoutParams.height = DensityUtils.dpToPx(CommentEditPage.this, 124);
				} else {
					layoutParams.height = 0;
				}
				facePanel.setLayoutParams(layoutParams);
				facePanel.requestLayout();
				faceContainer.requestLayout();
			}
		});
	}

	void followClicked() {
		facePanel.hideMoji();
		// A mention started from the button has no typed "@" to remove, so atPosition is cleared
		// before opening the list.
		atPosition = -1;
		Intent intent = new Intent(this, FollowListWebPage_.class);
		startActivityForResult(intent, requestFollowList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When hideMoji returns true the back press is consumed and the panel collapses to
			// zero height; otherwise the key goes to the superclass.
			if (facePanel.hideMoji()) {
				result = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) facePanel.getLayoutParams();
						layoutParams.height = 0;
						facePanel.setLayoutParams(layoutParams);
						facePanel.requestLayout();
						faceContainer.requestLayout();
					}
				});
			}
		}
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	void submitClicked() {
		// Text made only of whitespace sets an error on the field and sends nothing; otherwise the
		// loading view stays up until handleMessage hides it.
		if (!TextUtils.isEmpty(commentInput.getText().toString().trim())) {
			showLoading(false);
			if (commentType == 200) {
				sendSpecialComment();
			} else {
				sendTopicComment();
			}
		} else {
			commentInput.setError(getTitleText(R.string.error_comment_null));
		}

	}

	private void sendTopicComment() {
		CommentRequest commentRequest = new CommentRequest();
		commentRequest.getCommentParam().setContent(commentInput.getText().toString());
		// Missing extras default to -1 for channel and topic and to 0 for comment_id, and those
		// values are sent as they are.
		commentRequest.getCommentParam().setChannelId(getIntent().getIntExtra("channel_id", -1));
		commentRequest.getCommentParam().setTopicId(getIntent().getLongExtra("topic_id", -1));
		commentRequest.getCommentParam().setCommentId(getIntent().getLongExtra("comment_id", 0));
		commentRequest.send(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				Message message = Message.obtain();
				message.what = msgTopicSuccess;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = Message.obtain();
				message.what = msgTopicFailed;
				message.obj = error;
				handler.sendMessage(message);
			}
		});
	}

	private void sendSpecialComment() {
		SpecialComment commentRequest = new SpecialComment();
		commentRequest.getSpecialCommentParam().setContent(commentInput.getText().toString());
		// The long extra is narrowed to int, keeping only its low 32 bits.
		commentRequest.getSpecialCommentParam().setSpecialId((int) getIntent().getLongExtra("special_id", -1));
		commentRequest.getSpecialCommentParam().setCommentId(getIntent().getLongExtra("comment_id", 0));
		commentRequest.send(new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				Message message = Message.obtain();
				message.what = msgSpecialSuccess;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = Message.obtain();
				message.what = msgSpecialFailed;
				message.obj = error;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case msgTopicSuccess:
				// After a topic comment succeeds, the local broadcast repeats this page's "page",
				// channel and topic extras and adds the current time as "timestamp".
				showToast(getResString(R.string.topic_comment_success));
				Intent intent = new Intent("local.COMMENT_SUCCESS_CALLBACK");
				intent.putExtra("page", getIntent().getStringExtra("page"));
				intent.putExtra("channel_id", getIntent().getIntExtra("channel_id", -1));
				intent.putExtra("topic_id", getIntent().getLongExtra("topic_id", -1));
				intent.putExtra("timestamp", System.currentTimeMillis());
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
				hideLoading();
				break;
			case msgTopicFailed:
				// Only ApiException errors show a toast: status 5000109 or 5000105 shows the
				// server message, and any other status shows the offline or server-down text
				// depending on connectivity. Any other error just hides the loading view.
				if (msg.obj instanceof ApiException) {
					ApiException exception = (ApiException) msg.obj;
					if (exception.statusCode == 5000109 || exception.statusCode == 5000105) {
						showToast(exception.getMessage());
					} else {
						if(!DeviceUtils.isNetworkConnected()){
							showToast(getResString(R.string.state_network_unavailable));
						}else {
							showToast(getResString(R.string.state_server_is_down));
						}
					}
				}
				hideLoading();
				break;
			case msgSpecialSuccess:
				showToast(getResString(R.string.topic_comment_success));
				Intent specCommentIntent = new Intent("local.SPEC_COMMENT_SUCCESS_CALLBACK");
				specCommentIntent.putExtra("page", getIntent().getStringExtra("page"));
				// The special success broadcast carries "special_id" as a long and passes
				// "reload_browser" on, defaulting to false.
				specCommentIntent.putExtra("special_id", getIntent().getLongExtra("special_id", -1));
				specCommentIntent.putExtra("reload_browser", getIntent().getBooleanExtra("reload_browser", false));
				LocalBroadcastManager.getInstance(this).sendBroadcast(specCommentIntent);
				hideLoading();
				finish();
				break;
			case msgSpecialFailed:
				if (msg.obj instanceof ApiException) {
					ApiException exception = (ApiException) msg.obj;
					if (exception.statusCode == 5000109 || exception.statusCode == 5000105) {
						showToast(exception.getMessage());
					} else {
						if(!DeviceUtils.isNetworkConnected()){
							showToast(getResString(R.string.state_network_unavailable));
						}else {
							showToast(getResString(R.string.state_server_is_down));
						}
					}
				}
				hideLoading();
				break;
		}
		// Every message code, including unknown ones, also goes to the superclass handler, whose
		// return value is returned.
		return super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 11 is handled, and an empty name leaves the text unchanged.
		if (resultCode == 11) {
			String atUserName = data.getStringExtra("topic_at_user_name");
			if (TextUtils.isEmpty(atUserName)) {
				return;
			}
			// drop the "@" typed by hand, the inserted mention brings its own
			if (atPosition != -1) {
				// For example, with text "hi @" and atPosition 3, the "@" is deleted to leave "hi
				// ", and the mention is then inserted at the cursor.
				commentInput.getEditableText().delete(atPosition, atPosition + 1);
				atPosition = -1;
			}
			insertAtUser(atUserName);
		}
	}

	private void insertAtUser(String atUserName) {
		// The trailing space separates the mention from the text typed after it.
		String atText = "@" + atUserName + " ";
		// The mention is inserted at the selection start as coloured text, then the cursor moves
		// to the end of the input.
		commentInput.getEditableText().insert(commentInput.getSelectionStart(), KeyboardUtils.createColoredText(atText, Color.parseColor("#3c7a2a")));
		KeyboardUtils.moveCursorToEnd(commentInput);
	}
}
