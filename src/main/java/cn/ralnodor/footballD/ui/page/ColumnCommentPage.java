package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException;

/** Comment list page: a comment written from it is handed to the page's callback. */
public class ColumnCommentPage extends PlainPage {

    private JsCallback commentCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerAction("local.COMMENT_SUCCESS_CALLBACK");
    }

    public void setCommentCallback(JsCallback callback) {
        commentCallback = callback;
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        if ("local.COMMENT_SUCCESS_CALLBACK".equals(intent.getAction()) && commentCallback != null
                && getClass().getSimpleName().equals(intent.getStringExtra("page"))) {
            try {
                commentCallback.apply(intent.getIntExtra("channel_id", -1), "" + intent.getLongExtra("topic_id", -1L));
            } catch (JsCallbackException e) {
                e.printStackTrace();
            }
        }
    }
}
