/*
 * Shows the signed-in user's own space: nickname, gender icon, avatar and a badge for new follows.
 * Its entries open web pages, collections, search and settings, and share a screenshot.
 * initUserCenter registers for user-state and guide-count broadcasts and fills the view;
 * broadcasts then arrive through onBroadcast and refresh either the user data or the badge. The
 * loggedIn field remembers whether user data has been shown, so refreshLoginState can close the
 * page when the app reports a sign-out. The avatar is requested with the inherited handler and
 * applied in handleMessage.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.config.LoginUserDao;
import cn.ralnodor.footballD.persis.file.FileInfo;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.RoundedImgView;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import java.io.File;

public class UserCenterPage extends BaseActivity {
    private boolean loggedIn;

    TextView nicknameView;

    RoundedImgView avatarView;

    private MainApp app;

    TextView infoText;

    ImageView genderIcon;

    ImageView newGuideBadge;

    ImageView badgeView;

    /**
     * The read broadcast goes through LocalBroadcastManager, so only receivers inside this process
     * registered for that action are told.
     */
    void openMyDynamic() {
        PageNavigator.openWebAppDefault(this, getResString(R.string.info_dynamic),
                UriRouter.getPageUrl(this, "my-dynamic"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.NEW_DYNAMIC_READ_ACTION")); // 已读
    }


    void openMyCollect() {
        PageNavigator.openMyCollect(this);
    }

    void openFollow() {
        PageNavigator.openWebAppDefault(this, getResString(R.string.info_follow),
                UriRouter.getPageUrl(this, "my-follow"));
    }

    void openFans() {
        PageNavigator.openWebAppDefault(this, getResString(R.string.info_fans),
                UriRouter.getPageUrl(this, "my-fans"));
        // The fans page sends the same dynamic-read action as openMyDynamic, not a separate one.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.NEW_DYNAMIC_READ_ACTION")); // 已读
    }

    void openComments() {
        PageNavigator.openWebAppDefault(this, getResString(R.string.info_comment),
                UriRouter.getPageUrl(this, "my-comment"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.NEW_COMMENT_READ_ACTION")); // 已读
    }

    void openSearch() {
        PageNavigator.openSearch(this);
    }

    void openSetting() {
        PageNavigator.openSetting(this);
    }

    /**
     * Runs 100 ms later through TaskRunner. NEW_TASK is set on the intent before the chooser is
     * started from the posted runnable.
     */
    void shareApp() {
        TaskRunner.postDelayed(100, new Runnable() {
            @Override
            public void run() {
                File capturePath = BitmapUtils.captureScreenshot(UserCenterPage.this);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResString(R.string.title_my_space));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResString(R.string.title_my_space) + " http://www.baidu.com");
                shareIntent.putExtra("Kdescription", getResString(R.string.title_my_space) + " http://www.baidu.com");

                // When the screenshot capture returns null, the share still goes out with subject
                // and text only.
                if (null != capturePath) {
                    Uri uri = Uri.fromFile(capturePath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, getResString(R.string.control_share)));
            }
        });
    }

    void openMyInfo() {
        PageNavigator.openMyEdit(UserCenterPage.this);
    }

    /**
     * Must run after BaseActivity.onCreate, because registerAction uses the local broadcast
     * manager set up there.
     */
    void initUserCenter() {
        app = MainApp.getInstance();

        registerAction("local.USER_STATE_CHANGE_ACTION");
        registerAction("local.NEW_GUIDE_COUNT_ACTION");

        refreshLoginState();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages arrive through the inherited handler. What 99 carries the avatar Bitmap, and a
        // null object is ignored; what 98 carries a FileInfo for a file missing locally. Returning
        // false lets the Handler's own handleMessage run as well.
        switch (msg.what) {
            case 98:
                FileInfo fileInfo = (FileInfo) msg.obj;
                Logger.logInfo("file(" + fileInfo.path + ") not exist on local storage");
                break;
            case 99:
                if (msg.obj != null) {
                    avatarView.setImageBitmap((Bitmap) msg.obj);
                }
                break;
        }
        return false;
    }

    void openMyHome() {
        PageNavigator.openMyHome(this);
    }

    /**
     * Compares the remembered loggedIn with the app's current state. If user data was shown and
     * the app is now signed out, the page closes. If the app is signed in, user data is reloaded
     * whether or not it was shown before. If nothing was shown and the app is still signed out,
     * nothing happens.
     */
    public void refreshLoginState() {
        if (loggedIn && !app.isLoggedIn()) {
            loggedIn = false;
            finish();
            return;
        } else if (!loggedIn && app.isLoggedIn()) {
            refreshUser();
        } else if (loggedIn && app.isLoggedIn()) {
            refreshUser();
        }
    }

    private void refreshUser() {
        if (!app.isLoggedIn()) {
            app.setLoginUser(LoginUserDao.findOnlineUser());
        }


        updateBadge();

        bindUserInfo();
    }

    private void bindUserInfo() {
        if (app.isLoggedIn()) {
            loggedIn = true;
            LoginUser user = app.getLoginUser();
            if (user.getNickName() != null) {
                nicknameView.setText(user.getNickName());
            }

            // Gender 2 shows the girl icon and any other non-zero value shows the boy icon; 0
            // leaves the icon as it is.
            if (user.getGender() != 0) {
                genderIcon.setBackgroundResource(user.getGender() == 2 ? R.drawable.ic_girl : R.drawable.ic_boy);
            }

            // 加载用户头像
            ImageLoader.loadImage(user.getUid(), user.getHeadIcon(), handler);
        }
    }

    /**
     * Shows the badge only while the stored new-follow count is above zero. GONE keeps the hidden
     * badge from taking layout space.
     */
    private void updateBadge() {
        if (MainApp.getInstance().getDataManager().getNewFollowCount().get() > 0) {
            newGuideBadge.setVisibility(View.VISIBLE);
        } else {
            newGuideBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        // Calling super first keeps BaseActivity's upgrade and download handling working on this
        // page.
        super.onBroadcast(context, intent);
        if ("local.USER_STATE_CHANGE_ACTION".equals(intent.getAction())) {
            refreshLoginState();
        }

        if (intent.getAction().equals("local.NEW_GUIDE_COUNT_ACTION")) {
            updateBadge();
        }
    }
}
