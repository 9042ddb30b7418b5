/*
 * Drives the app from its launcher through the splash to the home page, then checks the profile
 * tab's channel-topic web page against the server. A topic should appear only if it was posted in
 * a channel the first user subscribed to.
 */
package cn.ralnodor.footballD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import backend.Backend;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.remote.api.AddFollowChannelsApi;
import cn.ralnodor.footballD.remote.api.AddTopic;
import cn.ralnodor.footballD.ui.page.IndexPage_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheHomePageAndItsFiveTabs() throws Throwable {
        ByteArrayOutputStream screens = new ByteArrayOutputStream();
        // The walk's screen log is collected here so the order of pages can be checked below.
        Activity home = AppStart.walk(new PrintStream(screens, true, "UTF-8"));

        assertTrue(home instanceof IndexPage_);
        TabHost tabs = home.findViewById(R.id.footer_tab_host);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // Index 4 is the fifth and last tab, which is the profile tab the start lands on.
        assertEquals(4, tabs.getCurrentTab());
        String printed = screens.toString("UTF-8");
        int splash = printed.indexOf("== SplashPage_");
        assertTrue(printed, splash >= 0 && printed.indexOf("== IndexPage_ [tab 4]") > splash);

        // the profile tab's first sub-tab lists the topics of the channels the signed-in user subscribed to
        String myChannelTopics = "/page/my_channel_topic?vid=" + MainApp.getInstance().getLoginUser().getUid();
        assertTrue(printed, printed.contains("[web page " + UriRouter.getPageHost() + myChannelTopics + "]"));
        AddFollowChannelsApi subscribe = new AddFollowChannelsApi();
        subscribe.getRequestParam().setChannelIds(new ArrayList<>(Arrays.asList(72)));
        Backend.call(subscribe);
        // A second user posts one topic in channel 70 and one in channel 72, while the first user
        // follows only 72.
        TestUsers.register("球友");
        for (int channelId : new int[] {70, 72}) {
            AddTopic add = new AddTopic();
            add.getAddTopicParam().setChannelId(channelId);
            add.getAddTopicParam().setType(1);
            add.getAddTopicParam().setContent("圈子" + channelId + "的话题");
            Backend.call(add);
        }
        String page = Backend.page(myChannelTopics);
        assertTrue(page, page.contains("圈子72的话题") && !page.contains("圈子70的话题"));
    }
}
