package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.api.FindUserPin;

/**
 * Forgotten password, second step: the new password for the phone number and code that
 * VerifyPhonePage_ checked (extras verify_phone_number, verify_code; user.findUserPin).
 */
public class MyPwdNewPage_ extends MyPwdResetPage_ {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oldPasswordEdit.setVisibility(View.GONE);
    }

    @Override
    protected BaseApi buildRequest(String pwdEncrypt) {
        FindUserPin request = new FindUserPin();
        request.getFindUserPinParam().setMobile(getStringArg("verify_phone_number"));
        request.getFindUserPinParam().setVerificationCode(getStringArg("verify_code"));
        request.getFindUserPinParam().setPwdEncrypt(pwdEncrypt);
        return request;
    }

    @Override
    protected void onPasswordSet() {
        // closes the verify step (VerifyPhonePage_) too
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.CLOSE_PAGE_ACTION"));
        super.onPasswordSet();
    }
}
