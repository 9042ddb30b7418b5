/*
 * Shows the "user_follow" web page and keeps the "page" argument, default 0, for getPageIndex.
 * onResume calls loadInitialPage on every resume, including the first one after onCreate.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;

import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

public class UserFollowPage extends BaseActivity {

	private WebBrowser webBrowser;
	private int pageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webBrowser = new WebBrowser(this, "user_follow", false);
		setContentView(webBrowser);
		pageIndex = getIntArg("page", 0);
	}

	public int getPageIndex(){
		return pageIndex;
	}

	@Override
	protected void onResume() {
		super.onResume();
		webBrowser.loadInitialPage();
	}
}
