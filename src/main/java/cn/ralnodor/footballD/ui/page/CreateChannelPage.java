/*
 * Hosts a WebBrowser page for creating a channel and reacts to two local broadcasts. The
 * channel-added action closes the page. A change of bound mobile reloads the initial web page so
 * that it reflects the new binding. showNeedBindDialog offers to open phone verification when
 * binding is needed.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

public class CreateChannelPage extends BaseActivity {

    private ConfirmDialog tipDialog;

    private WebBrowser browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerAction("local.ADD_CHANNEL_SUCCESS_ACTION");
        registerAction("local.BIND_MOBILE_CHANGE_ACTION");
        if(browser == null){
            browser = new WebBrowser(this, "create_channel", false);
        }
        setContentView(browser);
        browser.loadInitialPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        if(intent.getAction().equals("local.ADD_CHANNEL_SUCCESS_ACTION")){
            finish();
        }
        if(intent.getAction().equals("local.BIND_MOBILE_CHANGE_ACTION")){
            browser.loadInitialPage();
        }
    }

    public void showNeedBindDialog(){
        // Built once and reused on later calls.
        if(tipDialog == null){
            tipDialog = new ConfirmDialog(this, false);
            tipDialog.setContentText(getString(R.string.need_bind_phone));
            tipDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Opens verification in bind mode with request code 103.
                    PageNavigator.openVerifyPhoneWithBind(CreateChannelPage.this, 103, "need_bind_phone", false);
                }
            });
        }
        // Skips showing while the activity is finishing, because a dialog cannot attach to a
        // window that is closing.
        if(!isFinishing()){
            tipDialog.show();
        }
    }


}
