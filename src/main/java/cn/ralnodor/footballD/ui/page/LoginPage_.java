package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.api.LoginByOtherApi;
import cn.ralnodor.footballD.remote.api.LoginRequest;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.PasswordEncoder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with the account (phone) and password (user.login), or with a Sina, QQ or WeChat
 * account (authorized through the social SDK, then user.loginByOther), with links to register
 * and to reset a forgotten password.
 */
public class LoginPage_ extends BasePage implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_login);
        int[] buttons = {R.id.login_btn, R.id.login_sina_btn, R.id.login_qq_btn, R.id.login_weixin_btn, R.id.register_text, R.id.forget_pwd_text};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // RegisterPage closes this page once the new account is signed in.
        registerAction("local.CLOSE_LOGIN_PAGE_ACTION");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_sina_btn:
                authorize(SHARE_MEDIA.SINA);
                break;
            case R.id.login_qq_btn:
                authorize(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weixin_btn:
                authorize(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.register_text:
                PageNavigator.openVerifyPhone(this, 105, false);
                break;
            case R.id.forget_pwd_text:
                PageNavigator.openVerifyPhone(this, 101, false);
                break;
        }
    }

    private void login() {
        EditText account = (EditText) findViewById(R.id.account_edit);
        EditText password = (EditText) findViewById(R.id.pwd_edit);
        if (TextUtils.isEmpty(account.getText().toString().trim())) {
            account.setError(getTitleText(R.string.error_account_null));
            account.requestFocus();
        } else if (TextUtils.isEmpty(password.getText().toString().trim())) {
            password.setError(getTitleText(R.string.error_password_null));
            password.requestFocus();
        } else {
            showLoading(false);
            LoginRequest request = new LoginRequest();
            request.getLoginParam().setAccountName(account.getText().toString().trim());
            request.getLoginParam().setPwdEncrypt(PasswordEncoder.encrypt(password.getText().toString()));
            signIn(request);
        }
    }

    private void authorize(final SHARE_MEDIA media) {
        showLoading(false);
        shareService.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
                if (bundle != null && bundle.getString("uid") != null) {
                    loginByOther(platform, bundle);
                } else {
                    hideLoading();
                    showToastRes(R.string.account_authorize_fail);
                }
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                hideLoading();
                showToastRes(R.string.account_authorize_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                hideLoading();
            }
        });
    }

    /**
     * The account details the SDK returned (uid, token, ...) go to the server as platformInfo.
     */
    private void loginByOther(SHARE_MEDIA platform, Bundle account) {
        Map<String, Object> info = new HashMap<String, Object>();
        for (String key : account.keySet()) {
            info.put(key, account.get(key));
        }
        LoginByOtherApi api = new LoginByOtherApi();
        api.getRequestParam().setPlatformName(String.valueOf(platform));
        api.getRequestParam().setPlatformInfo(info);
        signIn(api);
    }

    /** Either sign-in's answer: the user, or the error, goes to handleMessage. */
    private void signIn(BaseApi<LoginUser> api) {
        api.send(new Response.Listener<LoginUser>() {
            @Override
            public void onResponse(LoginUser user) {
                handler.obtainMessage(0, user).sendToTarget();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(1, error).sendToTarget();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        hideLoading();
        if (msg.what == 0) {
            ImageLoader.updateLoginUser((LoginUser) msg.obj);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.USER_STATE_CHANGE_ACTION"));
            finish();
        } else if (msg.obj instanceof ApiException) {
            showErrorMessage(1, ((ApiException) msg.obj).getMessage());
        } else {
            showNetworkError();
        }
        return false;
    }

    /**
     * When this is the first screen (after the guide or a logout), leaving it goes on to the
     * index page, signed in or not.
     */
    @Override
    public void finish() {
        if (!isFinishing() && isTaskRoot()) {
            PageNavigator.openIndex(this, 0, false);
        }
        super.finish();
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        if ("local.CLOSE_LOGIN_PAGE_ACTION".equals(intent.getAction())) {
            // the new account goes on to the channel subscription, which opens the index itself
            super.finish();
        }
    }
}
