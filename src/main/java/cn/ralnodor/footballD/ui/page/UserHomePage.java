/*
 * Shows the profile of the user whose uid comes in the "vid" argument: a header with avatar,
 * nickname, gender, join days and mood, plus two web-backed tabs for joined channels and published
 * topics. Network calls for profile, follow and unfollow post their results to the shared handler
 * as numbered messages, and handleMessage applies them on the handler's thread. Message 2 binds
 * the profile and builds the tabs, so userInfo and tabPages stay null until it arrives. Local
 * broadcasts registered in onCreate adjust the channel count, reload the topic tab after sharing
 * and redo the follow state after login changes. onResume consumes the needsRefresh flag those
 * broadcasts set.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.api.FollowUser;
import cn.ralnodor.footballD.remote.api.GetUserInfoApi;
import cn.ralnodor.footballD.remote.api.UnfollowUser;
import cn.ralnodor.footballD.remote.pojo.UserInfoPojo;
import cn.ralnodor.footballD.ui.dialog.ShareDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.MultiTabSelection;
import cn.ralnodor.footballD.ui.widget.StickyLayout;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserHomePage extends BaseActivity {
    /**
     * Tab indexes double as positions in tabPages and in the tab bar, and as bit positions in
     * loadedTabs.
     */
    private final int TAB_CHANNEL = 0;
    private final int TAB_TOPIC = 1;
    /**
     * Updated from the tab group's checked child index; starts on the channel tab.
     */
    private int currentTab = TAB_CHANNEL;
    /**
     * Null until bindUserInfo runs; onResume checks for that before reloading a page.
     */
    private ArrayList<WebBrowser> tabPages;
    private UserInfoPojo userInfo;
    /**
     * Set from isFollow == 1 when the profile is bound and flipped locally after each successful
     * follow or unfollow call.
     */
    private boolean isFollowing;
    private JsCallback topicManager;
    /**
     * Bit 2^tab is set once that tab's initial page has loaded; the channel tab's bit is never set
     * because loadTabOnce returns early for it.
     */
    private int loadedTabs; // bitmap for tab flags
    /**
     * Set by the channel add/remove broadcast and cleared in onResume after the tab title and,
     * when visible, the channel page are refreshed.
     */
    private boolean needsRefresh; // flag for whether needs to refresh

    // top bar ui
    ImageView headIcon;
    TextView nicknameText;
    ImageView genderIcon;
    TextView joinDayText;
    TextView moodText;
    RelativeLayout headerLayout;
    ImageView backgroundImage;
    StickyLayout stickyLayout;

    // bottom bar ui
    LinearLayout actionBar; // action bar needs to be visible only when others page
    /**
     * Kept in step with followIcon by updateFollowButton even though the layout code hides it.
     */
    ImageView followIconBottom;
    ImageView followIcon;
    TextView followText;
    ImageView backButton;

    MultiTabSelection tabSelection;


    void goBack() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHomeAsUp(false);
        super.onCreate(savedInstanceState);
        // The four actions registered here are the ones onBroadcast checks for.
        registerAction("local.SHARE_TOPIC_SUCCESS_ACTION");
        registerAction("local.USER_ADD_REMOVER_CHANNEL");
        registerAction("local.USER_STATE_CHANGE_ACTION");
        registerAction("local.COMMENT_SUCCESS_CALLBACK");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The channel count may have changed while the page was in the background; the tab title
        // uses userInfo.joinChannelCount as already adjusted by the broadcast.
        if (needsRefresh) {
            // card pages need refresh

            if (userInfo != null) {
                // refresh tab text
                tabSelection.getTabBar().getTabButton(0).setText(getString(R.string.tab_title_join_channel, userInfo.joinChannelCount));
            }

            // Only a visible channel page is reloaded; the flag below is cleared either way.
            if (currentTab == TAB_CHANNEL && tabPages != null) {
                // refresh now, then reset refresh flag
                tabPages.get(0).loadUri("user_channel");
            }

            needsRefresh = false;
        }
    }


    /**
     * Proceeds only when checkLogin returns false. When already following it calls unfollowUser,
     * which sends UnfollowUser (messages 4 and 5); otherwise followUser sends FollowUser
     * (messages 0 and 1). Success flips isFollowing locally instead of rereading it.
     */
    void onFollowClick() {
        // A true result from checkLogin skips everything; this if has no braces, so the whole
        // if/else below is its body.
        if (!checkLogin(this, false))
            if (isFollowing) {
                //cancel follow
                unfollowUser();
                MobclickAgent.onEvent(this, "userhome_follow ");
            } else {
                //follow
                followUser();
                MobclickAgent.onEvent(this, "userhome_unfollow ");
            }

    }

    /**
     * Same flow as onFollowClick: guard on checkLogin, then unfollow or follow depending on the
     * current isFollowing.
     */
    void onFollowTap() {
        if (!checkLogin(this, false))
            if (isFollowing) {
                //cancel follow
                unfollowUser();
                MobclickAgent.onEvent(this, "userhome_follow ");
            } else {
                //follow
                followUser();
                MobclickAgent.onEvent(this, "userhome_unfollow ");
            }

    }


    /**
     * Chooses the bar layout from the login state and whether vid equals the logged-in uid, then
     * starts the profile request. Example: logged in as uid 7, vid 7 hides the action bar, while
     * vid 9 shows it with the back button. The tabs are built only when message 2 arrives.
     */
    void updateViewState() {
        int vid = getIntArg("vid", -1);

        // The user's own page hides the bottom bar. Other users' pages and visitors get the action
        // bar with the back icon. followIconBottom is hidden in every case.
        if (MainApp.getInstance().isLoggedIn()) {
            if (vid == MainApp.getInstance().getLoginUser().getUid()) {
                //my personal page
                stickyLayout.setHasBottomBar(false);
                followIconBottom.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
            } else {
                //other's personal page
                stickyLayout.setHasBottomBar(true);
                backButton.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.VISIBLE);
                followIconBottom.setVisibility(View.GONE);
            }
        } else {
            //not login
            stickyLayout.setHasBottomBar(true);
            backButton.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);
            followIconBottom.setVisibility(View.GONE);
        }

        // Runs whichever branch was taken; the response is applied later through handleMessage.
        loadUserInfo();

    }

    @Override
    public void onCustomEvent(int channelId, long topicId, String url) {
        // The dialog is created once and reused for later events.
        if (shareDialog == null)
            shareDialog = new ShareDialog(this, shareService);

        // Skipped while the activity is finishing, so no dialog is shown on a closing window.
        if (!isFinishing()) {
            shareDialog.setWebBrowser(tabPages.get(TAB_TOPIC));
            // The simple class name passed here is what SHARE_TOPIC_SUCCESS_ACTION compares with
            // its share_from_page extra, so only a share started from this page reloads the topic
            // tab.
            shareDialog.showTopicById(channelId, topicId, url, getClass().getSimpleName());
        }
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        final String action = intent.getAction();

        if ("local.SHARE_TOPIC_SUCCESS_ACTION".equals(action)) {
            // receive share topic success broadcast
            if (getClass().getSimpleName().equals(intent.getStringExtra("share_from_page"))) {
                //load my publish topic list
                tabPages.get(TAB_TOPIC).loadInitialPage();
            }
            // dismiss dialog
            if (shareDialog != null && shareDialog.isShowing())
                shareDialog.dismiss();
        }

        if ("local.USER_ADD_REMOVER_CHANNEL".equals(action)) {
            // A type of -1 means the extra is missing, and the broadcast is ignored.
            int intExtra = intent.getIntExtra("type", -1);
            if (intExtra != -1) {
                needsRefresh = true;

                // needsRefresh is set even while userInfo is null, in which case the count is left
                // alone. Example: count 5 with type 2 and joinCounts 3 becomes 8; type 0 makes it
                // 4.
                if (userInfo != null) {
                    if (intExtra == 0) {
                        // type==0 // delete this channel(-1)
                        userInfo.joinChannelCount--;
                    }
                    // This if is separate from the type 0 check, but type 0 matches neither branch
                    // here, so at most one adjustment applies per broadcast.
                    if (intExtra == 1) {
                        // type==1 // add this channel(+1)
                        userInfo.joinChannelCount++;
                    } else if (intExtra == 2) {
                        // type==2 // more channel will be added(+joinCounts)
                        userInfo.joinChannelCount += intent.getIntExtra("joinCounts", 0);
                    }
                }
            }
        }
        // login state changed: update own page layout or reload follow state
        if ("local.USER_STATE_CHANGE_ACTION".equals(action)) {
            // Only the logged-in case is handled; after a logout nothing on the page changes here.
            int vid = getIntArg("vid", -1);
            if (MainApp.getInstance().isLoggedIn()) {
                if (vid == MainApp.getInstance().getLoginUser().getUid()) {
                    stickyLayout.setHasBottomBar(false);
                    followIconBottom.setVisibility(View.GONE);
                    actionBar.setVisibility(View.GONE);
                } else {
                    // Another user's page after login: fetch the profile again only to refresh the
                    // follow state, without rebuilding the tabs.
                    loadUserInfoWithFollowState();

                }
            }

        }

        // The page extra must name this class, so comment callbacks meant for other pages are
        // ignored.
        if ("local.COMMENT_SUCCESS_CALLBACK".equals(action) && getClass().getSimpleName().equals(intent.getStringExtra("page"))) {
            int channealId = intent.getIntExtra("channel_id", -1);
            long topicId = intent.getLongExtra("topic_id", -1);
            // Both ids must be present, with -1 as the default for a missing extra; the topic id
            // reaches the JavaScript callback as a string.
            if (channealId != -1 && topicId != -1)
                try {
                    topicManager.apply(channealId, "" + topicId);
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * load user info by vid
     */
    private void loadUserInfo() {
        // Requests the profile of vid as seen by the current viewer. Nothing is applied here:
        // success posts message 2 with the pojo and failure posts message 3 with the error, both
        // handled in handleMessage.
        GetUserInfoApi api = new GetUserInfoApi();
        api.getRequestParam().setUid(getIntArg("vid", -1));
        // when visitor, viewUid will be 0
        if (MainApp.getInstance().isLoggedIn())
            api.getRequestParam().setViewUid(MainApp.getInstance().getLoginUser().getUid());
        else
            api.getRequestParam().setViewUid(0);

        api.send(new Response.Listener<UserInfoPojo>() {
            @Override
            public void onResponse(UserInfoPojo userInfoPojo) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = userInfoPojo;

                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = error;

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * reload follow state after the login state changed
     */
    private void loadUserInfoWithFollowState() {
        // Same request as loadUserInfo, but the result is applied in a posted Runnable instead of
        // a numbered message, and a failure only shows a toast instead of closing the page.
        GetUserInfoApi api = new GetUserInfoApi();
        api.getRequestParam().setUid(getIntArg("vid", -1));
        if (MainApp.getInstance().isLoggedIn())
            api.getRequestParam().setViewUid(MainApp.getInstance().getLoginUser().getUid());
        else
            api.getRequestParam().setViewUid(0);

        api.send(new Response.Listener<UserInfoPojo>() {
            @Override
            public void onResponse(final UserInfoPojo userInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check is on the field, while the value comes from the response
                        // parameter of the same name; the field is not replaced, so the header
                        // keeps its earlier data.
                        if (UserHomePage.this.userInfo != null)
                            isFollowing = userInfo.isFollow == 1;

                        // A visitor always sees the not-followed state; on the viewer's own page
                        // the button is left untouched.
                        int vid = getIntArg("vid", -1);
                        if (MainApp.getInstance().isLoggedIn()) {
                            if (vid != MainApp.getInstance().getLoginUser().getUid()) {
                                //other's personal page
                                updateFollowButton(isFollowing);
                            }
                        } else
                            updateFollowButton(false);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error instanceof ApiException)
                            showToast(error.getMessage());
                        else
                            showToast(getResString(R.string.state_server_is_down));
                    }
                });
            }
        });
    }

    /**
     * Binds the profile stored by message 2 and builds both tab pages; each call adds two more
     * tabs to tabSelection.
     */
    private void bindUserInfo() {
        if (userInfo != null)
            isFollowing = (userInfo.isFollow == 1);

        int vid = getIntArg("vid", -1);
        if (MainApp.getInstance().isLoggedIn()) {
            if (vid != MainApp.getInstance().getLoginUser().getUid()) {
                //other's personal page
                updateFollowButton(isFollowing);
            }
        } else
            updateFollowButton(false);

        // The codes 100 and 101 are what handleMessage matches as arg1 of message 99, where the
        // head icon is made circular and the background is set as it is.
        ImageLoader.downloadImage(userInfo.headIcon, 100, handler);
        ImageLoader.downloadImage(userInfo.backgroundUrl, 101, handler);
        nicknameText.setText(userInfo.nickName);
        // Gender 2 picks the girl icon; any other value, including 0, picks the boy icon.
        genderIcon.setBackgroundResource(userInfo.gender == 2 ? R.drawable.ic_girl : R.drawable.ic_boy);
        // A join day count of 0 is shown as 1; 12 is shown as 12.
        joinDayText.setText(getString(R.string.home_join_day, (userInfo.joinDayCount == 0 ? 1 : userInfo.joinDayCount)));
        moodText.setText(userInfo.mood);

        // The list order must match TAB_CHANNEL and TAB_TOPIC, since both constants index into it
        // and into the tab bar.
        tabPages = new ArrayList<WebBrowser>(2); // array length is TAB COUNT
        WebBrowser channelPage = new WebBrowser(this, "user_channel", true);
        WebBrowser topicPage = new WebBrowser(this, "user_topic", false);
        // Both pages report vertical scrolls to the same scrollListener, which toggles the sticky
        // layout's web view control.
        channelPage.setWebViewOnVerticalScrolledListener(scrollListener);
        topicPage.setWebViewOnVerticalScrolledListener(scrollListener);
        tabPages.add(channelPage);
        tabPages.add(topicPage);
        tabSelection.addTab(getString(R.string.tab_title_join_channel, userInfo.joinChannelCount), tabPages.get(TAB_CHANNEL));
        tabSelection.addTab(getString(R.string.tab_title_public_topic, userInfo.publicTopicCount), tabPages.get(TAB_TOPIC));
        tabSelection.getTabBar().applyTheme();
        tabSelection.getTabBar().setTextStyle(R.style.space_shadow_style);
        tabSelection.setTabsEnabled(true);
        // Centers a 145dp indicator inside each tab item: with an item 540px wide and 145dp at
        // density 2.0 giving 290px, the margin on each side is (540 - 290) / 2 = 125px.
        int width = DensityUtils.dpToPx(this, 145.0F);
        int p = (tabSelection.getItemWidth() - width) / 2;
        tabSelection.setTabIndicatorMargin(p);

        tabSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // currentTab is read before it is updated below, so the logged label names the tab
                // that was showing before the switch.
                if (currentTab == TAB_CHANNEL) {
                    MobclickAgent.onEvent(UserHomePage.this, "userhome_tab", "channel");
                } else {
                    MobclickAgent.onEvent(UserHomePage.this, "userhome_tab", "topic");
                }

                // The checked radio id is turned into its child position, which is used as the tab
                // index.
                currentTab = group.indexOfChild(group.findViewById(checkedId));
                loadTabOnce(currentTab);
            }
        });
    }

    /**
     * Only swaps images and text; callers pass the state, so it does not read isFollowing itself.
     */
    void updateFollowButton(boolean isFollow) {
        if (isFollow) {
            followIcon.setImageResource(R.drawable.ic_follower_pressed);
            followText.setText(getString(R.string.account_has_follow));
            followIconBottom.setImageResource(R.drawable.ic_follower_pressed);
        } else {
            followIcon.setImageResource(R.drawable.ic_follower);
            followText.setText(getString(R.string.account_not_follow));
            followIconBottom.setImageResource(R.drawable.ic_follower);
        }
    }

    /**
     * Targets the vid argument as ouid; success posts message 4 and failure posts message 5.
     */
    private void unfollowUser() {
        UnfollowUser unfollowUserApi = new UnfollowUser();
        unfollowUserApi.getUnfollowUserParam().setOuid(getIntArg("vid", -1));
        unfollowUserApi.send(new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = o;

                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = error;

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Success posts message 0 and failure posts message 1; unlike the unfollow failure, message 1
     * also closes the page.
     */
    private void followUser() {
        FollowUser followUserApi = new FollowUser();
        followUserApi.getFollowUserParam().setOuid(getIntArg("vid", -1));
        followUserApi.send(new Response.Listener() {

            @Override
            public void onResponse(Object o) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = o;

                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = error;

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Loads a tab's first page the first time it is selected. For the topic tab, index 1, the flag
     * is 2^1 = 2: with loadedTabs at 0 the page loads and loadedTabs becomes 2, so later
     * selections skip it.
     */
    protected void loadTabOnce(int tab) {
        if (tab == TAB_CHANNEL)
            // ignore when channel tab
            return;

        // Math.pow returns a double, cast back to the int mask; for the two tab indexes the result
        // is exact.
        int flag = (int) Math.pow(2d, tab);
        if ((loadedTabs & flag) == 0) {
            // when tab isn't loaded
            tabPages.get(tab).loadInitialPage();
            loadedTabs |= flag;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 2/3 profile result, 0/1 follow result, 4/5 unfollow result, 99 image download
        // with arg1 100 or 101. Every path returns false.
        switch (msg.what) {
            case 2:
                userInfo = (UserInfoPojo) msg.obj;
                bindUserInfo();
                break;
            // Without a profile the page has no tabs, so a load failure shows the API message, or
            // a generic server-down text for other errors, and closes the page.
            case 3:
                if (msg.obj instanceof ApiException)
                    showToast(((ApiException) msg.obj).getMessage());
                else
                    showToast(getResString(R.string.state_server_is_down));
                finish();
                break;

            case 0:
                // Flipped locally, so a follow success turns false into true and the button
                // follows.
                isFollowing = !isFollowing;
                updateFollowButton(isFollowing);
                break;
            case 1:
                if (msg.obj instanceof ApiException)
                    showToast(((ApiException) msg.obj).getMessage());
                else
                    showToast(getResString(R.string.state_server_is_down));
                // A failed follow also closes the page, like a failed profile load.
                finish();
                break;

            case 4:
                isFollowing = !isFollowing;
                updateFollowButton(isFollowing);
                break;
            case 5:
                if (msg.obj instanceof ApiException)
                    showToast(((ApiException) msg.obj).getMessage());
                else
                    showToast(getResString(R.string.state_server_is_down));
                // A failed unfollow only shows the toast; the page stays open and isFollowing is
                // unchanged.
                break;

            case 99:
                switch (msg.arg1) {
                    case 100:
                        // A null bitmap leaves the current image in place.
                        if (msg.obj != null) {
                            Bitmap bm = BitmapUtils.toCircleBitmap(this, (Bitmap) msg.obj);
                            headIcon.setImageBitmap(bm);
                            Logger.logVerbose("file exist on local storage");
                        }
                        break;
                    case 101:
                        if (msg.obj != null) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            backgroundImage.setImageBitmap(bitmap);
                        }
                        break;
                }

                return false;
        }

        return false;
    }

    /**
     * A scroll report with l equal to 0 clears the sticky layout's web view control, and any other
     * l sets it.
     */
    ScrollableWebView.OnVerticalScrollListener scrollListener = new ScrollableWebView.OnVerticalScrollListener() {

        @Override
        public void onVerticalScrolled(ScrollableWebView view, int l, int t) {
            if (l == 0) {
                stickyLayout.setWebViewControl(false);
            } else {
                stickyLayout.setWebViewControl(true);
            }
        }
    };
}
