/*
 * Runs a live channel's detail page: a foldable video area above a web feed of topics, with a
 * bottom action bar. Every tap goes through one onClick switch, which moves the PlayerState
 * machine between idle, preparing, prepared and pause. Starting a stream is handed to a background
 * HandlerThread. That thread waits on a shared lock until the player's completion or error
 * callback reports idle, so a new start never overlaps a running one. UI work returns to the main
 * thread through the inherited handler, whose handleMessage also takes channel data, join results,
 * the bottom-bar re-show and the controller auto-hide. A wake lock is held while playing, and
 * local broadcasts keep the page in step with other pages.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoSimple;
import cn.ralnodor.footballD.ui.dialog.CommentDialog;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.dialog.ReportDialog;
import cn.ralnodor.footballD.ui.dialog.ShareDialog;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.CenterRadioButton;
import cn.ralnodor.footballD.ui.widget.ScaleRadioButton;
import cn.ralnodor.footballD.ui.widget.floatvideo.FloatVideoWindow;
import cn.ralnodor.footballD.ui.widget.floatvideo.MediaControllerView;
import cn.ralnodor.footballD.ui.widget.floatvideo.OrientationListener;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.KeyboardUtils;
import cn.ralnodor.footballD.util.Logger;

import com.baidu.cyberplayer.core.BVideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the video view's prepared, completion and error callbacks itself. Those callbacks and
 * the view clicks therefore all read and write the same playerState field.
 */
public class LiveChannelDetailPage
		extends ChannelDetailPage
		implements View.OnClickListener,
		BVideoView.OnCompletionListener,
		BVideoView.OnErrorListener,
		BVideoView.OnPreparedListener {
	/**
	 * Bound to playerThread's looper in onCreate, so the blocking wait in handleMessage stalls
	 * only that background thread and never the UI thread.
	 */
	private class PlayerHandler extends Handler {
		public PlayerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts playback of either the local file or the channel stream. If a previous
			// playback is still active, it blocks on lock until onCompletion or onError has set
			// the state to idle, even if that came before the wait.
			case PLAY_WAIT_OTHER:
				// wait until the previous playback has completed or failed
				if (playerState != PlayerState.PLAYER_IDLE)
					synchronized (lock) {
						try {
							while (playerState != PlayerState.PLAYER_IDLE)
								lock.wait();
						} catch (InterruptedException e) {
							Logger.logError("interrupted exception:"
									+ e.getMessage());
						}
					}
				// When local video is off and no channel info has loaded yet, url stays null and
				// is passed to setVideoPath as it is.
				String url = null;
				if (useLocalVideo)
					url = localVideoPath;
				else if (channelInfo != null)
					url = channelInfo.videoUrl;
				videoView.setVideoPath(url);
				videoView.showCacheInfo(false);
				videoView.start();
				// Set only after start(); onPrepared later moves it to PREPARED. The runnable
				// posted by onCompletion checks for PREPARING so it does not show the paused UI
				// over a restart that has already begun.
				playerState = PlayerState.PLAYER_PREPARING;
				// Queues the hideMessageWhat message on the main handler, so the controller
				// disappears 1500 ms after playback is requested.
				scheduleControllerHide();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * IDLE means nothing is loaded, and it is the only state in which a queued start proceeds
	 * without waiting. PREPARING covers the gap between start() and onPrepared. PREPARED means
	 * playing, and PAUSE means paused by the user.
	 */
	private enum PlayerState {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_PAUSE
	}

	private LinearLayout controllerHolder;
	private RelativeLayout errorLayout;
	private Animation expandAnimation;
	private Animation collapseAnimation;
	private PlayerHandler playerHandler;
	private HandlerThread playerThread;
	private BVideoView videoView;
	private MediaControllerView videoController;

	private boolean useLocalVideo;
	private String localVideoPath;
	private ConfirmDialog gprsWarnDialog;
	/**
	 * Set on the first check while the warning setting is on. After that, checkGprsWithListener
	 * returns false for the rest of the page's life, so the warning appears at most once per page.
	 */
	private boolean gprsWarned = false;

	private PopupWindow menuPopup;

	private RelativeLayout videoHolder;
	private ImageView pauseButton;
	private ImageView coverImage;

	private ImageView centerPlayButton;
	private boolean isFullScreen;
	private Button ftwinButton;
	private ReportDialog reportDialog;
	private CommentDialog topicDialog;
	RelativeLayout headerLayout;
	ImageView stickyHeadImage;
	ImageView followImageSmall;
	ImageView goBackImage;
	private RelativeLayout contentLayout;
	private ScaleRadioButton errorButton;
	private CenterRadioButton refreshButton;
	private TextView videoSourceText;
	private ImageView controlButton;
	/**
	 * Starts true. It is cleared when control_btn expands the area or when message 3 opens it
	 * directly, and set again on each collapse. control_btn reads it to choose between expand and
	 * collapse.
	 */
	private boolean isCollapsed = true;
	private Animation slideInAnimation;
	private boolean autoStart = true;
	private RadioButton softwareRadio;
	private RadioButton hardwareRadio;
	/**
	 * 1 follows the software radio and 0 the hardware radio, matching the setDecodeMode calls. The
	 * current value is also handed to the float window.
	 */
	private int decodeMode = 1;
	/**
	 * Computed once in initViews. It is the target height of the expand animation, the start
	 * height of the collapse, and the height restored when full screen ends.
	 */
	private int videoHeight;
	/**
	 * The what code of the controller-hide message. Both scheduleControllerHide and
	 * showControllerTemporarily send it, and setPausedState removes it.
	 */
	private final int hideMessageWhat = 8;

	/**
	 * Set by the delayed runnable in showFloatGuide. The collapse animation's end reads it and
	 * clears it, keeping the control button hidden that one time.
	 */
	private boolean floatWindowOpened;
	private final String accessKey = "YOUR_BAIDU_ACCESS_KEY";
	private final String secretKey = "YOUR_BAIDU_SECRET_KEY";
	private WebBrowser browser;
	private View joinChannelTip;
	private RelativeLayout bottomLayout;
	private Timer timer;
	private Animation bottomMenuSlideIn;
	private int scrollY;
	private TimerTask hideTimerTask;
	private JsCallback commentListener;

	private final int defaultMode = 0;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Monitor shared by the player thread, which waits on it, and the completion and error
	 * callbacks, which set IDLE and notify under it.
	 */
	private final Object lock = new Object();
	final static int PLAY_WAIT_OTHER = 0;

	private PlayerState initialState = PlayerState.PLAYER_PAUSE;
	private PlayerState playerState = PlayerState.PLAYER_IDLE;
	private int pendingCount = 0;

	void trackLogoClick() {
		// Sends an analytics event tagged with the channel id converted to a string.
		MobclickAgent.onEvent(this, "channelinfo_logo", channelId + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry button of the error layout: shows the loading view and requests the channel info
		// again.
		case R.id.refresh_btn:
			showLoading(false);
			requestChannelInfo();
			break;
		case R.id.add_topic_btn:
			MobclickAgent.onEvent(this, "channelinfo_addtopic", channelId + "");
			PageNavigator.openAddTopicForChannel(this, channelId,
					channelInfo.title);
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
		// A tap on the video while it plays shows the controller for 1.5 s; otherwise the
		// controller is shown with no hide pending.
		case R.id.view_holder:
			if (videoView.isPlaying()) {
				showControllerTemporarily(1500);
				break;
			}
			videoController.setVisibility(View.VISIBLE);
			break;
		case R.id.control_btn:
			// Hidden while the height animates. Each animation's end listener decides when it
			// reappears through slideInAnimation.
			controlButton.setVisibility(View.GONE);
			if (isCollapsed) {
				videoHolder.startAnimation(expandAnimation);
				videoHolder.requestLayout();
				isCollapsed = false;
			} else {
				// Collapsing stops the stream and forces IDLE before the height shrinks, and it
				// turns off local video so the next start streams the channel URL.
				videoView.stopPlayback();
				setPausedState();
				playerState = PlayerState.PLAYER_IDLE;
				videoHolder.startAnimation(collapseAnimation);
				isCollapsed = true;
				if (useLocalVideo)
					useLocalVideo = false;
			}
			break;
		case R.id.report_btn:
			openTopicDialog(channelId, -1L, -1);
			toggleMenu();
			break;

		case R.id.introduce_btn:
			showIntroduction();
			break;

		// From IDLE, playback starts at once unless the mobile-data warning is shown; in that case
		// the same three steps run from the dialog's confirm button. From PAUSE it resumes; in
		// other states the tap does nothing.
		case R.id.center_play:
			if (playerState == PlayerState.PLAYER_IDLE) {
				boolean gprsBlock = checkGprsWithListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						playerHandler.sendEmptyMessage(PLAY_WAIT_OTHER);
						setPlayingState();
						MobclickAgent.onEvent(LiveChannelDetailPage.this,
								"channelinfo_video", "begin");
					}
				});
				if (!gprsBlock) {
					playerHandler.sendEmptyMessage(PLAY_WAIT_OTHER);
					setPlayingState();
					MobclickAgent
							.onEvent(this, "channelinfo_video",
									"begin");
				}
				break;
			}
			if (playerState == PlayerState.PLAYER_PAUSE) {
				playerState = PlayerState.PLAYER_PREPARED;
				videoView.resume();
				setPlayingState();
			}
			break;
		// Acts as a toggle: IDLE starts without the mobile-data check, PREPARED pauses and PAUSE
		// resumes. A tap while PREPARING is ignored.
		case R.id.pause:
			if (playerState == PlayerState.PLAYER_IDLE) {
				playerHandler.sendEmptyMessage(PLAY_WAIT_OTHER);
				setPlayingState();
				MobclickAgent
						.onEvent(this, "channelinfo_video",
								"begin");
				break;
			}
			// playerState is set to PAUSE before setPausedState, so that method leaves the
			// controller background undimmed for a user pause.
			if (playerState == PlayerState.PLAYER_PREPARED) {
				playerState = PlayerState.PLAYER_PAUSE;
				videoView.pause();
				setPausedState();
				break;
			}
			if (playerState == PlayerState.PLAYER_PAUSE) {
				playerState = PlayerState.PLAYER_PREPARED;
				videoView.resume();
				setPlayingState();
				break;
			}
			break;
		case R.id.cover_image:
			toggleFullScreen();
			break;
		case R.id.ftwin:
			// Hands playback over to the floating window: stops any loaded stream here, opens the
			// float window or its one-time guide, and collapses the video area.
			if (isPlayerActive()) {
				videoView.stopPlayback();
				setPausedState();
			}
			showFloatGuide();
			playerState = PlayerState.PLAYER_IDLE;
			videoHolder.startAnimation(collapseAnimation);
			isCollapsed = true;
			break;
		case R.id.software_radio:
			// Changing the decoder while playing restarts the stream. playerState is set to IDLE
			// directly, so the queued start does not wait for a completion callback.
			videoView.setDecodeMode(1);
			decodeMode = 1;
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
				playerState = PlayerState.PLAYER_IDLE;
				playerHandler.sendEmptyMessage(PLAY_WAIT_OTHER);
			}
			MobclickAgent.onEvent(this, "channelinfo_videotype", "soft");
			break;
		case R.id.hardware_radio:
			videoView.setDecodeMode(0);
			decodeMode = 0;
			if (videoView.isPlaying()) {
				videoView.stopPlayback();
				playerState = PlayerState.PLAYER_IDLE;
				playerHandler.sendEmptyMessage(PLAY_WAIT_OTHER);
			}
			MobclickAgent.onEvent(this, "channelinfo_videotype", "hard");
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the fields the introduction page needs into a ChannelInfoSimple. channelInfo must
	 * already be loaded for this to run.
	 */
	private void showIntroduction() {
		ChannelInfoSimple info = new ChannelInfoSimple(channelInfo.channelId,
				channelInfo.isJoin, channelInfo.curMember,
				channelInfo.introduction, channelInfo.title,
				channelInfo.channelTags, channelInfo.isOpen,
				channelInfo.isOwner);
		PageNavigator
				.openChannelIntroduce(this, info, channelId);
		MobclickAgent.onEvent(this, "channelinfo_more", "detail");
	}

	void joinChannel() {
		if (!checkLogin(this, false)) {
			showLoading(false);
			joinChannel(getResString(R.string.topic_join_channel_success));
		}
	}

	void showChannelInfo() {
		toggleMenu();
	}

	void closePage() {
		finish();
	}

	public void openDetail() {
		showIntroduction();
	}

	void initViews() {
		// The video takes 4/11 of the height left after the status bar and action bar. For
		// example, 1920 − 72 − 168 = 1680, and 1680 × 4 / 11 = 610 in integer division.
		// Multiplying before dividing keeps the precision.
		videoHeight = (DeviceUtils.getScreenSize()[1]
				- DeviceUtils.getStatusBarHeight(this) - DeviceUtils
					.getActionBarHeight(this)) * 4 / 11;
		setTitle(getIntent().getStringExtra("title"));
		videoHolder = (RelativeLayout) findViewById(R.id.view_holder);
		controllerHolder = (LinearLayout) findViewById(R.id.controller_holder);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		browser = (WebBrowser) findViewById(R.id.browser);
		joinChannelTip = findViewById(R.id.join_channel_tip);
		findViewById(R.id.add_topic_btn).setOnClickListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		findViewById(R.id.join_channel_btn).setOnClickListener(this);
		findViewById(R.id.subscribe_channel_btn).setOnClickListener(this);
		// One timer serves all scroll events. Each new downward step cancels the pending task, so
		// the bar comes back one second after the last downward scroll.
		timer = new Timer();
		bottomMenuSlideIn = AnimationUtils.loadAnimation(this,
				R.anim.bottom_menu_slide_in);
		final Animation slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.bottom_menu_slide_out);
		ScrollableWebView.OnVerticalScrollListener scrollListener = new ScrollableWebView.OnVerticalScrollListener() {
			@Override
			public void onVerticalScrolled(ScrollableWebView view,
					int scrollY, int oldScrollY) {
				// hide the bottom bar while scrolling down, show it again a second later
				if (scrollY > oldScrollY && scrollY - oldScrollY > 10) {
					if (bottomLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.startAnimation(slideOutAnimation);
						bottomLayout.setVisibility(View.GONE);
					}
					LiveChannelDetailPage.this.scrollY = scrollY;
					if (hideTimerTask != null)
						hideTimerTask.cancel();
					hideTimerTask = new TimerTask() {
						@Override
						public void run() {
							// This runs on the Timer's thread, so it does not touch the view. It
							// posts message 10, and handleMessage slides the bar back in on the
							// main thread.
							Message message = new Message();
							message.what = 10;
							handler.sendMessage(message);
						}
					};
					timer.schedule(hideTimerTask, 1000);
				}
			}
		};
		browser.setWebViewOnVerticalScrolledListener(scrollListener);
		initAnimations();
		controlButton = (ImageView) findViewById(R.id.control_btn);
		controlButton.setOnClickListener(this);
		menuPopup = buildMorePopup(this);
		initVideoPlayer();
	}

	/**
	 * expandAnimation and collapseAnimation change no pixels through the transformation. Each
	 * frame rewrites videoHolder's height instead: with videoHeight 610 at interpolatedTime 0.5,
	 * expand sets 305 and collapse sets 610 − 305 = 305.
	 */
	private void initAnimations() {
		slideInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.abc_slide_in_top);
		// Applies the start offset before the animation runs, so the button does not flash at its
		// final place before sliding in.
		slideInAnimation.setFillBefore(true);
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				controlButton.setVisibility(View.VISIBLE);
			}
		});
		expandAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoHolder
						.getLayoutParams();
				params.height = (int) (videoHeight * interpolatedTime);
				videoHolder.setLayoutParams(params);
			}
		};
		expandAnimation.setDuration(500);
		expandAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After expanding, the button switches to the fold icon and slides in; the
				// slide-in's end listener makes it visible again.
				controlButton.setImageResource(R.drawable.ic_fold_selector);
				controlButton.startAnimation(slideInAnimation);
			}
		});
		collapseAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoHolder
						.getLayoutParams();
				params.height = (int) (videoHeight - videoHeight
						* interpolatedTime);
				videoHolder.setLayoutParams(params);
			}
		};
		collapseAnimation.setDuration(500);
		collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After a normal collapse the button slides back in. After opening the float
				// window it stays hidden and the flag is cleared; the float-window-close broadcast
				// shows it again.
				if (!floatWindowOpened)
					controlButton.startAnimation(slideInAnimation);
				else {
					controlButton.setVisibility(View.GONE);
					floatWindowOpened = false;
				}
				controlButton.setImageResource(R.drawable.ic_unfold_selector);
			}
		});
	}

	/**
	 * Must run after videoHolder and controllerHolder are found. The video view goes in at index 0
	 * of videoHolder so it is drawn behind the holder's other children. The buttons are looked up
	 * inside the controller view, not the page layout.
	 */
	private void initVideoPlayer() {
		BVideoView.setAKSK(accessKey, secretKey);
		videoView = new BVideoView(this);
		videoController = new MediaControllerView(this);
		videoHolder.addView(videoView, 0);
		controllerHolder.addView(videoController);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoHolder.setOnClickListener(this);
		// Software decoding, matching decodeMode's starting value of 1.
		videoView.setDecodeMode(1);
		videoView.setVideoScalingMode(1);

		pauseButton = (ImageView) videoController.findViewById(R.id.pause);
		centerPlayButton = (ImageView) videoController
				.findViewById(R.id.center_play);
		coverImage = (ImageView) videoController.findViewById(R.id.cover_image);
		ftwinButton = (Button) videoController.findViewById(R.id.ftwin);
		softwareRadio = (RadioButton) videoController
				.findViewById(R.id.software_radio);
		hardwareRadio = (RadioButton) videoController
				.findViewById(R.id.hardware_radio);
		videoSourceText = (TextView) videoController
				.findViewById(R.id.video_source_text);

		pauseButton.setOnClickListener(this);
		centerPlayButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		softwareRadio.setOnClickListener(this);
		hardwareRadio.setOnClickListener(this);
		ftwinButton.setOnClickListener(this);
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
		errorButton = (ScaleRadioButton) findViewById(R.id.error_btn);
		refreshButton = (CenterRadioButton) findViewById(R.id.refresh_btn);
		refreshButton.setOnClickListener(this);
	}

	private void toggleMenu() {
		// Opens or closes the popup, placed at the top-right corner 73 dp below the top of the
		// window.
		if (menuPopup.isShowing())
			menuPopup.dismiss();
		else
			menuPopup.showAtLocation(getWindow().getDecorView(),
					Gravity.TOP | Gravity.RIGHT, 0,
					DensityUtils.dpToPx(this, 73.0F));
	}

	private void showControllerTemporarily(int timeout) {
		videoController.setVisibility(View.VISIBLE);
		// Any pending hide message is removed before the new one is sent, so each call restarts
		// the countdown instead of adding a second hide.
		Message msg = handler.obtainMessage(hideMessageWhat);
		handler.removeMessages(hideMessageWhat);
		handler.sendMessageDelayed(msg, timeout);
	}

	public void toggleFullScreen() {
		if (isFullScreen)
			exitFullScreen();
		else
			enterFullScreen();
		// The flag flips only after the branch, so the enter and exit methods run while it still
		// holds the old value.
		isFullScreen = !isFullScreen;
	}

	/**
	 * Hides everything but the video, sets the window to full screen, lets the holder fill the
	 * parent and locks to sensor landscape. The float window, if shown, is told the rotation is 2.
	 */
	private void enterFullScreen() {
		contentLayout.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		coverImage.setImageResource(R.drawable.ic_none_cover_selector);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
		setActionBarShown(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		ftwinButton.setVisibility(View.INVISIBLE);
		controlButton.setVisibility(View.GONE);
		if (FloatVideoWindow.isShowing())
			FloatVideoWindow.getInstance().onRotationChanged(2);
	}

	/**
	 * Undoes enterFullScreen: the holder returns to videoHeight, the orientation to portrait, and
	 * the float window is told rotation 1.
	 */
	private void exitFullScreen() {
		contentLayout.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		coverImage.setImageResource(R.drawable.ic_cover_selector);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoHolder.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, videoHeight));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setActionBarShown(true);
		ftwinButton.setVisibility(View.VISIBLE);
		controlButton.setVisibility(View.VISIBLE);
		if (FloatVideoWindow.isShowing())
			FloatVideoWindow.getInstance().onRotationChanged(1);
	}

	private void showFloatGuide() {
		// Only the first time on MIUI, while app flag 8 is unset, a guide pointing to the app
		// settings is shown and the flag is set. In that case the float window does not open.
		if (MainApp.getInstance().isFlagUnset(8)
				&& DeviceUtils.isMiui()) {
			ConfirmDialog successDialog = new ConfirmDialog(this, false);
			successDialog
					.setTitleText(
							getResources().getString(
									R.string.float_guide_title))
					.setContentText(
							getResources().getString(
									R.string.video_window_guide))
					.setConfirmListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							KeyboardUtils.openAppSettings(
									LiveChannelDetailPage.this, getPackageName());
						}
					});
			successDialog.show();
			MainApp.getInstance().addFlag(8);
		} else {
			// The window opens 200 ms later with the channel's stream URL and the current
			// decodeMode. It is then registered as the orientation listener, and that listener is
			// enabled.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FloatVideoWindow.show(channelInfo.videoUrl,
							channelId, getIntent().getStringExtra("title"), decodeMode);
					OrientationListener listener = OrientationListener
							.getInstance(LiveChannelDetailPage.this);
					FloatVideoWindow floatWindow = FloatVideoWindow
							.getInstance();
					OrientationListener.getInstance(LiveChannelDetailPage.this)
							.setListener(floatWindow);
					listener.enable();
					floatWindowOpened = true;
				}
			}, 200);
		}
	}

	private void setPlayingState() {
		pauseButton.setImageResource(R.drawable.ic_pause_selector);
		centerPlayButton.setVisibility(View.GONE);
		// When called while the state is still PAUSE, the controller background is left unchanged;
		// in the shown call sites the state has already moved on, so the background becomes
		// transparent.
		if (playerState != PlayerState.PLAYER_PAUSE)
			videoController.setBackgroundResource(android.R.color.transparent);
		scheduleControllerHide();
		// The isHeld check keeps repeated calls from acquiring the wake lock more than once.
		if (wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
	}

	@Override
	public void onCompletion() {
		// Sets IDLE under the lock and wakes the player thread that may be waiting there to start
		// the next stream.
		synchronized (lock) {
			playerState = PlayerState.PLAYER_IDLE;
			lock.notify();
		}
		// The UI is updated on the main handler. It is skipped if a new start has already set
		// PREPARING by the time it runs.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!DeviceUtils.isNetworkConnected())
					showToast(getResString(R.string.state_network_unavailable));
				if (playerState != PlayerState.PLAYER_PREPARING)
					setPausedState();
			}
		});
	}

	private void setActionBarShown(boolean shown) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			if (shown)
				actionBar.show();
			else
				actionBar.hide();
	}

	@Override
	public boolean onError(final int what, int extra) {
		// Releases a waiting start the same way onCompletion does, before any UI handling.
		synchronized (lock) {
			playerState = PlayerState.PLAYER_IDLE;
			lock.notify();
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Error code -38 still resets the state but shows no paused UI and no toast.
				if (what == -38)
					return;
				setPausedState();
				if (!DeviceUtils.isNetworkConnected())
					showToast(getResString(R.string.state_network_unavailable));
				else
					showToast(getResString(R.string.state_load_video_error));
			}
		});
		// Returning true reports the error as handled to the video view.
		return true;
	}

	private void setPausedState() {
		pauseButton.setImageResource(R.drawable.ic_play_selector);
		if (playerState != PlayerState.PLAYER_PAUSE)
			videoController
					.setBackgroundResource(R.color.media_controller_bg_color);
		centerPlayButton.setVisibility(View.VISIBLE);
		// The pending hide is removed, so the controller and its play button stay visible while
		// nothing is playing.
		handler.removeMessages(hideMessageWhat);
		videoController.setVisibility(View.VISIBLE);
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message 3 carries the loaded ChannelInfoPojo and replaces channelInfo. When videoFlag is
		// 0 and no float window is showing, the area opens at full videoHeight without animation.
		case 3:
			if (errorLayout.getVisibility() == View.VISIBLE)
				errorLayout.setVisibility(View.GONE);
			channelInfo = (ChannelInfoPojo) msg.obj;
			videoSourceText.setText(channelInfo.videoName);
			if (channelInfo.videoFlag == 0 && !FloatVideoWindow.isShowing()) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoHolder
						.getLayoutParams();
				params.height = videoHeight;
				videoHolder.setLayoutParams(params);
				isCollapsed = false;
				controlButton.setImageResource(R.drawable.ic_fold_selector);
			}
			if (FloatVideoWindow.isShowing())
				controlButton.setVisibility(View.GONE);
			updateBottomBar();
			loadBanners();
			invalidateOptionsMenu();
			break;
		// Message 4 shows the error layout. Its icon and text depend on whether the device has a
		// network connection.
		case 4:
			errorLayout.setVisibility(View.VISIBLE);
			if (!DeviceUtils.isNetworkConnected()) {
				errorButton
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.ic_connect_wrong), null,
								null);
				errorButton
						.setText(getResString(R.string.webview_network_not_available));
			} else {
				errorButton
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.ic_server_wrong), null,
								null);
				errorButton.setText(getResString(R.string.state_server_sir_sleep));
			}
			invalidateOptionsMenu();
			break;
		case 1:
			// The message may carry its own success text; the join-channel text is used when it
			// has none. The page then marks the channel joined locally and broadcasts type 1 so
			// other pages update their channel lists.
			showToast(msg.obj == null ? getResString(R.string.topic_join_channel_success) : (String) msg.obj);
			if (channelInfo != null)
				channelInfo.isJoin = 1;
			updateBottomBar();
			Intent intent = new Intent("local.USER_ADD_REMOVER_CHANNEL");
			intent.putExtra("type", 1);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		case 2:
			showNetworkError();
			break;
		case 10:
			bottomLayout.startAnimation(bottomMenuSlideIn);
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case hideMessageWhat:
			videoController.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Every message, including unknown ones, hides the loading view before the base class
		// handles it.
		hideLoading();
		return super.handleMessage(msg);
	}

	private void loadBanners() {
		// Nothing is loaded until channel info exists. Each image has a fallback drawable and a
		// target view id.
		if (channelInfo == null)
			return;
		loadImage(channelInfo.bannerUrl, R.drawable.space_heard_bg,
				R.id.sticky_bg_true);
		loadImage(channelInfo.headUrl, R.drawable.ic_launcher,
				R.id.sticky_head);
	}

	@Override
	public void onPrepared() {
		playerState = PlayerState.PLAYER_PREPARED;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the setting is in place when the base page sets itself
		// up.
		setHomeAsUp(false);
		super.onCreate(savedInstanceState);
		channelId = getIntent().getIntExtra("channelId", -1);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on while a stream plays, and ON_AFTER_RELEASE lets it
		// stay lit a little longer after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LiveChannelDetailPage");
		playerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started before getLooper, which the PlayerHandler needs.
		playerThread.start();
		playerHandler = new PlayerHandler(playerThread.getLooper());
		showLoading(false);
		requestChannelInfo();
		// Each action registered here is handled in onBroadcast below.
		registerAction("local.ADD_TOPIC_SUCCESS_ACTION");
		registerAction("local.CHANNEL_INFO_CHANGE_ACTION");
		registerAction("local.FLOAT_WIN_CLOSE_ACTION");
		registerAction("local.SHARE_TOPIC_SUCCESS_ACTION");
		registerAction("local.USER_STATE_CHANGE_ACTION");
		registerAction("local.COMMENT_SUCCESS_CALLBACK");
	}

	@Override
	protected void onBroadcast(Context context, Intent intent) {
		super.onBroadcast(context, intent);
		String action = intent.getAction();
		// A topic added elsewhere reloads the feed and marks the channel joined.
		if ("local.ADD_TOPIC_SUCCESS_ACTION".equals(action)) {
			browser.loadInitialPage();
			channelInfo.isJoin = 1;
		}
		if ("local.CHANNEL_INFO_CHANGE_ACTION".equals(action)) {
			// Copies the edited channel fields from the sender's ChannelInfoSimple into the loaded
			// channel info, then refreshes the bottom bar.
			ChannelInfoSimple info = intent.getParcelableExtra("channel_info");
			channelInfo.isJoin = info.isJoin;
			channelInfo.isOpen = info.isOpen;
			channelInfo.title = info.title;
			channelInfo.channelTags = info.channelTags;
			channelInfo.introduction = info.introduction;
			updateBottomBar();
		}
		if ("local.FLOAT_WIN_CLOSE_ACTION".equals(action))
			controlButton.setVisibility(View.VISIBLE);
		if ("local.SHARE_TOPIC_SUCCESS_ACTION".equals(action)) {
			// Reloads the feed only when the share came from this page class, but closes the share
			// dialog for any share.
			if (getClass().getSimpleName().equals(intent.getStringExtra("share_from_page")))
				browser.loadInitialPage();
			if (shareDialog.isShowing())
				shareDialog.dismiss();
		}
		if ("local.USER_STATE_CHANGE_ACTION".equals(action)) {
			// Only a change to logged in reloads the feed and channel info.
			if (MainApp.getInstance().isLoggedIn()) {
				showLoading(false);
				browser.loadInitialPage();
				requestChannelInfo();
			}
		}
		if ("local.COMMENT_SUCCESS_CALLBACK".equals(action)
				&& getClass().getSimpleName().equals(intent.getStringExtra("page"))) {
			int channelId = intent.getIntExtra("channel_id", -1);
			long topicId = intent.getLongExtra("topic_id", -1);
			// -1 is the default when an extra is missing, so a broadcast without both ids is
			// ignored.
			if (channelId == -1 || topicId == -1)
				return;
			try {
				if (commentListener != null)
					commentListener.apply(channelId, topicId + "");
			} catch (JsCallback.JsCallbackException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (topicDialog != null && topicDialog.isShowing())
			topicDialog.showKeyboard();
	}

	/**
	 * True whenever a stream is loaded or playing. IDLE and PREPARING count only if the view
	 * reports it is playing.
	 */
	private boolean isPlayerActive()
	{
		return videoView.isPlaying() || playerState == PlayerState.PLAYER_PREPARED || playerState == PlayerState.PLAYER_PAUSE;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any loaded stream when the page leaves the foreground and drops the wake lock.
		if (videoView.isPlaying() || playerState == PlayerState.PLAYER_PREPARED || playerState == PlayerState.PLAYER_PAUSE)
			videoView.stopPlayback();
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quits the player thread's looper, so starts that are still queued are not run.
		playerThread.quit();
		if (reportDialog != null)
			reportDialog.dismiss();
		if (topicDialog != null)
			topicDialog.dismiss();
		if (browser != null)
			browser.destroyWebView();
	}

	@Override
	public void onCustomEvent(int type, long topicId, String nickname) {
		if (shareDialog == null)
			shareDialog = new ShareDialog(this, shareService);
		if (!isFinishing()) {
			MobclickAgent.onEvent(this, "channelinfo_share", topicId + "");
			shareDialog.setWebBrowser(browser);
			shareDialog.showChannel(channelInfo, topicId, nickname, getClass().getSimpleName());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Before channel info loads, both items are hidden. When not joined, the join item and the
		// one-time tip appear; when joined, only the menu item shows. invalidateOptionsMenu in
		// messages 3 and 4 triggers this method.
		if (channelInfo == null) {
			menu.findItem(R.id.menu_join).setVisible(false);
			menu.findItem(R.id.menu_menu).setVisible(false);
		} else if (channelInfo.isJoin == 0) {
			menu.findItem(R.id.menu_join).setVisible(true);
			updateJoinTip();
			menu.findItem(R.id.menu_menu).setVisible(true);
		} else {
			menu.findItem(R.id.menu_join).setVisible(false);
			menu.findItem(R.id.menu_menu).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void updateJoinTip() {
		AppSettings dataManager = MainApp.getInstance().getDataManager();
		// The tip shows once across app runs, because the flag is saved before the tip is hidden
		// 1.5 s later.
		if (!dataManager.isJoinChannelEver().get()) {
			joinChannelTip.setVisibility(View.VISIBLE);
			dataManager.openEditor().joinChannelEverPref().put(true).apply();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (joinChannelTip.getVisibility() == View.VISIBLE)
						joinChannelTip.setVisibility(View.GONE);
				}
			}, 1500);
		}
	}

	private void scheduleControllerHide() {
		// Unlike showControllerTemporarily, earlier hide messages are not removed, so the earliest
		// one still pending fires first.
		Message message = handler.obtainMessage(hideMessageWhat);
		handler.sendMessageDelayed(message, 1500);
	}

	public void openTopicDialog(int channelId, long topicId, int longClick) {
		// The dialog is reused after reset(). The report button passes -1 for both topicId and
		// longClick.
		if (reportDialog == null)
			reportDialog = new ReportDialog(this);
		else
			reportDialog.reset();
		if (!isFinishing())
			reportDialog.showReport(channelId, topicId, longClick);
	}

	public void showCommentDialog(String nickname, int channelId, long topicId,
			long commentId, String type) {
		if (topicDialog == null)
			topicDialog = new CommentDialog(this);
		else
			topicDialog.resetInput();
		if (!isFinishing())
			topicDialog.showReply(nickname, channelId, topicId, commentId, type);
	}

	/**
	 * Result code 11 forwards the selected user to the open comment dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 11 && topicDialog.isShowing())
			topicDialog.onAtUserSelected(data);
	}

	public void setCommentListener(JsCallback commentListener) {
		this.commentListener = commentListener;
	}

	public void openTopicPage(String title, long topicId, int channelId) {
		PageNavigator.openTopicDetailWithChannel(this, channelId, topicId, title, channelInfo, false);
	}

	/**
	 * Returns true only when the warning dialog is shown, and the caller then relies on the
	 * listener to start playback. The listener is attached only when the dialog is first built.
	 * gprsWarned is set before the network test, so a first check made on wifi also uses up the
	 * warning.
	 */
	@Override
	public boolean checkGprsWithListener(DialogInterface.OnClickListener listener) {
		// warn once when playing over mobile data without wifi
		if (MainApp.getInstance().getDataManager().getNotifyGprsType().get()
				&& !gprsWarned) {
			gprsWarned = true;
			if (DeviceUtils.isMobileDataEnabled()
					&& !DeviceUtils.isWifiEnabled()
					&& DeviceUtils.isNetworkConnected()) {
				if (gprsWarnDialog == null) {
					gprsWarnDialog = new ConfirmDialog(this, false);
					gprsWarnDialog
							.setTitleText(
									getString(R.string.dialog_title_warm_tip));
					gprsWarnDialog
							.setContentText(
									getText(R.string.state_use_gprs)
											.toString());
					if (listener != null)
						gprsWarnDialog.setConfirmListener(listener);
				}
				gprsWarnDialog.show();
				return true;
			}
		}
		return false;
	}
}
