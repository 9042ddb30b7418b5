/*
 * Report screen for a comment, a topic or a channel, whose target is chosen from ids in the
 * starting Intent. A comment id wins, then a topic id, and with neither the channel is reported.
 * Each sender fills its own request with the selected reason and ids, then posts a success or
 * failure code to the shared handler. handleMessage always hides loading, shows a message and
 * closes the page only on success.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.remote.api.ReportChannel;
import cn.ralnodor.footballD.remote.api.ReportCommentRequest;
import cn.ralnodor.footballD.remote.api.ReportTopic;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ReportPage extends BaseActivity {

    /**
     * -1 in any id means the Intent did not carry it, and sendReport relies on that value.
     */
    private long commentId;
    private long topicId;
    private int channelId;

    RadioGroup reasonGroup;

    /**
     * One pair of codes per target. Failure codes carry the VolleyError in obj, and success codes
     * carry nothing.
     */
    private final int codeCommentFail = 1;
    private final int codeCommentOk = 2;
    private final int codeTopicOk = 3;
    private final int codeTopicFail = 4;
    private final int codeChannelOk = 5;
    private final int codeChannelFail = 6;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so the ids are fixed before any report is sent; a missing extra
        // leaves -1.
        commentId = getIntent().getLongExtra("comment_id", -1);
        channelId = getIntent().getIntExtra("channel_id", -1);
        topicId = getIntent().getLongExtra("topic_id", -1);
    }

    /**
     * Example: comment_id 12 with topic_id 7 sends a comment report carrying both ids. topic_id 7
     * alone sends a topic report. Neither sends a channel report, even when channel_id is also -1.
     */
    void sendReport() {
        if (commentId != -1) {
            showLoading(true);
            sendCommentReport();
        } else if (topicId != -1) {
            showLoading(true);
            sendTopicReport();
        } else {
            showLoading(true);
            sendChannelReport();
        }
    }

    private void sendChannelReport() {
        ReportChannel channelRequest = new ReportChannel();
        // Only the channel id and reason are sent for this target.
        channelRequest.getReportChannelParam().setChannelId(channelId);
        channelRequest.getReportChannelParam().setReportReason(selectedReason());
        channelRequest.send(new Response.Listener() {
            @Override
            public void onResponse(Object resultBean) {
                Message myMsg = Message.obtain();
                myMsg.what = codeChannelOk;
                handler.sendMessage(myMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError data) {
                Message myMsg = Message.obtain();
                myMsg.what = codeChannelFail;
                myMsg.obj = data;
                handler.sendMessage(myMsg);
            }
        });
    }

    private void sendTopicReport() {
        ReportTopic topicRequest = new ReportTopic();
        topicRequest.getReportTopicParam().setTopicId(topicId);
        // The channel id is sent as it came in, which may be -1.
        topicRequest.getReportTopicParam().setChannelId(channelId);
        topicRequest.getReportTopicParam().setReportReason(selectedReason());
        topicRequest.send(new Response.Listener() {
            @Override
            public void onResponse(Object resultBean) {
                Message myMsg = Message.obtain();
                myMsg.what = codeTopicOk;
                handler.sendMessage(myMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError data) {
                Message myMsg = Message.obtain();
                myMsg.obj = data;
                myMsg.what = codeTopicFail;
                handler.sendMessage(myMsg);
            }
        });
    }

    /**
     * Defaults to 1 when nothing, or a button outside the four listed, is checked; the four listed
     * buttons map to 2 through 5.
     */
    private int selectedReason() {
        int reason = 1;
        switch (reasonGroup.getCheckedRadioButtonId()) {
            case R.id.fade_info_radio:
                reason = 2;
                break;
            case R.id.uncivilized_info_radio:
                reason = 3;
                break;
            case R.id.cheat_info_radio:
                reason = 4;
                break;
            case R.id.attack_others_radio:
                reason = 5;
                break;
        }

        return reason;
    }

    private void sendCommentReport() {
        ReportCommentRequest commentRequest = new ReportCommentRequest();
        // A comment report carries all three ids, so the topic and channel ids go out as received,
        // -1 when absent.
        commentRequest.getReportCommentParam().setReportReason(selectedReason());
        commentRequest.getReportCommentParam().setChannelId(channelId);
        commentRequest.getReportCommentParam().setTopicId(topicId);
        commentRequest.getReportCommentParam().setCommentId(commentId);

        commentRequest.send(new Response.Listener() {
            @Override
            public void onResponse(Object resultBean) {
                Message myMsg = Message.obtain();
                myMsg.what = codeCommentOk;
                handler.sendMessage(myMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError data) {
                Message myMsg = Message.obtain();
                myMsg.what = codeCommentFail;
                myMsg.obj = data;
                handler.sendMessage(myMsg);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Hides loading first, so every code, success or failure, ends the loading state.
        hideLoading();
        switch (msg.what) {
            case codeCommentFail:
                // Only an ApiException with status 5000109 shows the server's own message; any
                // other ApiException or VolleyError falls back to the generic network error. The
                // topic and channel failure branches repeat this rule.
                ApiException commentException = msg.obj instanceof ApiException ? (ApiException) msg.obj : null;
                if (commentException != null && commentException.statusCode == 5000109) {
                    showToast(commentException.getMessage());
                } else {
                    showNetworkError();
                }
                break;
            case codeCommentOk:
                showToast(getResString(R.string.topic_report_comment_success));
                // The page closes only on success, so after a failure the user stays here and can
                // send again.
                finish();
                break;
            case codeTopicOk:
                showToast(getResString(R.string.topic_report_topic_success));
                finish();
                break;
            case codeTopicFail:
                ApiException topicException = msg.obj instanceof ApiException ? (ApiException) msg.obj : null;
                if (topicException != null && topicException.statusCode == 5000109) {
                    showToast(topicException.getMessage());
                } else {
                    showNetworkError();
                }
                break;
            case codeChannelOk:
                showToast(getResString(R.string.topic_report_channel_success));
                finish();
                break;
            case codeChannelFail:
                ApiException channelException = msg.obj instanceof ApiException ? (ApiException) msg.obj : null;
                if (channelException != null && channelException.statusCode == 5000109) {
                    showToast(channelException.getMessage());
                } else {
                    showNetworkError();
                }
                break;
        }
        // Unlike the other pages' handlers, the result here is whatever the base class returns for
        // this message.
        return super.handleMessage(msg);
    }
}
