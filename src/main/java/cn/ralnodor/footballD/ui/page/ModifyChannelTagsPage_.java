package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.UpdateChannelRequest;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoSimple;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.widget.MultiChipsAutoCompleteTextView;
import cn.ralnodor.footballD.ui.widget.ResizeScrollLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * The channel owner edits the channel's tags (extra channel_info) with the tag widget of the
 * create-channel form; ChannelIntroducePage_ gets the new list through CHANNEL_INFO_HAS_CHANGE.
 */
public class ModifyChannelTagsPage_ extends BaseActivity {

    MultiChipsAutoCompleteTextView tagsView;
    private ChannelInfoSimple channelInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_modify_tags);
        tagsView = (MultiChipsAutoCompleteTextView) findViewById(R.id.labels_multi);
        ((ResizeScrollLayout) findViewById(R.id.resize_linear)).setOnResizeListener(tagsView);
        channelInfo = getIntent().getParcelableExtra("channel_info");
        tagsView.setInitLabels(new ArrayList<String>(channelInfo.channelTags));
    }

    @SuppressWarnings("unchecked")
    private void submit() {
        showLoading(false);
        UpdateChannelRequest request = new UpdateChannelRequest();
        request.getRequestParam().setType(2);
        request.getRequestParam().setChannelId(channelInfo.channelId);
        request.getRequestParam().setChannelTags(tagsView.getTags());
        request.send(new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                handler.sendEmptyMessage(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(1, error).sendToTarget();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        hideLoading();
        if (msg.what == 0) {
            showToastRes(R.string.channel_update_tags_success);
            Intent changed = new Intent("local.CHANNEL_INFO_HAS_CHANGE");
            changed.putStringArrayListExtra("tags_list", new ArrayList<String>(tagsView.getTags()));
            LocalBroadcastManager.getInstance(this).sendBroadcast(changed);
            finish();
        } else if (msg.obj instanceof ApiException) {
            showErrorMessage(1, ((ApiException) msg.obj).getMessage());
        } else {
            showToastRes(R.string.channel_update_fail);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_confirm) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
