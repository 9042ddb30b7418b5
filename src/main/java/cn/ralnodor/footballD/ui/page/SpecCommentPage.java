/*
 * Shows a special's comment list in a web view and opens the comment editor for it. The special id
 * comes from the intent. writeComment opens the editor tagged with this page's simple class name.
 * When a local.SPEC_COMMENT_SUCCESS_CALLBACK broadcast returns with that same name, the page
 * passes the special id to the page's callback, or reloads the web view when no callback is set or
 * a reload is asked for.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.WebBrowser;
import cn.ralnodor.footballD.ui.widget.CenterRadioButton;

/** 专题评论: the special's comment list (web) with a bar to write one. */
public class SpecCommentPage extends BaseActivity {

    LinearLayout bottomLayout;
    TextView errorText;
    TextView commentText;
    RelativeLayout errorLayout;
    WebBrowser browser;
    CenterRadioButton refreshButton;

    private long specialId;
    /** page callback that shows a new comment without a reload */
    private JsCallback specCommentCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the intent has no specialId; the value is passed on unchanged.
        specialId = getIntent().getLongExtra("specialId", -1L);
        setContentView(R.layout.page_spec_column_comment);
        browser.loadUri("special_comment");
        // Listens for the broadcast that follows a posted comment.
        registerAction("local.SPEC_COMMENT_SUCCESS_CALLBACK");
    }

    /** comment bar: write a comment */
    void writeComment() {
        // The simple class name is the origin tag that onBroadcast later matches.
        PageNavigator.openSpecialComment(this, specialId, getClass().getSimpleName(), false);
    }

    /** refresh */
    void retryLoad() {
        // The error view is hidden before the reload starts.
        errorLayout.setVisibility(View.GONE);
        browser.loadInitialPage();
    }

    public void setSpecCommentCallback(JsCallback callback) {
        specCommentCallback = callback;
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        // Broadcasts tagged with another page's name are ignored, so only the page that opened the
        // editor reacts.
        if (!"local.SPEC_COMMENT_SUCCESS_CALLBACK".equals(intent.getAction())
                || !getClass().getSimpleName().equals(intent.getStringExtra("page"))) {
            return;
        }
        // A reload is used when no callback exists or the sender sets reload_browser.
        if (specCommentCallback == null || intent.getBooleanExtra("reload_browser", false)) {
            browser.loadInitialPage();
            return;
        }
        try {
            // Falls back to this page's specialId when the broadcast has no special_id.
            specCommentCallback.apply(intent.getLongExtra("special_id", specialId));
        } catch (JsCallbackException e) {
            // A failed apply is only logged and the list is not reloaded.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before super.onDestroy, and only when browser is set.
        if (browser != null) {
            browser.destroyWebView();
        }
        super.onDestroy();
    }
}
