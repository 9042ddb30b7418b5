/*
 * Shows a web page titled by the "title" argument, with a WebBrowser for the "flexible_url"
 * argument as its whole content view.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;

import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

public class WebPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setTitle(getStringArg("title"));
        WebBrowser browser = new WebBrowser(getStringArg("flexible_url"), this, true);
        setContentView(browser);
    }
}
