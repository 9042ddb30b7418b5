/*
 * Base page for channel screens: it fetches channel info, joins a channel, sets the bottom action
 * buttons, builds the more-menu popup and loads images. Network callbacks do not touch views. They
 * post messages with distinct what codes to handler, so a subclass's handleMessage can tell info
 * results (3, 4) from action results (1, 2). updateBottomBar reads channelInfo, which this class
 * never assigns; until it is set, the bar is drawn as for an unjoined channel of kind 0.
 */
package cn.ralnodor.footballD.ui.page;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.GetChannelInfoApi;
import cn.ralnodor.footballD.remote.api.JoinChannelApi;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.util.BitmapUtils;


import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ChannelDetailPage extends BaseActivity {
    /**
     * Sent as the request parameter by requestChannelInfo and joinChannel, and read at the moment
     * each is called.
     */
    protected int channelId;
    protected ChannelInfoPojo channelInfo;
    protected DisplayImageOptions imageOptions;
    protected final int msgChannelInfoOk = 3;
    protected final int msgChannelInfoFail = 4;
    protected final int msgActionOk = 1;
    protected final int msgActionFail = 2;


    protected void requestChannelInfo() {
        GetChannelInfoApi api = new GetChannelInfoApi();
        api.getRequestParam().setChannelId(channelId);
        api.send(new Response.Listener<ChannelInfoPojo>() {

            @Override
            public void onResponse(final ChannelInfoPojo data) {
                Message message = Message.obtain();
                message.what = msgChannelInfoOk;
                message.obj = data;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Failure messages carry no object, so a handler must not read obj for code 4 or
                // code 2.
                Message message = Message.obtain();
                message.what = msgChannelInfoFail;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * data is not sent to the server; it is passed back unchanged as obj of the success message,
     * so the handler gets it along with the result.
     */
    protected void joinChannel(final String data) {
        JoinChannelApi api = new JoinChannelApi();
        api.getRequestParam().setChannelId(channelId);
        api.send(new Response.Listener() {

            @Override
            public void onResponse(final Object result) {
                Message message = Message.obtain();
                message.what = msgActionOk;
                message.obj = data;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Message message = Message.obtain();
                message.what = msgActionFail;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Null info counts as not joined with kind 0. The last kind-1 check overrides the earlier
     * branches: for kind 1 with isJoin 0, the join button is first shown, then hidden, and the
     * add-topic button is shown instead. A joined member of a kind 2 or 3 channel loses the whole
     * bottom bar.
     */
    protected void updateBottomBar() {
        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        int isJoin = channelInfo == null?0:channelInfo.isJoin;
        int kindId = channelInfo == null || channelInfo.kindId == null?0:channelInfo.kindId;
        // kinds 2 and 3 can only be subscribed to, not joined or posted in
        if (isJoin == 0) {
            if (kindId == 2 || kindId == 3) {
                findViewById(R.id.join_channel_btn).setVisibility(View.GONE);
                findViewById(R.id.subscribe_channel_btn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.join_channel_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.subscribe_channel_btn).setVisibility(View.GONE);
            }
            findViewById(R.id.add_topic_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.join_channel_btn).setVisibility(View.GONE);
            findViewById(R.id.subscribe_channel_btn).setVisibility(View.GONE);
            if (kindId == 2 || kindId == 3) {
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.add_topic_btn).setVisibility(View.VISIBLE);
            }
        }
        if (kindId == 1) {
            findViewById(R.id.join_channel_btn).setVisibility(View.GONE);
            findViewById(R.id.subscribe_channel_btn).setVisibility(View.GONE);
            findViewById(R.id.add_topic_btn).setVisibility(View.VISIBLE);
        }

    }

    /** The more-menu: its introduce_btn and report_btn report to the page's click listener. */
    protected PopupWindow buildMorePopup(View.OnClickListener listener) {
        // Inflated with no parent, so the popup's WRAP_CONTENT arguments decide its size.
        View menu = getLayoutInflater().inflate(R.layout.popup_channel_more, null);
        menu.findViewById(R.id.introduce_btn).setOnClickListener(listener);
        menu.findViewById(R.id.report_btn).setOnClickListener(listener);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // open.
        PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside close it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        return popup;
    }

    protected void loadImage(final String url, final int drawableId, final int viewId) {
        // One drawable serves for loading, an empty URL and failure; each call rebuilds
        // imageOptions and overwrites the field.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(drawableId).showImageForEmptyUri(drawableId)
            .showImageOnFail(drawableId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(viewId),imageOptions,
            new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(final String imageUri, final View view,
                        final Bitmap loadedImage) {
                    // Only the sticky_head view has its loaded bitmap replaced by a circular copy;
                    // other views keep the image the loader set.
                    if (null != loadedImage && view.getId() == R.id.sticky_head) {
                        ImageView headView = (ImageView)findViewById(R.id.sticky_head);
                        headView.setImageBitmap(BitmapUtils.toCircleBitmap(ChannelDetailPage.this, loadedImage));
                    }
                }
            });
    }

}
