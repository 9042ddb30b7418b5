/*
 * Collects a suggestion and optional contact details, checks them, and sends them as a
 * SuggestionRequest. submit runs validateInput and, only when it passes, shows loading and calls
 * sendSuggestion. The Volley callbacks post message 0 on success or 1 on failure, and
 * handleMessage hides loading before showing the result.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.request.SuggestionRequest;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.widget.EmailAutoCompleteTextView;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FeedbackPage extends BaseActivity {
	EmailAutoCompleteTextView emailInput;

	EditText suggestionInput;

	EditText phoneInput;

	EditText qqInput;

	void submit() {
		if (validateInput()) {
			showLoading(false);
			sendSuggestion();
		}
	}

	private boolean validateInput() {
		// The trimmed suggestion must have at least 6 characters: "  abc  " trims to 3 and is
		// rejected.
		if (suggestionInput.getText().toString().trim().length() < 6) {
			showErrorCode(1, R.string.state_not_enough);
			return false;
		}
		if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
			// A non-empty phone number is checked untrimmed and must be 11 to 15 characters long
			// inclusive; an empty field passes.
			if (phoneInput.getText().toString().length() < 11 || phoneInput.getText().toString().length() > 15) {
				// phone number not match
				phoneInput.setError(getTitleText(R.string.error_phone_not_match));
				phoneInput.requestFocus();
				return false;
			}
		}
		// The email format is checked only when the field has text.
		if (!TextUtils.isEmpty(emailInput.getText().toString())) {
			if (emailInput.isEmailInvalid()) {
				emailInput.setError(getTitleText(R.string.error_email_format_not_match));
				emailInput.requestFocus();
				return false;
			}
		}
		return true;
	}

	private void sendSuggestion() {
		MainApp app = MainApp.getInstance();

		SuggestionRequest suggestionRequest = new SuggestionRequest();
		// The uid is set only for a logged-in user, and each contact field only when non-empty,
		// while suggestion, IMEI and device model are always set.
		if (app.isLoggedIn()) {
			suggestionRequest.getSuggestionParam().setUid(app.getLoginUser().getUid());
		}
		if (emailInput.getText().length() != 0) {
			suggestionRequest.getSuggestionParam().setEmail(emailInput.getText().toString());
		}
		if (phoneInput.getText().length() != 0) {
			suggestionRequest.getSuggestionParam().setPhoneNumber(phoneInput.getText().toString());
		}
		if (qqInput.getText().length() != 0) {
			suggestionRequest.getSuggestionParam().setQq(qqInput.getText().toString());
		}
		suggestionRequest.getSuggestionParam().setSuggestion(suggestionInput.getText().toString());
		suggestionRequest.getSuggestionParam().setImei(DeviceUtils.getImei());
		suggestionRequest.getSuggestionParam().setModel(Build.MODEL);
		suggestionRequest.send(
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = error;
						handler.sendMessage(msg);
						// The error is logged after the failure message has been posted.
						Logger.logError("submit suggest server error:" + error.getMessage());
					}
				});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Loading is hidden first for every message code.
		hideLoading();
		switch (msg.what) {
			case 0:
				showErrorCode(0, R.string.state_send_message_success);
				finish();
				break;
			case 1:
				// An ApiException shows its own message; any other error shows the generic
				// server-down text.
				if (msg.obj instanceof ApiException) {
					showErrorMessage(1, ((ApiException) msg.obj).getMessage());
				} else {
					showErrorCode(1, R.string.state_server_is_down);
				}
				break;
		}
		// Returns false for every message.
		return false;
	}
}
