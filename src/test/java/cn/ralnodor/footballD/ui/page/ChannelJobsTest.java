/*
 * Robolectric tests for channel features, each driven from its screens. Setup runs through direct
 * Backend calls: users are registered, channels created and joined. A bare BaseActivity host
 * serves as the context for PageNavigator. The next helper then builds the page that navigation
 * started, and the test drives its views, menus, popups and dialogs. Results are checked on screen
 * and by reading the channel back through the API. TestUsers.register switches the session to the
 * new user, so the order of registrations decides who acts. Every visible outcome is awaited with
 * waitFor before it is asserted.
 */
package cn.ralnodor.footballD.ui.page;

import static backend.Backend.page;
import static backend.Backend.waitFor;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.next;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.prompt;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.text;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.Backend;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.TestUsers;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.remote.api.AddChannel;
import cn.ralnodor.footballD.remote.api.GetChannelInfoApi;
import cn.ralnodor.footballD.remote.api.GetChannelMembersApi;
import cn.ralnodor.footballD.remote.api.GetTopicInfoApi;
import cn.ralnodor.footballD.remote.api.JoinChannelApi;
import cn.ralnodor.footballD.remote.api.LogoutApi;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoSimple;
import cn.ralnodor.footballD.remote.pojo.TopicInfoPojo;
import cn.ralnodor.footballD.remote.pojo.UserBriefPojo;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.widget.floatvideo.FloatVideoWindow;
import cn.ralnodor.footballD.util.ImageLoader;

import com.baidu.cyberplayer.core.BVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Channel jobs (issue 7, jobs 1–6), run from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * Counter that newChannel increments so each channel name differs, alongside the nanoTime
     * suffix added there.
     */
    private static int channels;
    /**
     * Used through shadowOf to read the latest popup window and started activities, and to resolve
     * string resources for toast checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only a launching context for PageNavigator; the pages under test are built separately by
     * next from the intents it starts.
     */
    private BaseActivity host;

    @Before
    public void setUp() throws Throwable {
        // The Backend is obtained before any activity is built; the tests use its static helpers
        // from here on.
        Backend.get();
        // setup() takes the host through create, start and resume, so it can start activities like
        // a visible screen.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** 1: the channel page shows its header and topic list; join, add-topic and the more-menu's report work. */
    @Test
    public void channelDetailJoinsAndOpensItsPages() throws Throwable {
        // newChannel leaves the owner logged in; registering the visitor straight after makes the
        // visitor the viewer, which is why the join item and join tip must show.
        int channelId = newChannel();
        TestUsers.register("访客");
        PageNavigator.openChannelDetailDefault(host, "圈", channelId, 1);
        ChannelDetailPage_ page = next(ChannelDetailPage_.class);
        // The intro text arrives only after the channel info request completes, so it marks the
        // point where the page has loaded.
        waitFor(() -> "圈子简介".equals(text(page, R.id.channel_intro)));
        // The topic list is a web page on the local host, built from channelId and sort=0.
        assertEquals("http://127.0.0.1:18080/page/channel_topic_list?channelId=" + channelId + "&sort=0",
                shadowOf(webView(page)).getLastLoadedUrl());
        // once the channel has loaded, the menu is prepared again: its more and join items and, on a first visit, the join tip
        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.menu_menu).isVisible());
        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.menu_join).isVisible());
        assertEquals(View.VISIBLE, page.findViewById(R.id.join_channel_tip).getVisibility());

        // Joining shows the add-topic button in place of the join controls; the server must then
        // report isJoin 1 for the visitor, who holds the session.
        page.findViewById(R.id.join_channel_btn).performClick();
        waitFor(() -> page.findViewById(R.id.add_topic_btn).isShown());
        assertEquals(1, (int) info(channelId).isJoin);
        page.findViewById(R.id.add_topic_btn).performClick();
        // The new-topic page must receive the channel it was opened from as its channel_id extra.
        assertEquals(channelId, next(AddTopicPage_.class).getIntent().getIntExtra("channel_id", 0));

        shadowOf(page).clickMenuItem(R.id.menu_menu);
        // The more-menu is a PopupWindow, not an options submenu, so it is fetched as the
        // application's latest popup.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.report_btn).performClick();
        assertEquals(channelId, next(ReportPage_.class).getIntent().getIntExtra("channel_id", 0));

        // Channel 70 is opened with its own title; the menu becoming visible marks its load, after
        // which the join tip must stay hidden.
        PageNavigator.openChannelDetailDefault(host, "球迷广场", 70, 1);
        ChannelDetailPage_ square = next(ChannelDetailPage_.class);
        waitFor(() -> shadowOf(square).getOptionsMenu().findItem(R.id.menu_menu).isVisible());
        assertEquals(View.GONE, square.findViewById(R.id.join_channel_tip).getVisibility());
    }

    /** 2: the live channel plays its stream inline, then hands it to the float window. */
    @Test
    public void liveChannelPlaysInlineAndInFloatWindow() throws Throwable {
        // A fresh viewer who has not joined, so the page shows the join item and tip.
        TestUsers.register("看直播");
        PageNavigator.openLiveChannelDetailDefault(host, "直播间", 71, 3);
        LiveChannelDetailPage_ page = next(LiveChannelDetailPage_.class);
        waitFor(() -> "比赛直播".equals(text(page, R.id.video_source_text)));
        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.menu_join).isVisible());
        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.menu_menu).isVisible());
        assertEquals(View.VISIBLE, page.findViewById(R.id.join_channel_tip).getVisibility());
        // The player is taken as the first child of view_holder before playback, so its state can
        // be compared after the hand-off.
        BVideoView video = (BVideoView) ((ViewGroup) page.findViewById(R.id.view_holder)).getChildAt(0);
        page.findViewById(R.id.center_play).performClick();
        // Robolectric's network is mobile data: the page warns once and plays on confirm
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
        waitFor(video::isPlaying);
        assertEquals(View.GONE, page.findViewById(R.id.center_play).getVisibility());

        // Handing off must stop the inline player and start the one inside the float window.
        page.findViewById(R.id.ftwin).performClick();
        waitFor(FloatVideoWindow::isShowing);
        assertFalse(video.isPlaying());
        BVideoView floating = (BVideoView) ((ViewGroup) FloatVideoWindow.getInstance().getView().findViewById(R.id.view_holder)).getChildAt(0);
        waitFor(floating::isPlaying);
        // The float window is reached only through static calls, so it is dismissed here to keep
        // it from showing in later tests.
        FloatVideoWindow.dismiss(0);
    }

    /** 3: the owner, from the introduction opened by id: members, a ban, intro (not empty), public flag, tags, member list. */
    @Test
    public void ownerManagesChannelFromItsIntroduction() throws Throwable {
        // newChannel registers the owner, who is still logged in on the next line.
        int channelId = newChannel();
        LoginUser owner = MainApp.getInstance().getLoginUser();
        // Registering the member moves the session to the member, so the join call that follows is
        // made as the member.
        LoginUser member = TestUsers.register("成员");
        call(new JoinChannelApi(), channelId);
        // Switching back to the owner gives the introduction page owner rights: ban icons on rows
        // and editable fields.
        ImageLoader.updateLoginUser(owner);
        PageNavigator.openChannelIntroduceById(host, channelId);
        ChannelIntroducePage_ page = next(ChannelIntroducePage_.class);
        ListView members = (ListView) page.findViewById(R.id.members_list);
        // Two entries are expected: the owner and the member who joined.
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        assertTrue(text(page, R.id.title_text).startsWith("圈"));

        // Rows exist only once populated; row 1 is the member, and its ban icon must show for the
        // owner.
        shadowOf(members).populateItems();
        View ban = members.getChildAt(1).findViewById(R.id.ban_image);
        assertEquals(View.VISIBLE, ban.getVisibility());
        ban.performClick();
        // The icon's tag flips to 1 once the ban request succeeds; the server list must then mark
        // the same member as shut up.
        waitFor(() -> Integer.valueOf(1).equals(ban.getTag()));
        assertEquals(1, (int) memberList(channelId).get(1).isShutUp);

        // The description opens an edit dialog; the dialog's decor view gives access to its input
        // and confirm button.
        page.findViewById(R.id.desc_text).performClick();
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.content_edit)).setText("");
        edit.findViewById(R.id.confirm_image).performClick();
        // An empty description is refused with a toast and nothing is sent; the same dialog then
        // takes the new text.
        assertEquals(app.getString(R.string.channel_desc_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.content_edit)).setText("新的简介");
        edit.findViewById(R.id.confirm_image).performClick();
        waitFor(() -> "新的简介".equals(text(page, R.id.desc_text)));
        // The channel was created with isOpen 1, so this one toggle must leave it at 0.
        page.findViewById(R.id.all_check).performClick();
        waitFor(() -> app.getString(R.string.channel_update_public_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, (int) info(channelId).isOpen);
        assertEquals("新的简介", info(channelId).introduction);

        // The tag list takes a synthetic tap rather than performClick; the tag editor must receive
        // the channel's single tag 球迷.
        tap(page.findViewById(R.id.channel_label_list));
        assertEquals(Arrays.asList("球迷"), next(ModifyChannelTagsPage_.class).getIntent()
                .<ChannelInfoSimple>getParcelableExtra("channel_info").channelTags);
        page.findViewById(R.id.more_relative).performClick();
        ChannelIntroduecMorePage_ all = next(ChannelIntroduecMorePage_.class);
        ListView list = all.memberList.getRefreshableView();
        // The full member list must also load both members, with the member at index 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(member.getUid(), (int) ((UserBriefPojo) list.getAdapter().getItem(1)).uid);
    }

    /** 3: the member list, refused while the session had ended, shows the members once its refresh button reloads them. */
    @Test
    public void memberListShowsAfterRefresh() throws Throwable {
        // This user is registered first; newChannel then registers the owner, who holds the
        // session.
        LoginUser again = TestUsers.register("重新登录");
        int channelId = newChannel();
        // Ending the session makes the member list request fail, so the error layout with its
        // refresh button shows.
        Backend.call(new LogoutApi());
        PageNavigator.openChannelIntroduceMore(host, channelId, false);
        ChannelIntroduecMorePage_ page = next(ChannelIntroduecMorePage_.class);
        waitFor(() -> page.findViewById(R.id.error_layout).isShown());
        // The page is pointed at the earlier user before refresh; the only member listed is the
        // channel's owner.
        ImageLoader.updateLoginUser(again);
        page.findViewById(R.id.refresh_btn).performClick();
        waitFor(() -> page.memberList.getRefreshableView().getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, page.memberList.getVisibility());
    }

    /** 3: a visitor joins from the introduction's menu and quits by the same item. */
    @Test
    public void visitorJoinsAndQuitsFromIntroduction() throws Throwable {
        int channelId = newChannel();
        TestUsers.register("访客");
        PageNavigator.openChannelIntroduceById(host, channelId);
        ChannelIntroducePage_ page = next(ChannelIntroducePage_.class);
        // The join count starts at 1, the owner alone.
        waitFor(() -> "1".equals(text(page, R.id.join_num_text)));
        // The same menu item joins and quits; its title must read as join while the visitor is
        // outside the channel.
        MenuItem join = shadowOf(page).getOptionsMenu().findItem(R.id.menu_logout_topic);
        assertTrue(join.isVisible());
        assertEquals(app.getString(R.string.menu_join), join.getTitle());
        shadowOf(page).clickMenuItem(R.id.menu_logout_topic);
        // After joining, the count rises from 1 to 2 and the server reports isJoin 1 for the
        // visitor.
        waitFor(() -> "2".equals(text(page, R.id.join_num_text)));
        assertEquals(1, (int) info(channelId).isJoin);
        // A second click on the same item quits; the page then closes itself, and the server
        // reports isJoin 0.
        shadowOf(page).clickMenuItem(R.id.menu_logout_topic);
        waitFor(page::isFinishing);
        assertEquals(0, (int) info(channelId).isJoin);
    }

    /** 4: a new channel with a tag picked from the search's chips, then its page. */
    @Test
    public void createChannelWithSearchedTag() throws Throwable {
        TestUsers.register("建圈");
        PageNavigator.openAddChannel(host, false);
        AddChannelPage_ page = next(AddChannelPage_.class);
        // A name suffix from nanoTime modulo 100000 keeps channel titles apart across runs.
        String name = "新圈" + System.nanoTime() % 100000;
        ((EditText) page.findViewById(R.id.title_edit)).setText(name);
        ((EditText) page.findViewById(R.id.desc_edit)).setText("一起看球");
        ((EditText) page.findViewById(R.id.label_edit)).setText("足");
        // Typing into the tag input opens the chip popup asynchronously, so the test waits for it
        // to show.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        GridView chips = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chips_grid);
        // The first chip's view is built straight from the adapter and clicked; the stored tags
        // prove it adds 足球.
        chips.getAdapter().getView(0, null, chips).findViewById(R.id.chips_tip_text).performClick();
        // Back closes the tag panel and stays; a new tag from the panel, then one Delete press on the empty input takes it off
        EditText label = (EditText) page.findViewById(R.id.label_edit);
        label.requestFocus();
        label.setText("中超");
        waitFor(() -> shadowOf(app).getLatestPopupWindow().isShowing());
        press(page, KeyEvent.KEYCODE_BACK);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing() || page.isFinishing());
        label.setText("");
        label.setText("中超");
        waitFor(() -> shadowOf(app).getLatestPopupWindow().isShowing());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.create_text).performClick();
        // The input was emptied by the create click, so this Delete removes the last tag 中超 and
        // leaves only 足球.
        press(page, KeyEvent.KEYCODE_DEL);
        shadowOf(page).clickMenuItem(R.id.menu_confirm);
        waitFor(page::isFinishing);
        // After the add page finishes, the created channel's detail page must show the typed title
        // and carry the new id as its channelId extra.
        ChannelDetailPage_ created = next(ChannelDetailPage_.class);
        assertEquals(name, text(created, R.id.channel_title));
        ChannelInfoPojo info = info(created.getIntent().getIntExtra("channelId", 0));
        assertEquals(name, info.title);
        assertEquals(Arrays.asList("足球"), info.channelTags);
    }

    /** 5: text, @user, picture, link and location, posted into a channel picked from the followed ones; then its page. */
    @Test
    public void postTopicIntoChosenChannel() throws Throwable {
        // The channel is created by its owner, then the poster registers and joins it, so it
        // appears in the poster's channel picker.
        int channelId = newChannel();
        TestUsers.register("发帖");
        call(new JoinChannelApi(), channelId);
        AddTopicPage_ page = openAddTopicWithLocatedPicture("match.png");

        page.getSupportActionBar().getCustomView().performClick();
        // The picker lists two entries; the created channel must be at index 1.
        ListView channels = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.channel_list);
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals(channelId, (int) ((ChannelInfoPojo) channels.getAdapter().getItem(1)).channelId);
        channels.performItemClick(null, 1, 0);
        EditText content = (EditText) page.findViewById(R.id.content_edit);
        content.setText("今晚看球");
        // The cursor is placed after the four characters, so the @ is inserted there and starts
        // the follow list for a result.
        content.setSelection(4);
        content.getText().insert(4, "@");
        ShadowActivity.IntentForResult at = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(FollowListWebPage_.class.getName(), at.intent.getComponent().getClassName());
        // Result code 11 with a name inserts it after the @, giving 今晚看球@圈主 followed by a space,
        // eight characters in all.
        shadowOf(page).receiveResult(at.intent, 11, new Intent().putExtra("topic_at_user_name", "圈主"));
        // an @ typed, left without a pick and wiped takes nothing from the at button's pick
        content.getText().append("@");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The appended @ sits at index 8, so delete(8, 9) removes exactly it, leaving the earlier
        // mention intact.
        content.getText().delete(8, 9);
        // The at button's pick is added at the end, so the stored content must be 今晚看球@圈主 @球迷 with
        // a trailing space.
        page.findViewById(R.id.at_image).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 11, new Intent().putExtra("topic_at_user_name", "球迷"));
        page.findViewById(R.id.add_link_image).performClick();
        View link = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) link.findViewById(R.id.content_edit)).setText("www.example.com");
        link.findViewById(R.id.confirm_image).performClick();

        // Posting must close the page and open the new topic's detail page, whose topicId extra is
        // used to read the topic back.
        shadowOf(page).clickMenuItem(R.id.menu_confirm);
        waitFor(page::isFinishing);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicDetailPage_.class.getName(), opened.getComponent().getClassName());
        GetTopicInfoApi api = new GetTopicInfoApi();
        api.getRequestParam().setTopicId(opened.getLongExtra("topicId", 0));
        TopicInfoPojo topic = Backend.call(api);
        assertEquals("今晚看球@圈主 @球迷 ", topic.content);
        assertEquals(channelId, topic.channnelId);
        assertEquals("www.example.com", topic.linkUrl);
        // The picture was written as PNG, yet the stored url must end in .jpeg.
        assertTrue(topic.imageUrl.endsWith(".jpeg"));
        // The location properties set by openAddTopicWithLocatedPicture are cleared so later tests
        // start without them.
        System.clearProperty("location.province");
        System.clearProperty("location.city");
        System.clearProperty("location.district");
    }

    /** 5: with a draft, Back asks before leaving; leaving is confirmed in the dialog. */
    @Test
    public void backAsksBeforeDroppingDraft() throws Throwable {
        TestUsers.register("草稿");
        PageNavigator.openAddTopicForChannel(host, 70, "球迷广场");
        AddTopicPage_ page = next(AddTopicPage_.class);
        ((EditText) page.findViewById(R.id.content_edit)).setText("还没写完");
        // With text in the input, Back must keep the page open and show a confirm dialog;
        // confirming it finishes the page.
        press(page, KeyEvent.KEYCODE_BACK);
        assertFalse(page.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
        assertTrue(page.isFinishing());
    }

    /** 5: after a channel refused the topic, the picture, link and location then removed stay out of it when sent again. */
    @Test
    public void removedAttachmentsStayOutOfResentTopic() throws Throwable {
        TestUsers.register("重发");
        // The poster joins channel 71 so it appears in the channel picker.
        call(new JoinChannelApi(), 71);
        // The try/finally clears the location properties even when an assertion fails.
        try {
            AddTopicPage_ page = openAddTopicWithLocatedPicture("goal.png");
            page.findViewById(R.id.add_link_image).performClick();
            View link = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) link.findViewById(R.id.content_edit)).setText("www.example.com");
            link.findViewById(R.id.confirm_image).performClick();
            pickChannel(page, 71);
            shadowOf(page).clickMenuItem(R.id.menu_confirm);
            // the live channel takes no topics: the picture was uploaded, the topic refused
            waitFor(() -> "该圈子不能发帖".equals(ShadowToast.getTextOfLatestToast()));

            // Removing the picture, the link and the address after the refusal must keep all three
            // out of the resent topic.
            page.findViewById(R.id.clear_image).performClick();
            page.findViewById(R.id.link_del_image).performClick();
            page.findViewById(R.id.del_address_image).performClick();
            // the photo editor's place search locates the device meanwhile
            Robolectric.buildActivity(PoiSearchPage.class).setup();
            // The address must stay at the no-location text even after the place search located
            // the device.
            assertEquals(app.getString(R.string.local_not_have), text(page, R.id.address_text));
            pickChannel(page, 70);
            ((EditText) page.findViewById(R.id.content_edit)).setText("只有文字");
            shadowOf(page).clickMenuItem(R.id.menu_confirm);
            waitFor(page::isFinishing);
            GetTopicInfoApi api = new GetTopicInfoApi();
            api.getRequestParam().setTopicId(shadowOf(app).getNextStartedActivity().getLongExtra("topicId", 0));
            TopicInfoPojo topic = Backend.call(api);
            // Only text remains, so the stored topic must have empty picture and link urls.
            assertEquals("只有文字", topic.content);
            assertEquals("", topic.imageUrl);
            assertEquals("", topic.linkUrl);
        } finally {
            System.clearProperty("location.province");
            System.clearProperty("location.city");
            System.clearProperty("location.district");
        }
    }

    /** 6: in the vote channel, opened from a channel list and joined, a vote of three options is posted as a type-2 topic. */
    @Test
    public void postVoteOfThreeOptions() throws Throwable {
        // Channel 72 is reached through the recommended-channel page's link, which must name it.
        int channelId = 72;
        TestUsers.register("投票");
        assertTrue(page("/page/commend_channel").contains("channelId=" + channelId + "\">竞猜</a>"));
        PageNavigator.openWebAppDefault(host, "推荐圈子", UriRouter.getPageHost() + "/page/commend_channel");
        // Mimics that page's script calling go2ChannelDetailPage with the id as a string and the
        // two ints 2 and 0.
        prompt(next(WebAppPage_.class), "UI", "go2ChannelDetailPage", new JSONArray("[\"string\",\"int\",\"int\"]"),
                new JSONArray().put("" + channelId).put(2).put(0), null);
        ChannelDetailPage_ channel = next(ChannelDetailPage_.class);
        waitFor(() -> "猜比分，投一票".equals(text(channel, R.id.channel_intro)));
        channel.findViewById(R.id.join_channel_btn).performClick();
        waitFor(() -> channel.findViewById(R.id.add_topic_btn).isShown());
        // Blanking the web view means the later check passes only after the channel page reloads
        // its topic list.
        webView(channel).loadUrl("about:blank");
        channel.findViewById(R.id.add_topic_btn).performClick();
        AddVotePage_ page = next(AddVotePage_.class);
        ((EditText) page.findViewById(R.id.content_edit)).setText("谁会夺冠？");
        // This click must leave exactly three option inputs, one per text filled in below.
        page.findViewById(R.id.count_item_text).performClick();
        ViewGroup options = (ViewGroup) page.findViewById(R.id.vote_linear);
        String[] texts = {"红队", "蓝队", "平局"};
        assertEquals(texts.length, options.getChildCount());
        for (int i = 0; i < texts.length; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.add_vote_item_edit)).setText(texts[i]);
        }
        shadowOf(page).clickMenuItem(R.id.menu_confirm);
        waitFor(page::isFinishing);
        // Posting must close the vote page with the success toast.
        assertEquals(app.getString(R.string.state_add_topic_success), ShadowToast.getTextOfLatestToast());
        // the channel page reloads its list, where the vote stands
        waitFor(() -> shadowOf(webView(channel)).getLastLoadedUrl().contains("channel_topic_list?channelId=" + channelId));
        assertTrue(page("/page/channel_topic_list?channelId=" + channelId).contains("谁会夺冠？"));
        // The lazy prefix stops at the first topicId in the list html, and that id is taken as the
        // vote's topic.
        String id = page("/page/channel_topic_list?channelId=" + channelId).replaceAll("(?s).*?topicId=(\\d+).*", "$1");
        // The detail page must list the three options in order, each with 0 votes.
        assertTrue(page("/page/topic_detail?topicId=" + id).contains("<ul><li>红队：0</li><li>蓝队：0</li><li>平局：0</li></ul>"));
    }

    // region helpers

    /** A channel of another user ("圈N", intro 圈子简介, tag 球迷); that user stays logged in. */
    private static int newChannel() throws Throwable {
        // Registers a new owner, who stays logged in, so every later call runs as the owner until
        // another user registers.
        TestUsers.register("圈主");
        AddChannel add = new AddChannel();
        // The counter and nanoTime%10000 are concatenated, so counter 1 with 1234 gives 圈11234.
        add.getAddChannelParam().setChannelName("圈" + (++channels) + System.nanoTime() % 10000);
        add.getAddChannelParam().setChannelIntroduce("圈子简介");
        add.getAddChannelParam().setChannelTags(new ArrayList<>(Arrays.asList("球迷")));
        // Created public with isOpen 1, which ownerManagesChannelFromItsIntroduction expects to
        // flip to 0.
        add.getAddChannelParam().setIsOpen(1);
        return Backend.call(add).channelId;
    }

    /**
     * Reads the channel as the current session user, so isJoin reflects whoever is logged in.
     */
    private static ChannelInfoPojo info(int channelId) throws Throwable {
        GetChannelInfoApi api = new GetChannelInfoApi();
        api.getRequestParam().setChannelId(channelId);
        return Backend.call(api);
    }

    /**
     * Returns the server's member list in its order; the owner test reads the member at index 1.
     */
    private static List<UserBriefPojo> memberList(int channelId) throws Throwable {
        GetChannelMembersApi api = new GetChannelMembersApi();
        api.getRequestParam().setChannelId(channelId);
        return Backend.call(api).list;
    }

    /**
     * Joins as whichever user holds the session at the time of the call.
     */
    private static void call(JoinChannelApi api, int channelId) throws Throwable {
        api.getRequestParam().setChannelId(channelId);
        Backend.call(api);
    }

    /** Picks a channel from the publish page's channel list. */
    /** The new-topic page opened with a new 40x30 picture, once it shows the location set here (广东省广州市天河区; the caller clears it). */
    private AddTopicPage_ openAddTopicWithLocatedPicture(String name) throws Exception {
        // A 40x30 bitmap is written as PNG into the cache dir under the given name, so each test
        // gets its own file.
        File picture = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The location is given through system properties; the caller must clear them, as the
        // tests above do.
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", "广州市");
        System.setProperty("location.district", "天河区");
        PageNavigator.openAddTopicWithPicture(host, picture.getPath());
        AddTopicPage_ page = next(AddTopicPage_.class);
        // Returns only once the address text shows these three values joined, so the caller starts
        // from a located page.
        waitFor(() -> "广东省广州市天河区".equals(text(page, R.id.address_text)));
        return page;
    }

    private void pickChannel(AddTopicPage_ page, int channelId) {
        // Opens the picker popup from the action bar's custom view, then clicks every row whose
        // channelId matches; if none match, nothing is picked.
        page.getSupportActionBar().getCustomView().performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.channel_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChannelInfoPojo) list.getAdapter().getItem(i)).channelId == channelId) list.performItemClick(null, i, 0);
        }
    }

    /** A finger's tap, for views that take taps through a gesture detector. */
    private static void tap(View view) {
        // Both events share one down time, and the up comes 50 ms after the down at the same point
        // (1,1), so a gesture detector reads them as a single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper 500 ms runs any callback that was posted with a delay after the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A key pressed and let go, as from a keyboard. */
    private static void press(Activity page, int keyCode) {
        // Down and up are sent through the activity, so its key handling, Back included, sees a
        // whole press.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    // endregion
}
