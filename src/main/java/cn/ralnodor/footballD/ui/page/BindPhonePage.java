/*
 * Drives a phone-number form that serves several flows chosen by the "type" argument:
 * registration, binding a phone, changing a bound phone, checking the original phone, and a
 * verify-then-open-password-page step. initForType shows the fields each flow needs.
 * onGetCodeClick requests an SMS code and starts a 60-second resend countdown. onSubmitClick
 * validates the form and sends a bind or code-check request, whose callbacks pass results to
 * handleMessage as Messages for the UI follow-up: opening the next page, reporting errors, or
 * broadcasting success and closing. A "local.CLOSE_PAGE_ACTION" broadcast finishes any open
 * instance of this page.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.api.BindUserMobile;
import cn.ralnodor.footballD.remote.api.CheckVerificationCode;
import cn.ralnodor.footballD.remote.api.SendVerificationCodeApi;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.KeyboardUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.PasswordEncoder;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.umeng.analytics.MobclickAgent;

public class BindPhonePage extends BaseActivity {

    EditText phoneEdit;

    EditText codeEdit;

    TextView getCodeButton;

    LinearLayout nicknameLayout;

    LinearLayout verifyCodeLayout;

    EditText nicknameEdit;

    EditText passwordEdit;

    EditText confirmPasswordEdit;

    MenuItem confirmMenuItem;

    //页面类型
    private int pageType;

    /**
     * Page-type values for the "type" argument. pageType stays -1 when the argument is missing,
     * and -1 matches no case, so submit does nothing after validation and no field is revealed.
     */
    private static final int STEP_ONE = 101;
    private static final int CHANGE_PHONE = 102;
    private static final int BIND_PHONE = 103;
    private static final int SET_PHONE_CODE = 104;
    private static final int REGISTER = 105;

    /**
     * These are the what codes that the request callbacks post to handler. handleMessage switches
     * on them, so they only need to differ from one another.
     */
    private static final int BIND_SUCCESS = 0;
    private static final int BIND_ERROR = 1;
    private static final int VERIFY_CODE_SUCCESS = 2;
    private static final int VERIFY_CODE_ERROR = 3;
    private static final int VERIFY_ORIGINAL_SUCCESS = 4;
    private static final int VERIFY_ORIGINAL_ERROR = 5;
    /**
     * Seconds left before the code button is enabled again. Trace: the send-success callback shows
     * 60 and leaves 59, then countdownRunnable shows 59 down to 1, once per second. On reaching 0
     * it resets this to 60, restores the label and enables the button.
     */
    private int countdownSeconds = 60;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                getCodeButton.setText(getString(R.string.control_get_again, countdownSeconds--));
                // The runnable reschedules itself one second later until the count reaches 0, so
                // exactly one chain of ticks runs per successful send.
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                countdownSeconds = 60;
                getCodeButton.setText(getResString(R.string.control_get_code));
                getCodeButton.setEnabled(true);
            }
        }
    };


    /**
     * Registers for the close-page broadcast and sets visibility, hints and title from the "type"
     * argument. It must run before submit or send-code, since both dispatch on the pageType it
     * stores. The bind, change and original-phone branches read the logged-in user's nickname, so
     * they expect a logged-in user.
     */
    void initForType() {
        registerAction("local.CLOSE_PAGE_ACTION");
        LoginUser loginUser = MainApp.getInstance().getLoginUser();
        pageType = getIntArg("type", -1);
        // STEP_ONE and unknown types have no branch, so they keep the layout's default visibility
        // and title.
        switch (pageType) {
            case CHANGE_PHONE :
                nicknameLayout.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                nicknameEdit.setText(loginUser.getNickName());
                verifyCodeLayout.setVisibility(View.VISIBLE);
                phoneEdit.setHint(R.string.account_phone_number_new);
                setTitle(R.string.title_bing_another);
                // Rebuilds the options menu so onCreateOptionsMenu sees the new pageType and
                // restyles the confirm item.
                this.invalidateOptionsMenu();
                break;
            case BIND_PHONE :
                nicknameLayout.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                confirmPasswordEdit.setVisibility(View.VISIBLE);
                nicknameEdit.setText(loginUser.getNickName());
                setTitle(R.string.title_bing_phone);
                break;
            case SET_PHONE_CODE :
                nicknameLayout.setVisibility(View.VISIBLE);
                nicknameEdit.setText(loginUser.getNickName());
                phoneEdit.setHint(R.string.account_phone_number_origin);
                setTitle(R.string.title_bing_another);
                break;
            case REGISTER :
                setTitle(R.string.account_register);
                break;
        }
    }

    /**
     * 点击获取验证码
     */
    void onGetCodeClick() {
        // Only a phone that passes validatePhone triggers a request. The button stays enabled
        // until the server accepts the request.
        if(validatePhone()){
            sendVerifyCode();
        }
    }

    /**
     * 点击提交
     */
    void onSubmitClick() {
        // validateForm stops at the first bad field, so no request is sent while a field shows an
        // error.
        if (validateForm()) {
            switch (pageType) {
                // STEP_ONE and REGISTER only check the code here. The next page opens later from
                // the VERIFY_CODE_SUCCESS message.
                case STEP_ONE:
                    verifyCode();
                    break;
                case CHANGE_PHONE :
                    // The loading indicator is hidden again by both BIND_SUCCESS and BIND_ERROR in
                    // handleMessage.
                    showLoading(false);
                    bindAccount();
                    break;
                case BIND_PHONE :
                    showLoading(false);
                    bindAccount();
                    break;
                case SET_PHONE_CODE :
                    verifyOriginalPhone();
                    break;
                case REGISTER:
                    MobclickAgent.onEvent(this, "register_phonesubmit");
                    verifyCode();
                    break;
            }
        }
    }

    /**
     * Sends the code request for the trimmed phone with a type chosen by page: 3 for STEP_ONE and
     * SET_PHONE_CODE, 2 for change and bind, and 1 for register. For unknown page types, setType
     * is never called.
     */
    private void sendVerifyCode() {
        SendVerificationCodeApi sendVerificationCodeApi = new SendVerificationCodeApi();
        sendVerificationCodeApi.getRequestParam().setMobile(phoneEdit.getText().toString().trim());
        switch (pageType) {
            case STEP_ONE:
                sendVerificationCodeApi.getRequestParam().setType(3);
                break;
            case CHANGE_PHONE :
                sendVerificationCodeApi.getRequestParam().setType(2);
                break;
            case BIND_PHONE :
                sendVerificationCodeApi.getRequestParam().setType(2);
                break;
            case SET_PHONE_CODE :
                sendVerificationCodeApi.getRequestParam().setType(3);
                break;
            case REGISTER:
                MobclickAgent.onEvent(this, "register_phone");
                MobclickAgent.onEvent(this, "register_verify");
                sendVerificationCodeApi.getRequestParam().setType(1);//注册
                break;
        }

        sendVerificationCodeApi.send(
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object result) {
                        Logger.logVerbose("send code complete.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The button is disabled and the countdown started only after the
                                // server accepts the request, so a failed request leaves the
                                // button clickable.
                                getCodeButton.setEnabled(false);
                                getCodeButton.setText(getString(R.string.control_get_again, countdownSeconds--));
                                handler.postDelayed(countdownRunnable, 1000);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Logger.logError("send code error:" + error.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only ApiException errors are shown to the user. Other failures,
                                // such as network errors, are only logged.
                                if (error instanceof ApiException) {
                                    Toast.makeText(BindPhonePage.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * 发送请求校验验证码
     */
    private void verifyCode() {
        // Checks the phone and code for STEP_ONE and REGISTER. The outcome arrives in
        // handleMessage as VERIFY_CODE_SUCCESS, or as VERIFY_CODE_ERROR with the VolleyError in
        // obj.
        CheckVerificationCode checkVerificationcodeApi = new CheckVerificationCode();
        checkVerificationcodeApi.getCheckVerificationCodeParam().setMobile(phoneEdit.getText().toString().trim());
        checkVerificationcodeApi.getCheckVerificationCodeParam().setVerificationCode(codeEdit.getText().toString().trim());
        checkVerificationcodeApi.send(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        Message msg = Message.obtain();
                        msg.what = VERIFY_CODE_SUCCESS;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = Message.obtain();
                        msg.what = VERIFY_CODE_ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * 发送校验原来的手机号
     */
    private void verifyOriginalPhone() {
        // Sends the same check as verifyCode but reports VERIFY_ORIGINAL_SUCCESS or
        // VERIFY_ORIGINAL_ERROR, so handleMessage starts the change-phone step instead of a
        // registration or password page.
        CheckVerificationCode checkVerificationcodeApi = new CheckVerificationCode();
        checkVerificationcodeApi.getCheckVerificationCodeParam().setMobile(phoneEdit.getText().toString().trim());
        checkVerificationcodeApi.getCheckVerificationCodeParam().setVerificationCode(codeEdit.getText().toString().trim());
        checkVerificationcodeApi.send(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        Message msg = Message.obtain();
                        msg.what = VERIFY_ORIGINAL_SUCCESS;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = Message.obtain();
                        msg.what = VERIFY_ORIGINAL_ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * 绑定或修改用户手机号
     */
    private void bindAccount() {
        // Posts the phone, code and encoded password. The returned LoginUser reaches handleMessage
        // as BIND_SUCCESS, and any error arrives as BIND_ERROR.
        BindUserMobile bindUserMobile = new BindUserMobile();
        bindUserMobile.getBindUserMobileParam().setMobile(phoneEdit.getText().toString().trim());
        // Type 1 is for BIND_PHONE and 2 for every other caller, which from onSubmitClick means
        // CHANGE_PHONE.
        if (pageType == BIND_PHONE) {
            bindUserMobile.getBindUserMobileParam().setType(1);
        } else {
            bindUserMobile.getBindUserMobileParam().setType(2);
        }
        bindUserMobile.getBindUserMobileParam().setVerificationCode(codeEdit.getText().toString().trim());
        // The password is encoded as typed, without trimming, unlike the phone and code.
        bindUserMobile.getBindUserMobileParam().setPwdEncrypt(PasswordEncoder.encode(passwordEdit.getText().toString()));
        bindUserMobile.send(
                new Response.Listener<LoginUser>() {
                    @Override
                    public void onResponse(LoginUser result) {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = BIND_SUCCESS;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = Message.obtain();
                        msg.what = BIND_ERROR;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * Runs each request's UI step on the handler's thread and returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case BIND_SUCCESS:
                hideLoading();
                // The user returned by the bind request is stored through
                // ImageLoader.updateLoginUser before success is shown.
                ImageLoader.updateLoginUser((LoginUser)msg.obj);
                if (pageType == BIND_PHONE) {
                    showErrorCode(1, R.string.account_phone_bind_success);
                    int mediaType = getIntArg("media_type", -1);
                    // media_type is broadcast only when the caller passed one, since -1 means the
                    // argument is absent.
                    if (mediaType != -1) {
                        Intent intent = new Intent("local.BIND_PHONE_SUCCESS_ACTION");
                        intent.putExtra("media_type", mediaType);
                        LocalBroadcastManager.getInstance(BindPhonePage.this).sendBroadcast(intent);
                    }
                    //如果是从需要绑定手机跳转过来的，则需要更新相关信息
                    if ("need_bind_phone".equals(getStringArg("need_bind_phone"))) {
                        Intent bindChangeIntent = new Intent("local.BIND_MOBILE_CHANGE_ACTION");
                        LocalBroadcastManager.getInstance(BindPhonePage.this).sendBroadcast(bindChangeIntent);
                    }
                    // The close broadcast also reaches this page's own onBroadcast and every other
                    // page registered for that action.
                    LocalBroadcastManager.getInstance(BindPhonePage.this).sendBroadcast(new Intent("local.CLOSE_PAGE_ACTION"));
                } else {
                    showErrorCode(1, R.string.account_bind_another_success);
                    LocalBroadcastManager.getInstance(BindPhonePage.this).sendBroadcast(new Intent("local.CLOSE_PAGE_ACTION"));
                }
                KeyboardUtils.hideKeyboard(BindPhonePage.this);
                // finish is also called directly, and onBroadcast skips its own finish when
                // isFinishing is already true.
                BindPhonePage.this.finish();
                break;
            case BIND_ERROR :
                hideLoading();
                if (msg.obj instanceof ApiException) {
                    showErrorMessage(1, ((ApiException)msg.obj).getMessage());
                } else {
                    showErrorCode(1, R.string.state_server_is_down);
                }
                break;
            case VERIFY_CODE_SUCCESS:
                if (pageType == STEP_ONE) {
                    // The trimmed phone and the untrimmed code are passed on. Other page types
                    // ignore a successful check.
                    PageNavigator.openPwdNew(this,
                            phoneEdit.getText().toString().trim(),
                            codeEdit.getText().toString()
                    );
                } else if (pageType == REGISTER) {
                    PageNavigator.openRegister(this,
                            phoneEdit.getText().toString().trim(),
                            codeEdit.getText().toString());
                }
                break;
            case VERIFY_CODE_ERROR :
                if (msg.obj instanceof ApiException) {
                    showErrorMessage(1, ((ApiException)msg.obj).getMessage());
                } else {
                    // Non-API errors are reported as server down when the device has a network,
                    // and as network unavailable when it has none.
                    if (DeviceUtils.isNetworkConnected()) {
                        showErrorCode(1, R.string.state_server_is_down);
                    } else {
                        showErrorCode(1, R.string.state_network_unavailable);
                    }
                }
                break;
            case VERIFY_ORIGINAL_SUCCESS:
                // Starts VerifyPhonePage_ with type CHANGE_PHONE. This page does not finish here.
                Intent intent = new Intent(this, VerifyPhonePage_.class);
                intent.putExtra("type", CHANGE_PHONE);
                startActivity(intent);
                break;
            case VERIFY_ORIGINAL_ERROR:
                if (msg.obj instanceof ApiException) {
                    showErrorMessage(1, ((ApiException)msg.obj).getMessage());
                } else {
                    showErrorCode(1, R.string.state_server_is_down);
                }
                break;
        }
        return false;
    }

    /**
     * 验证手机号
     */
    private boolean validatePhone() {
        // Accepts a trimmed phone of 11 to 15 characters inclusive: 11 digits pass and 10 fail.
        // Inner spaces count toward the length, because trim only strips the ends.
        boolean valid = false;
        if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
            phoneEdit.setError(getTitleText(R.string.error_phone_null));
            phoneEdit.requestFocus();
        } else if (phoneEdit.getText().toString().trim().length() > 15 || phoneEdit.getText().toString().trim().length() < 11) {
            phoneEdit.setError(getTitleText(R.string.error_phone_not_match));
            phoneEdit.requestFocus();
        } else {
            valid = true;
            // 判断是否和原手机号输入一致
            if (pageType == SET_PHONE_CODE) {
                // A mismatch shows a toast and sends no code.
                LoginUser user = MainApp.getInstance().getLoginUser();
                // In SET_PHONE_CODE, valid was already set to true above and is turned back to
                // false when the input differs from the bound phone.
                if (!user.getBindPhone().equals(phoneEdit.getText().toString().trim())) {
                    showToastRes(R.string.origin_phone_not_correct);
                    valid = false;
                }
            }

        }
        return valid;
    }

    /**
     * 验证表单
     */
    private boolean validateForm(){
        // Checks fields in the order phone, code, password, confirmation, and only the first
        // failing field gets an error and focus. The code is required except in CHANGE_PHONE, the
        // password only in BIND_PHONE and CHANGE_PHONE, and the confirmation only in BIND_PHONE.
        boolean valid = false;
        //验证手机号码
        if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
            phoneEdit.setError(getTitleText(R.string.error_phone_null));
            phoneEdit.requestFocus();
        } else if (phoneEdit.getText().toString().trim().length() > 15 || phoneEdit.getText().toString().trim().length() < 11) {
            phoneEdit.setError(getTitleText(R.string.error_phone_not_match));
            phoneEdit.requestFocus();
        } else if (pageType != CHANGE_PHONE && TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            codeEdit.setError(getTitleText(R.string.error_verify_null));
            codeEdit.requestFocus();
        } else if ((pageType == BIND_PHONE || pageType == CHANGE_PHONE) && TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            passwordEdit.setError(getTitleText(R.string.error_password_null));
            passwordEdit.requestFocus();
        } else if (pageType == BIND_PHONE) {
            if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())) {
                confirmPasswordEdit.setError(getTitleText(R.string.error_password_null));
                confirmPasswordEdit.requestFocus();
            } else if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())){
                confirmPasswordEdit.setError(getTitleText(R.string.error_pwd_different));
                confirmPasswordEdit.requestFocus();
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        return valid;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * For BIND_PHONE and CHANGE_PHONE, the confirm item gets its icon and title, and other types
     * keep what the menu defines. Because pageType is read here, initForType invalidates the menu
     * for CHANGE_PHONE after setting it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (pageType == BIND_PHONE || pageType == CHANGE_PHONE) {
            confirmMenuItem.setIcon(R.drawable.top_menu_confirm);
            confirmMenuItem.setTitle(R.string.menu_confirm);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        // LocalBroadcastManager delivers asynchronously, so a page that broadcast this action has
        // usually already called finish by the time it arrives. The isFinishing check avoids a
        // second call.
        if (intent.getAction().equals("local.CLOSE_PAGE_ACTION") && !isFinishing()) {
            finish();
        }
    }
}
