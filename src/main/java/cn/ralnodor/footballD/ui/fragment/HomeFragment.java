/*
 * Drives the profile header of the home page and its two web tabs. refreshUserInfo() fills the
 * header from the logged-in user, and images arrive later through imageHandler.
 * onActivityCreated() builds a WebBrowser for each tab in channelTab/topicTab order. The topic tab
 * loads lazily the first time it is selected, tracked by bits in tabFlags. Comment-success
 * broadcasts are forwarded to the commentPoster callback, which HomeActivity supplies through
 * onItemSelected(), so a broadcast before that call has no callback to reach.
 */
package cn.ralnodor.footballD.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.file.FileInfo;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.ui.fragment2.BaseFragment;
import cn.ralnodor.footballD.ui.page.HomeActivity;
import cn.ralnodor.footballD.ui.page.listener.ItemSelectListener;
import cn.ralnodor.footballD.ui.page.listener.RefreshListener;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.MultiTabSelection;
import cn.ralnodor.footballD.ui.widget.ScaleRadioButton;
import cn.ralnodor.footballD.ui.widget.StickyLayout;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.Logger;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//加载个人资料页的顶端部分(如姓名,性别,天数,心情,头像,背景)，以及标签页的切换
public class HomeFragment extends BaseFragment implements RefreshListener,
        ItemSelectListener {

	private View rootView;
	ImageView avatarImage;
	TextView nicknameText;
	ImageView genderImage;
	TextView joinDaysText;
	TextView moodText;
	RelativeLayout headerLayout;

	ImageView backgroundImage;
	StickyLayout stickyLayout;
	ImageView moreButton;
	ImageView starButton;
	/**
	 * 本地登录用户的信息
	 */
	private LoginUser user;
	private MultiTabSelection tabSelection;

	private final int channelTab = 0;
	private final int topicTab = 1;
	private int selectedTab = 0;
	private int tabFlags;

	private ArrayList<WebBrowser> browsers;

	private JsCallback commentPoster;
	private long lastTimestamp = 0;

	public HomeFragment() {
	}

	/**
	 * Receives results from ImageLoader on the main thread. what 98 only logs a path not found
	 * locally. what 99 routes the bitmap by arg1: 100 goes to the avatar, cropped to a circle, and
	 * 101 goes to the background. A null bitmap is ignored.
	 */
	private Handler imageHandler = new Handler() {

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void handleMessage(Message msg) {
			Logger.logDebug("get to load img");

			switch (msg.what) {
			case 98: {
				FileInfo fileInfo = (FileInfo) msg.obj;
				Logger.logVerbose("file(" + fileInfo.path
						+ ") not exist on local storage");
			}
				break;

			case 99: {
				switch (msg.arg1) {
				case 100:
					if (msg.obj != null) {
						Bitmap bitmap = BitmapUtils.toCircleBitmap(getActivity(),(Bitmap)msg.obj);
						avatarImage.setImageBitmap(bitmap);
					}
					break;

				case 101:
					if (msg.obj != null) {
						Bitmap bgBitmap = (Bitmap) msg.obj;
						backgroundImage.setImageBitmap(bgBitmap);
					}
					break;
				}
			}
				break;

			}
		}
	};

	void openUserInfo() {
		MobclickAgent.onEvent(getActivity(), "userinfo_home");
		PageNavigator.openMyEdit(getActivity());
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated only once and detached from its old parent on each call, so
		// the tabs added in onActivityCreated() survive view recreation.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.frag_home_with_tabs, null);

		tabSelection = (MultiTabSelection) rootView.findViewById(R.id.home_tab);

		// 设置评论回调广播
		registerReceiver("local.UPDATE_USER_INFO_ACTION");
		registerReceiver("local.COMMENT_SUCCESS_CALLBACK");

		return detachFromParent(rootView);
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);

		String action = intent.getAction();
		// Profile updates refresh the header only while the fragment is visible.
		if ("local.UPDATE_USER_INFO_ACTION".equals(action) && isVisible()) {
			refreshUserInfo();
		}

		if ("local.COMMENT_SUCCESS_CALLBACK".equals(action)
				&& intent.getStringExtra("page").equals("IndexPage_")) {
			int channelId;
			long topicId;
			long timestamp = intent.getLongExtra("timestamp", 0);

			// Skips repeated broadcasts: if the timestamp equals the last one handled (for example
			// two broadcasts both stamped 1500), only the first reaches the callback.
			if (lastTimestamp == 0 || (timestamp != lastTimestamp)) {
				lastTimestamp = timestamp;
				channelId = intent.getIntExtra("channel_id", -1);
				topicId = intent.getLongExtra("topic_id", -1);

				// Both ids default to -1 when missing, and then nothing is posted; the topic id is
				// passed to the callback as a string.
				if (channelId != -1 && topicId != -1) {
					try {
						commentPoster.apply(Integer.valueOf(channelId), topicId + "");
					} catch (JsCallback.JsCallbackException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	void refreshUserInfo() {
		MainApp app = MainApp.getInstance();

		starButton.setImageDrawable(getResources().getDrawable(
				R.drawable.home_star_selector));

		moreButton.setImageResource(R.drawable.home_more_snap_selector);

		// 是否登录
		if (app.isLoggedIn()) {

			// The stored user also supplies the "vid" extra in onActivityCreated().
			user = app.getLoginUser();

			// 获取头像
			ImageLoader.loadImage(user.getUid(), user.getHeadIcon(),
					imageHandler);

			// 获取背景图片
			ImageLoader.loadImageByType(user.getUid(),
					user.getBackgroundUrl(), 101,
					imageHandler);

			// 设置昵称
			nicknameText.setText(user.getNickName());

			// 获取性别
			genderImage.setBackgroundResource(user.getGender() == 2 ? R.drawable.ic_girl : R.drawable.ic_boy);

			// 获取加入天数
			joinDaysText.setText(getString(R.string.home_join_day,
					user.getJoinDayCount() == 0 ? 1 : user.getJoinDayCount()));

			// 设置个性签名
			moodText.setText(user.getMood());
		}
	}

	void openMore() {
		MobclickAgent.onEvent(getActivity(), "userhome_more ");
		PageNavigator.openSetting(getActivity());
	}

	void openStar() {
		MobclickAgent.onEvent(getActivity(), "userhome_star ");
		PageNavigator.openMyCollect(getActivity());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Returns early when wasResumed() is true, leaving the existing browsers and tabs in place
		// instead of adding them again.
		if (wasResumed()) {
			return;
		}

		// Puts the user's uid under "vid", or 0 when refreshUserInfo() has not yet stored a user.
		getActivity().getIntent().putExtra(
				"vid",
				user == null ? 0 : user.getUid());

		// Added in the order given by channelTab (0) and topicTab (1), because tabs and
		// selectTab() index this list with those constants.
		browsers = new ArrayList<WebBrowser>(2);
		browsers.add(new WebBrowser(getActivity(), "my_channel_topic", true));
		browsers.add(new WebBrowser(getActivity(), "user_topic", false));

		browsers.get(channelTab).setWebViewOnVerticalScrolledListener(
				scrollListener);
		browsers.get(topicTab).setWebViewOnVerticalScrolledListener(
				scrollListener);
		tabSelection.addTab(loadString(R.string.tab_title_sub_channel),
				browsers.get(channelTab));
		tabSelection.addTab(loadString(R.string.tab_title_send_topic),
				browsers.get(topicTab));
		tabSelection.getTabBar().applyTheme();
		tabSelection.getTabBar().setTextStyle(R.style.space_shadow_style);
		tabSelection.setTabsEnabled(true);

		int itemWidth = tabSelection.getItemWidth();
		int indicatorWidth = DensityUtils.dpToPx(getActivity(), 145.0F);
		// Centres the indicator under each tab: with a 540-pixel tab and 145dp at density 3 (435
		// pixels) the margin is (540 − 435) / 2 = 52.
		int tabIndicatorMargin = (itemWidth - indicatorWidth) / 2;


		tabSelection.setTabIndicatorMargin(tabIndicatorMargin);

		tabSelection
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab index is the checked button's position among the group's children, which
                // matches the browser index.
                HomeFragment.this.selectedTab = group.indexOfChild(group
                        .findViewById(checkedId));

                if (selectedTab == channelTab) {
                    MobclickAgent.onEvent(getActivity(), "userhome_tab", "channel");

                } else {
                    MobclickAgent.onEvent(getActivity(), "userhome_tab", "topic");
                }

                selectTab(selectedTab);
                ((ScaleRadioButton) group.getChildAt(selectedTab))
                        .setRedDotStyle(0);
            }
        });
	}

	/**
	 * The channel tab is skipped here; any other tab loads its initial page only on its first
	 * selection. Tab 1 uses flag 2, and once that bit is set in tabFlags later selections do
	 * nothing.
	 */
	protected void selectTab(int tab) {

		if (tab == channelTab) {
			return;
		}

		int flag = (int) Math.pow(2, tab);
		if ((tabFlags & flag) == 0) {
			browsers.get(tab).loadInitialPage();
			tabFlags |= flag;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HomeActivity) {
			// 设置事件监听
			((HomeActivity) activity).setTouchTarget(this);
			((HomeActivity) activity).setResultListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {

		// Refresh reloads only the topic tab's browser.
		browsers.get(topicTab).loadInitialPage();

	}

	ScrollableWebView.OnVerticalScrollListener scrollListener = new ScrollableWebView.OnVerticalScrollListener() {

		@Override
		public void onVerticalScrolled(ScrollableWebView webView, int scrollY,
				int oldScrollY) {

			// At scroll offset 0 the sticky layout gets setWebViewControl(false); any other offset
			// passes true.
			if (scrollY == 0) {
				stickyLayout.setWebViewControl(false);
				return;
			}
			stickyLayout.setWebViewControl(true);

		}
	};

    @Override
    public void onItemSelected(JsCallback poster) {
        this.commentPoster = poster;
    };
}
