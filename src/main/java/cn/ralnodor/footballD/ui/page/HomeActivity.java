/*
 * Runs the home screen: a five-tab FragmentTabHost at the bottom, a logo view laid over the window
 * decor, and a search dialog opened from the action bar home button. Start-up sends a
 * join-day-count request when the stored time is missing or from another day, and an upgrade check
 * when more than five days have passed. Network callbacks and a Timer post messages to the
 * inherited handler, whose handleMessage stores the join day count (what 10) or slides the footer
 * back in (what 20). Broadcasts update the red dot on the message tab, refresh fragments after a
 * share and record a requested tab. Fragments register their callbacks through the setters.
 */
package cn.ralnodor.footballD.ui.page;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.config.LoginUserDao;
import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.persis.image.ImageLoader;
import cn.ralnodor.footballD.persis.image.ImageLoader.TypeCallback;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.api.UpdateJoinDayCount;
import cn.ralnodor.footballD.remote.api.UpgradePkg;
import cn.ralnodor.footballD.remote.pojo.UpgradePojo;
import cn.ralnodor.footballD.service.notice.NoticeManager;
import cn.ralnodor.footballD.ui.dialog.AddTopicTypeDialog;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.dialog.SearchDialog;
import cn.ralnodor.footballD.ui.fragment.CommendChannelFragment;
import cn.ralnodor.footballD.ui.fragment.InjectedSpecialListFragment;
import cn.ralnodor.footballD.ui.fragment.MessageFragment;
import cn.ralnodor.footballD.ui.fragment.ProfileFragment;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.listener.ActionCallback;
import cn.ralnodor.footballD.ui.page.listener.ItemSelectListener;
import cn.ralnodor.footballD.ui.page.listener.PositionListener;
import cn.ralnodor.footballD.ui.page.listener.RefreshListener;
import cn.ralnodor.footballD.ui.page.listener.SizeChangeListener;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.ScaleTextView;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.ExifUtil;
import cn.ralnodor.footballD.util.LoginUserCache;
import cn.ralnodor.footballD.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页入口
 */
public class HomeActivity extends BaseActivity {

    /**
     * Message code shared by the reshow TimerTask and handleMessage; receiving it slides the
     * hidden footer tabs back in.
     */
    private final int showFooterMsg = 20;

    /** scroll distance beyond which the footer bar is hidden */
    private final int scrollThreshold = 10;

    private final int minScrollDelta = 11;


    /**
     * Tabs carry tags footer_tab_i0 to footer_tab_i4; position 3 is the message tab whose
     * indicator shows the red dot, position 4 the profile tab.
     */
    FragmentTabHost tabHost;
    FrameLayout contentView;
    View bottomBar;
    private AppSettings userStore;
    /**
     * Time of the previous back press, compared against a 2000 ms window in onKeyDown; 0 until the
     * first press.
     */
    private long lastBackPressTime;
    private View logoView;  //首页头部整个logo

    /**
     * Requested tab position, where -1 means none; onResume overwrites it from the intent's
     * tab_pos extra and SET_TAB_ACTION broadcasts also write it.
     */
    private int currentTab;

    private SearchDialog searchPanel;

    /**
     * The four callbacks below stay null until a fragment registers one through its setter.
     */
    private RefreshListener shareListener;
    private ActionCallback channelListener;
    private PositionListener newsListener;
    private ItemSelectListener resultListener;
    /**
     * One Timer serves the whole activity; hideTask is the pending reshow task and is replaced on
     * every large downward scroll.
     */
    private Timer timer;
    private Animation slideInAnimation;
    private TimerTask hideTask;
    /**
     * Scroll position recorded each time a large downward scroll schedules the reshow.
     */
    private int lastScrollY;
    private ConfirmDialog loadingDialog4;
    private MainApp app;
    /**
     * Built in setupAnimations; its onScrollChanged hides the footer and schedules the reshow.
     */
    private SizeChangeListener scrollListener;
    /**
     * Shown when a logged-in user taps tab 2; its photo Uri supplies the file path for a camera
     * result.
     */
    private AddTopicTypeDialog photoDialog;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHomeAsUp(false);

        super.onCreate(savedInstanceState);
        // setupActionBar requests a window feature, which Android accepts only before content is
        // added, so it runs before addLogoView and setContentView.
        setupActionBar();
        addLogoView();
        setContentView(R.layout.item_index_content);
        // The offset is the status bar plus action bar height, for example 24 + 56 = 80 px.
        setTouchOffsetY(DeviceUtils.getStatusBarHeight(this) + DeviceUtils.getActionBarHeight(this));

        // userStore is only assigned in initHome, so that must have run before this read.
        // The request is sent when no time is stored or the stored time is not today.
        long lastUpdateTime = userStore.getLastUpdateJoinDayTime().get();
        // Example: a stored time from yesterday fails isSameDay and sends a type 0 request; a
        // stored 0 sends type 1; a time from earlier today sends nothing.
        if ((lastUpdateTime != 0 && !isSameDay(lastUpdateTime))
                || lastUpdateTime == 0) {
            requestJoinDayCount(lastUpdateTime);
        }
        // Bound here and unbound in onDestroy.
        NoticeManager.bind(this);
    }

    /**
     * 初始化配置、底部tab、注册广播等
     */
    void initHome() {
        // app and userStore are assigned first because restoreLoginUser, setupTabs (unread counts)
        // and checkUpgrade all read them.
        app = MainApp.getInstance();
        userStore = app.getDataManager();

        restoreLoginUser();

        setupTabs();

        // Reset to false in onDestroy.
        MainApp.getInstance().setReady(true);
        // onBroadcast below branches on NEW_GUIDE_COUNT, SHARE_TOPIC_SUCCESS, SET_TAB and
        // BOTTOM_ICON_MENU; every action is also passed to super.onBroadcast.
        registerAction("com.muji.guidemaster.action.UPDATE_UI_ACTION");
        registerAction("local.NEW_GUIDE_COUNT_ACTION");
        registerAction("local.INIT_COMPLETE_ACTION");
        registerAction("local.SET_TAB_ACTION");
        registerAction("local.SHARE_TOPIC_SUCCESS_ACTION");
        registerAction("local.BOTTOM_ICON_MENU");

        ensureSearchPanel();
        checkUpgrade();
        photoDialog = new AddTopicTypeDialog(this);
    }

    /**
     * 重置要切换的tab位置
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing tab_pos means a plain pause and resume keeps the user's current tab; only a new
        // intent with tab_pos switches tabs again.
        getIntent().putExtra("tab_pos", -1);
    }

    /**
     * activity新intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes the following onResume read the new intent's tab_pos
        // and news_tab extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final int newsTab;
        boolean fromNewIntent;
        currentTab = getIntent().getIntExtra("tab_pos", -1);

        if (currentTab != -1) {
            tabHost.setCurrentTabByTag(tabTag(currentTab));
            fromNewIntent = true;
        } else {
            fromNewIntent = false;
        }
        if (currentTab == 3) {
            newsTab = getIntent().getIntExtra("news_tab", 0);
            // The sub-tab position is delivered 500 ms later through the handler; if no
            // newsListener is registered by then, the position is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (newsListener != null) {
                        newsListener.onPositionChanged(newsTab);
                    }
                }
            }, 500);
        }
        // Without an explicit tab request, a logged-out user left on tab 3 or 4 is moved to tab 0.
        if (!app.isLoggedIn() && !fromNewIntent) {
            if ((tabHost.getCurrentTab() == 3 || tabHost.getCurrentTab() == 4)) {
                tabHost.setCurrentTabByTag(tabTag(0));
            }
        }
    }

    /**
     * 更新用户加入天数
     */
    private void requestJoinDayCount(long lastUpdateTime) {
        UpdateJoinDayCount updateJoinDayCount = new UpdateJoinDayCount();
        // Type 1 marks the first request ever (no stored time), type 0 a daily repeat.
        if (lastUpdateTime == 0) {
            updateJoinDayCount.getUpdateJoinDayCountParam().setType(1);
        } else {
            updateJoinDayCount.getUpdateJoinDayCountParam().setType(0);
        }
        // The result is passed to handleMessage as message 10 rather than handled here; no error
        // listener is given, so on failure no time is stored and the next onCreate retries.
        updateJoinDayCount.send(new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer integer) {
                Message msg = Message.obtain();
                msg.what = 10;
                msg.obj = integer;
                handler.sendMessage(msg);
            }
        }, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // Storing the current time makes later onCreate calls on the same day skip the
                // request.
                userStore.openEditor().lastUpdateJoinDayTimePref().put(System.currentTimeMillis()).apply();
                app.getLoginUser().setJoinDayCount((Integer) msg.obj);
                LoginUserCache.updateLoginUser(app.getLoginUser());
                break;
            case showFooterMsg:
                // bottomBar becomes visible only when the slide-in ends, while tabHost is shown at
                // once; a new listener replaces the previous one on each reshow.
                slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                tabHost.startAnimation(slideInAnimation);
                tabHost.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The base class also receives every message, including the two handled here.
        return super.handleMessage(msg);
    }

    /**
     * 确认是否同一天
     */
    private boolean isSameDay(long lastUpdateTime) {
        // Compares year, month and day in the default calendar and time zone; 23:59 one day and
        // 00:01 the next give false although only two minutes apart.
        Date oldDate = new Date(lastUpdateTime);
        Date nowDate = new Date();

        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(oldDate);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(nowDate);
        if ((oldCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR))
                && (oldCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH))
                && (oldCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 准备options菜单
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int currentTabPos = tabHost.getCurrentTab();
        // The search item shows only on tabs 0 and 2; invalidateOptionsMenu on every tab change
        // makes this run again.
        if (currentTabPos == 3 || currentTabPos == 4 || currentTabPos == 1) {
            menu.findItem(R.id.menu_search).setVisible(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            menu.findItem(R.id.menu_search).setVisible(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The home item opens the search panel; every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            openSearch();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * 设置ActionBar
     */
    @TargetApi(11)
    private void setupActionBar() {
        // 9: action bar overlay window feature
        supportRequestWindowFeature(9);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void addLogoView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and added straight to the decor view so it sits over the
        // content; the top padding keeps it below the status bar.
        logoView = inflater.inflate(R.layout.logo_view,null);

        logoView.setPadding(0, DeviceUtils.getStatusBarHeight(this), 0, 0);

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(logoView);
    }

    /**
     * Hides or shows the action bar and the logo together; tab changes hide them only on tab 4.
     */
    public void setActionBarVisible(boolean visible) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            if (visible) {
                actionbar.show();
                logoView.setVisibility(View.VISIBLE);
            } else {
                actionbar.hide();
                logoView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 底部tabs设置
     */
    private void setupTabs() {
        // Fragments for the tabs are placed into the content_replace container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.content_replace);

        tabHost.addTab(
                tabHost.newTabSpec(tabTag(0)).setIndicator(
                        createTabIndicator(R.string.title_channel, R.drawable.footer_tab_channel)),
                CommendChannelFragment.class, tabArgs(R.string.title_channel));
        tabHost.addTab(tabHost.newTabSpec(tabTag(1))
                        .setIndicator(createTabIndicator(R.string.title_special_column, R.drawable.footer_tab_spec)),
                InjectedSpecialListFragment.class, tabArgs(R.string.title_special_column));

         // Tab 2 has no fragment class; its click handler shows photoDialog instead of switching
         // to it.
         tabHost.addTab(tabHost.newTabSpec(tabTag(2))
                        .setIndicator(createPublicTabView()), null,
                tabArgs(R.string.title_public));

        // The red dot count is comments + @-mentions + custom notices. For example, 2 + 1 + 0 = 3 > 0 shows
        // the dot.
        int newCount = userStore.getNewCommentCount().get() + userStore.getNewAtCount().get();
        // Example: 2 comments + 1 mention + 0 custom = 3, so the dot shows.
        int topicNewCount = newCount + userStore.getNewCustomCount().get();

        ScaleTextView tabIndicator = (ScaleTextView) createTabIndicator(R.string.title_news, R.drawable.footer_tab_news);
        // show red dot if there are new items
        if (topicNewCount > 0) {
            tabIndicator.setRedDotStyle(1);
        }
        tabHost.addTab(tabHost.newTabSpec(tabTag(3)).setIndicator(tabIndicator),
                MessageFragment.class, tabArgs(R.string.title_news));

        tabIndicator = (ScaleTextView) createTabIndicator(R.string.title_home, R.drawable.footer_tab_home);
        tabHost.addTab(tabHost.newTabSpec(tabTag(4)).setIndicator(tabIndicator),
                ProfileFragment.class, tabArgs(R.string.title_home));

        // These listeners replace the default tab switching: a logged-out tap on tabs 2, 3 or 4
        // opens login, a logged-in tap on tab 2 opens photoDialog, anything else switches tab.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            final int tabIndex = i;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!app.isLoggedIn() && (tabIndex == 4 || tabIndex == 3 || tabIndex == 2)) {
                        PageNavigator.openLoginDefault(HomeActivity.this,false);
                    }else if (tabIndex == 2){
                        photoDialog.show();
                    }
                    else {
                        tabHost.setCurrentTabByTag(tabTag(tabIndex));
                    }
                }
            });
        }
        // Each change sends an analytics event, sets action bar visibility, clears the dot on
        // entering tab 3 and refreshes the options menu.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (tabTag(4).equals(s)) {
                    MobclickAgent.onEvent(HomeActivity.this, "nav_myspace");
                    setActionBarVisible(false);
                } else if (tabTag(3).equals(s)) {
                    MobclickAgent.onEvent(HomeActivity.this, "nav_news");
                    setActionBarVisible(true);
                    ScaleTextView tabTV = (ScaleTextView) tabHost.getTabWidget().getChildAt(3);
                    tabTV.setRedDotStyle(0);
                } else if (tabTag(1).equals(s)) {
                    MobclickAgent.onEvent(HomeActivity.this, "nav_hot");
                    setActionBarVisible(true);
                } else if (tabTag(0).equals(s)) {
                    MobclickAgent.onEvent(HomeActivity.this, "nav_channel");
                    setActionBarVisible(true);
                } else if(tabTag(2).equals(s)){
                    MobclickAgent.onEvent(HomeActivity.this, "nav_public");
                   setActionBarVisible(true);
                }

                // Leaving tab 3 only ever turns the dot on when the counts are above zero; it is
                // cleared only by entering tab 3 or by the NEW_GUIDE_COUNT broadcast.
                if (!tabTag(3).equals(s)) {
                    int newCount = userStore.getNewCommentCount().get() + userStore.getNewAtCount().get();
                    int topicNewCount = newCount + userStore.getNewCustomCount().get();
                    ScaleTextView tabTV = (ScaleTextView) tabHost.getTabWidget().getChildAt(3);
                    if (topicNewCount > 0) {
                        tabTV.setRedDotStyle(1);
                    }
                }
                invalidateOptionsMenu();
            }
        });

        tabHost.getTabWidget().setDividerDrawable(null);

        // With no tab_pos parameter, tab 0 is selected.
        int selectedTab = getIntArg("tab_pos", 0);
        tabHost.setCurrentTabByTag(tabTag(selectedTab));

        // Runs last so the Timer and animations exist once tabs are in place.
        setupAnimations();
    }

    private void setupAnimations() {
        timer = new Timer();
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_slide_in);
        final Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_slide_out);

        scrollListener = new SizeChangeListener() {

            @Override
            public void onScrollChanged(int currentScrollY, int oldScrollY) {
                // Only downward scrolls of more than 10 px hide the footer: 100 to 115 (15) hides,
                // 100 to 108 is ignored, and upward scrolls never hide.
                if (currentScrollY > oldScrollY) {
                    if (currentScrollY - oldScrollY > scrollThreshold) {
                        if (tabHost.getVisibility() == View.VISIBLE) {
                            tabHost.startAnimation(hideAnimation);
                            tabHost.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }
                        lastScrollY = currentScrollY;
                        // Cancelling the earlier task and scheduling a new one 1000 ms out means
                        // the footer reappears one second after the last large scroll, not the
                        // first.
                        if (hideTask != null) {
                            hideTask.cancel();
                        }
                        hideTask = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's background thread, so it hands the
                                // work to the handler rather than touching views.
                                Message msg = new Message();
                                msg.what = showFooterMsg;
                                handler.sendMessage(msg);
                            }
                        };
                        timer.schedule(hideTask, 1000);
                    }
                }
            }
        };
    }

    private String tabTag(int selectedTab) {
        // Example: tabTag(3) gives "footer_tab_i3"; the click handlers, onResume and onTabChanged
        // all rely on this format to match tabs.
        return "footer_tab_i" + selectedTab;
    }

    /**
     * 创建tab的提示界面
     */
    private View createTabIndicator(int textId, int res) {
        LayoutInflater inflater = getLayoutInflater();
        // The indicator is a ScaleTextView so the tab code can later cast it and call
        // setRedDotStyle; the icon goes in the top drawable slot, above the text.
        ScaleTextView imageView = (ScaleTextView) inflater.inflate(R.layout.item_footer_tab_item, null);
        imageView.setText(textId);
        imageView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        return imageView;
    }

    private View createPublicTabView(){
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.item_footer_publicsh_tab_item,null);
        return view;
    }

    /**
     * tab页参数
     */
    private Bundle tabArgs(int headTitle) {
        Bundle bundle = new Bundle();
        // Each tab fragment receives its resolved title string under the key "tag".
        bundle.putString("tag", getResources().getString(headTitle));
        return bundle;
    }

    @TargetApi(11)
    void openSearch() {
        MobclickAgent.onEvent(HomeActivity.this, "channel_search");
        showSearchPanel();
    }

    private void showSearchPanel() {
        // A negative history position means none is set yet, so it is set once from the content
        // height and kept afterwards.
        if (searchPanel.getHistoryPosition() < 0) {
            searchPanel.setHistoryPosition(contentView.getHeight());
        }
        searchPanel.show();
        searchPanel.refreshHistory();
    }

    /**
     * 加载搜索页
     */
    private void ensureSearchPanel() {
        // Created once and reused; onDestroy dismisses it.
        if (searchPanel == null) {
            searchPanel = new SearchDialog(this, true);
        }
    }

    private void restoreLoginUser() {
        if (!app.isLoggedIn()) {
            // When the app holds no logged-in user, the online user is loaded from LoginUserDao.
            app.setLoginUser(LoginUserDao.findOnlineUser());
        }
    }

    /**
     * 更新应用
     */
    private void checkUpgrade() {
        final AppSettings settings = app.getDataManager();
        long lastTime = settings.getLastUpdateTime().get();
        long now = System.currentTimeMillis();
        // 432000000 ms is five days; a check three days ago (259200000 ms) returns here, while a
        // stored 0 always passes.
        if (now - lastTime <= 432000000) {
            Logger.logVerbose("not reach the upgrade time yet.");
            return;
        }
        new UpgradePkg().send(new Response.Listener<UpgradePojo>() {
            @Override
            public void onResponse(UpgradePojo upgradePojo) {

                Intent notifyUpgradeIntent = new Intent("local.UPGRADE_APP_ACTION");
                notifyUpgradeIntent.putExtra("upgradePojo", upgradePojo);
                // The broadcast is sent only when a newer package exists; for a forced upgrade the
                // time is not stored, so every later launch checks again.
                if (upgradePojo.existNew == 1) {
                    // store last check upgrade time if it's not force mode.
                    if (upgradePojo.isForce == 0) {
                        settings.openEditor().lastUpdateTimePref().put(System.currentTimeMillis()).apply();
                    }
                    LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(notifyUpgradeIntent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError netError) {
                Logger.logError("upgrade package server error:" + netError.getMessage());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean didHandle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long currentTime = System.currentTimeMillis();
                // Example: presses at 0, 2500 and 3000 ms show the toast, the toast again, then
                // quit, because the time is updated on every press.
                if (currentTime - lastBackPressTime <= 2000) {
                    // Before finishing, the directory under the app's data folder named by
                    // FileUtil.dirSuffix is deleted.
                    FileUtil.deleteFileAt(getFilesDir().getParent() + File.separator + FileUtil.dirSuffix);
                    finishAllActivities();
                } else {
                    Toast.makeText(this, getText(R.string.state_press_once_to_quit), Toast.LENGTH_SHORT).show();
                }
                lastBackPressTime = currentTime;
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key is consumed and does nothing.
                break;
            default:
                didHandle = super.onKeyDown(keyCode, event);
        }
        return didHandle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses setReady(true) and the NoticeManager binding from start-up.
        MainApp.getInstance().setReady(false);
        NoticeManager.unbind(this);

        // Each dialog still open is dismissed so its window does not outlive the activity.
        if (loadingDialog4 != null) {
            loadingDialog4.dismiss();
        }
        if (searchPanel != null) {
            searchPanel.dismiss();
        }
        if(photoDialog != null){
            photoDialog.dismiss();
        }
    }

    public void setChannelListener(ActionCallback handler) {
        channelListener = handler;

    }

    public void setNewsListener(PositionListener newsListener) {
        this.newsListener = newsListener;
    }

    public void setTouchTarget(RefreshListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setResultListener(ItemSelectListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCustomEvent(int eventId, long publicTopicCount, String topicId) {
        // A topic event arriving while the activity is finishing is ignored; otherwise the topic
        // is shown with this class name as its source.
        if (!isFinishing()) {
            shareDialog.showTopicById(eventId, publicTopicCount, topicId, getClass().getSimpleName());
        }
    }

    @Override
    protected void onBroadcast(Context context, Intent data) {
        super.onBroadcast(context, data);
        String eventName = data.getAction();
        //update new topics count for current page
        if ("local.NEW_GUIDE_COUNT_ACTION".equals(eventName)) {
            int newCount = userStore.getNewCommentCount().get() + userStore.getNewAtCount().get();
            int topicNewCount = newCount + userStore.getNewCustomCount().get();
            ScaleTextView tab = (ScaleTextView) tabHost.getTabWidget().getChildAt(3);

            //hide red dot when current page is news page.
            if (topicNewCount > 0 && tabHost.getCurrentTab() != 3) {
                tab.setRedDotStyle(1);
            } else {
                tab.setRedDotStyle(0);
            }
            // The channel callback is told of new counts after the dot is updated, when one is
            // registered.
            if (channelListener != null) {
                channelListener.onNewCount();
            }
        }

        if ("local.SHARE_TOPIC_SUCCESS_ACTION".equals(eventName)) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            String from = data.getStringExtra("share_from_page");

            // Only shares started from this activity are handled: tab 4 refreshes and tab 3 gets
            // onTopicShared.
            if (getClass().getSimpleName().equals(from)) {
                if (tabHost.getCurrentTab() == 4) {
                    shareListener.onRefresh();
                }
                //发帖成功
                if (tabHost.getCurrentTab() == 3) {
                    channelListener.onTopicShared();
                }
            }
        }
        if ("local.SET_TAB_ACTION".equals(eventName)) {
            // The value is kept only until the next onResume, which replaces it from the intent.
            currentTab = data.getIntExtra("tab_pos", -1);
        }
        if ("local.BOTTOM_ICON_MENU".equals(eventName)) {

        }

    }


    public void notifyItemSelected(cn.pedant.SafeWebViewBridge.JsCallback eventData) {
        // Forwards the JavaScript bridge callback to the registered selection listener; nothing
        // happens when none is set.
        if (resultListener != null) {
            resultListener.onItemSelected(eventData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: photo library, 1337: camera
        if ((requestCode == 1 || requestCode == 1337) && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A null Uri from the gallery result shows the picture error toast instead.
                    Uri uri = data.getData();
                    if(uri != null){
                            final String path = ExifUtil.getPath(this, uri);
                            // The header type decides the route: GIF files are rejected with a
                            // toast posted through the handler, all others open photo processing
                            // with the resolved path.
                            ImageLoader.getInstance().readHeaderFromFile(path, 10, new TypeCallback() {
                                @Override
                                public void onType(String s) {
                                    if (s.equals("GIF")) {
                                       handler.post(new Runnable() {
                                           @Override
                                           public void run() {
                                               showToast(getResString(R.string.error_pic_gif_error));
                                           }
                                       });
                                    } else {
                                        PageNavigator.openPhotoProcess(HomeActivity.this, path);
                                    }
                                }
                            });
                    }else{
                        showToast(getResString(R.string.error_pic_error));
                    }
                    break;
                case 1337:
                    // The camera result carries no data Uri here; the path comes from the Uri
                    // photoDialog prepared before launching the camera.
                    final Uri cameraPicUrl = photoDialog.getPhotoUri();
                    PageNavigator.openPhotoProcess(this, cameraPicUrl.getPath());
                    break;
            }

        }
    }
}
