/*
 * Shows a user's profile, chosen by the "vid" argument, with a header, follow controls and a
 * WebBrowser of content. updateViewState sets up the bottom bar and calls loadUserInfo. The
 * response reaches handleMessage as LOAD_USER_INFO, is stored in userInfo and drawn by
 * bindUserInfo, which also starts avatar and background downloads that come back as IMAGE_LOADED.
 * Follow and unfollow requests flip isFollowing when they succeed, and onBroadcast reacts to
 * share, channel, login-state and comment events. A failed profile load or a failed follow closes
 * the page.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.GetUserInfoApi;
import cn.ralnodor.footballD.remote.api.UnfollowUser;
import cn.ralnodor.footballD.remote.api.FollowUser;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.UserInfoPojo;
import cn.ralnodor.footballD.ui.dialog.ShareDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.StickyLayout;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class UserHomePage2 extends BaseActivity {

    /** 头部布局 */
    RelativeLayout headerLayout;

    /** 背景视图 */
    ImageView backgroundView;

    /** 头像控件 */
    ImageView avatarView;

    /** 拖动布局 */
    StickyLayout stickyLayout;

    /** 底部操作项目 */
    LinearLayout bottomBar;

    ImageView backButton;

    /** 用户昵称文本 */
    TextView nicknameText;

    /** 性别小图标 */
    ImageView genderIcon;

    /** 加入天数文本 */
    TextView joinDayText;

    /** 用户心情文本 */
    TextView moodText;

    /** 关注图标 */
    ImageView followIcon;

    /** 关注文本 */
    TextView followText;

    /** 底部关注图标 */
    ImageView bottomFollowIcon;

    /** 主题内容 */
    WebBrowser contentBrowser;


    /** 存放的用户信息 */
    private UserInfoPojo userInfo;

    /** 是否关注该用户 */
    private boolean isFollowing;

    private final int stateNormal = 0;
    private final int stateAlt = 1;
    private int pageState = stateNormal;

    /** 频道是否发生变化 */
    private boolean channelChanged;

    /** 评论提交事件 */
    private JsCallback commentSubmitter;

    void goBack() {
        finish();
    }

    @Override
    public void onCreate(Bundle state) {
        // Registers the login-state and comment-success actions so that onBroadcast receives them.
        // onBroadcast also handles share and channel actions, which this method does not register.
        setHomeAsUp(false);
        super.onCreate(state);
        registerAction("local.USER_STATE_CHANGE_ACTION");
        registerAction("local.COMMENT_SUCCESS_CALLBACK");
    }

    /**
     * 公开主题数减一
     */
    public void decreaseTopicCount() {
        // Does nothing until a profile has been loaded, so calls made before LOAD_USER_INFO are
        // lost.
        if (userInfo != null) {
            userInfo.publicTopicCount--;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 处理绑定的数据，刷新视图
     */
    void updateViewState() {
        // vid is -1 when the argument is missing. On your own profile the bottom bar is hidden and
        // disabled. For other users, or when logged out, it is shown with the back button.
        // bottomFollowIcon is hidden in every branch, and the profile load starts after the
        // visibility is set.
        int vid = getIntArg("vid", -1);
        if (MainApp.getInstance().isLoggedIn()) {
            if (vid == MainApp.getInstance().getLoginUser().getUid()) {
                stickyLayout.setHasBottomBar(false);
                bottomFollowIcon.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            } else {
                stickyLayout.setHasBottomBar(true);
                backButton.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                bottomFollowIcon.setVisibility(View.GONE);
            }
        } else {
            stickyLayout.setHasBottomBar(true);
            backButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomFollowIcon.setVisibility(View.GONE);
        }
        loadUserInfo();
    }

    @Override
    public void onCustomEvent(int id, long time, String eventName) {
        // The share dialog is created on first use and then reused. It gets contentBrowser and
        // this class's simple name as the source page, which onBroadcast compares to decide
        // whether to reload after a share.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, shareService);
        }
        if (!isFinishing()) {
            shareDialog.setWebBrowser(contentBrowser);
            shareDialog.showTopicById(id, time, eventName, getClass().getSimpleName());
        }
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        String action = intent.getAction();
        if ("local.SHARE_TOPIC_SUCCESS_ACTION".equals(action)) {
            //只有分享来源是本页面时才刷新
            if(this.getClass().getSimpleName().equals(intent.getStringExtra("share_from_page"))){
                contentBrowser.loadInitialPage();
            }
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }
        if ("local.USER_ADD_REMOVER_CHANNEL".equals(action)) {
            //标示频道有变化
            int type = intent.getIntExtra("type", -1);
            // Type -1, meaning missing, is ignored. Type 0 decrements the joined-channel count, 1
            // increments it, and 2 adds joinCounts: a count of 5 with type 2 and joinCounts 3
            // becomes 8. Any other type still sets channelChanged, and counts change only once
            // userInfo is loaded.
            if (type != -1) {
                channelChanged = true;
                if (userInfo != null) {
                    if (type == 0) {
                        userInfo.joinChannelCount--;
                    }
                    if (type == 1) {
                        userInfo.joinChannelCount++;
                    } else if (type == 2) {
                        int joinCounts = intent.getIntExtra("joinCounts", 0);
                        userInfo.joinChannelCount += joinCounts;
                    }
                }
            }
        }
        if ("local.USER_STATE_CHANGE_ACTION".equals(action)) {
            // After a login change, your own profile hides the bottom bar, while another user's
            // profile re-queries the follow state. A logged-out state leaves the views as they
            // are.
            int vid = getIntArg("vid", -1);
            if (MainApp.getInstance().isLoggedIn()) {
                if (vid == MainApp.getInstance().getLoginUser().getUid()) {
                    stickyLayout.setHasBottomBar(false);
                    bottomFollowIcon.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                } else {
                    refreshFollowState();
                }
            }
        }

        if ("local.COMMENT_SUCCESS_CALLBACK".equals(action)) {
            // Only comments tagged with the page "UserHomePage_" and carrying both ids reach the
            // JavaScript callback, with the topic id passed as a string. commentSubmitter must be
            // set through setCommentSubmitter before such a broadcast arrives.
            if ("UserHomePage_".equals(intent.getStringExtra("page"))) {
                int channelId = intent.getIntExtra("channel_id", -1);
                long topicId = intent.getLongExtra("topic_id", -1);
                if (channelId != -1 && topicId != -1) {
                    try {
                        commentSubmitter.apply(channelId, "" + topicId);
                    } catch (JsCallback.JsCallbackException e) {
                        // JavaScript callback errors are only printed to the stack trace and are
                        // not shown to the user.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Requests the profile of vid, with the viewer id set to the logged-in uid, or 0 when
        // logged out. Success posts LOAD_USER_INFO, and failure posts PROCESS_FAIL, which closes
        // the page.
        GetUserInfoApi userApi = new GetUserInfoApi();
        //被查看用户id
        userApi.getRequestParam().setUid(getIntArg("vid", -1));
        //查看者id
        if (MainApp.getInstance().isLoggedIn()) {
            userApi.getRequestParam().setViewUid(MainApp.getInstance().getLoginUser().getUid());
        } else {
            userApi.getRequestParam().setViewUid(0);
        }
        userApi.send(
                new Response.Listener<UserInfoPojo>() {
                    @Override
                    public void onResponse(UserInfoPojo userInfoPojo) {
                        Message msg = Message.obtain();
                        msg.what = LOAD_USER_INFO;
                        msg.obj = userInfoPojo;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = Message.obtain();
                        msg.what = PROCESS_FAIL;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * 刷新关注状态
     */
    private void refreshFollowState() {
        // Sends the same request as loadUserInfo but applies only the follow flag. It does this in
        // a posted Runnable instead of a Message, and leaves userInfo unchanged.
        GetUserInfoApi userApi = new GetUserInfoApi();
        //被查看用户id
        userApi.getRequestParam().setUid(getIntArg("vid", -1));
        //查看者id
        if (MainApp.getInstance().isLoggedIn()) {
            userApi.getRequestParam().setViewUid(MainApp.getInstance().getLoginUser().getUid());
        } else {
            userApi.getRequestParam().setViewUid(0);
        }
        userApi.send(
                new Response.Listener<UserInfoPojo>() {
                    @Override
                    public void onResponse(final UserInfoPojo info) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // isFollowing takes the new response's flag only once a profile
                                // has been loaded; otherwise the button is redrawn from the
                                // previous value. A logged-out viewer always sees not followed.
                                if (userInfo != null) {
                                    isFollowing = info.isFollow == 1;
                                }
                                int vid = getIntArg("vid", -1);
                                if (MainApp.getInstance().isLoggedIn()) {
                                    if (vid != MainApp.getInstance().getLoginUser().getUid()) {
                                        updateFollowButton(isFollowing);
                                    }
                                } else {
                                    updateFollowButton(false);
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Errors here only show a toast, and unlike a failed initial load,
                                // the page stays open.
                                if (error instanceof ApiException) {
                                    showToast(error.getMessage());
                                } else {
                                    showToast(getResString(R.string.state_server_is_down));
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * 填充用户信息
     */
    private void bindUserInfo() {
        // isFollowing comes from isFollow == 1. The follow button is drawn for other users'
        // profiles and forced to not followed when logged out, while your own profile leaves it
        // untouched.
        if (userInfo != null) {
            isFollowing = userInfo.isFollow == 1;
        }
        int vid = getIntArg("vid", -1);
        if (MainApp.getInstance().isLoggedIn()) {
            if (vid != MainApp.getInstance().getLoginUser().getUid()) {
                updateFollowButton(isFollowing);
            }
        } else {
            updateFollowButton(false);
        }
        //加载头像
        ImageLoader.downloadImage(userInfo.headIcon, LOAD_AVATAR, handler);
        //加载壁纸
        ImageLoader.downloadImage(userInfo.backgroundUrl, LOAD_BACKGROUND, handler);
        //昵称
        nicknameText.setText(userInfo.nickName);
        //性别
        genderIcon.setBackgroundResource((userInfo.gender == 2 ? R.drawable.ic_girl : R.drawable.ic_boy));
        //加入天数
        joinDayText.setText(getString(R.string.home_join_day, userInfo.joinDayCount != 0 ? userInfo.joinDayCount : 1));

        //用户心情
        moodText.setText(userInfo.mood);

        //设置滚动监听
        contentBrowser.setWebViewOnVerticalScrolledListener(scrollListener);
    }
    //监听事件
    ScrollableWebView.OnVerticalScrollListener scrollListener = new ScrollableWebView.OnVerticalScrollListener() {
        @Override
        public void onVerticalScrolled(ScrollableWebView view, int scrollY, int oldScrollY) {
            //内容不滑动，头部滑动
            if (scrollY == 0) {
                stickyLayout.setWebViewControl(false);
            } else {
                //内容滑动，头部不滑动
                stickyLayout.setWebViewControl(true);
            }
        }
    };


    /**
     * 更新关注按钮状态
     */
    void updateFollowButton(boolean isFollow) {
        // Keeps the header follow icon, its label and the bottom follow icon in the same state.
        if (isFollow) {
            followIcon.setImageResource(R.drawable.ic_follower_pressed);
            followText.setText(getString(R.string.account_has_follow));
            bottomFollowIcon.setImageResource(R.drawable.ic_follower_pressed);
        } else {
            followIcon.setImageResource(R.drawable.ic_follower);
            followText.setText(getString(R.string.account_not_follow));
            bottomFollowIcon.setImageResource(R.drawable.ic_follower);
        }
    }

    /**
     * 点击关注事件
     */
    void onFollowClick(){
        // The request is sent only when checkLogin returns false. The current isFollowing chooses
        // unfollow or follow, and the analytics event is recorded right after sending, before the
        // result is known.
        if (!checkLogin(this, false)) {
            if(isFollowing){
                unfollowUser();
                //友盟统计关注
                MobclickAgent.onEvent(this,"userhome_follow ");
            }else{
                followUser();
                MobclickAgent.onEvent(this, "userhome_unfollow ");
            }
        }
    }
    /**
     * 点击底部关注事件
     */
    void onFollowButtonClick(){
        // Same as onFollowClick, but for the bottom bar's follow control.
        if (!checkLogin(this, false)) {
            if(isFollowing){
                unfollowUser();
                //友盟统计关注
                MobclickAgent.onEvent(this, "userhome_follow ");
            }else{
                followUser();
                MobclickAgent.onEvent(this, "userhome_unfollow ");
            }
        }
    }

    /**
     * 取消关注
     */
    private void unfollowUser(){
        // Unfollows the user named by vid. Success posts UNFOLLOW_USER, and failure posts
        // UNFOLLOW_USER_FAIL with the error in obj.
        UnfollowUser unfollowUser = new UnfollowUser();
        unfollowUser.getUnfollowUserParam().setOuid(getIntArg("vid", -1));
        unfollowUser.send(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        Message msg = Message.obtain();
                        msg.what = UNFOLLOW_USER;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = Message.obtain();
                        msg.what = UNFOLLOW_USER_FAIL;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * 关注
     */
    private void followUser(){
        // Follows the user named by vid. Success posts FOLLOW_USER, and failure posts
        // FOLLOW_USER_FAIL with the error in obj.
        FollowUser followUser = new FollowUser();
        followUser.getFollowUserParam().setOuid(getIntArg("vid", -1));
        followUser.send(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        Message msg = Message.obtain();
                        msg.what = FOLLOW_USER;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = Message.obtain();
                        msg.what = FOLLOW_USER_FAIL;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
        );
    }


    /**
     * Handles every request result and image result on the handler's thread, and always returns
     * false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROCESS_FAIL: {
                //判断是接口返回的错误还是服务器异常
                if (msg.obj instanceof ApiException) {
                    showToast(((ApiException)msg.obj).getMessage());
                } else {
                    showToast(getResString(R.string.state_server_is_down));
                }
                // A profile that cannot be loaded closes the page after the toast.
                this.finish();
            }
            break;
            case IMAGE_LOADED: {
                switch (msg.arg1) {
                    case LOAD_AVATAR:
                        if (msg.obj != null) {
                            // The avatar is cropped to a circle. A null bitmap leaves the current
                            // image in place.
                            avatarView.setImageBitmap(BitmapUtils.toCircleBitmap(this, (Bitmap) msg.obj));
                            Logger.logVerbose("file exist on local storage");
                        }
                        break;
                    case LOAD_BACKGROUND:
                        if (msg.obj != null) {
                            Bitmap bitmap = (Bitmap)msg.obj;
                            backgroundView.setImageBitmap(bitmap);
                        }
                        break;
                }
            }
            break;
            case LOAD_USER_INFO: {
                // userInfo is replaced before binding, so later counter changes from broadcasts
                // apply to the new profile.
                userInfo = (UserInfoPojo)msg.obj;
                bindUserInfo();
            }
            break;
            case UNFOLLOW_USER: {
                // Success toggles isFollowing instead of setting it, so it relies on the flag
                // still being true from when the unfollow was sent.
                isFollowing = !isFollowing;
                updateFollowButton(isFollowing);
            }
            break;
            // An unfollow failure only shows a toast and keeps the page open.
            case UNFOLLOW_USER_FAIL: {
                if (msg.obj instanceof ApiException) {
                    showToast((((ApiException)msg.obj).getMessage()));
                } else {
                    showToast(getResString(R.string.state_server_is_down));
                }
            }
            break;
            case FOLLOW_USER: {
                // As with unfollow, success toggles the flag, which relies on it still being false
                // from when the follow was sent.
                isFollowing = !isFollowing;
                updateFollowButton(isFollowing);
            }
            break;
            case FOLLOW_USER_FAIL: {
                if (msg.obj instanceof ApiException) {
                    showToast(((ApiException)msg.obj).getMessage());
                } else {
                    showToast(getResString(R.string.state_server_is_down));
                }
                // Unlike UNFOLLOW_USER_FAIL, this failure also closes the page.
                this.finish();
            }
            break;
        }
        return false;
    }

    /** 加载用户信息 */
    private static final int LOAD_USER_INFO = 2;
    /** 取消关注 */
    private static final int UNFOLLOW_USER = 4;
    /** 取消关注失败 */
    private static final int UNFOLLOW_USER_FAIL = 5;
    /** 关注用户 */
    private static final int FOLLOW_USER = 0;
    /** 关注用户失败 */
    private static final int FOLLOW_USER_FAIL = 1;
    /** 加载用户信息失败 */
    private static final int PROCESS_FAIL = 3;
    /** 图片加载完成，arg1 为图片类型 */
    private static final int IMAGE_LOADED = 99;
    /** 加载头像 */
    private static final int LOAD_AVATAR = 100;
    /** 加载背景 */
    private static final int LOAD_BACKGROUND = 101;

    /**
     * Stores the JavaScript callback used by the comment-success branch of onBroadcast. It must be
     * set before a matching comment broadcast arrives.
     */
    public void setCommentSubmitter(JsCallback commentSubmitter) {
        this.commentSubmitter = commentSubmitter;
    }
}
