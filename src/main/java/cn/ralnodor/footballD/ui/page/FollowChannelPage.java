/*
 * Fills the activity with a WebBrowser view created once in onCreate, and asks it to load its
 * initial page every time the activity resumes.
 */
package cn.ralnodor.footballD.ui.page;

import android.os.Bundle;

import cn.ralnodor.footballD.ui.webview.WebBrowser;

public class FollowChannelPage extends cn.ralnodor.footballD.ui.page.base.BaseActivity {
	private WebBrowser webBrowser;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		webBrowser = new WebBrowser(this, "my_channel",false);
		setContentView(webBrowser);
	}
	@Override  
	protected void onResume() {  
		super.onResume();
		webBrowser.loadInitialPage();
	}
}
