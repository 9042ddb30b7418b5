/*
 * Lets a newly registered user follow several channels in one request. The web page registers a
 * JsCallback through setChannelsCallback, and confirmChannels fires it. The page answers through
 * onChannelIdsSelected, which parses the ids and sends AddFollowChannelsApi. The network result
 * comes back through handler to handleMessage. On success, it broadcasts the join count and opens
 * the index page; on failure, it shows an error and stays.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException;
import cn.ralnodor.footballD.remote.api.AddFollowChannelsApi;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/** After registering: the user picks channels on a web page and follows them all at once. */
public class ChannelsPage extends BaseActivity {

    private static final int MSG_FOLLOW_OK = 1;
    private static final int MSG_FOLLOW_FAIL = 2;

    /** page callback that answers with the picked ids (UI.getSelectedChannelIds) */
    private JsCallback channelsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new WebBrowser(this, "subscribe_channel"));
    }

    /** confirm: ask the page for the picked channels */
    void confirmChannels() {
        // With no callback registered there is no way to ask the page, so the user goes straight
        // to the index page.
        if (channelsCallback == null) {
            openHome();
            return;
        }
        try {
            // The picked ids arrive later through onChannelIdsSelected, not as a return value.
            channelsCallback.apply();
        } catch (JsCallbackException e) {
            e.printStackTrace();
        }
    }

    public void setChannelsCallback(JsCallback callback) {
        channelsCallback = callback;
    }

    /** ids: comma separated */
    public void onChannelIdsSelected(String ids) {
        ArrayList<Integer> channelIds = new ArrayList<Integer>();
        // Splits on commas and drops blank pieces, so "3, 7,,12" gives [3, 7, 12]; a null string
        // counts as empty. A piece that is not a whole number makes Integer.valueOf throw.
        for (String id : TextUtils.split(ids == null ? "" : ids, ",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                channelIds.add(Integer.valueOf(id.trim()));
            }
        }
        // Picking nothing skips the request and opens the index page directly.
        if (channelIds.isEmpty()) {
            openHome();
            return;
        }

        showLoading(false);
        AddFollowChannelsApi api = new AddFollowChannelsApi();
        api.getRequestParam().setChannelIds(channelIds);
        api.send(new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                // arg1 carries how many channels were sent, which handleMessage passes on as
                // joinCounts.
                handler.obtainMessage(MSG_FOLLOW_OK, channelIds.size(), 0).sendToTarget();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(MSG_FOLLOW_FAIL);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message ends the loading state started before the request, on success or failure.
        hideLoading();
        switch (msg.what) {
            case MSG_FOLLOW_OK:
                // type 2: several channels were added at once
                Intent intent = new Intent("local.USER_ADD_REMOVER_CHANNEL");
                intent.putExtra("type", 2);
                // The count of ids sent, not a number taken from the server reply.
                intent.putExtra("joinCounts", msg.arg1);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                openHome();
                break;
            case MSG_FOLLOW_FAIL:
                showNetworkError();
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * finish closes this page after the index page is opened.
     */
    private void openHome() {
        PageNavigator.openIndex(this, 0, false);
        finish();
    }
}
