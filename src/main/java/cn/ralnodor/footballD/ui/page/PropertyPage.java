/*
 * Saves three profile values chosen on a web page. The page's callback is stored through
 * setPropertyCallback, and confirmProperty applies it. onPropertySelected then builds an update
 * that copies the logged-in user's other profile fields and adds the three chosen ids. The Volley
 * callbacks post to the handler. On success the handler stores the returned user, broadcasts
 * local.UPDATE_USER_INFO_ACTION and closes; on failure it shows a network error.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.api.UpdateUserInfo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.util.ImageLoader;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The user's football profile (which part, position, career), picked on a web page. The page
 * answers through UI.getSelectedProperty, whose city/school/grade names stand for those three.
 */
public class PropertyPage extends BaseActivity {

    /**
     * Handler message whats for the update reply; a success message carries the returned
     * LoginUser.
     */
    private static final int MSG_UPDATE_OK = 1;
    private static final int MSG_UPDATE_FAIL = 2;

    /** page callback that answers with the picked values */
    private JsCallback propertyCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole content is a web browser opened on the "my_property" page.
        setContentView(new WebBrowser(this, "my_property"));
    }

    /** confirm: ask the page for the picked values */
    void confirmProperty() {
        // With no callback set yet, confirming just closes the page and saves nothing.
        if (propertyCallback == null) {
            finish();
            return;
        }
        try {
            propertyCallback.apply();
        } catch (JsCallbackException e) {
            // A failed apply is only logged; the page stays open and no update is sent.
            e.printStackTrace();
        }
    }

    public void setPropertyCallback(JsCallback callback) {
        propertyCallback = callback;
    }

    /**
     * Only the three ids are sent; the name strings are not used here.
     */
    public void onPropertySelected(int whichPartId, String whichPart, int positionId, String position,
                                   int careerId, String career) {
        LoginUser user = MainApp.getInstance().getLoginUser();
        // With no logged-in user the page closes without sending anything.
        if (user == null) {
            finish();
            return;
        }
        showLoading(false);
        UpdateUserInfo api = new UpdateUserInfo();
        UpdateUserInfo.UpdateUserInfoParam param = api.getUpdateUserInfoParam();
        // the update carries the whole profile, so the other fields keep their values
        param.setGender(user.getGender());
        param.setNickName(user.getNickName());
        param.setHeadImgId(user.getHeadIconId());
        param.setBackgroundId(user.getBackgroundId());
        param.setMood(user.getMood());
        param.setIsBindSina(user.getIsBindSina());
        param.setIsBindQQ(user.getIsBindQQ());
        param.setIsBindWeiXi(user.getIsBindWeiXi());
        param.setMobile(user.getBindPhone());
        param.setWhichPart(whichPartId);
        param.setPotition(positionId);
        param.setCareer(careerId);
        // Both replies go through the handler, so handleMessage does the view work and the finish.
        api.send(new Response.Listener<LoginUser>() {
            @Override
            public void onResponse(LoginUser data) {
                handler.obtainMessage(MSG_UPDATE_OK, data).sendToTarget();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(MSG_UPDATE_FAIL);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // hideLoading runs for every message, including whats the switch does not handle.
        hideLoading();
        switch (msg.what) {
            case MSG_UPDATE_OK:
                // The returned user is stored before the broadcast goes out.
                ImageLoader.updateLoginUser((LoginUser) msg.obj);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.UPDATE_USER_INFO_ACTION"));
                finish();
                break;
            case MSG_UPDATE_FAIL:
                // The page stays open after a failure, so the user can confirm again.
                showNetworkError();
                break;
        }
        return super.handleMessage(msg);
    }
}
