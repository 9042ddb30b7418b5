/*
 * Registration screen that checks a nickname and two password fields, then builds a
 * RegisterRequest from them plus the phone number and verification code passed to the page as
 * arguments. Both Volley callbacks only wrap their result in a Message for the shared handler, so
 * every UI reaction happens in handleMessage: what 0 carries a LoginUser and what 1 a VolleyError.
 * The view fields must be set before trackInputEvents or submitRegister runs, since both
 * dereference them.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.PasswordEncoder;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.remote.api.RegisterRequest;
import cn.ralnodor.footballD.remote.net.ApiException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class RegisterPage extends BaseActivity {

    /**
     * Despite its name, this field's text is sent as the nickname; the account name comes from the
     * verify_phone_number argument.
     */
    EditText accountInput;

    EditText passwordInput;

    EditText confirmPasswordInput;

    RadioGroup genderGroup;

    /**
     * Records an analytics event every time the account field gains or loses focus, because
     * hasFocus is ignored. It records another on every gender change.
     */
    void trackInputEvents() {
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MobclickAgent.onEvent(RegisterPage.this, "register_name");
            }
        });

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MobclickAgent.onEvent(RegisterPage.this, "register_sex");
            }
        });
    }

    /**
     * Stops at the first failed check, which has already marked its field. Otherwise it logs the
     * submit event and shows loading, which stays up until handleMessage hides it on either
     * outcome.
     */
    void submitRegister() {
        if (!validateInput())
            return;

        MobclickAgent.onEvent(this, "register_infosubmit");

        showLoading(false);
        sendRegisterRequest();
    }

    private void sendRegisterRequest() {
        // The account name is the phone number from the page's arguments, not anything typed on
        // this page.
        String account = getStringArg("verify_phone_number");

        /**
         * 注册名字不要超过20个字
         */
        String nickInputName = accountInput.getText().toString(); // 获取用户输入的名字
        String nickNameRegster;

        // Keeps only the first 20 chars: a 25-char entry is sent as chars 0 to 19, and 20 or fewer
        // pass unchanged.
        if(nickInputName.length() > 20) {
            nickNameRegster = nickInputName.substring(0,20);
        }else {
            nickNameRegster = nickInputName;
        }

        RegisterRequest request = new RegisterRequest();
        // Type is fixed at 2 for every request from this page. The verification code comes from
        // the same arguments as the phone number.
        request.getRegisterParam().setType(2);
        request.getRegisterParam().setVerificationCode(getStringArg("verify_code"));
        request.getRegisterParam().setGender(selectedGender());
        request.getRegisterParam().setAccountName(account);
        request.getRegisterParam().setNickName(nickNameRegster);
        // Only the encoded password goes into the request; the confirm field is used just for
        // validation.
        request.getRegisterParam().setPwdEncrypt(PasswordEncoder.encrypt(passwordInput.getText().toString()));

        request.send(new Response.Listener<LoginUser>() {
            @Override
            public void onResponse(LoginUser user) {
                // what 0 means success, with the LoginUser in obj; handleMessage casts it back.
                Message myMsg = Message.obtain();
                myMsg.what = 0;
                myMsg.obj = user;
                handler.sendMessage(myMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError data) {
                // what 1 means failure, with the VolleyError in obj; handleMessage tests it for
                // ApiException.
                Message myMsg = Message.obtain();
                myMsg.what = 1;
                myMsg.obj = data;
                handler.sendMessage(myMsg);
            }
        });
    }

    /**
     * 获取选择性别
     *
     * @return 0无，1男，2女
     */
    private int selectedGender() {
        // Stays 0 when no button is checked, since getCheckedRadioButtonId then returns -1, or
        // when any unlisted id is checked.
        int gender = 0;
        switch (genderGroup.getCheckedRadioButtonId()) {
            case R.id.gender_boy:
                gender = 1;
                break;
            case R.id.gender_girl:
                gender = 2;
                break;
        }

        return gender;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                hideLoading();

                LoginUser user = (LoginUser) msg.obj;

                // Stores the new user and sends the state-change broadcast only when nobody is
                // logged in yet; an existing session is left untouched.
                if (!MainApp.getInstance().isLoggedIn()) {
                    ImageLoader.updateLoginUser(user);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            new Intent("local.USER_STATE_CHANGE_ACTION"));
                }

                showToastRes(R.string.account_register_success);

                // Both close actions are broadcast before finish(), and the subscribe-channel page
                // is opened last.
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("local.CLOSE_PAGE_ACTION"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("local.CLOSE_LOGIN_PAGE_ACTION"));

                finish();

                PageNavigator.openSubscribeChannel(this);
                break;
            case 1:
                // The cast to Exception holds because case 1 only ever carries the VolleyError
                // from onErrorResponse. An ApiException gets the generic failure text, and other
                // errors are split by whether the device has a network right now.
                Logger.logVerbose("error receive:" + ((Exception) msg.obj).getMessage());
                hideLoading();
                if (msg.obj instanceof ApiException) {
                    showToastRes(R.string.account_register_fail);
                } else {
                    if (!DeviceUtils.isNetworkConnected()) {
                        showToast(getResString(R.string.state_network_unavailable));
                    } else {
                        showToast(getResString(R.string.state_server_is_down));
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 验证用户的账户名和密码
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first problem: empty nickname, empty password,
        // password under 6 chars, empty confirmation, then mismatch. Emptiness is tested on
        // trimmed text but length and equality on raw text, so six spaces count as empty while "
        // abc  " passes the 6-char check.
        if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
            accountInput.setError(getTitleText(R.string.error_account_null));
            accountInput.requestFocus();
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            passwordInput.setError(getTitleText(R.string.error_password_null));
            passwordInput.requestFocus();
        } else if (passwordInput.getText().toString().length() < 6) {
            passwordInput.setError(getTitleText(R.string.error_pwd_too_simple));
            passwordInput.requestFocus();
        } else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())) {
            confirmPasswordInput.setError(getTitleText(R.string.error_confirm_pwd_null));
            confirmPasswordInput.requestFocus();
        } else if (!confirmPasswordInput.getText().toString().equals(
                passwordInput.getText().toString())) {
            confirmPasswordInput.setError(getTitleText(R.string.error_pwd_different));
            confirmPasswordInput.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    private ConfirmDialog loadingDialog2;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog only if one was ever assigned.
        if (loadingDialog2 != null) loadingDialog2.dismiss();

    }
}
