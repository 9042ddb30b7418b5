/*
 * Screen for creating a channel. onSubmitClick first checks that the name is not empty, then shows
 * loading and builds an AddChannel request from the name, introduction, tag chips and open
 * checkbox. Both Volley callbacks turn their result into a handler message, so handleMessage does
 * all follow-up work in one place: what 0 carries the ChannelIdPojo and what 1 carries the error.
 * On success it opens the new channel's detail page, sends a local broadcast and finishes. On
 * failure it hides loading and shows an error.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.AddChannel;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.ChannelIdPojo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.MultiChipsAutoCompleteTextView;
import cn.ralnodor.footballD.ui.widget.ResizeScrollLayout;
import cn.ralnodor.footballD.util.KeyboardUtils;

public class CreateChannelActivity extends BaseActivity {

    MultiChipsAutoCompleteTextView tagsView;
    EditText channelNameEdit;
    EditText introduceEdit;
    CheckBox openCheckBox;
    ResizeScrollLayout resizeLayout;

    /**
     * Lets the resize layout report size changes to the tags view, then raises the keyboard on the
     * name field after 500 ms through the shared handler.
     */
    void setupResize() {
        resizeLayout.setOnResizeListener(tagsView);
        KeyboardUtils.showKeyboardDelayed(handler, channelNameEdit, 500);
    }

    void onSubmitClick(){
        // An empty name sends nothing and shows no loading; validateName shows its own toast.
        if(validateName()){
            showLoading(true);
            submitChannel();
        }
    }

    void onEmptyAction(){

    }

    void onIntroduceChanged(Editable editable){
        // This only warns once the introduction reaches 120 characters; the text itself is not cut
        // here.
        if (editable.length() >= 120) {
            showToastRes(R.string.max_string_lenght_five);
        }
    }

    void onNameChanged(Editable editable){
        // The name follows the same warn-only rule, at 30 characters.
        if (editable.length() >= 30) {
            showToastRes(R.string.max_string_lenght_three);
        }
    }

    private void submitChannel(){
        AddChannel addChannel = new AddChannel();
        addChannel.getAddChannelParam().setChannelName(channelNameEdit.getText().toString());
        addChannel.getAddChannelParam().setChannelIntroduce(introduceEdit.getText().toString());
        addChannel.getAddChannelParam().setChannelTags(tagsView.getTags());
        // The open flag goes out as an int: 1 when the box is checked, 0 otherwise.
        addChannel.getAddChannelParam().setIsOpen(openCheckBox.isChecked() ? 1 : 0);
        addChannel.send(new Response.Listener<ChannelIdPojo>() {
                            @Override
                            public void onResponse(ChannelIdPojo channelIdPojo) {
                                // The parsed channel id is handed to handleMessage as what 0.
                                Message message = Message.obtain();
                                message.what = 0;
                                message.obj = channelIdPojo;
                                handler.sendMessage(message);
                            }
                        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message message = Message.obtain();
                        // A failure goes to handleMessage as what 1 with the raw VolleyError,
                        // which may be an ApiException.
                        message.what = 1;
                        message.obj = error;
                        handler.sendMessage(message);

                    }
                }
        );
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                showErrorCode(0, R.string.add_channel_ok);
                hideLoading();
                ChannelIdPojo channelIdPojo = (ChannelIdPojo) msg.obj;
                // The name is read again from the field, so it is whatever the field holds when
                // the reply arrives.
                PageNavigator.openChannelDetailDefault(this, channelNameEdit.getText().toString(),
                        channelIdPojo.channelId, 1);
                // Tells in-process receivers of this action that a channel was added, just before
                // this screen closes.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.ADD_CHANNEL_SUCCESS_ACTION"));
                finish();
                break;
            case 1:
                hideLoading();
                // An ApiException has its own message shown as is; any other Volley error gets the
                // generic server-down text.
                if (msg.obj instanceof ApiException) {
                    showErrorMessage(msg.what, ((ApiException) msg.obj).getMessage());
                } else {
                    showErrorCode(1, R.string.state_server_is_down);
                }

                break;
        }
        return super.handleMessage(msg);
    }

    private boolean validateName() {
        // Only a zero-length name fails; a name made only of spaces passes, because isEmpty tests
        // length alone.
        if (TextUtils.isEmpty(channelNameEdit.getText().toString())) {
            showToastRes(R.string.channel_title_not_null);
            return false;
        }
        return true;
    }
}
