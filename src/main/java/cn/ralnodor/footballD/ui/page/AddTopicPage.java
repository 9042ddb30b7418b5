/*
 * Lets the user compose and publish a topic: text with @mentions and emoji, an optional head
 * picture, an optional link, a location and a target channel, followed by optional sharing to Sina
 * Weibo and WeChat Moments. Publishing runs as a chain. submitTopic calls uploadPicture when a
 * picture is pending, otherwise sendTopic. Each network callback posts a Message to handler, so
 * handleMessage continues on the UI thread: msgUploadOk leads to sendTopic, msgTopicId to
 * shareAfterPublish, and that ends in finishPublish. Fields such as headBitmap, uploadResult,
 * shareUrl, topicId and channelId carry state between these steps. The channel list loads
 * asynchronously at creation and fills a popup used to switch channels.
 */
package cn.ralnodor.footballD.ui.page;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.remote.api.AddTopic;
import cn.ralnodor.footballD.remote.api.GetUserFollowChannelApi;
import cn.ralnodor.footballD.remote.api.UploadFile;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.param.CommonParams;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ImageFilePojo;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;
import cn.ralnodor.footballD.remote.pojo.TopicIdPojo;
import cn.ralnodor.footballD.remote.pojo.WatermarkContentPojo;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.dialog.PickPhotoDialog;
import cn.ralnodor.footballD.ui.dialog.TopicTipDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.listener.RectChangeListener;
import cn.ralnodor.footballD.ui.page.moji.FaceRelativeLayout;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.NotifyCheckBox;
import cn.ralnodor.footballD.ui.widget.ResizeLayout;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.DensityUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import cn.ralnodor.footballD.util.ExifUtil;
import cn.ralnodor.footballD.util.KeyboardUtils;
import cn.ralnodor.footballD.util.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 发布主题
 */
public class AddTopicPage extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Used only for the remaining-count text and a toast; nothing here truncates input. For
	 * example, 37 characters show 163 of 200.
	 */
	private static final int CONTENT_MAX_LENGTH = 200;

	/**
	 * Request codes matched in onActivityResult. PHOTO_RESIZE_CODE is compared against the result
	 * code returned by PhotoProcessPage, not against a request code.
	 */
	private static final int PHOTO_PICK_REQUEST = 1;
	private static final int CAMERA_REQUEST = 1337;
	private static final int PHOTO_RESIZE_CODE = 1111;

	/**
	 * Local broadcast actions registered in onCreate; onBroadcast treats any of the four as the
	 * end of a WeChat share and finishes publishing.
	 */
	private static final String ACTION_SHARE_WEIXIN_SUCCESS = "local.WEIXI_SHARE_SUCCESS_ACTION";
	private static final String ACTION_SHARE_WEIXIN_FAIL = "local.WEIXI_SHARE_FAIL_ACTION";
	private static final String ACTION_SHARE_WEIXIN_AUTH = "local.WEIXI_SHARE_AUTH_ACTION";
	private static final String ACTION_SHARE_WEIXIN_CANCEL = "local.WEIXI_SHARE_CANCEL_ACTION";

	/**
	 * Message codes dispatched by handleMessage. Location updates use the literal code 0 instead
	 * of a named constant.
	 */
	private final int msgTopicId = 2;
	private final int msgError = 3;
	private final int msgUploadOk = 4;
	private final int msgUploadFail = 5;

	/**
	 * MENTION_PICK_RESULT is the result code that carries a picked user name back from the follow
	 * list.
	 */
	private static final int MENTION_PICK_REQUEST = 15;
	private static final int MENTION_PICK_RESULT = 11;

	private static final int PHOTO_PROCESS_REQUEST = 16;

	private final int msgChannels = 8;
	private final int msgChannelsFail = 9;
	ResizeLayout resizeLayout;
	LinearLayout contentLayout;
	EditText contentEdit;// 内容
	// 头图
	RelativeLayout headPictureLayout;// 头图的父view
	// 链接
	RelativeLayout linkLayout;
	LinearLayout bottomLeftLayout;
	LinearLayout bottomRightLayout;
	TextView locationText;
	ImageView locationClearIcon;
	ImageView locationIcon;
	// 移除图片
	ImageView pictureRemoveIcon;
	ImageView linkIcon;
	TextView linkText;
	// 统计
	TextView topicCountView;
	TextView topicCountHint;
	ImageView headPreview;
	/**
	 * Owned by this activity: recycled when replaced by setHeadBitmap, when cleared by
	 * clearPicture, and in onDestroy.
	 */
	private Bitmap headBitmap;
	private String picturePath;
	/**
	 * Set true by setHeadBitmap and by a confirmed link, and set false only when neither a link
	 * nor a picture is shown; its only reader is updateCountVisibility.
	 */
	private boolean hasLink;

	/**
	 * True while a chosen picture still has to be uploaded; submitTopic reads it to decide whether
	 * to upload first.
	 */
	private boolean hasPicture;
	private String shareUrl;
	private String location;

	/**
	 * Upload response: its fileId goes into the topic request and its imageUrl becomes the share
	 * image.
	 */
	private ImageFilePojo uploadResult;

	private MainApp app;
	private LoginUser loginUser;
	private PickPhotoDialog photoPickDialog;

	private TextView channelText;
	private ImageView channelArrow;
	/**
	 * Channel the topic is posted to, changed by setChannel and selectChannelAt.
	 */
	private int channelId;
	View locationDivider;
	private ChannelInfoPojo selectedChannel;
	private String channelTitle = "";
	/**
	 * Index of a single typed "@" that is waiting for a picked name, or -1 when no character
	 * should be replaced.
	 */
	private int atPosition = -1;
	private int initialChannelId = -1;

	private String topicContent;
	private long topicId = 0;
	/**
	 * Holds at most one watermark entry, at index 0, which loadWatermarks replaces on every call.
	 */
	private List<WatermarkContentPojo> imageList;
	private LocationClient locationClient;
	private LocationClientOption locationOption;
	/**
	 * Cleared by clearLocation. While false, location callbacks are not displayed and sendTopic
	 * sends an empty location.
	 */
	private boolean locationEnabled = true;

	private ConfirmDialog exitDialog;
	private ConfirmDialog loginDialog;
	private ConfirmDialog urlDialog;

	FaceRelativeLayout emojiPanel;

	private int mentionLength;
	private View channelMenuView;
	private PopupWindow channelPopup;
	private ListView channelList;
	private ChannelAdapter channelAdapter;

	// 微信
	NotifyCheckBox weixinCheck;
	NotifyCheckBox sinaCheck;

	private UMSocialService socialService;
	
	private TopicTipDialog tipDialog;

	void openLinkDialog() {
		showLinkDialog();
	}

	/**
	 * A visible picture also keeps hasLink true, so the count-view state is reset only when no
	 * picture layout is showing.
	 */
	void removeLink() {
		linkLayout.setVisibility(View.GONE);
		shareUrl = null;
		if (headPictureLayout.getVisibility() != View.VISIBLE) {
			hasLink = false;
			updateCountVisibility();
		}
	}

	/**
	 * Puts the picture layout back at its resource default height and drops uploadResult, so a
	 * later sendTopic sends image id 0.
	 */
	void clearPicture() {
		hasPicture = false;
		uploadResult = null;
		ViewGroup.LayoutParams layParams = headPictureLayout.getLayoutParams();
		layParams.height = (int) getResources().getDimension(R.dimen.topci_photo_height);
		headPictureLayout.setLayoutParams(layParams);

		pictureRemoveIcon.setVisibility(View.GONE);
		headPictureLayout.setVisibility(View.GONE);
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
			System.gc();
		}
		// The link keeps hasLink true, so the count-view state is reset only when no link is
		// shown.
		if (linkLayout.getVisibility() != View.VISIBLE) {
			hasLink = false;
			updateCountVisibility();
		}
	}
	
	/**
	 * Both count views always get the same text. At or past the limit a toast appears, but typing
	 * is not blocked: 205 characters show -5 remaining.
	 */
	void updateCountText(Editable s) {
		if(s.length()>=CONTENT_MAX_LENGTH){
			this.showToastRes(R.string.max_string_lenght_not_add);
		}	
		topicCountView.setText(getString(R.string.add_topic_count, CONTENT_MAX_LENGTH - s.length(), CONTENT_MAX_LENGTH));
		topicCountHint.setText(getString(R.string.add_topic_count, CONTENT_MAX_LENGTH - s.length(), CONTENT_MAX_LENGTH));
	}

	/**
	 * With a link or picture attached the count view is shown; otherwise the hint view is shown.
	 */
	private void updateCountVisibility() {
		if (hasLink) {
			topicCountHint.setVisibility(View.GONE);
			topicCountView.setVisibility(View.VISIBLE);
		}
		else {
			topicCountHint.setVisibility(View.VISIBLE);
			topicCountView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: imageList must exist before loadWatermarks adds to it, and
		// initActionBar must create channelText before initChannel writes the channel title into
		// it.
		setContentView(R.layout.page_add_topic);
		imageList = new ArrayList<WatermarkContentPojo>();
		registerAction(ACTION_SHARE_WEIXIN_SUCCESS);
		registerAction(ACTION_SHARE_WEIXIN_FAIL);
		registerAction(ACTION_SHARE_WEIXIN_AUTH);
		registerAction(ACTION_SHARE_WEIXIN_CANCEL);
		loadWatermarks(getIntent());
		initActionBar();
		initExitDialog();
		initChannel();
		// Creates socialService, which onActivityResult dereferences for every result.
		initShareSdk();
	}

	/**
	 * Reads the start-up picture and channel from the intent, then shows loading until
	 * loadChannels responds; both the msgChannels and msgChannelsFail handlers hide it.
	 */
	private void initChannel() {
		String photoPath = getIntent().getStringExtra("add_picture");
		// The picture extra is decoded at full size. Later picks go through decodeFileScaled
		// instead.
		if (photoPath != null && !TextUtils.isEmpty(photoPath)) {
			hasPicture = true;
			picturePath = photoPath;

			setHeadBitmap(BitmapFactory.decodeFile(photoPath));
		}

		initialChannelId = getIntArg("channel_id", -1);
		channelId = initialChannelId;
		channelTitle = getIntent().getStringExtra("channel_title");

		// Both the id and a non-empty title are needed; if either is missing, the built-in
		// fallback channel is used.
		if (channelId != -1 && !TextUtils.isEmpty(channelTitle)) {
			selectedChannel = new ChannelInfoPojo(channelTitle, channelId);
		}
		else {
			// 默认频道
			selectedChannel = new ChannelInfoPojo("球迷广场", 70);
		}

		setChannel(selectedChannel);
		showLoadingWithStyle(false, 1);
		loadChannels();
		initAccountState();
	}

	/**
	 * Acts only when all three list extras are present. The first element of each list is copied
	 * into the matching single-value field, and empty lists leave those fields at their defaults.
	 */
	private void loadWatermarks(Intent intent) {
		if (intent.hasExtra("watermarkCategoryIds") && intent.hasExtra("watermarkIds") && intent.hasExtra("contents")) {
			List<Integer> categoryIds = intent.getIntegerArrayListExtra("watermarkCategoryIds");
			List<Integer> watermarkIds = intent.getIntegerArrayListExtra("watermarkIds");
			List<String> contents = intent.getStringArrayListExtra("contents");

			WatermarkContentPojo watermarkContent = new WatermarkContentPojo();
			watermarkContent.watermarkCategoryIds = categoryIds;
			if (categoryIds.size() > 0) {
				watermarkContent.watermarkCategoryId = categoryIds.get(0);
			}
			watermarkContent.watermarkIds = watermarkIds;
			if (watermarkIds.size() > 0) {
				watermarkContent.watermarkId = watermarkIds.get(0);
			}
			watermarkContent.contents = contents;
			if (contents.size() > 0) {
				watermarkContent.content = contents.get(0);
			}

			// Keeps the list at one element, so a second processed photo replaces the earlier
			// watermark instead of adding to it.
			if (imageList.size() <= 0) {
				imageList.add(watermarkContent);
			}
			else {
				imageList.set(0, watermarkContent);
			}
		}
	}

	/**
	 * Built once. Confirming finishes the activity, which discards the draft.
	 */
	private void initExitDialog() {
		if (exitDialog == null) {
			exitDialog = new ConfirmDialog(this, false);
			exitDialog.setTitleText(getString(R.string.add_topic_exit_edit));
			exitDialog.setContentText(getString(R.string.add_topic_exit_lose));
			exitDialog.setConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up arrow uses the same rule as Back: ask before discarding, leave directly
				// when there is nothing to lose.
				if (hasContent()) {
					exitDialog.show();
				}
				else {
					finish();
				}
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Wires the editor, emoji panel, resize handling, channel popup and share checkboxes, and
	 * starts locating.
	 */
	void initInputs() {
		app = MainApp.getInstance();
		loginUser = app.getLoginUser();
		initLocation();
		photoPickDialog = new PickPhotoDialog(this);
		emojiPanel.bindEditText(contentEdit);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The inserted text must be exactly "@". Typing one "@" opens the follow list,
				// while pasting "@abc" does not, because the whole pasted text is compared.
				String target = s.subSequence(start, start + count).toString();
				if ("@".equals(target)) {
					atPosition = start;
					Intent intent = new Intent(AddTopicPage.this, FollowListWebPage_.class);
					startActivityForResult(intent, MENTION_PICK_REQUEST);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		resizeLayout.setOnResizeListener(new RectChangeListener() {

			@Override
			public void onRectChanged(int w, int h, int oldw, int oldh) {
				// A smaller height means the layout shrank, as when the soft keyboard opens. The
				// emoji panel is then hidden and its height zeroed on the next message-loop pass
				// so it stops reserving space under the keyboard.
				if (h < oldh) {
					emojiPanel.hideMoji();
					handler.post(new Runnable() {

						@Override
						public void run() {
							RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) emojiPanel.getLayoutParams();
							layParams.height = 0;
							emojiPanel.setLayoutParams(layParams);
							emojiPanel.requestLayout();
							contentLayout.requestLayout();
						}
					});
				}
			}
		});
		initChannelPopup();
		sinaCheck.setOnCheckedChangeListener(this);
		weixinCheck.setOnCheckedChangeListener(this);
	}

	/**
	 * The tip dialog appears only on the first visit; the stored flag stops it from appearing
	 * again.
	 */
	private void initAccountState() {
		AppSettings settings = MainApp.getInstance().getDataManager();
		if (!settings.isAddTopicEver().get()) {
			showTopicTipDialog();
			settings.openEditor().addTopicEverPref().put(true).apply();
		}
	}

	/**
	 * Restarts a client that clearLocation or onStop left stopped or ignored. The result arrives
	 * through onReceiveLocation and handler message 0.
	 */
	void startLocating() {
		locationEnabled = true;
		locationText.setText(R.string.state_loc_ing);
		locationClearIcon.setVisibility(View.GONE);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * The second setText overrides the first. Because locationEnabled is false, later callbacks
	 * are not shown.
	 */
	void clearLocation() {
		locationEnabled = false;
		locationText.setText("");
		locationIcon.setImageResource(R.drawable.ic_location);
		locationText.setText(getString(R.string.local_not_have));
		locationClearIcon.setVisibility(View.GONE);
		locationDivider.setVisibility(View.GONE);
	}

	/**
	 * Resetting atPosition to -1 stops the mention result from deleting any character in the text.
	 */
	void openFollowList() {
		emojiPanel.hideMoji();
		atPosition = -1;
		startActivityForResult(new Intent(this, FollowListWebPage_.class), MENTION_PICK_REQUEST);
	}

	/**
	 * Created once; confirming opens the login page.
	 */
	private void showLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new ConfirmDialog(this, false).setTitleText(getResString(R.string.dialog_title_tip))
			.setContentText(getResString(R.string.state_not_login)).setConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PageNavigator.openLoginDefault(AddTopicPage.this, false);
				}
			});
		}
		loginDialog.show();

	}

	/**
	 * A scan span of 500 ms makes the client report repeatedly while started. Each report
	 * overwrites location and posts message 0.
	 */
	private void initLocation() {
		locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationOption.setCoorType("bd09ll");
		locationOption.setIsNeedAddress(true);
		locationOption.setScanSpan(500);
		locationClient = MainApp.getInstance().setupLocation(locationOption, new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				String province = location.getProvince();
				String city = location.getCity();
				String district = location.getDistrict();
				// The address is built only when province, city and district are all non-empty.
				// Otherwise the failure string is stored, and sendTopic recognises it and sends an
				// empty location.
				if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
					AddTopicPage.this.location = location.getProvince() + location.getCity() + location.getDistrict();
				}
				else {
					AddTopicPage.this.location = getResString(R.string.state_get_location_fail);
				}
				handler.sendEmptyMessage(0);
			}
		});
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * Locating stops whenever the page is no longer visible; startLocating is what restarts it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * Starts at 3 and subtracts one for each empty part, so the result is true if any of text,
	 * picture or link is present. Text only gives 3 - 2 = 1, which is true. Location and channel
	 * do not count.
	 */
	private boolean hasContent() {
		int count = 3;
		String contentStr = contentEdit.getText().toString();
		if (TextUtils.isEmpty(contentStr)) {
			count--;
		}
		if (headBitmap == null) {
			count--;
		}
		if (shareUrl == null) {
			count--;
		}
		return count > 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This check and the emoji check below run independently. With content and an open emoji
		// panel, one Back press shows the exit dialog and also collapses the panel.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasContent()) {
			exitDialog.show();
		}
		boolean handled;
		// hideMoji returning true is taken to mean the panel was open; it is then collapsed to
		// zero height on the next pass and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && emojiPanel.hideMoji()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) emojiPanel.getLayoutParams();
					layParams.height = 0;
					emojiPanel.setLayoutParams(layParams);
					emojiPanel.requestLayout();
					contentLayout.requestLayout();
				}
			});
			handled = true;
		}
		else {
			// With content, Back waits for the exit dialog's answer.
			handled = (keyCode == KeyEvent.KEYCODE_BACK && hasContent()) || super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Runs on the UI thread for every posted code and always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// location stays null until the first callback, so nothing is shown before that. A
				// location the user cleared stays cleared until startLocating.
				if (location != null && locationEnabled) {
					locationText.setText(location);
					locationText.setVisibility(View.VISIBLE);
					locationClearIcon.setVisibility(View.VISIBLE);
					locationIcon.setImageResource(R.drawable.ic_location_pressed);
					locationDivider.setVisibility(View.VISIBLE);
				}
				break;
			case msgTopicId:
				// The boxed Long from sendTopic's response; it is needed before setShareContent
				// can build the share URL.
				topicId = (Long) msg.obj;
				shareAfterPublish();
				break;
			case msgError:
				// Server errors show their own message. Other failures are told apart by whether
				// the device has a network connection.
				if (msg.obj instanceof ApiException) {
					showErrorMessage(1, ((ApiException) msg.obj).getMessage());
				}
				else {
					if (!DeviceUtils.isNetworkConnected()) {
						showErrorCode(1, R.string.state_network_unavailable);
					}
					else {
						showErrorCode(1, R.string.state_server_is_down);
					}
				}

				hideLoading();
				break;
			case msgUploadOk:
				// Clearing hasPicture after starting the send means a retry after a send error
				// skips the upload and reuses the uploadResult already stored.
				sendTopic();
				hasPicture = false;
				break;
			case msgUploadFail:
				hideLoading();
				if (msg.obj instanceof ApiException) {
					showErrorMessage(1, ((ApiException) msg.obj).getMessage());
				}
				else {
					showErrorCode(1, R.string.pic_head_upload_fail);
				}
				break;
			case msgChannels:
				// Removes every entry whose id equals the selected channel; the i-- step
				// compensates for the shift after each removal. Putting the selected channel at
				// index 0 makes selectChannelAt(0) keep the current choice. For example, [70, B,
				// C] with 70 selected stays [70, B, C], and [B, C] becomes [70, B, C].
				ListPagePojo<ChannelInfoPojo> followChannelPage = (ListPagePojo<ChannelInfoPojo>) msg.obj;
				List<ChannelInfoPojo> allFollowChannel = followChannelPage.list;
				for (int i = 0; i < allFollowChannel.size(); i++) {
					ChannelInfoPojo channel = allFollowChannel.get(i);
					if (channel.channelId == selectedChannel.channelId) {
						allFollowChannel.remove(channel);
						i--;
						continue;
					}
				}
				allFollowChannel.add(0, selectedChannel);
				// With more than four channels the list gets a fixed 200 dp height so it scrolls
				// inside the popup.
				if (allFollowChannel.size() > 4) {
					LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) channelList.getLayoutParams();
					listParams.height = DensityUtils.dpToPx(this, 200.0f);
					channelList.setLayoutParams(listParams);
				}
				channelAdapter.setChannels(allFollowChannel);
				selectChannelAt(0);
				hideLoading();
				break;
			case msgChannelsFail:
				hideLoading();
				showToastRes(R.string.channel_list_fail);
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * The displayed channel title is passed to the detail page. The local ADD_TOPIC_SUCCESS
	 * broadcast goes out before finish closes this page.
	 */
	private void finishPublish() {
		hideLoading();
		showErrorCode(0, R.string.state_send_message_success);
		String channelTitle = channelText.getText().toString();
		PageNavigator.openTopicDetail(AddTopicPage.this, channelId, topicId, channelTitle);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.ADD_TOPIC_SUCCESS_ACTION"));
		finish();
	}

	private void insertAtName(String userName) {
		String at = "@" + userName + " ";
		mentionLength += at.length();
		int position = contentEdit.getSelectionStart();
		contentEdit.getEditableText().insert(position, KeyboardUtils.createColoredText(at, Color.parseColor("#3c7a2a")));
		KeyboardUtils.moveCursorToEnd(contentEdit);
	}

	void pickPhotoOrLogin() {
		// Picking a photo requires a logged-in user, because the upload needs the user's uid and
		// sid.
		if (!app.isLoggedIn()) {
			showLoginDialog();
		}
		else {
			photoPickDialog.show();
		}
	}

	void showPhotoSource() {
		photoPickDialog.show();
	}

	/**
	 * Hides the keyboard and toggles the panel. The posted runnable reads the panel's visibility
	 * after the toggle and sets its height to 124 dp or to 0 to match.
	 */
	void showEmojiPanel() {
		KeyboardUtils.hideSoftInput(this);
		emojiPanel.toggleMoji();
		handler.post(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) emojiPanel.getLayoutParams();
				if (emojiPanel.getMojiVisibility() == View.VISIBLE) {
					layParams.height = DensityUtils.dpToPx(AddTopicPage.this, 124.0f);
				}
				else {
					layParams.height = 0;
				}
				emojiPanel.setLayoutParams(layParams);
				emojiPanel.requestLayout();
				contentLayout.requestLayout();
			}
		});

	}

	/**
	 * topicContent is fixed here, so sharing later uses exactly the text that was submitted.
	 */
	void submitTopic() {
		if (!hasContent()) {
			showToastRes(R.string.add_topic_at_least);
		}
		else {
			showLoadingWithStyle(false, 1);
			topicContent = contentEdit.getText().toString();
			if (hasPicture) {
				uploadPicture();
			}
			else {
				sendTopic();
			}
		}

	}

	/**
	 * The upload name is picturePath's hash plus ".jpeg", and the bitmap is JPEG-encoded before
	 * sending. Both outcomes go back through handler.
	 */
	private void uploadPicture() {
		if (headBitmap == null) {
			showErrorCode(1, R.string.pic_select_none);
			hideLoading();
		}
		else {
			UploadFile uploadFile = new UploadFile(loginUser.getUid(), loginUser.getSid(), picturePath.hashCode() + ".jpeg");

			uploadFile.upload(BitmapUtils.toJpegStream(headBitmap), new Response.Listener<ImageFilePojo>() {
				@Override
				public void onResponse(ImageFilePojo uploaded) {
					uploadResult = uploaded;

					Message message = Message.obtain();
					message.what = msgUploadOk;
					handler.sendMessage(message);
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError netError) {
					Logger.logVerbose("upload file error:" + netError.getMessage());

					Message message = Message.obtain();
					message.what = msgUploadFail;
					message.obj = netError;
					handler.sendMessage(message);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Requires the inflated menu to contain menu_confirm, because findItem returns null for a
		// missing item.
		MenuItem item = menu.findItem(R.id.menu_confirm);
		item.setIcon(R.drawable.top_menu_dark_confirm);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Replaces the title with an inflated view showing the channel title and an arrow. Its clicks
	 * reach onClick, which toggles the popup for the choose_channel_linear id.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeAsUpIndicator(R.drawable.go_back_dark_selector);

		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.select_channel_menu_view, null);
		channelText = (TextView) layout.findViewById(R.id.choose_channel_text);
		channelArrow = (ImageView) layout.findViewById(R.id.choose_channel_image);
		layout.setOnClickListener(this);

		actionBar.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/**
	 * Builds the request from shared state: topic type 1, image id 0 when nothing was uploaded,
	 * and the same image id copied into the first watermark entry.
	 */
	private void sendTopic() {
		AddTopic addTopic = new AddTopic();
		addTopic.getAddTopicParam().setChannelId(channelId);
		addTopic.getAddTopicParam().setType(1);
		addTopic.getAddTopicParam().setContent(topicContent);
		int imageId = 0;
		if (uploadResult != null) {
			imageId = uploadResult.fileId;
		}
		// ids
		addTopic.getAddTopicParam().setImageId(imageId);
		if (!(imageList.size() <= 0)) {
			imageList.get(0).imageId = imageId;
		}
		addTopic.getAddTopicParam().setImageList(imageList);
		// url
		if (shareUrl == null) {
			addTopic.getAddTopicParam().setShareUrl("");
		}
		else {
			addTopic.getAddTopicParam().setShareUrl(shareUrl);
		}

		// The location is sent empty when the user cleared it or when the stored value is the
		// failure string.
		if (!locationEnabled || getResString(R.string.state_get_location_fail).equals(location)) {
			addTopic.getAddTopicParam().setLocation("");
		}
		else {
			addTopic.getAddTopicParam().setLocation(location);
		}

		addTopic.send(new Response.Listener<TopicIdPojo>() {
			@Override
			public void onResponse(TopicIdPojo pojo) {
				Message message = Message.obtain();
				message.what = msgTopicId;
				message.obj = pojo.topicId;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError netError) {
				Message message = Message.obtain();
				message.what = msgError;
				message.obj = netError;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * Asks for the first page of 15 followed channels. The msgChannels handler fills channelList
	 * and channelAdapter, which initChannelPopup creates.
	 */
	private void loadChannels() {
		GetUserFollowChannelApi api = new GetUserFollowChannelApi();
		api.getPage().setIndex(1);
		api.getPage().setCount(15);
		api.send(new Response.Listener<ListPagePojo<ChannelInfoPojo>>() {
			@Override
			public void onResponse(ListPagePojo<ChannelInfoPojo> returnPage) {
				Message message = Message.obtain();
				message.what = msgChannels;
				message.obj = returnPage;
				handler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError netError) {
				Message message = Message.obtain();
				message.what = msgChannelsFail;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sina SSO results are routed to the matching handler first, whatever the request code.
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only these four request codes are handled further, and super is called only for them.
		if (requestCode == PHOTO_PICK_REQUEST || requestCode == CAMERA_REQUEST
				|| requestCode == MENTION_PICK_REQUEST || requestCode == PHOTO_PROCESS_REQUEST) {
			if (resultCode == RESULT_OK) {
				if (requestCode == PHOTO_PICK_REQUEST) {
					// Gallery picks are resolved to a file path and sent to PhotoProcessPage; the
					// edited picture comes back under PHOTO_PROCESS_REQUEST.
					Uri uri = data.getData();
					if (uri != null) {
						String fileName = ExifUtil.getRealPath(this, uri);
						Intent resizeIntent = new Intent(this, PhotoProcessPage.class);
						resizeIntent.putExtra("need_result", true);
						resizeIntent.putExtra("process_path", fileName);
						startActivityForResult(resizeIntent, PHOTO_PROCESS_REQUEST);
					}
					else {
						showToast(getResString(R.string.error_pic_error));
					}
				}
				else {
					if (requestCode == CAMERA_REQUEST) {
						Intent resizeIntent = new Intent(this, PhotoProcessPage.class);
						resizeIntent.putExtra("need_result", true);
						// For camera shots the file path comes from the Uri the pick dialog
						// created.
						resizeIntent.putExtra("process_path", photoPickDialog.getPhotoUri().getPath());
						startActivityForResult(resizeIntent, PHOTO_PROCESS_REQUEST);
					}
				}
			}
			// Checked against the result code alone, so a mention result is accepted under any of
			// the four request codes.
			if (resultCode == MENTION_PICK_RESULT) {
				String name = data.getStringExtra("topic_at_user_name");
				if (!TextUtils.isEmpty(name)) {
					// atPosition is set only when the user typed a single "@". That character is
					// deleted so the inserted "@name " does not double it. When the list was
					// opened by openFollowList, atPosition is -1 and nothing is deleted.
					if (atPosition != -1) {
						contentEdit.getEditableText().delete(atPosition, atPosition + 1);
						atPosition = -1;
					}
					insertAtName(name);
				}
			}
			if (requestCode == PHOTO_PROCESS_REQUEST && resultCode == PHOTO_RESIZE_CODE) {
				String picture = data.getStringExtra("add_picture");
				// picturePath is assigned even when the returned path is empty. The picture shown
				// is then unchanged, but the watermarks are still reloaded.
				picturePath = picture;
				if (picture != null && !TextUtils.isEmpty(picture)) {
					hasPicture = true;

					DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
					// Decoded scaled to the screen size to limit memory use, unlike the full
					// decode in initChannel.
					setHeadBitmap(BitmapUtils.decodeFileScaled(picture, displaymetrics.widthPixels, displaymetrics.heightPixels));
				}
				loadWatermarks(data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A null bitmap leaves the current picture unchanged. Otherwise the layout keeps the bitmap's
	 * aspect ratio across the screen width minus the margin on both sides: a 1080 px screen with a
	 * 30 px margin gives 1020 px, and an 800x600 bitmap (ratio 0.75) gives a height of 765 px.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setHeadBitmap(Bitmap newHeadBitmap) {
		if (newHeadBitmap == null) {
			Logger.logInfo("set new head bmp is null");
		}
		else {
			if (headBitmap != null && !headBitmap.isRecycled()) {
				headBitmap.recycle();
				headBitmap = null;
				System.gc();
			}
			headBitmap = newHeadBitmap;
			pictureRemoveIcon.setVisibility(View.VISIBLE);
			headPictureLayout.setVisibility(View.VISIBLE);
			int deviation = (int) getResources().getDimension(R.dimen.top_edit_left_margin);
			int width = DeviceUtils.getScreenSize()[0];
			int scaledWidth = width - deviation * 2;
			float ratio = headBitmap.getHeight() / ((float) headBitmap.getWidth());
			int scaledHeight = (int) (scaledWidth * ratio);
			ViewGroup.LayoutParams layParams = headPictureLayout.getLayoutParams();
			layParams.height = scaledHeight;
			headPictureLayout.setLayoutParams(layParams);
			headPreview.setImageBitmap(headBitmap);
			// Setting hasLink makes the remaining-count view show while a picture is attached.
			hasLink = true;
			updateCountVisibility();
		}
	}

	/**
	 * Releases the dialogs, the bitmap and the location client so none of them outlive the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photoPickDialog != null) {
			photoPickDialog.dismiss();
		}

		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		if (locationClient != null) {
			locationClient.stop();
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The "more" entry closes the popup and opens the followed-channels page.
			case R.id.choose_channel_more:
				toggleChannelPopup();
				PageNavigator.openFollowChannel(this);
				break;
			case R.id.choose_channel_linear:
				toggleChannelPopup();
				break;
			default:
				break;
		}

	}

	/**
	 * Updates the title, channelId and highlighted row together so they always name the same
	 * channel.
	 */
	private void selectChannelAt(int position) {
		ChannelInfoPojo newChannel = (ChannelInfoPojo) channelAdapter.getItem(position);
		channelText.setText(newChannel.title);
		channelId = newChannel.channelId;
		channelAdapter.setSelectedIndex(position);
	}

	/**
	 * Used before the channel list loads, when there is no adapter row to highlight yet.
	 */
	private void setChannel(ChannelInfoPojo channel) {
		channelText.setText(channel.title);
		channelId = channel.channelId;
	}

	/**
	 * The adapter starts with a null list and reports zero rows until msgChannels supplies
	 * channels.
	 */
	private void initChannelPopup() {
		LayoutInflater inflater = getLayoutInflater();
		channelMenuView = inflater.inflate(R.layout.dialog_channel_select, null, true);
		channelMenuView.findViewById(R.id.choose_channel_more).setOnClickListener(this);
		channelList = (ListView) channelMenuView.findViewById(R.id.channel_list);
		channelAdapter = new ChannelAdapter(null);
		channelList.setAdapter(channelAdapter);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectChannelAt(position);
				toggleChannelPopup();
			}
		});
		// A focusable popup with a background drawable and outside touches enabled is dismissed by
		// a tap outside it; each dismissal turns the arrow back down.
		channelPopup = new PopupWindow(channelMenuView, (int) getResources().getDimension(R.dimen.popup_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		channelPopup.setBackgroundDrawable(new BitmapDrawable());
		channelPopup.setOutsideTouchable(true);
		channelPopup.setAnimationStyle(R.style.TopMenuSlideTop);
		channelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				channelArrow.setImageResource(R.drawable.ic_channel_select_tip_down);
			}
		});
	}

	/**
	 * Opens just below the status bar and action bar, hiding the soft keyboard first, and turns
	 * the arrow up.
	 */
	private void toggleChannelPopup() {
		if (channelPopup.isShowing()) {
			channelPopup.dismiss();
		}
		else {
			KeyboardUtils.hideSoftInput(AddTopicPage.this);
			channelPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, DeviceUtils.getStatusBarHeight(this)
					+ DeviceUtils.getActionBarHeight(this));
			channelArrow.setImageResource(R.drawable.ic_channel_select_tip_up);
		}
	}


	/**
	 * selectedIndex starts at 0, so the first row is highlighted until setSelectedIndex changes
	 * it.
	 */
	class ChannelAdapter extends BaseAdapter {
		private List<ChannelInfoPojo> channels;
		private int selectedIndex;

		public ChannelAdapter(List<ChannelInfoPojo> channels) {
			this.channels = channels;
		}

		public void setChannels(List<ChannelInfoPojo> channels) {
			this.channels = channels;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (channels == null || channels.size() == 0) {
				return 0;
			}
			else {
				return channels.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; callers use the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its holder when available; only the selected row gets the
			// highlight colour, so recycled rows are always reset.
			ChannelViewHolder holder;
			if (convertView == null) {
				holder = new ChannelViewHolder();
				convertView = LayoutInflater.from(AddTopicPage.this).inflate(R.layout.dialog_channel_item, channelList, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.choose_channel_item);
				convertView.setTag(holder);
			}
			holder = (ChannelViewHolder) convertView.getTag();
			ChannelInfoPojo channel = channels.get(position);
			holder.titleView.setText(channel.title);

			if (position == selectedIndex) {
				holder.titleView.setTextColor(getResources().getColor(R.color.info_has_bing_text_color));
			}
			else {
				holder.titleView.setTextColor(getResources().getColor(R.color.white));
			}

			return convertView;
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
			notifyDataSetChanged();
		}

		class ChannelViewHolder {
			TextView titleView;
		}

	}

	private boolean isValidUrl(String url) {
		String urlRegex = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
		boolean valid = Pattern.compile(urlRegex).matcher(url).matches();
		if (!valid) {
			showToastRes(R.string.topic_input_not_corect_url);
		}
		return valid;
	}

	/**
	 * Dims the page to half opacity while the dialog is open, and the dismiss listener restores
	 * full opacity.
	 */
	private void showLinkDialog() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (urlDialog == null) {
			urlDialog = new ConfirmDialog(this, true, true);
			urlDialog.setEditorPadded(true);
			urlDialog.setTitleText(getString(R.string.topic_url_edit));
			urlDialog.setConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String inputUrl = ((ConfirmDialog) dialog).getInputText();
					// An invalid URL only shows a toast and leaves the dialog open for correction.
					if (isValidUrl(inputUrl)) {
						shareUrl = inputUrl;
						linkLayout.setVisibility(View.VISIBLE);
						linkText.setText(shareUrl);
						linkIcon.setImageResource(R.drawable.ic_link_pressed);
						hasLink = true;
						updateCountVisibility();
						urlDialog.dismiss();
					}
				}
			});
			urlDialog.setCancelListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					urlDialog.dismiss();
				}
			});
			urlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					attrs.alpha = 1.0f;
					getWindow().setAttributes(attrs);
				}
			});
		}
		attrs.alpha = 0.5f;
		getWindow().setAttributes(attrs);
		urlDialog.show();
	}

	private void showTopicTipDialog() {
		if (tipDialog == null) {
			tipDialog = new TopicTipDialog(this);
		}
		tipDialog.show();
	}

	// 分享开关状态
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.share_sina_check:
					authorizeMedia(SHARE_MEDIA.SINA);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The Sina SSO handler is what onActivityResult looks up when routing authorization results.
	 */
	private void initShareSdk() {
		socialService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		socialService.getConfig().setSsoHandler(new SinaSsoHandler());
		initWeixin();
	}

	private void initWeixin() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		// setToCircle lets the WeChat handler share to Moments, the only WeChat target this page
		// uses.
		wxHandler.setToCircle(true);
		wxHandler.addToSocialSDK();
	}

	/**
	 * With neither box checked, publishing finishes at once. With Sina checked, the Sina callback
	 * either continues to WeChat or finishes. With only WeChat checked, directShare only shows a
	 * toast, and finishPublish runs when onBroadcast receives one of the WeChat actions.
	 */
	private void shareAfterPublish() {
		if (!sinaCheck.isChecked() && !weixinCheck.isChecked()) {
			finishPublish();
		}
		else {
			setShareContent();
			if (sinaCheck.isChecked()) {
				final SHARE_MEDIA[] platforms = new SHARE_MEDIA[] { SHARE_MEDIA.SINA };
				socialService.postShareMulti(AddTopicPage.this, new SocializeListeners.MulStatusListener() {
					@Override
					public void onStart() { }

					@Override
					public void onComplete(MultiStatus status, int eCode, SocializeEntity entity) {
						// The success toast appears only while Sina authorization is still valid;
						// publishing continues either way.
						if (OauthHelper.isAuthenticatedAndTokenNotExpired(AddTopicPage.this, SHARE_MEDIA.SINA)) {
							showToastRes(R.string.wb_share_tip_success);
						}
						if (weixinCheck.isChecked()) {
							directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
						}
						else {
							finishPublish();
						}

					}

				}, platforms);
			}
			// 只勾选了微信时直接分享到朋友圈
			if (!sinaCheck.isChecked() && weixinCheck.isChecked()) {
				directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		}
	}

	/**
	 * Must run after topicId is set, because the share link includes topicId and channelId. The
	 * image is the uploaded picture's URL when there is one, otherwise the app logo.
	 */
	private void setShareContent() {
		UMImage urlBitmap;
		if (uploadResult != null && !TextUtils.isEmpty(uploadResult.imageUrl)) {
			urlBitmap = new UMImage(this, uploadResult.imageUrl);
		}
		else {
			urlBitmap = new UMImage(this, R.drawable.ic_logo_corner);
		}

		// This local variable hides the link field of the same name; it is the page link to the
		// published topic.
		String shareUrl = UriRouter.getPageHost() + "/shareTopicDetail?"
				+ "vc=" + CommonParams.getIns().vc
				+ "&topicId=" + topicId
				+ "&channelId=" + channelId;


		// For Moments the title carries the share key and topic text, and the body carries the
		// channel title.
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent(channelText.getText().toString());
		circleShareContent.setTitle(getString(R.string.share_media_key) + topicContent);
		circleShareContent.setShareImage(urlBitmap);
		circleShareContent.setTargetUrl(shareUrl);
		socialService.setShareMedia(circleShareContent);

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareImage(urlBitmap);
		sinaShareContent.setShareContent(getString(R.string.share_media_key) + topicContent + shareUrl);
		socialService.setShareMedia(sinaShareContent);

		socialService.setShareContent(getString(R.string.share_media_key) + topicContent + shareUrl);
		socialService.setShareImage(urlBitmap);
	}

	/**
	 * Authorization starts only when there is no valid token. An error, a cancel or a result
	 * without a uid unchecks the box through setCheckedSilently.
	 */
	public void authorizeMedia(final SHARE_MEDIA shareMedia) {
		if (!OauthHelper.isAuthenticatedAndTokenNotExpired(AddTopicPage.this, shareMedia)) {
			showLoading(false);
			socialService.doOauthVerify(AddTopicPage.this, shareMedia, new SocializeListeners.UMAuthListener() {
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					setShareChecked(shareMedia, false);
					hideLoading();
					Toast.makeText(AddTopicPage.this, AddTopicPage.this.getText(R.string.account_authorize_fail), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
					hideLoading();
					if ((bundle != null) && (!TextUtils.isEmpty(bundle.getString("uid")))) {
						Toast.makeText(AddTopicPage.this, AddTopicPage.this.getText(R.string.account_authorize_success), Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(AddTopicPage.this, AddTopicPage.this.getText(R.string.account_authorize_fail), Toast.LENGTH_SHORT).show();
						setShareChecked(shareMedia, false);
					}
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					hideLoading();
					setShareChecked(shareMedia, false);
					Toast.makeText(AddTopicPage.this, AddTopicPage.this.getText(R.string.share_tip_cancel), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart(SHARE_MEDIA media) { }
			});
		}
	}

	/**
	 * Each platform maps to its own checkbox; any other platform changes nothing.
	 */
	private void setShareChecked(SHARE_MEDIA media, boolean checked) {
		if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
			weixinCheck.setCheckedSilently(checked, false);
		}
		if (media == SHARE_MEDIA.SINA) {
			sinaCheck.setCheckedSilently(checked, false);
		}
	}

	private void directShare(SHARE_MEDIA shareMedia) {
		socialService.directShare(this, shareMedia, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() { }

			@Override
			public void onComplete(SHARE_MEDIA media, int postStatus, SocializeEntity entity) {
				int shareResult = R.string.share_tip_success;
				// Any post status other than 200 counts as a failed share.
				if (postStatus != 200) {
					shareResult = R.string.share_tip_fail;
				}
				Toast.makeText(AddTopicPage.this, shareResult, Toast.LENGTH_SHORT).show();

			}
		});
	}

	@Override
	protected void onBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_SHARE_WEIXIN_SUCCESS.equals(action)
				|| ACTION_SHARE_WEIXIN_CANCEL.equals(action)
				|| ACTION_SHARE_WEIXIN_FAIL.equals(action)
				|| ACTION_SHARE_WEIXIN_AUTH.equals(action)) {
			// The isFinishing check stops a later WeChat broadcast from opening the detail page a
			// second time after the page has started to close.
			if (!isFinishing()) {
				finishPublish();
			}
		}

		super.onBroadcast(context, intent);
	}
}
