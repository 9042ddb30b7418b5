/*
 * Shows a special's detail web page with a comment counter and sharing. The special id comes from
 * the intent. The comment icon opens the special's comments, and popupShareDialog hands the
 * browser to the share dialog. When a comment broadcast comes back tagged with this page's name,
 * the page reloads the web view.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

/** 专题详情: the special's web page, its comment count and share. */
public class SpecialSharePage extends BaseActivity {

    WebBrowser browser;

    private long specialId;
    private TextView commentCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the intent has no specialId.
        specialId = getIntent().getLongExtra("specialId", -1L);
        setContentView(R.layout.page_spec_column_detail);
        commentCountText = (TextView) findViewById(R.id.spec_comment_count);
        browser.loadUri("special_detail");
        // Registers for the comment broadcast handled in onBroadcast.
        registerAction("local.SPEC_COMMENT_SUCCESS_CALLBACK");
    }

    /** comment icon: the special's comments */
    void openCommentDetail() {
        PageNavigator.openSpecColumnCommentDetail(this, specialId);
    }

    /**
     * Skipped once the page is finishing. The browser is handed to the dialog before it is shown.
     */
    public void popupShareDialog(int columnId) {
        if (!isFinishing()) {
            shareDialog.setWebBrowser(browser);
            shareDialog.showSpecial(columnId, getClass().getSimpleName());
        }
    }

    /**
     * The text is always set, but the counter shows only above zero: 5 shows "5", while 0 or a
     * negative count hides it.
     */
    public void setCommentCount(int count) {
        commentCountText.setText(String.valueOf(count));
        commentCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        super.onBroadcast(context, intent);
        // a comment written from this page
        if ("local.SPEC_COMMENT_SUCCESS_CALLBACK".equals(intent.getAction())
                && getClass().getSimpleName().equals(intent.getStringExtra("page"))) {
            // The page is reloaded so the new comment is reflected.
            browser.loadInitialPage();
        }
    }

    @Override
    protected void onDestroy() {
        if (browser != null) {
            browser.destroyWebView();
        }
        super.onDestroy();
    }
}
