/*
 * Base for the app's activities, holding the behaviour they share. onCreate records the activity
 * in a static list, sets up the local broadcast manager and share dialog, and registers for
 * upgrade and download broadcasts. registerAction lets subclasses add actions, all delivered to
 * the overridable onBroadcast through one lazily built receiver; messages on the shared handler
 * reach handleMessage. The upgrade flow spans several calls: an upgrade broadcast opens a dialog
 * that starts a download, download broadcasts update or hide the loading dialog, and a finished
 * forced download prompts installation. Dialogs are built lazily and reused, and onDestroy
 * dismisses them and unregisters the receiver.
 */
package cn.ralnodor.footballD.ui.page.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.ArgProvider;
import cn.ralnodor.footballD.remote.pojo.UpgradePojo;
import cn.ralnodor.footballD.service.DownloadService;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.dialog.LoadingDialog;
import cn.ralnodor.footballD.ui.dialog.ShareDialog;
import cn.ralnodor.footballD.ui.dialog.TagImageDialog;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.util.AppVersion;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.KeyboardUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

public class BaseActivity extends AppCompatActivity implements Handler.Callback, ArgProvider {


    /***** activity stack *****/
    public static LinkedList<Activity> activityStack = new LinkedList<Activity>();

    /***** messaging *****/
    protected final Handler handler = new Handler(this);
    /**
     * A single receiver is shared by every registered action, so the one unregister call in
     * onDestroy removes all of them.
     */
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;

    public interface ResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public interface StateListener {
        void onStateChanged();
    }

    /***** share *****/
    protected UMSocialService shareService;
    protected ShareDialog shareDialog;

    /***** loading *****/
    private LoadingDialog loadingDialog;
    private TagImageDialog progressDialog;

    /***** login *****/
    private ConfirmDialog loginDialog;

    private boolean homeAsUp = true;

    /**
     * homeAsUp is read in onCreate, so a subclass must call setHomeAsUp(false) before
     * BaseActivity.onCreate runs to keep the up arrow off.
     */
    public void setHomeAsUp(boolean enable) {
        homeAsUp = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (homeAsUp) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Added here and removed in onDestroy, so the list holds created, not yet destroyed
        // activities in creation order. finishAllActivities walks this list.
        activityStack.add(this);

        // The share service is fetched before initShare because the ShareDialog is built with it.
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

        initShare();

        // Every activity registers these two actions, so each live activity receives upgrade and
        // download broadcasts.
        registerAction("local.UPGRADE_APP_ACTION");
        registerAction("com.muji.guidemaster.action.UPDATE_UI_ACTION");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public String getArgValue(String name) {
        // Never returns null. A String extra is used as it is; otherwise a Serializable extra is
        // converted with String.valueOf, and a missing extra gives an empty string. Example: an
        // Integer extra 42 gives "42".
        String value = null;

        try {
            value = getIntent().getStringExtra(name);
        } catch (ClassCastException e) {
            // not a String extra; the serializable value is used below
        }

        if (value == null) {
            Serializable v = getIntent().getSerializableExtra(name);
            value = v != null ? String.valueOf(v) : null;
        }

        return value == null ? "" : value;
    }


    protected String getStringArg(String key) {
        return getIntent().getStringExtra(key);
    }

    /**
     * The extra must be stored as an Integer here, and as a Long for getLongArg. An absent extra
     * gives defaultValue, so getIntArg(key, 1) with no such extra returns 1.
     */
    protected int getIntArg(String key, int defaultValue) {
        Serializable v = getIntent().getSerializableExtra(key);

        return v == null ? defaultValue : (Integer) v;
    }

    public long getLongArg(String key, long defaultValue) {
        Serializable v = getIntent().getSerializableExtra(key);

        return v == null ? defaultValue : (Long) v;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void finish() {
        // The isFinishing guard makes repeated calls harmless. overridePendingTransition(0, 0)
        // turns off the closing animation.
        if (!isFinishing()) {
            super.finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Must be called after onCreate has set localBroadcastManager. Each call adds one filter for
     * the shared receiver.
     */
    protected void registerAction(String action) {
        ensureReceiver();

        localBroadcastManager.registerReceiver(receiver, new IntentFilter(action));
    }

    private void ensureReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcast(context, intent);
                }
            };
        }
    }

    /**
     * Static, so a force flag stored when one activity handles the upgrade is still seen when any
     * activity later gets the download-complete broadcast. The value 1 marks a forced upgrade, as
     * buildUpgradeDialog checks.
     */
    private static int upgradeForce;
    /**
     * Set by the first onlyOnce call to checkGprs in this activity; later onlyOnce calls then
     * return false without a dialog.
     */
    private boolean gprsWarned;
    /**
     * Per activity. It keeps a second upgrade broadcast from opening another dialog until a dialog
     * button clears it.
     */
    private boolean upgradeDialogShowing;

    public void setUpgradeForce(int force) {
        upgradeForce = force;
    }

    protected void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        if ("local.UPGRADE_APP_ACTION".equals(action)) {
            final UpgradePojo upgradePojo = intent.getParcelableExtra("upgradePojo");
            upgradeForce = upgradePojo.isForce;
            // upgradeForce is stored even when the dialog is skipped. The dialog is skipped when
            // one is already open, the context is restricted or the activity is finishing.
            if (!upgradeDialogShowing && !context.isRestricted() && !isFinishing()) {
                upgradeDialog = buildUpgradeDialog(upgradePojo);
                upgradeDialog.show();
                upgradeDialogShowing = true;
            }
        }


        if ("com.muji.guidemaster.action.UPDATE_UI_ACTION".equals(action)) {

            final int flag = intent.getIntExtra("flag", 0);

            final int id = intent.getIntExtra("id", 0);
            // Only the download with task slot 0, the slot the upgrade dialog starts, is handled
            // here; broadcasts for other downloads are ignored.
            if (id == DownloadService.getTaskIdForDownload(0)) {
                switch (flag) {
                    // 下载完成
                    case 11:

                        hideLoading();

                        // 强制升级
                        if (upgradeForce == 1) {
                            // 强制升级不能横屏
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            // Declining installation of a forced upgrade exits the app. Portrait
                            // orientation is released again only after the user confirms.
                            ConfirmDialog installDialog = new ConfirmDialog(this, false);
                            installDialog.setTitleText(getResString(R.string.dialog_title_system_msg)).setContentText(
                                    getResString(R.string.state_force_update)).setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The APK path comes from FileUtil.getApkInfo for this package
                                    // name, the same name passed to startDownload.
                                    Uri data = Uri.fromFile(new File(FileUtil.getApkInfo(getPackageName()).path));

                                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installIntent.setDataAndType(data, "application/vnd.android.package-archive");
                                    startActivity(installIntent);
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }).setCancelListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitApp();
                                }
                            });
                            installDialog.show();

                        }

                        break;
                    case 14:
                        hideLoading();
                        break;
                    case 10:
                        // Example: progress 37 shows the download_downloaded text followed by " 37
                        // %". Nothing changes unless the loading dialog exists and is showing.
                        int progress = intent.getIntExtra("progress", 0);

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(getResString(R.string.download_downloaded) + " " + progress + " %");
                        }
                        break;
                }
            }
        }
    }

    /**
     * The content is the current version name, a line break and the new version name. A forced
     * upgrade (isForce 1) downloads behind a non-cancelable loading dialog and exits the app on
     * cancel. Otherwise the download starts with no loading dialog, and cancel only closes the
     * dialog. Every button clears upgradeDialogShowing so a later broadcast can show a dialog
     * again.
     */
    private ConfirmDialog buildUpgradeDialog(final UpgradePojo upgradePojo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(BaseActivity.this, false);
        confirmDialog.setTitleText(getText(R.string.setting_version_title).toString())
                .setContentText(
                        getText(R.string.setting_current_version) + AppVersion.getVersionName() + "\n" + getText(R
                                .string.setting_new_version) + upgradePojo.newVn);
        if (upgradePojo.isForce == 1) {
            confirmDialog.setConfirmListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    DownloadService.startDownload(BaseActivity.this, 0, getResString(R.string.app_updating), getPackageName(),
                            upgradePojo.downUrl, null);
                    // Recorded here as well, so the completion branch in onBroadcast knows to
                    // prompt installation.
                    setUpgradeForce(upgradePojo.isForce);
                    showLoading(false);
                    upgradeDialogShowing = false;
                }
            });
            confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();
                    upgradeDialogShowing = false;
                }
            });
        } else {
            confirmDialog.setConfirmListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadService.startDownload(BaseActivity.this, 0, getResString(R.string.app_updating), getPackageName(),
                            upgradePojo.downUrl, null);
                    upgradeDialogShowing = false;
                }
            });
            confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    upgradeDialogShowing = false;
                }
            });
        }
        return confirmDialog;
    }


    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so that none stay attached to the destroyed
        // activity. The share dialog also gets unregisterWeixinReceiver.
        activityStack.remove(this);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }

        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
        }

        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog.unregisterWeixinReceiver();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (gprsDialog != null) {
            gprsDialog.dismiss();
        }
        if (floatWindowDialog != null) {
            floatWindowDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reuses one TagImageDialog and updates it with the message and progress value on each call.
     */
    public void showProgress(String msg, int progress) {
        if (progressDialog == null) {
            progressDialog = new TagImageDialog(this);
        }
        progressDialog.showImage(msg, progress);
    }

    public void onCustomEvent(int event, long customId, String customHint) {

    }

    /**
     * Each listed activity is asked to finish and the list is then emptied, so their later
     * onDestroy calls remove nothing.
     */
    protected void finishAllActivities() {
        for (Activity a : activityStack) {
            a.finish();
        }
        activityStack.clear();
    }

    protected void exitApp() {
        finishAllActivities();
        // System.exit ends the whole process right after the finish requests.
        System.exit(0);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // 网络错误提示
    protected void showNetworkError() {

        // Tells a missing connection apart from a server failure by checking connectivity at the
        // time of the call.
        if (!DeviceUtils.isNetworkConnected()) {
            showToast(getResString(R.string.state_network_unavailable));
        } else {
            showToast(getResString(R.string.state_server_is_down));
        }
    }

    protected void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public String getResString(int resId) {
        // Reads the string through the application instance, not this activity.
        return MainApp.getInstance().getResources().getString(resId);
    }

    /**
     * hide keeps the dialog for reuse by the show methods; onDestroy dismisses it.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
    }

    /**
     * The dialog is built only once, so whichever of the three show methods runs first fixes its
     * cancelable setting, tip and search option. Later calls only show it again, and nothing is
     * shown while the activity is finishing.
     */
    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, cancelable);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void showLoadingWithStyle(boolean cancelable, int tip) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, tip, cancelable);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingWithOptions(boolean cancelable, boolean showSearch) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, cancelable, showSearch);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void showErrorCode(int errCode, int msgRes) {
        showErrorMessage(errCode, getResString(msgRes));
    }

    /**
     * Only errMsg is shown, as a short toast; a subclass can override this to use errCode.
     */
    public void showErrorMessage(int errCode, String errMsg) {
        showToast(errMsg);
    }

    private ScrollableWebView touchTarget;
    private ResultListener activityResultListener;
    private StateListener resumeListener;
    private StateListener pauseListener;

    public void setTouchTarget(ScrollableWebView touchTarget) {
        this.touchTarget = touchTarget;
    }

    public ScrollableWebView getTouchTarget() {
        return touchTarget;
    }


    /**
     * Subtracted from the y coordinate of every event forwarded to touchTarget.
     */
    private int touchOffsetY;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result listener sees the result first. Then any Umeng SSO handler registered for
        // this request code completes its authorization, and the default handling runs last.
        if (activityResultListener != null) {
            activityResultListener.onResult(requestCode, resultCode, data);
        }

        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(
                requestCode);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume and pause record this class in MainApp and toggle its enabled flag. The
        // MobclickAgent onResume and onPause calls are paired for analytics session tracking.
        MainApp.getInstance().setLaunchClass(this.getClass());
        MainApp.getInstance().setEnabled(true);

        MobclickAgent.onResume(this);

        if (resumeListener != null) {
            resumeListener.onStateChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MainApp.getInstance().setTargetClass(this.getClass());
        MainApp.getInstance().setEnabled(false);

        MobclickAgent.onPause(this);

        if (pauseListener != null) {
            pauseListener.onStateChanged();
        }
    }

    private void initShare() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, shareService);
        }
    }

    // while a web view is set as touch target, move events are forwarded to it
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A move while a target is set goes to onTouchEvent and is consumed, never reaching this
        // activity's views. Any other action, including a new down, clears the target before
        // normal dispatch, so forwarding lasts only until the gesture's next non-move event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (touchTarget != null) {
                    onTouchEvent(event);
                    return true;
                }
                break;
            default:
                touchTarget = null;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setTouchOffsetY(int touchOffsetY) {
        this.touchOffsetY = touchOffsetY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (touchTarget != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Example: a move at y 500 with touchOffsetY 120 reaches the web view at y
                    // 380; x is unchanged.
                    touchTarget.forwardTouchEvent(MotionEvent.obtain(
                            event.getDownTime(),
                            event.getEventTime(),
                            MotionEvent.ACTION_MOVE,
                            event.getX(),
                            event.getY() - touchOffsetY,
                            event.getMetaState()
                    ));
                    break;
                default:
                    touchTarget.forwardTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), event.getX(), event.getY() - touchOffsetY, event.getMetaState()));
                    // A non-move event ends forwarding once it has been passed on.
                    touchTarget = null;
                    break;
            }
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    public CharSequence getTitleText(int resId) {
        // Above Froyo, the resource's styled text is used directly; older versions build the text
        // from the string through KeyboardUtils.createHtmlText.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? getText(resId) : KeyboardUtils.createHtmlText(getResString(resId));
    }

    /**
     * Returns true when the user is not logged in and the prompt was shown. Returns false when
     * logged in or when context is not an Activity. The dialog is built on first need, so it keeps
     * the context and needFinish of that first call and later calls reuse them.
     */
    public boolean checkLogin(final Context context, final boolean needFinish) {
        boolean needLogin = false;

        if (!MainApp.getInstance().isLoggedIn() && context instanceof Activity) {
            if (loginDialog == null) {
                loginDialog = new ConfirmDialog(context, false);
                loginDialog.setTitleText(context.getString(R.string.dialog_title_tip));
                loginDialog.setContentText(context.getText(R.string.state_not_login).toString()).setConfirmListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                PageNavigator.openLogin(context, needFinish, 1);

                                loginDialog.dismiss();
                            }
                        });
            }

            loginDialog.show();

            needLogin = true;
        }

        return needLogin;
    }

    private ConfirmDialog floatWindowDialog;
    private ConfirmDialog gprsDialog;
    private ConfirmDialog upgradeDialog;

    public void showFloatWindowDialog(final String url){
        if (floatWindowDialog == null) {
            floatWindowDialog = new ConfirmDialog(this, false);
            floatWindowDialog.setTitleText(getString(R.string.dialog_title_warm_tip));
            floatWindowDialog.setContentText(getText(R.string.state_not_float_window).toString());
        }
        // The confirm listener is replaced on every call, so the most recent url is the one
        // opened.
        floatWindowDialog.setConfirmListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PageNavigator.openVideoPlaying(BaseActivity.this,url);
                            }
                    });
        floatWindowDialog.show();
    }

    /**
     * Returns true only when the warning dialog was shown, so the caller can wait for the
     * listener; false means go ahead. Checks run only while the stored mobile-data notify setting
     * is on. With onlyOnce, the first call sets gprsWarned even if no dialog follows, so a later
     * onlyOnce call returns false. Example: with the setting on, Wi-Fi off, mobile data on and a
     * connection present, the dialog shows with this listener.
     */
    public boolean checkGprs(DialogInterface.OnClickListener listener, boolean onlyOnce) {
        boolean showDialog = false;

        AppSettings manager = MainApp.getInstance().getDataManager();

        if (manager.getNotifyGprsType().get()) {
            if (onlyOnce) {
                if (gprsWarned) {
                    return false;
                } else {
                    gprsWarned = true;
                }
            }

            if (DeviceUtils.isMobileDataEnabled() && !DeviceUtils.isWifiEnabled() && DeviceUtils.isNetworkConnected()) {

                if (gprsDialog == null) {
                    gprsDialog = new ConfirmDialog(BaseActivity.this, false);
                    gprsDialog.setTitleText(getString(R.string.dialog_title_warm_tip));
                    gprsDialog.setContentText(getText(R.string.state_use_gprs).toString());
                }
                gprsDialog.setConfirmListener(listener);
                gprsDialog.show();
                showDialog = true;
            }
        }

        return showDialog;
    }

    /**
     * Passes onlyOnce as false, so it warns on every call and neither reads nor sets gprsWarned.
     */
    public boolean checkGprsWithListener(DialogInterface.OnClickListener listener) {
        return checkGprs(listener, false);
    }
}
