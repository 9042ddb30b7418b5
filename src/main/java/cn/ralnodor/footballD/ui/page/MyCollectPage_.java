package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;

import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

/**
 * The topics the user collected: the web page "my_collect" (opened behind the login gate).
 */
public class MyCollectPage_ extends BaseActivity {
	private WebBrowser webBrowser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webBrowser = new WebBrowser(this, "my_collect", true);
		setContentView(webBrowser);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webBrowser.destroyWebView();
	}
}
