/*
 * Shows a topic's web page under a collapsible channel header, with a comment bar below. The topic
 * id, channel id, optional channel info and title come from the intent. loadChannel sets the
 * header height, ties the web view's scroll to the header, and either shows the passed channel
 * info or requests it. The reply goes through the handler, which fills the header or shows an
 * error chosen by network state. Broadcasts tagged with this page's name reload the web page after
 * a comment, or notify the page's share callback after a share. channelInfo is shared by the
 * header, the click handlers and the share dialog.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.GetChannelInfoApi;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoSimple;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.CenterRadioButton;
import cn.ralnodor.footballD.ui.widget.StickyLayout2;
import cn.ralnodor.footballD.util.BitmapUtils;
import cn.ralnodor.footballD.util.DeviceUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** 话题详情: the channel header over the topic's web page, with the comment bar below. */
public class TopicDetailPage extends BaseActivity {

    RelativeLayout errorLayout;
    ImageView followImageSmall;
    ImageView stickyBgTrue;
    ImageView stickyHead;
    TextView channelIntro;
    TextView commentText;
    TextView channelTitle;
    TextView errorButton;
    StickyLayout2 stickyLayout;
    WebBrowser browser;
    LinearLayout bottomLayout;
    CenterRadioButton refreshButton;
    View separatorLine;

    /**
     * Handler message whats for the channel request; a success message carries the
     * ChannelInfoPojo.
     */
    private static final int MSG_CHANNEL_OK = 1;
    private static final int MSG_CHANNEL_FAIL = 2;

    private long topicId;
    /**
     * -1 when the intent has no channelId.
     */
    private int channelId;
    /** null when the opener had none; then it is requested */
    private ChannelInfoPojo channelInfo;
    /** page callback, told when this topic was shared into a channel */
    private JsCallback openShareCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHomeAsUp(false);
        super.onCreate(savedInstanceState);
        topicId = getIntent().getLongExtra("topicId", -1L);
        channelId = getIntent().getIntExtra("channelId", -1);
        // May be null, which makes loadChannel request the info.
        channelInfo = getIntent().getParcelableExtra("channel_info");
        // The title is replaced only when a non-empty title argument is given.
        if (!TextUtils.isEmpty(getStringArg("title"))) {
            setTitle(getStringArg("title"));
        }
        // Both actions are handled in onBroadcast, which filters them by page name.
        registerAction("local.COMMENT_SUCCESS_CALLBACK");
        registerAction("local.SHARE_TOPIC_SUCCESS_ACTION");
    }

    void loadChannel() {
        // The header's sticky height comes from a dimension resource.
        stickyLayout.setHeadNewH(getResources().getDimension(R.dimen.channel_detail_head_sticky_height));
        browser.setWebViewOnVerticalScrolledListener(new ScrollableWebView.OnVerticalScrollListener() {
            @Override
            public void onVerticalScrolled(ScrollableWebView webView, int scrollY, int oldScrollY) {
                // at the top the sticky header takes the drag back
                stickyLayout.setWebViewControl(scrollY != 0);
            }
        });
        // Info passed by the opener is shown at once; otherwise the header waits for the request.
        if (channelInfo != null) {
            showChannel();
        } else {
            showLoading(false);
            requestChannel();
        }
    }

    private void requestChannel() {
        GetChannelInfoApi api = new GetChannelInfoApi();
        // The request uses the intent's channelId, which is -1 if the extra was missing.
        api.getRequestParam().setChannelId(channelId);
        api.send(new Response.Listener<ChannelInfoPojo>() {
            @Override
            public void onResponse(ChannelInfoPojo data) {
                // Replies are posted to the handler so views are only changed in handleMessage.
                handler.obtainMessage(MSG_CHANNEL_OK, data).sendToTarget();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(MSG_CHANNEL_FAIL);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHANNEL_OK:
                // Hides an error left over from an earlier failed attempt.
                errorLayout.setVisibility(View.GONE);
                // The reply replaces channelInfo, so later taps and shares use the fetched data.
                channelInfo = (ChannelInfoPojo) msg.obj;
                showChannel();
                break;
            case MSG_CHANNEL_FAIL:
                errorLayout.setVisibility(View.VISIBLE);
                // When online the server-error icon and text are shown; when offline the
                // no-connection icon and network-unavailable text are shown.
                boolean online = DeviceUtils.isNetworkConnected();
                errorButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        online ? R.drawable.ic_server_wrong : R.drawable.ic_connect_wrong, 0, 0);
                errorButton.setText(online ? R.string.state_server_sir_sleep : R.string.webview_network_not_available);
                break;
        }
        // The loading state ends after either reply, and for any other message too.
        hideLoading();
        return super.handleMessage(msg);
    }

    private void showChannel() {
        // Needs channelInfo to be non-null; both callers set it first.
        channelTitle.setText(channelInfo.title);
        channelIntro.setText(channelInfo.introduction);
        loadImage(channelInfo.bannerUrl, R.drawable.space_heard_bg, stickyBgTrue, false);
        loadImage(channelInfo.headUrl, R.drawable.ic_launcher, stickyHead, true);
    }

    private void loadImage(String url, int placeholder, ImageView target, final boolean circle) {
        // The same placeholder covers loading, an empty URL and a failure. Images are cached in
        // memory and on disk, and EXIF orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, target, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // the channel logo is shown as a circle
                        if (circle && loadedImage != null) {
                            ((ImageView) view).setImageBitmap(BitmapUtils.toCircleBitmap(TopicDetailPage.this, loadedImage));
                        }
                    }
                });
    }

    /** comment bar */
    void openTopicComments() {
        // The page name is the tag that the comment broadcast is matched against.
        PageNavigator.openTopicComment(this, topicId, channelId, getClass().getSimpleName());
    }

    /** channel logo */
    void openChannelPage() {
        // Taps before the channel info arrives do nothing.
        if (channelInfo == null) {
            return;
        }
        // Type 3 opens the live channel page; every other type opens the regular channel page.
        if (channelInfo.type == 3) {
            PageNavigator.openLiveChannelDetail(this, channelInfo.title, channelId, channelInfo.type, false);
        } else {
            PageNavigator.openChannelDetail(this, channelInfo.title, channelId, channelInfo.type, false);
        }
    }

    /** small channel icon: the channel's introduction */
    void openChannelIntro() {
        if (channelInfo == null) {
            return;
        }
        // A reduced copy of the channel info is passed, along with the intent's channelId.
        PageNavigator.openChannelIntroduce(this, new ChannelInfoSimple(channelInfo.channelId, channelInfo.isJoin,
                channelInfo.curMember, channelInfo.introduction, channelInfo.title, channelInfo.channelTags,
                channelInfo.isOpen, channelInfo.isOwner), channelId);
    }

    /**
     * Retries both the header request and the web page; loading ends when the handler gets the
     * reply.
     */
    void retryLoad() {
        showLoading(false);
        requestChannel();
        browser.loadInitialPage();
    }

    /** back */
    void goBack() {
        finish();
    }

    public void hideBottom() {
        // The bar and its separator line are hidden together.
        bottomLayout.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);
    }

    public void setOpenShareCallback(JsCallback callback) {
        openShareCallback = callback;
    }

    @Override
    public void onCustomEvent(int id, long topicId, String title) {
        // Nothing is shown once the page is closing. The topicId parameter hides the field, so the
        // share uses the id passed in.
        if (isFinishing()) {
            return;
        }
        shareDialog.setWebBrowser(browser);
        // With channel info the dialog shares through it; otherwise it shares by the channel and
        // topic ids.
        if (channelInfo != null) {
            shareDialog.showChannel(channelInfo, topicId, title, getClass().getSimpleName());
        } else {
            shareDialog.showTopicById(channelId, topicId, title, getClass().getSimpleName());
        }
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        String page = getClass().getSimpleName();
        // The two actions are checked separately; a comment made from this page reloads the web
        // page.
        if ("local.COMMENT_SUCCESS_CALLBACK".equals(intent.getAction()) && page.equals(intent.getStringExtra("page"))) {
            browser.loadInitialPage();
        }
        if ("local.SHARE_TOPIC_SUCCESS_ACTION".equals(intent.getAction())
                && page.equals(intent.getStringExtra("share_from_page"))) {
            // Without a share callback the whole page is reloaded instead.
            if (openShareCallback == null) {
                browser.loadInitialPage();
                return;
            }
            try {
                // Passes this page's topicId field, not an id from the broadcast.
                openShareCallback.apply(topicId);
            } catch (JsCallbackException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is released before super.onDestroy, and only if browser is set.
        if (browser != null) {
            browser.destroyWebView();
        }
        super.onDestroy();
    }
}
