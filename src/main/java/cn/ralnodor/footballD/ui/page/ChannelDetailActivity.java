/*
 * Shows one channel's page: a sticky header with banner, avatar and introduction above a
 * scrollable web list, plus add-topic, join and subscribe buttons and a bottom bar. onCreate reads
 * the channel id from the intent, shows loading, requests channel info and registers five local
 * broadcast actions. Results arrive as messages in handleMessage, which stores channelInfo and
 * refreshes the header, topic tip, bottom bar and options menu. Broadcasts about topics, shares,
 * channel edits, login and comments reload the web list or patch the cached channelInfo. Scrolling
 * down quickly hides the bottom bar, and a timer message shows it again a second later.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoSimple;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.dialog.ShareDialog;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView.OnVerticalScrollListener;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.CenterRadioButton;
import cn.ralnodor.footballD.ui.widget.ScaleRadioButton;
import cn.ralnodor.footballD.ui.widget.StickyLayout2;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.Timer;
import java.util.TimerTask;

/**频道详情页面*/
public class ChannelDetailActivity extends ChannelDetailPage implements View.OnClickListener {

	/**
	 * Bound in initViews, reloaded by several broadcasts, and released in onDestroy.
	 */
	private WebBrowser webBrowser;
	
	/**
	 * Built in initViews and shown or dismissed only through toggleMorePopup, so it must exist
	 * before the menu is opened.
	 */
	private PopupWindow morePopup;
	private RelativeLayout errorLayout;
	private ScaleRadioButton errorButton;
	private CenterRadioButton refreshButton;
	/**
	 * One Timer per page, created in initViews and used to schedule hideBottomTask.
	 */
	private Timer timer;
	private Animation slideInAnimation;
	private RelativeLayout bottomLayout;
	/**
	 * Holds only the latest pending task. Each fast downward scroll cancels it and schedules a new
	 * one, so the bar returns 1000 ms after the last such scroll.
	 */
	private TimerTask hideBottomTask;
	private int lastScrollY;
	ImageView    headImage;
	TextView     titleText;
	RelativeLayout headerLayout;
	ImageView    followImage;
	RelativeLayout stickyContainer;
	ImageView      backImage;
	ImageView      stickyBgImage;
	TextView   introText;
	StickyLayout2   stickyLayout;
	private RelativeLayout topicTipLayout;
	/**加入频道提示*/
	private View joinChannelTip;
	/**评论成功回调*/
	private JsCallback commentCallback;

	/**
	 * Sends an analytics event whose label is the channel id turned into a string.
	 */
	void logLogoClick() {
		MobclickAgent.onEvent(this, "channelinfo_logo", "" + channelId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		this.setHomeAsUp(false);
		super.onCreate(savedInstanceState);
		
		// A missing extra gives -1, and that value is still used for the request and for analytics
		// labels.
		channelId = getIntent().getIntExtra("channelId", -1);
		// Keeps the default title when the argument is null or empty.
		if(!TextUtils.isEmpty(getStringArg("title"))){
			this.setTitle(getStringArg("title"));
		}
		showLoading(false);
		requestChannelInfo();
		// Each action registered here has a matching branch in onBroadcast.
		registerAction("local.ADD_TOPIC_SUCCESS_ACTION");
		registerAction("local.SHARE_TOPIC_SUCCESS_ACTION");
		registerAction("local.CHANNEL_INFO_CHANGE_ACTION");
		registerAction("local.USER_STATE_CHANGE_ACTION");
		registerAction("local.COMMENT_SUCCESS_CALLBACK");
	}
	
	@Override
	protected void onBroadcast(Context context, Intent intent) {
		// The branches below are separate ifs, but each tests a different action, so at most one
		// runs for a given intent.
		super.onBroadcast(context, intent);
	    String action = intent.getAction();
		// A topic added here marks the channel as joined, and invalidateOptionsMenu re-runs
		// onPrepareOptionsMenu so the join item is hidden.
		if ("local.ADD_TOPIC_SUCCESS_ACTION".equals(action)) {
			webBrowser.loadInitialPage();
			channelInfo.isJoin = 1;
			invalidateOptionsMenu();
		}
		if("local.SHARE_TOPIC_SUCCESS_ACTION".equals(action)) {
			
			// Reloads only when the share began on this page class; onCustomEvent passes the same
			// simple name to showChannel.
			if(getClass().getSimpleName().equals(intent.getStringExtra("share_from_page"))) {
				webBrowser.loadInitialPage();
			}
			if(shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		}
		if("local.CHANNEL_INFO_CHANGE_ACTION".equals(action)) {
			// Copies just six fields from the simple form. Fields such as bannerUrl, headUrl, type
			// and isOwner keep their loaded values.
			ChannelInfoSimple channelInfo = intent.getParcelableExtra("channel_info");
			this.channelInfo.isJoin = channelInfo.isJoin;
			this.channelInfo.isOpen = channelInfo.isOpen;
			this.channelInfo.title = channelInfo.title;
			this.channelInfo.channelTags = channelInfo.channelTags;
			this.channelInfo.introduction = channelInfo.introduction;
			this.channelInfo.curMember = channelInfo.curMember;
			updateBottomBar();
		}
		if ("local.USER_STATE_CHANGE_ACTION".equals(action)) {
			// Only a login refreshes the list and the channel info; a logout leaves the page as it
			// is.
			if(MainApp.getInstance().isLoggedIn()) {
				showLoading(false);
				webBrowser.loadInitialPage();
				requestChannelInfo();
			}
		}
		//APP - 评论回调
		if("local.COMMENT_SUCCESS_CALLBACK".equals(action)) {
			//如果去评论当前页面回调给频道详情列表
			if(this.getClass().getSimpleName().equals(intent.getStringExtra("page"))) {
				// -1 marks a missing extra, and the JS callback fires only when both ids are
				// present. The channel id is boxed, and the topic id is passed as a string.
				int channelId = intent.getIntExtra("channel_id", -1);
				long topicId = intent.getLongExtra("topic_id", -1L);
				if (channelId != -1 && topicId != -1L) {
					try {
						if (commentCallback != null) {
							commentCallback.apply(Integer.valueOf(channelId), "" + topicId);
						}
					} catch (JsCallbackException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The channelId parameter shadows the field, so the analytics label and the dialog use the id
	 * from the event.
	 */
	@Override
	public void onCustomEvent(int id, long channelId, String from) {
		// The dialog is created once, then reused for later share events.
		if(shareDialog == null) {
			shareDialog = new ShareDialog(this, shareService);
		}
		// Skips showing the dialog while the activity is finishing.
		if(!this.isFinishing()) {
			MobclickAgent.onEvent(this, "channelinfo_share", "" + channelId);
			shareDialog.setWebBrowser(webBrowser);
			shareDialog.showChannel(channelInfo, channelId, from, this.getClass().getSimpleName());
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog and the web view are released before super.onDestroy tears down the activity.
		if(shareDialog != null) {
			shareDialog.dismiss();
		}
		if(webBrowser != null) {
			webBrowser.destroyWebView();
		}
		super.onDestroy();
	}
	
	/**加入频道*/
	void joinChannel() {
		// Joins only when checkLogin returns false; the join button in onClick does the same with
		// the same text.
		if (!checkLogin(this, false)) {
			showLoading(false);
			joinChannel(getResString(R.string.topic_join_channel_success));
		}
	}
	
	/**更多菜单：简介、举报*/
	void openMoreMenu() {
		toggleMorePopup();
	}

	/**弹出下拉菜单*/
	private void toggleMorePopup() {
		if(morePopup.isShowing()) {
			morePopup.dismiss();
		} else {
			// Anchors the menu at the top right of the window, 73 dp down; at density 2.0 that is
			// 146 px.
			morePopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, DensityUtils.dpToPx(this, 73.0F));
		}
	}

	/**
	 * Passes false only when the web content is at its very top (scrollY 0), and true otherwise.
	 */
	OnVerticalScrollListener stickyControlListener = new OnVerticalScrollListener() {
		@Override
		public void onVerticalScrolled(ScrollableWebView webView, int scrollY, int oldScrollY) {
			if (scrollY == 0) {
				stickyLayout.setWebViewControl(false);
			} else {
				stickyLayout.setWebViewControl(true);
			}

		}
	};

	/**
	 * Uses stickyLayout and titleText without assigning them, so both must already be bound when
	 * this runs.
	 */
	void initViews() {
		stickyLayout.setHeadNewH(getResources().getDimension(R.dimen.channel_detail_head_sticky_height));
		webBrowser = (WebBrowser) findViewById(R.id.browser);
		//分享启动服务
		shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
		findViewById(R.id.add_topic_btn).setOnClickListener(this);
		findViewById(R.id.join_channel_btn).setOnClickListener(this);
		findViewById(R.id.subscribe_channel_btn).setOnClickListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		joinChannelTip = findViewById(R.id.join_channel_tip);
		topicTipLayout = (RelativeLayout) findViewById(R.id.topic_tip_relative);
		titleText.setText(getStringArg("title"));
		timer = new Timer();
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_slide_in);
		final Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_slide_out);
		// Runs the sticky control first on every scroll, then the bottom-bar hiding logic.
		OnVerticalScrollListener scrollListener = new OnVerticalScrollListener() {
			
			@Override
			public void onVerticalScrolled(ScrollableWebView webView, int scrollY, int oldScrollY) {
				stickyControlListener.onVerticalScrolled(webView, scrollY, oldScrollY);
				// Only a downward jump of more than 10 px between callbacks hides the bar. For
				// example, 100 to 115 hides it, 100 to 108 does not, and upward scrolls never do.
				if(scrollY > oldScrollY && scrollY - oldScrollY > 10) {
					if(bottomLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.startAnimation(slideOutAnimation);
						bottomLayout.setVisibility(View.GONE);
					}
					lastScrollY = scrollY;
					if(hideBottomTask != null) {
						hideBottomTask.cancel();
					}
					hideBottomTask = new TimerTask() {
						
						@Override
						public void run() {
							// The task runs on the timer's background thread, so it sends message
							// 10 through handler instead of touching bottomLayout directly.
							Message msg = new Message();
							msg.what = 10;
							handler.sendMessage(msg);
						}
					};
					timer.schedule(hideBottomTask, 1000L);
				}
			}
		};
		webBrowser.setWebViewOnVerticalScrolledListener(scrollListener);
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
		errorButton = (ScaleRadioButton) findViewById(R.id.error_btn);
		refreshButton = (CenterRadioButton) findViewById(R.id.refresh_btn);
		refreshButton.setOnClickListener(this);
		morePopup = buildMorePopup(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 10 shows the bottom bar. hideLoading runs after every code, including unknown
		// ones.
		switch (msg.what) {
		// When msg.obj is null, the default join text is used. The page then marks the channel
		// joined and broadcasts type 1 to announce an added channel.
		case msgActionOk:
			showToast(msg.obj == null ? getResString(R.string.topic_join_channel_success) : (String) msg.obj);
			if (channelInfo != null) {
				channelInfo.isJoin = 1;
			}
			updateBottomBar();
			//发送广播 添加或移除频道
			Intent intent = new Intent("local.USER_ADD_REMOVER_CHANNEL");
			intent.putExtra("type", 1);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		case msgActionFail:
			showNetworkError();
			break;
		case msgChannelInfoOk:
			// Clears an error layout left visible by an earlier failed request, for example after
			// the refresh button.
			if(errorLayout.getVisibility() == View.VISIBLE) {
				errorLayout.setVisibility(View.GONE);
			}
			// msg.obj must be a ChannelInfoPojo for msgChannelInfoOk, otherwise the cast throws.
			channelInfo = (ChannelInfoPojo) msg.obj;
			// showTopicTip also calls updateBottomBar, so the bar reflects the new info.
			showTopicTip();
			updateHeader();
			invalidateOptionsMenu();
			break;
		case msgChannelInfoFail:
			// Picks the icon and text by connectivity: a network message when offline, a server
			// message otherwise.
			errorLayout.setVisibility(View.VISIBLE);
			if (!DeviceUtils.isNetworkConnected()) {
				errorButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_connect_wrong), null,
						null);
				errorButton.setText(getResString(R.string.webview_network_not_available));
			} else {
				errorButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_server_wrong), null, null);
				errorButton.setText(getResString(R.string.state_server_sir_sleep));
			}
			break;
		case 10:
			bottomLayout.startAnimation(slideInAnimation);
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		}
		hideLoading();
		return super.handleMessage(msg);
	}

	private void showTopicTip() {
		// The tip appears only for a channel that is neither open nor owned by the user, and hides
		// after 3 seconds; updateBottomBar runs either way.
		if(channelInfo.isOpen == 0 && channelInfo.isOwner == 0) {
			topicTipLayout.setVisibility(View.VISIBLE);
			// The hide runs on handler after 3000 ms, even if the tip is already gone.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					topicTipLayout.setVisibility(View.GONE);
				}
			}, 3000L);
		}
		updateBottomBar();
		
	}

	/*刷新头部信息*/
	private void updateHeader() {
		// Null-guarded because the header can be refreshed before info loads. Each image gets a
		// placeholder drawable and a target view id.
		if(channelInfo != null) {
			introText.setText(channelInfo.introduction);
			loadImage(channelInfo.bannerUrl, R.drawable.space_heard_bg, R.id.sticky_bg_true);
			loadImage(channelInfo.headUrl, R.drawable.ic_launcher, R.id.sticky_head);
		}
	}

	void closePage() {
		finish();
	}
	
	public void onIntroduceClick() {
		openChannelInfo();
	}

	private void openChannelInfo() {
		// Reads channelInfo fields directly, so channel info must already have loaded. channelId
		// is passed separately from the field.
		PageNavigator.openChannelIntroduce(this, new ChannelInfoSimple(channelInfo.channelId, 
				channelInfo.isJoin, channelInfo.curMember, channelInfo.introduction, channelInfo.title, channelInfo.channelTags, channelInfo.isOpen, channelInfo.isOwner), channelId);
		MobclickAgent.onEvent(this, "channelinfo_more", "detail");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//添加主题or竞猜
		case R.id.add_topic_btn:
			// Type 1 opens topic creation and type 2 opens vote creation. Type 3 shows a toast,
			// and any other value does nothing.
			switch (channelInfo.type) {
			case 1:
				MobclickAgent.onEvent(this, "channelinfo_addtopic", "" + channelId);
				PageNavigator.openAddTopicForChannel(this, channelId, channelInfo.title);
				break;
			case 2:
				MobclickAgent.onEvent(this, "channelinfo_addvote", "" + channelId);
				PageNavigator.openAddVote(this, channelId);
				break;
			case 3:
				showToastRes(R.string.topic_cannt_add);
				break;
			}
			break;
		case R.id.join_channel_btn:
			if (!checkLogin(this, false)) {
				showLoading(false);
				joinChannel(getResString(R.string.topic_join_channel_success));
			}
			break;
		case R.id.subscribe_channel_btn:
			if (!checkLogin(this, false)) {
				showLoading(false);
				joinChannel(getResString(R.string.topic_subscribe_channel_success));
			}
			break;
		case R.id.refresh_btn:
			showLoading(false);
			requestChannelInfo();
			break;
		case R.id.introduce_btn:
			openChannelInfo();
			break;
		case R.id.report_btn:
			PageNavigator.openReportChannel(this, channelId);
			// The popup is showing when report is tapped, so toggling it here dismisses it.
			toggleMorePopup();
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items stay hidden until channel info has loaded.
		if(channelInfo == null) {
			menu.findItem(R.id.menu_join).setVisible(false);
			menu.findItem(R.id.menu_menu).setVisible(false);
		} else {
			// A channel not yet joined (isJoin 0) shows the join item and may show the first-time
			// join tip.
			if(channelInfo.isJoin == 0) {
				menu.findItem(R.id.menu_join).setVisible(true);
				showJoinTip();
				menu.findItem(R.id.menu_menu).setVisible(true);
			} else {
				menu.findItem(R.id.menu_join).setVisible(false);
				menu.findItem(R.id.menu_menu).setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**显示加入频道提示*/
	private void showJoinTip() {
		AppSettings preference = MainApp.getInstance().getDataManager();
		// The preference is set as soon as the tip appears, so the tip shows once per install. It
		// then hides after 1500 ms if still visible.
		if (!preference.isJoinChannelEver().get()) {
			joinChannelTip.setVisibility(View.VISIBLE);
			preference.openEditor().joinChannelEverPref().put(true).apply();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (joinChannelTip.getVisibility() == View.VISIBLE) {
						joinChannelTip.setVisibility(View.GONE);
					}
				}
			}, 1500L);
		}
	}
	
	/**
	 * Replaces any earlier callback; the comment broadcast in onBroadcast applies the latest one.
	 */
	public void setCommentCallback(JsCallback commentCallback) {
		this.commentCallback = commentCallback;
	}
	
	/**打开话题*/
	public void openTopic(String title, long topicId, int index) {
		// Passes the cached channelInfo, along with the topic's index and false, to the topic
		// page.
		PageNavigator.openTopicDetailWithChannel(this, index, topicId, title, channelInfo, false);
	}
	
}
