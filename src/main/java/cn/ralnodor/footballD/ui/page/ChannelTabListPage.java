/*
 * Shows the "channel_tab_list" web page in a WebBrowser set as the whole content view, with no
 * other state.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;

import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

public class ChannelTabListPage extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(new WebBrowser(this, "channel_tab_list"));
    }
}
