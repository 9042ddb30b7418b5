/*
 * Settings screen for logout, upgrade checks, cache clearing, sharing and links to other pages.
 * The network calls and the cache clear all report back through the shared handler with codes 0 to
 * 4: logout ok or failed, upgrade result or failure, cache cleared. handleMessage updates the UI
 * and dismisses the matching dialog. The downloading flag ties the upgrade dialog to download
 * broadcasts, and while it is set no new upgrade dialog is shown. initSettings must run before the
 * dialogs, socialService or views are used.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.remote.api.LogoutApi;
import cn.ralnodor.footballD.remote.api.UpgradePkg;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.UpgradePojo;
import cn.ralnodor.footballD.service.DownloadService;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.dialog.LoadingDialog;
import cn.ralnodor.footballD.ui.dialog.ShareDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.util.AppVersion;
import cn.ralnodor.footballD.util.FileUtils;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.OauthHelper;

public class SettingPage extends BaseActivity {

    /**
     * Created in initSettings; used to remove authorizations on logout and handed to the share
     * dialog.
     */
    private UMSocialService socialService;

    RelativeLayout accountLayout;

    TextView cacheSizeText;

    /**
     * Separate dialogs, so each response dismisses only the one its own request opened.
     */
    private LoadingDialog logoutDialog;
    private LoadingDialog upgradeCheckDialog;

    void initSettings() {
        socialService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        logoutDialog = new LoadingDialog(this, false);
        upgradeCheckDialog = new LoadingDialog(this, false);

        // The account section is only ever shown here and hidden again after a successful logout.
        if (MainApp.getInstance().isLoggedIn()) {
            accountLayout.setVisibility(View.VISIBLE);
        }
        // The size string gets "M" appended; the same formatting is repeated after clearing.
        cacheSizeText.setText(FileUtils.getCacheSize(this) + "M");
    }

    private void requestLogout() {
        new LogoutApi().send(new Response.Listener() {
            @Override
            public void onResponse(Object resultBean) {
                // The local session ends only in the success callback, before code 0 is posted; on
                // failure the user stays logged in.
                MainApp.getInstance().logout();
                Message myMsg = Message.obtain();
                myMsg.what = 0;
                handler.sendMessage(myMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError data) {
                Message myMsg = Message.obtain();
                myMsg.what = 1;
                myMsg.obj = data;
                handler.sendMessage(myMsg);

                Logger.logError("logout account server error:" + data.getMessage());
            }
        });
    }

    private void requestUpgrade() {
        new UpgradePkg().send(new Response.Listener<UpgradePojo>() {
            @Override
            public void onResponse(UpgradePojo data) {
                Message myMsg = Message.obtain();
                myMsg.what = 2;
                myMsg.obj = data;
                handler.sendMessage(myMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError data) {
                Message myMsg = Message.obtain();
                myMsg.what = 3;
                myMsg.obj = data;
                handler.sendMessage(myMsg);

                Logger.logError("upgrade package server error:" + data.getMessage());
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Order: dismiss the dialog, remove the SINA and QQ authorizations, hide the account
            // section, then finishAllActivities runs before the login page starts with its
            // slide-in animation.
            case 0:
                logoutDialog.dismiss();
                deleteOauth(SHARE_MEDIA.SINA);
                deleteOauth(SHARE_MEDIA.QQ);
                accountLayout.setVisibility(View.GONE);
                showErrorCode(0, R.string.account_logout_success);

                finishAllActivities();

                startActivity(new Intent(this, LoginPage_.class));
                overridePendingTransition(R.anim.right_slide_in, 0);
                break;
            case 1:
                logoutDialog.dismiss();
                // Server-side errors show their own message; any other failure shows the
                // server-down text.
                if (msg.obj instanceof ApiException) {
                    showErrorMessage(1, ((ApiException) msg.obj).getMessage());
                } else {
                    showErrorCode(1, R.string.state_server_is_down);
                }
                break;
            case 2:
                upgradeCheckDialog.dismiss();
                // existNew 0 shows the latest-version message. Otherwise the dialog is built but
                // shown only when no download is running, and a downloading notice appears
                // instead. Any exception here, including from a null obj, is only logged.
                UpgradePojo upgrade = (UpgradePojo) msg.obj;
                try {
                    if (upgrade.existNew == 0) {
                        showErrorCode(1, R.string.download_is_latest_version);
                    } else {
                        final ConfirmDialog upgradeDialog = buildUpgradeDialog(upgrade);
                        if (!downloading) {
                            upgradeDialog.show();
                        } else {
                            showErrorCode(1, R.string.download_downloading);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError("get upgrade package from json error:" + e.getMessage());
                }
                break;
            case 3:
                upgradeCheckDialog.dismiss();
                if (msg.obj instanceof ApiException) {
                    showErrorMessage(1, ((ApiException) msg.obj).getMessage());
                } else {
                    showErrorCode(1, R.string.state_server_is_down);
                }
                break;
            case 4:
                // Posted by the background clear task; the size is read again so the text reflects
                // the cleared cache.
                hideLoading();
                cacheSizeText.setText(FileUtils.getCacheSize(this) + "M");
                showErrorMessage(0, getResString(R.string.setting_total_clear));
                break;
        }
        return false;
    }

    private void deleteOauth(final SHARE_MEDIA media) {
        // Skips media without a valid, unexpired authorization. The listener only logs, so the
        // outcome never changes the logout flow.
        if (OauthHelper.isAuthenticatedAndTokenNotExpired(this, media)) {
            socialService.deleteOauth(this, media, new SocializeListeners.SocializeClientListener() {
                @Override
                public void onStart() {
                    Logger.logVerbose("deleteOauth " + media + " start");
                }

                @Override
                public void onComplete(int status, SocializeEntity entity) {
                    Logger.logVerbose("deleteOauth " + media + " complete");
                }
            });
        }
    }

    /**
     * Set by an upgrade confirm click and cleared in onBroadcast; checked before any new upgrade
     * dialog is shown.
     */
    private boolean downloading;

    /**
     * Content shows the current and new version names on two lines. When isForce is 1, confirming
     * also records the force flag and shows loading, and cancelling exits the app. Otherwise
     * confirming only starts the download, and no cancel listener is set.
     */
    private ConfirmDialog buildUpgradeDialog(final UpgradePojo upgrade) {
        ConfirmDialog upgradeDialog = new ConfirmDialog(this, false);
        upgradeDialog.setTitleText(getText(R.string.setting_version_title).toString());
        upgradeDialog.setContentText(getText(R.string.setting_current_version)
                + AppVersion.getVersionName()
                + "\n"
                + getText(R.string.setting_new_version)
                + upgrade.newVn);
        if (upgrade.isForce == 1) {
            upgradeDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloading = true;
                    // Download slot 0 is the same slot onBroadcast checks with
                    // getTaskIdForDownload(0), which is how downloading gets reset.
                    DownloadService.startDownload(SettingPage.this, 0,
                            getResString(R.string.app_updating),
                            getPackageName(),
                            upgrade.downUrl, null);
                    setUpgradeForce(upgrade.isForce);
                    showLoading(false);
                }
            });
            upgradeDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();
                }
            });
        } else {
            upgradeDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloading = true;
                    DownloadService.startDownload(SettingPage.this, 0,
                            getResString(R.string.app_updating),
                            getPackageName(),
                            upgrade.downUrl, null);
                }
            });
        }
        return upgradeDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the same action string that onBroadcast compares against.
        registerAction("com.muji.guidemaster.action.UPDATE_UI_ACTION");
    }

    /**
     * 接收下载服务的广播
     */
    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);

        if (intent.getAction().equals("com.muji.guidemaster.action.UPDATE_UI_ACTION")) {

            // 广播更新的flag
            int flag = intent.getIntExtra("flag", 0);

            // 获取任务的ID
            int id = intent.getIntExtra("id", 0);

            // Flags 11 and 14 both clear downloading, but only when the broadcast id is the task
            // in slot 0. Other tasks or other flags leave it set, and missing extras default to 0.
            switch (flag) {
                case 11:
                    // 升级任务结束后允许再次下载
                    if (DownloadService.getTaskIdForDownload(0) == id) {
                        downloading = false;
                    }
                    break;
                case 14:
                    if (DownloadService.getTaskIdForDownload(0) == id) {
                        downloading = false;
                    }
                    break;
            }

        }
    }

    void openFeedback() {
        PageNavigator.openFeedback(this);
    }

    void openPwdReset() {
        PageNavigator.openPwdReset(this);
    }


    void openFollowChannel() {
        PageNavigator.openFollowChannel(this);
    }

    void openMyEdit() {
        PageNavigator.openMyEdit(this);
    }

    void openFollowPeople() {
        PageNavigator.openFollowListWeb(this,1);
    }

    void openAbout() {
        PageNavigator.openWebAppDefault(this, getResString(R.string.setting_about_us), UriRouter
                .getPageUrl(this, "about"));
    }

    void clearCache() {
        // Compares the formatted text with "0.00", so only that exact string counts as empty; any
        // other value leads to the confirm dialog.
        if (FileUtils.getCacheSize(this).equals("0.00")) {
            Toast.makeText(this, getResString(R.string.cache_no_cache),
                    Toast.LENGTH_SHORT).show();
        } else {

            ConfirmDialog dialog = new ConfirmDialog(this, false).setTitleText(
                    getResString(R.string.setting_clear_cache)).setContentText(
                    getResString(R.string.setting_if_clear_cache)).setConfirmListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading(false);
                            // Clearing runs through TaskRunner and then posts code 4, so hiding
                            // loading and refreshing the size happen in handleMessage.
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils.clearCache(SettingPage.this);
                                    Message myMsg = Message.obtain();
                                    myMsg.what = 4;
                                    handler.sendMessage(myMsg);
                                }
                            });

                        }
                    });
            dialog.show();
        }
    }

    void checkUpgrade() {
        // Shown before the request and dismissed in handleMessage under code 2 or 3.
        upgradeCheckDialog.show();
        requestUpgrade();
    }

    void openNoticeSetting() {
        PageNavigator.openNoticeSetting(this);
    }

    void showRecommendShare() {
        showShareDialog();
    }

    void confirmLogout() {
        // Shown before the request and dismissed under code 0 or 1.
        logoutDialog.show();
        requestLogout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either dialog may still be open if the page closes before a response arrives. The null
        // checks cover a destroy before initSettings ran.
        if (upgradeCheckDialog != null) {
            upgradeCheckDialog.dismiss();
        }
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
    }

    private void showShareDialog() {
        // Created once and reused. It needs socialService from initSettings and is not shown once
        // the page is finishing.
        if (shareDialog == null)
            shareDialog = new ShareDialog(this, socialService);

        if (!isFinishing())
            shareDialog.showWithChannelEntry(false);
    }
}
