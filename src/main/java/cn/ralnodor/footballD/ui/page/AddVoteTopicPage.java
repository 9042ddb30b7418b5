/*
 * Lets a logged-in user write a vote topic with two to five options and post it to a channel.
 * Option rows are inflated into voteItemContainer, and each row's position sets its label, its
 * clear-button tag and its option id. refreshIndexes brings these back in line after a row is
 * removed. submitVote checks login, then validateInput, then sends the AddTopic request. The
 * request's Volley callbacks post message 0 or 1 to handler, and handleMessage reacts to it.
 * initVoteItems must run before submitVote or onAddOptionClick, because it is the only place that
 * assigns app.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.AddTopic;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.pojo.TopicIdPojo;
import cn.ralnodor.footballD.remote.pojo.VoteOption;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.util.DeviceUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class AddVoteTopicPage extends BaseActivity {
    EditText topicContent;
    LinearLayout contentLayout;
    TextView addCountText;
    LinearLayout voteItemContainer;
    private MainApp app;
    /**
     * Built on first need by showLoginDialog, reused after that, and dismissed in onDestroy.
     */
    private ConfirmDialog loginDialog;
    /**
     * Set on each row's EditText so that rows can be searched with findViewWithTag without knowing
     * the view ids.
     */
    private final String editTag = "vote_edit_tag";
    

    /**
     * Shows a toast once the content reaches 500 characters; it does not shorten the text.
     */
    void checkContentLength(final Editable s) {
        if (s.length() >= 500) {
            showToastRes(R.string.max_string_lenght_not_add);
        }
    }


    /**
     * Starts the form with two empty rows, the fewest that validateInput accepts.
     */
    void initVoteItems() {
        app = MainApp.getInstance();
        addVoteItem();
        addVoteItem();
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Code 0 is success and code 1 is failure with the error in obj, both from
        // sendAddTopicRequest; returning false does not mark the message as consumed.
        switch (msg.what) {
            case 0:
                hideLoading();
                // Tells local receivers that a topic was added, and is sent before finish() closes
                // the page.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local.ADD_TOPIC_SUCCESS_ACTION"));
                showToastRes(R.string.state_add_topic_success);
                finish();
                break;
            case 1:
                hideLoading();
                if(msg.obj instanceof ApiException){
                    showToast(((ApiException) msg.obj).getMessage());
                }else{
                    if(!DeviceUtils.isNetworkConnected()){
                        showToastRes(R.string.state_network_unavailable);
                    }else{
                        showToastRes(R.string.state_server_is_down);
                    }
                }
                break;
        }
        return false;
    }


    /**
     * Login is checked first, so a logged-out user sees the dialog even when the input is invalid;
     * loading shows only after validation passes.
     */
    void submitVote() {
        if (!app.isLoggedIn()) {
            showLoginDialog();
        } else if (validateInput()) {
            showLoading(false);
            sendAddTopicRequest();
        }
    }

    /**
     * Reads the rows in container order, so ids follow what the user sees: three rows give ids
     * 101, 102 and 103.
     */
    private ArrayList<VoteOption> collectVoteOptions() {
        ArrayList<VoteOption> list = new ArrayList<VoteOption>();
        for (int i = 0; i < voteItemContainer.getChildCount(); i++) {
            EditText edit = (EditText) voteItemContainer.getChildAt(i).findViewWithTag(editTag);
            // option ids are numbered from 101
            list.add(new VoteOption(101 + i, edit.getText().toString()));
        }
        return list;
    }

    private void sendAddTopicRequest() {
        AddTopic api = new AddTopic();
        // Type 2 is sent for this vote form; channel_id falls back to -1 when the intent lacks
        // that argument.
        api.getAddTopicParam().setType(2);
        api.getAddTopicParam().setContent(topicContent.getText().toString());
        api.getAddTopicParam().setVoteOptionList(collectVoteOptions());
        api.getAddTopicParam().setChannelId(getIntArg("channel_id", -1));
        api.send(new Response.Listener<TopicIdPojo>() {
            @Override
            public void onResponse(final TopicIdPojo data) {
                Message message = Message.obtain();
                message.what = 0;
                // Only the new topic id is passed on, and case 0 in handleMessage does not read
                // it.
                message.obj = data.topicId;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new ConfirmDialog(this, false).setTitleText(getResString(R.string.dialog_title_tip))
                .setContentText(getResString(R.string.state_not_login))
                .setConfirmListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        PageNavigator.openLoginDefault(AddVoteTopicPage.this, false);
                    }
                });
        }
        loginDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    /**
     * Checks the content, then the row count, then each option, and shows a toast only for the
     * first failure; the count check matters because clear buttons can leave fewer than two rows.
     */
    private boolean validateInput() {
        boolean ret = false;
        if (TextUtils.isEmpty(topicContent.getText().toString())) {
            showToastRes(R.string.topic_vote_content_not_null);
        } else if (voteItemContainer.getChildCount() < 2) {
            showToastRes(R.string.topic_vote_least_two);
        } else {
            ret = checkOptionsNotEmpty();
        }
        return ret;
    }

    private boolean checkOptionsNotEmpty() {
        for (int i = 0; i < voteItemContainer.getChildCount(); i++) {
            EditText edit = (EditText) voteItemContainer.getChildAt(i).findViewWithTag(editTag);
            if (TextUtils.isEmpty(edit.getText().toString())) {
                showToastRes(R.string.topic_vote_not_null);
                return false;
            }
        }
        return true;
    }

    /**
     * After a removal the remaining rows shift down, so their labels and clear tags are rewritten:
     * removing row 0 of three moves the old third row to index 1, and its tag becomes 1 so its
     * next click removes the right view.
     */
    private void refreshIndexes() {
        for (int i = 0; i < voteItemContainer.getChildCount(); i++) {
            View item = voteItemContainer.getChildAt(i);
            final TextView indexText = (TextView) item.findViewById(R.id.index_text);
            indexText.setText((i + 1) + ".");
            final ImageView clear = (ImageView) item.findViewById(R.id.clear_image);
            clear.setTag(i);
        }
    }

    void onAddOptionClick() {
        if (!app.isLoggedIn()) {
            showLoginDialog();
        } else {
            // Caps the form at five rows; the counter shows how many more can be added, for
            // example 2 after the third row.
            if (voteItemContainer.getChildCount() < 5) {
                addVoteItem();
                addCountText.setText(getString(R.string.topic_vote_extra_add_count,
                    5 - voteItemContainer.getChildCount()));
            } else {
                showToastRes(R.string.topic_support_five_one);
            }
        }
    }

    private void addVoteItem() {
        View item = LayoutInflater.from(this).inflate(R.layout.topic_vote_item,
            voteItemContainer, false);
        final TextView indexText = (TextView) item.findViewById(R.id.index_text);
        // The child count before addView equals the new row's index: with two rows present, the
        // new one gets label "3." and tag 2.
        indexText.setText((voteItemContainer.getChildCount() + 1) + ".");
        final EditText editText = (EditText) item.findViewById(R.id.add_vote_item_edit);
        editText.setTag(editTag);
        final ImageView clear = (ImageView) item.findViewById(R.id.clear_image);
        // the clear button's tag holds the item's position in the container
        clear.setTag(voteItemContainer.getChildCount());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Shows a warning past 15 characters but does not limit the input.
                if (s.length() > 15) {
                    showToastRes(R.string.max_string_lenght_not_add);
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Relies on refreshIndexes having kept this tag equal to the row's current
                // position.
                int index = (Integer) v.getTag();
                voteItemContainer.removeViewAt(index);
                refreshIndexes();
                addCountText.setText(getString(R.string.topic_vote_extra_add_count,
                    5 - voteItemContainer.getChildCount()));
            }
        });
        // Appending at getChildCount() puts the row last, which matches the index given to its
        // label and tag above.
        voteItemContainer.addView(item, voteItemContainer.getChildCount());
    }
}
