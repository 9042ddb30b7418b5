package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.api.ResetUserPin;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.util.KeyboardUtils;
import cn.ralnodor.footballD.util.PasswordEncoder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Change the password: the old one, then the new one twice (user.resetUserPin).
 */
public class MyPwdResetPage_ extends BaseActivity {

    EditText oldPasswordEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_pwd_reset);
        oldPasswordEdit = (EditText) findViewById(R.id.old_pwd_edit);
        passwordEdit = (EditText) findViewById(R.id.pwd_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
    }

    protected BaseApi buildRequest(String pwdEncrypt) {
        ResetUserPin request = new ResetUserPin();
        request.getResetUserPinParam().setOldPwd(PasswordEncoder.encrypt(oldPasswordEdit.getText().toString()));
        request.getResetUserPinParam().setNewPwd(pwdEncrypt);
        return request;
    }

    @SuppressWarnings("unchecked")
    private void submit() {
        if (!validateInput()) return;
        showLoading(false);
        buildRequest(PasswordEncoder.encrypt(passwordEdit.getText().toString())).send(new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                handler.sendEmptyMessage(0);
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
            onPasswordSet();
        } else if (msg.obj instanceof ApiException) {
            showErrorMessage(1, ((ApiException) msg.obj).getMessage());
        } else {
            showNetworkError();
        }
        return false;
    }

    protected void onPasswordSet() {
        showToastRes(R.string.account_pwd_reset_success);
        KeyboardUtils.hideKeyboard(this);
        finish();
    }

    private boolean validateInput() {
        if (oldPasswordEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(oldPasswordEdit.getText().toString().trim())) {
            oldPasswordEdit.setError(getTitleText(R.string.error_password_null));
            oldPasswordEdit.requestFocus();
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            passwordEdit.setError(getTitleText(R.string.error_password_null));
            passwordEdit.requestFocus();
        } else if (passwordEdit.getText().toString().length() < 6) {
            passwordEdit.setError(getTitleText(R.string.error_pwd_too_simple));
            passwordEdit.requestFocus();
        } else if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())) {
            confirmPasswordEdit.setError(getTitleText(R.string.error_confirm_pwd_null));
            confirmPasswordEdit.requestFocus();
        } else if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
            confirmPasswordEdit.setError(getTitleText(R.string.error_pwd_different));
            confirmPasswordEdit.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
