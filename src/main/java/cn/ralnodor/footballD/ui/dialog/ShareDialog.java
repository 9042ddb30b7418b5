/*
 * Presents a bottom sheet of share targets built on the Umeng social SDK and counts successful
 * shares on the server. Each show method records what is being shared and shows the sheet. For
 * topics and specials it then fetches details through a Volley API, whose result or error reaches
 * handleMessage, which fills socialService. A platform tap posts the share and sets pendingMedia.
 * An SDK callback with code 200, or the local WeChat success broadcast, then calls
 * onShareComplete, which reports the count by pageType and refreshes the web page. The owner must
 * call unregisterWeixinReceiver.
 */
package cn.ralnodor.footballD.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.remote.api.GetChannelInfoApi;
import cn.ralnodor.footballD.remote.api.GetSpecialInfoApi;
import cn.ralnodor.footballD.remote.api.GetTopicInfoApi;
import cn.ralnodor.footballD.remote.api.UpdateSpecialShareCount;
import cn.ralnodor.footballD.remote.api.UpdateTopicShareCount;
import cn.ralnodor.footballD.remote.param.CommonParams;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.SpecialInfoPojo;
import cn.ralnodor.footballD.remote.pojo.TopicInfoPojo;
import cn.ralnodor.footballD.ui.page.HomeActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 *分享窗口
 */
public class ShareDialog extends BaseDialog implements Handler.Callback, View.OnClickListener {

    /**
     * Uses the Looper of the thread that constructs the dialog, with this class as its callback;
     * every API listener reports through it using what codes 0 to 5.
     */
    final Handler handler = new Handler(this);
    /**
     * Static, so one browser is shared by every ShareDialog and the last setWebBrowser call wins;
     * it is reloaded after a share count succeeds.
     */
    private static WebBrowser webBrowser;
    Activity activity;
    Context context;
    /**
     * Together with shareImage, these are what prepareShareContent copies into each platform's
     * content, so every prepare method sets them before calling it.
     */
    private String shareTitle, shareUrl;
    String shareContent;
    UMImage shareImage;

    /**
     * Starts at -1. showChannel and showTopicById set it to 111 and showSpecial to 112, while
     * showWithChannelEntry leaves it unchanged; onShareComplete and the channel entry branch on
     * it.
     */
    private int pageType = -1;
    /**
     * Read once when the dialog is constructed; every topic and special share URL starts with it.
     */
    private String pageHost = UriRouter.getPageHost();

    private int channelId;
    private long topicId;
    private String topicName;
    private String sourcePage;
    private static int lastStatus = -1;

    private ChannelInfoPojo channelInfo;
    private TopicInfoPojo topicInfo;
    private SpecialInfoPojo specialInfo;
    private long specialId;

    /**
     * Supplied by the owner; initSso registers handlers on it and prepareShareContent sets the
     * content it posts.
     */
    private UMSocialService socialService;

    /**
     * 分享到的社交媒体面
     */
    private SHARE_MEDIA pendingMedia;

    /**
     * 完成监听器
     */
    private SocializeListeners.SnsPostListener postListener;

    /**
     * 完成监听器
     */
    private SocializeListeners.SnsPostListener completeListener;

    /**
     * 微信分享成功广播
     */
    private BroadcastReceiver wxShareReceiver;

    /**
     * Read only in onCreate, which runs on the first show, so it must be set before super.show()
     * to affect the layout.
     */
    private boolean showChannel;

    public void setWebBrowser(WebBrowser browser) {
        webBrowser = browser;
    }

    /**
     * Registers the platform handlers before anything can be shared and makes the window slide in
     * at the bottom. The app logo is set as the share image until a fetched image replaces it.
     */
    public ShareDialog(Activity activity, UMSocialService socialService) {
        super(activity, R.layout.umeng_custom_board, true, true);
        this.socialService = socialService;
        this.activity = activity;
        this.context = activity;

        initSso();
        getWindow().setWindowAnimations(R.style.PopupAnimationSlideBottom);
        getWindow().setGravity(Gravity.BOTTOM);
        shareImage = new UMImage(context, R.drawable.ic_logo_corner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.wechat_linear).setOnClickListener(this);
        findViewById(R.id.wechat_circle_linear).setOnClickListener(this);
        findViewById(R.id.sina_linear).setOnClickListener(this);
        findViewById(R.id.qq_linear).setOnClickListener(this);
        findViewById(R.id.chnanel_linear).setOnClickListener(this);
        // When the channel entry is wanted, the panel is resized to umeng_dialog_origin_height and
        // the entry is made visible; otherwise the layout is left as inflated.
        if (showChannel) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.umeng_linear);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout
                    .getLayoutParams();

            lp.height = (int) getContext().getResources().getDimension(R.dimen.umeng_dialog_origin_height);
            linearLayout.setLayoutParams(lp);
            findViewById(R.id.chnanel_linear).setVisibility(View.VISIBLE);
        }

        // 注册微信分享成功广播接收器
        registerWeixinReceiver();
    }

    /**
     * App sharing needs no fetch, so its content is prepared at once. showChannel is assigned
     * before super.show() because onCreate reads it. pageType is not touched, so if it is still -1
     * a completed share sends no count.
     */
    public void showWithChannelEntry(boolean showChannelEntry) {
        prepareAppShare();
        this.showChannel = showChannelEntry;
        super.show();
    }

    public void showChannel(ChannelInfoPojo channelInfo, long topicId, String topicName, String sourcePage) {
        showChannel = true;
        // super.show() runs before the fields below are assigned. Only showChannel is needed by
        // onCreate, and channelId and topicId are both set before loadTopic reads them.
        super.show();
        this.sourcePage = sourcePage;
        this.topicName = topicName;
        pageType = 111;
        // 频道id 现按照此值获取
        channelId = channelInfo.channelId;
        this.topicId = topicId;

        this.channelInfo = channelInfo;
        // An empty placeholder, so the channel entry can set topicId on it before loadTopic
        // returns; a successful fetch replaces it in prepareTopicShare.
        topicInfo = new TopicInfoPojo();
        loadTopic();
    }

    public void showTopicById(int channelId, long topicId, String topicName, String sourcePage) {
        showChannel = true;
        super.show();
        pageType = 111;
        this.sourcePage = sourcePage;
        this.channelId = channelId;
        this.topicId = topicId;
        this.topicName = topicName;
        channelInfo = new ChannelInfoPojo();
        topicInfo = new TopicInfoPojo();
        // Two-step fetch: channel info comes first (codes 4 and 5), and only its success triggers
        // loadTopic. A failure here falls back to the default topic share.
        loadChannelTopic(this.channelId);
    }

    public void showSpecial(long specialId, String sourcePage) {
        showChannel = true;
        super.show();
        this.sourcePage = sourcePage;
        pageType = 112;
        this.specialId = specialId;
        specialInfo = new SpecialInfoPojo();
        loadSpecial();
    }

    /**
     * 获取频道普通话题（传递频道Id）
     */
    private void loadChannelTopic(int channelId) {
        GetChannelInfoApi api = new GetChannelInfoApi();
        api.getRequestParam().setChannelId(channelId);
        api.send(new Response.Listener<ChannelInfoPojo>() {

            @Override
            public void onResponse(ChannelInfoPojo response) {
                // Both the result and the error go to handler rather than being handled here, so
                // share content is always filled in from handleMessage.
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = response;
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
     * 获取专题话题数据
     */
    private void loadSpecial() {
        GetSpecialInfoApi api = new GetSpecialInfoApi();
        api.getRequestParam().setSpecialId(specialId);
        api.send(new Response.Listener<SpecialInfoPojo>() {

            @Override
            public void onResponse(SpecialInfoPojo response) {
                Message msg = Message.obtain();
                // Code 2 carries the special details and code 3 the error; a failure falls back to
                // the default special share.
                msg.what = 2;
                msg.obj = response;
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
     * 获取普通话题详情
     */
    private void loadTopic() {
        GetTopicInfoApi api = new GetTopicInfoApi();
        api.getRequestParam().setChannelId(channelId);
        // Uses channelId and topicId as they stand at call time; success posts code 0 and failure
        // posts code 1.
        api.getRequestParam().setTopicId(topicId);
        api.send(new Response.Listener<TopicInfoPojo>() {

            @Override
            public void onResponse(TopicInfoPojo response) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = response;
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
     * @功能描述 : 配置各平台的分享支持
     */
    private void initSso() {
        // 配置新浪SsoHandler
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());

        // 添加QQ空间SsoHandler
        socialService.getConfig().setSsoHandler(
                new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID",
                        "YOUR_QQ_APP_KEY"));

        // 设置分享支持QQ
        setupQq();
        // 设置分享支持微信朋友圈
        setupWeixin();
    }

    /**
     * @功能描述 : 设置分享支持微信朋友圈
     */
    private void setupWeixin() {
        // 添加对微信的支持
        UMWXHandler wxHandler = new UMWXHandler(activity,
                "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // addToSocialSDK registers each handler with the SDK; the second WeChat handler differs
        // only by setToCircle(true).
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈的支持
        UMWXHandler wxCircleHandler = new UMWXHandler(activity,
                "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * @功能描述 : 设置分享支持QQ
     */
    private void setupQq() {
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Both QQ handlers are added to the SDK; a QZone handler was also set on socialService's
        // config in initSso.
        qqSsoHandler.addToSocialSDK();

        // 添加QQ空间的分享支持
        QZoneSsoHandler qzoneSsoHandler = new QZoneSsoHandler(activity,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qzoneSsoHandler.addToSocialSDK();
    }

    /**
     * pendingMedia records the platform chosen last. Both the SDK callback and the WeChat
     * broadcast credit a share only to that platform, and the first credit clears it, so a later
     * share made from another page's board is not counted here.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.wechat_linear:
                // 分享到微信
                postShare(SHARE_MEDIA.WEIXIN);
                pendingMedia = SHARE_MEDIA.WEIXIN;
                break;

            case R.id.wechat_circle_linear:
                postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                pendingMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                // 分享到朋友圈
                break;

            case R.id.sina_linear:
                // 分享到新浪微博
                postShare(SHARE_MEDIA.SINA);
                pendingMedia = SHARE_MEDIA.SINA;
                break;

            case R.id.qq_linear:
                // 分享到QQ
                postShare(SHARE_MEDIA.QQ);
                pendingMedia = SHARE_MEDIA.QQ;
                break;

            // Opens the channel share picker. pageType 111 passes topic data, and any other value
            // passes special data; both pass channelId, pageType and sourcePage.
            case R.id.chnanel_linear:
                if (pageType == 111) {
                    topicInfo.topicId = topicId;
                    PageNavigator.openChannelShareSelect(getContext(), channelId,
                            topicInfo, topicName, null, pageType, sourcePage);
                } else {
                    specialInfo.specialId = specialId;
                    PageNavigator.openChannelShareSelect(getContext(), channelId,
                            null, null, specialInfo, pageType, sourcePage);
                }
        }
        // Each tap schedules a dismiss 2000 ms later, which is skipped if the dialog is no longer
        // showing by then.
        TaskRunner.postDelayed(2000L, new Runnable() {

            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

    }

    /**
     * Sets one content object per platform on socialService, plus a default text and image used by
     * any platform without its own content.
     */
    private void prepareShareContent() {
        // 微信分享
        WeiXinShareContent weiXinContent = new WeiXinShareContent();
        weiXinContent.setShareContent(shareContent);
        weiXinContent.setTitle(shareTitle);
        weiXinContent.setTargetUrl(shareUrl);
        weiXinContent.setShareImage(shareImage);
        socialService.setShareMedia(weiXinContent);

        // 分享朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        // The moments content uses shareContent as its title as well as its text, not shareTitle.
        circleMedia.setTitle(shareContent);
        circleMedia.setShareContent(shareContent);
        circleMedia.setTargetUrl(shareUrl);
        circleMedia.setShareImage(shareImage);
        socialService.setShareMedia(circleMedia);

        // QQ分享
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setTargetUrl(shareUrl);
        // QQ gets shareUrl both as its target URL and as its app website.
        qqShareContent.setAppWebSite(shareUrl);
        qqShareContent.setShareImage(shareImage);
        socialService.setShareMedia(qqShareContent);

        // 新浪微博的分享
        SinaShareContent sinaContent = new SinaShareContent();
        // Weibo content has no target URL, so the URL is appended to the text with no separator:
        // content "Great goal" and URL "U" give "Great goalU".
        sinaContent.setShareContent(shareContent + shareUrl);
        sinaContent.setTitle(shareTitle);
        sinaContent.setShareImage(shareImage);
        socialService.setShareMedia(sinaContent);

        // 默认的分享
        socialService.setShareContent(shareContent + shareUrl);
        socialService.setShareImage(shareImage);
    }

    private void initCompleteListener() {
        // Built on first use and reused by every later postShare.
        if (completeListener == null) {
            completeListener = new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                    // 分享开始
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,
                                       SocializeEntity entity) {
                    switch (eCode) {
                        // 分享成功
                        case 200:
                            // Only eCode 200 counts as success; any other code leaves pendingMedia
                            // set.
                            if (pendingMedia == platform) {
                                onShareComplete(platform);
                            }
                            break;
                        default:
                            break;
                    }

                }
            };
        }
    }

    private void postShare(SHARE_MEDIA shareMedia) {
        // 执行分享操作
        if (postListener != null) {
            socialService.postShare(activity, shareMedia, postListener);
        } else {
            initCompleteListener();
            socialService.postShare(activity, shareMedia, completeListener);
        }
    }

    /**
     * 方法注释意图：分享完成后回调
     *
     */
    private void onShareComplete(SHARE_MEDIA shareMedia) {
        // Cleared first, so a second success report for the same share finds nothing pending and
        // sends no second count.
        pendingMedia = null;
        String sharePlace = "";
        // Maps each of the four platforms to the label sent as sharePlace; any other platform
        // leaves the initial value.
        if (shareMedia == SHARE_MEDIA.QQ) {
            sharePlace = "qq";
        }
        if (shareMedia == SHARE_MEDIA.SINA) {
            sharePlace = "sina";
        }
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            sharePlace = "weixi";
        }
        if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            sharePlace = "friend";
        }

        // pageType 112 counts a special and 111 a topic; any other value, including the initial
        // -1, sends nothing.
        if (pageType == 112) {
            countSpecialShare((int) specialId, sharePlace);
        }

        if (pageType == 111) {
            countTopicShare(channelId, topicId, sharePlace);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 0 and 1 are the topic result and error, 2 and 3 the special, and 4 and 5 the
        // channel. Every error case falls back to a default share built from app strings, so the
        // sheet always gets content.
        switch (msg.what) {

            // 获取普通话题返回
            case 0:
                TopicInfoPojo topicInfoPojo = (TopicInfoPojo) msg.obj;
                prepareTopicShare(topicInfoPojo);
                break;

            // 获取普通话题失败返回
            case 1:
                prepareDefaultTopicShare();
                break;
            // 获取专题话题返回
            case 2:
                SpecialInfoPojo specialInfoPojo = (SpecialInfoPojo) msg.obj;
                prepareSpecialShare(specialInfoPojo);
                break;
            // 获取专题话题失败
            case 3:
                prepareDefaultSpecialShare();
                break;

            // 获取频道话题数据传递频道Id成功
            case 4:
                // Stored before loadTopic because prepareTopicShare, which runs after that fetch,
                // takes its title from channelInfo.
                channelInfo = (ChannelInfoPojo) msg.obj;
                loadTopic();
                break;
            // 获取频道失败返回
            case 5:
                prepareDefaultTopicShare();
                break;
        }
        return false;
    }

    private void prepareDefaultSpecialShare() {
        shareTitle = getContext().getString(R.string.app_name);
        // 组合分享内容
        shareUrl = pageHost + "/shareSpecialDetail?vc="
                + CommonParams.getIns().vc + "&specialId=" + specialId;
        shareContent = getContext().getString(R.string.app_desc);
        prepareShareContent();
    }

    private void prepareSpecialShare(SpecialInfoPojo specialInfoPojo) {
        this.specialInfo = specialInfoPojo;
        // The fetched title serves as both title and text. The image is replaced only for a
        // non-empty imageUrl; otherwise the current shareImage is kept, which is the logo or one
        // from an earlier share on this dialog.
        shareTitle = specialInfo.title;
        // 组合分享内容
        shareUrl = pageHost + "/shareSpecialDetail?vc="
                + CommonParams.getIns().vc + "&specialId=" + specialId;
        Logger.logDebug("the share page is" + shareUrl);
        shareContent = specialInfoPojo.title;
        if (specialInfoPojo.imageUrl != null
                && !TextUtils.isEmpty(specialInfoPojo.imageUrl)) {

            shareImage = new UMImage(activity, specialInfoPojo.imageUrl);
        }
        prepareShareContent();
    }

    private void prepareTopicShare(TopicInfoPojo topicInfoPojo) {
        this.topicInfo = topicInfoPojo;
        // Only an exactly empty channel title falls back to the app name, and a null title is used
        // as null. With topicId 42 and channelId 7, the URL ends "&topicId=42&channelId=7".
        if ("".equals(channelInfo.title)) {
            shareTitle = getContext().getString(R.string.app_name);
        } else {
            shareTitle = channelInfo.title;
        }
        shareUrl = pageHost + "/shareTopicDetail?vc="
                + CommonParams.getIns().vc + "&topicId=" + topicId
                + "&channelId=" + channelId;

        shareContent = topicInfoPojo.content;
        if (topicInfo.imageUrl != null
                && !TextUtils.isEmpty(topicInfo.imageUrl)) {

            shareImage = new UMImage(activity, topicInfo.imageUrl);
        }
        prepareShareContent();

    }

    private void prepareDefaultTopicShare() {
        // Used when either the channel fetch or the topic fetch fails: the URL is still built from
        // the known ids, with the app name and description as text.
        shareTitle = getContext().getString(R.string.app_name);
        shareUrl = pageHost + "/shareTopicDetail?vc="
                + CommonParams.getIns().vc + "&topicId=" + topicId
                + "&channelId=" + channelId;
        shareContent = getContext().getString(R.string.app_desc);
        prepareShareContent();
    }

    // 分享应用内容
    private void prepareAppShare() {
        shareTitle = context.getString(R.string.app_name);
        // The app share links to the app_down string rather than to a page under pageHost.
        shareUrl = getContext().getString(R.string.app_down);
        shareContent = context.getString(R.string.app_desc);
        prepareShareContent();
    }

    /**
     * 统计 发布到非频道 普通话题 逐层上传
     */
    public void countTopicShare(int channelId, long topicId, String sharePlace) {
        // Sends the channel, topic and platform label. On success it reloads the shared webBrowser
        // if one is set and, when the host is HomeActivity, broadcasts
        // local.SHARE_TOPIC_SUCCESS_ACTION tagged with share_from_page. Errors are only logged.
        UpdateTopicShareCount api = new UpdateTopicShareCount();
        api.getUpdateTopicShareCountParam().setChannelId(channelId);
        api.getUpdateTopicShareCountParam().setTopicId(topicId);
        api.getUpdateTopicShareCountParam().setSharePlace(sharePlace);

        api.send(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                Logger.logDebug("update topic share count success");
                if (webBrowser != null) {
                    webBrowser.loadInitialPage();
                }
                if (activity instanceof HomeActivity) {
                    Intent intent = new Intent(
                            "local.SHARE_TOPIC_SUCCESS_ACTION");
                    intent.putExtra("share_from_page", "IndexPage_");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            intent);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.logDebug("update topic share count error");
                if (webBrowser != null) {
                }
            }

        });
    }

    /**
     * 统计 专题话题
     */
    public void countSpecialShare(int specialId, String sharePlace) {

        UpdateSpecialShareCount api = new UpdateSpecialShareCount();
        // specialId arrives already narrowed to int by onShareComplete, so ids above 2147483647 do
        // not keep their value. The success path sends the same topic action broadcast as
        // countTopicShare.
        api.getUpdateSpecialShareCountParam().setSpecialId(specialId);
        api.getUpdateSpecialShareCountParam().setSharePlace(sharePlace);

        api.send(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                Logger.logDebug("update special share count success");
                if (webBrowser != null) {
                    webBrowser.loadInitialPage();
                }
                // 刷新本页面
                if (activity instanceof HomeActivity) {
                    Intent intent = new Intent(
                            "local.SHARE_TOPIC_SUCCESS_ACTION");
                    intent.putExtra("share_from_page", "IndexPage_");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            intent);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.logDebug("update special share count error");
                if (webBrowser != null) {
                }
            }

        });
    }

    /**
     * 方法注释意图：注册微信分享成功广播接收器
     */
    protected void registerWeixinReceiver() {
        // Created once. The receiver reads nothing from the intent and credits the broadcast to
        // WeChat or moments only when that platform is pendingMedia; otherwise it does nothing.
        if (wxShareReceiver == null) {
            wxShareReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (pendingMedia == SHARE_MEDIA.WEIXIN) {
                        onShareComplete(SHARE_MEDIA.WEIXIN);

                    } else if (pendingMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        onShareComplete(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                }
            };
        }
        // Registered with the activity's LocalBroadcastManager each time this runs, and it stays
        // registered until unregisterWeixinReceiver is called.
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                wxShareReceiver,
                new IntentFilter("local.WEIXI_SHARE_SUCCESS_ACTION"));
    }

    /**
     * 注销微信分享成功广播接收器，在所属页面销毁时调用
     */
    public void unregisterWeixinReceiver() {
        // Does nothing when no receiver was ever created, such as when onCreate has not run.
        if (wxShareReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(wxShareReceiver);
        }
    }

}
