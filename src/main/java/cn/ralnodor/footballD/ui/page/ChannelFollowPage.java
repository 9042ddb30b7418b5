/*
 * Hosts the "channel_follow" web page in a WebBrowser and closes itself when the local close-page
 * broadcast arrives. onCreate builds the browser, registers for that action and then calls
 * initArgs, which reads either the topic share data (share type 111) or the special info from the
 * launching intent. share later forwards whichever set initArgs loaded to
 * PageNavigator.openTopicShareEdit, so it depends on initArgs having run first.
 */
package cn.ralnodor.footballD.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.pojo.SpecialInfoPojo;
import cn.ralnodor.footballD.remote.pojo.TopicInfoPojo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

public class ChannelFollowPage extends BaseActivity {

	private MainApp app;
	private LoginUser loginUser;

    private int channelId;
	private TopicInfoPojo topicInfo;
	private SpecialInfoPojo specialInfo;
    private String topicLinkContent;
	private String shareFrom;
	private int shareType = -1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The logged-in user's uid is written into this page's own intent as "vid" before the
        // WebBrowser is constructed.
        getIntent().putExtra("vid", MainApp.getInstance().getLoginUser().getUid());
        setContentView(new WebBrowser(this, "channel_follow", true));
		// The action registered here is the one onBroadcast matches to call finish.
		registerAction("local.CLOSE_PAGE_ACTION");
		initArgs();
	}

	void initArgs() {
		shareType = getIntArg("share_type", -1);
		shareFrom = getIntent().getStringExtra("share_from_page");
        // Only share type 111 fills channelId, topicInfo and topicLinkContent; any other value,
        // including the default -1, fills only specialInfo and leaves the topic fields unset.
        if (shareType == 111) {
            channelId = getIntArg("channel_id", -1);
            topicInfo = getIntent().getParcelableExtra("topic_info");
            topicLinkContent = getStringArg("topic_outside_link_content");
        }
        else {
            specialInfo = getIntent().getParcelableExtra("special_info");
        }
		app = MainApp.getInstance();
		// loginUser stays null when nobody is logged in.
		if(app.isLoggedIn()) {
			loginUser = app.getLoginUser();
		}
	}

	/**
	 * Passes the topic (share type 111) or special info on to the share page.
     * @param pageId
     */
	public void share(int pageId) {
        if (shareType == 111) {
            PageNavigator.openTopicShareEdit(this, channelId, pageId, topicInfo, topicLinkContent, null, shareType, shareFrom);
        }
        else {
            // The special branch sends channel id 0 and null topic arguments, so only specialInfo
            // carries content.
            PageNavigator.openTopicShareEdit(this, 0, pageId, null, null, specialInfo, shareType, shareFrom);
        }
	}

	@Override
	protected void onBroadcast(Context context, Intent intent) {
		super.onBroadcast(context, intent);
		if (intent.getAction().equals("local.CLOSE_PAGE_ACTION")) {
			finish();
		}
	}
}
