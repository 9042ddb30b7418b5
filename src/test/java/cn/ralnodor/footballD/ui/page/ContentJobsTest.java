/*
 * Robolectric tests for topics, comments, columns, sharing, reporting, following, search, the
 * publish tip and the web bridge. A fresh user registers before each test. Pages are opened
 * through PageNavigator, driven, and checked against server-rendered html fetched with
 * Backend.page, or against the urls their WebViews last loaded. The static helpers here are shared
 * with ChannelJobsTest. next builds the activity the last navigation started, webView finds a
 * page's WebView, and prompt plays the page script's call into the native bridge. settle waits a
 * fixed time for background work.
 */
package cn.ralnodor.footballD.ui.page;

import static backend.Backend.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.TestUsers;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.api.AddTopic;
import cn.ralnodor.footballD.remote.api.GetTopicInfoApi;
import cn.ralnodor.footballD.remote.api.GetUserInfoApi;
import cn.ralnodor.footballD.remote.pojo.VoteOption;
import cn.ralnodor.footballD.ui.dialog.ShareDialog;
import cn.ralnodor.footballD.ui.dialog.TopicTipDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.page.nav.PageNavigator;
import cn.ralnodor.footballD.ui.webview.ScrollableWebView;
import cn.ralnodor.footballD.ui.webview.WebBrowser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Topic, column, share, report, user, search and tip jobs, run from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Base of every page url asserted here; each web page is HOST followed by /page/ and its name.
     */
    static final String HOST = "http://127.0.0.1:18080";
    private final Application app = RuntimeEnvironment.getApplication();
    private BaseActivity host;
    /**
     * The user registered in logIn, who holds the session unless a test registers someone else.
     */
    private LoginUser me;

    @Before
    public void logIn() throws Throwable {
        // The nickname gets nanoTime modulo 100000 as a suffix, so each test's user differs.
        me = TestUsers.register("球迷" + System.nanoTime() % 100000);
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** 7: a comment written from a topic's page is stored and the page that asked reloads. */
    @Test
    public void commentOnTopicReloadsItsPage() throws Throwable {
        // postTopic posts into channel 70 as me, so the topic page opened next belongs to that
        // channel.
        long topicId = postTopic("今晚谁赢？");
        PageNavigator.openTopicDetail(host, 70, topicId, "今晚谁赢？");
        TopicDetailPage_ topic = next(TopicDetailPage_.class);
        Backend.idleUntil(() -> "球迷广场".equals(text(topic, R.id.channel_title)));
        WebView web = webView(topic);
        String url = HOST + "/page/topic_detail?topicId=" + topicId + "&channelId=70";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Blanking the web view lets the later wait succeed only when the page reloads the same
        // url.
        web.loadUrl("about:blank");

        topic.findViewById(R.id.comment_text).performClick();
        CommentPage_ comment = next(CommentPage_.class);
        ((EditText) comment.findViewById(R.id.content_edit)).setText("红队赢");
        shadowOf(comment).clickMenuItem(R.id.menu_confirm);
        // Sending must close the comment page and make the topic page load its url again.
        Backend.idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(comment.isFinishing());
        assertEquals(app.getString(R.string.topic_comment_success), ShadowToast.getTextOfLatestToast());
        String html = page("/page/topic_detail?topicId=" + topicId);
        assertTrue(html.contains("红队赢"));

        // a reply to that comment, from the page's list
        long commentId = Long.parseLong(html.replaceAll("(?s).*data-comment=\"(\\d+)\".*", "$1"));
        web.loadUrl("about:blank");
        // Mimics the page list's reply action: name, topic, channel 70 and the comment id, which
        // opens a reply page with the name in its hint.
        prompt(topic, "UI", "go2CommentPage", new JSONArray("[\"string\",\"long\",\"int\",\"long\"]"),
                new JSONArray().put("红队球迷").put(topicId).put(70).put(commentId), null);
        CommentPage_ reply = next(CommentPage_.class);
        assertEquals(app.getString(R.string.hint_reply, "红队球迷"), ((EditText) reply.findViewById(R.id.content_edit)).getHint().toString());
        ((EditText) reply.findViewById(R.id.content_edit)).setText("蓝队更强");
        shadowOf(reply).clickMenuItem(R.id.menu_confirm);
        Backend.idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(page("/page/topic_detail?topicId=" + topicId).contains("蓝队更强"));
    }

    /** 7: an @ typed, its follow list left without a pick, then the text changed: a name picked from the follow button is added, nothing else removed. */
    @Test
    public void mentionFromFollowButtonAfterLeftAt() throws Throwable {
        PageNavigator.openTopicComment(host, postTopic("点名"), 70, "TopicDetailPage_");
        CommentPage_ comment = next(CommentPage_.class);
        EditText input = (EditText) comment.findViewById(R.id.content_edit);
        input.setText("好球");
        // Inserting @ at index 2 starts the follow list for a result, which is then cancelled.
        input.getText().insert(2, "@");
        shadowOf(comment).receiveResult(shadowOf(comment).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Replacing the text with one character and placing the cursor after it puts the at-button
        // pick at index 1, giving 赞@球星 with a trailing space.
        input.setText("赞");
        input.setSelection(1);
        comment.findViewById(R.id.at_image).performClick();
        shadowOf(comment).receiveResult(shadowOf(comment).getNextStartedActivityForResult().intent, 11, new Intent().putExtra("topic_at_user_name", "球星"));
        assertEquals("赞@球星 ", input.getText().toString());
    }

    /** 7, 11 in the live channel: a reply in the comment dialog reaches the page's callback; the report dialog reports the channel. */
    @Test
    public void liveChannelCommentAndReportDialogs() throws Throwable {
        long topicId = postTopic("直播聊天");
        PageNavigator.openLiveChannelDetailDefault(host, "直播间", 71, 3);
        LiveChannelDetailPage_ live = next(LiveChannelDetailPage_.class);
        // Registers the page's comment callback as queue index 0; sending later loads a callback
        // url with index 0.
        prompt(live, "UI", "setCommentCallback", new JSONArray(), new JSONArray(), 0);
        prompt(live, "UI", "go2CommentPage", new JSONArray("[\"string\",\"long\",\"int\",\"long\"]"),
                new JSONArray().put("主播").put(topicId).put(71).put(0), null);
        // In the live channel the comment opens as a dialog on the page, so its results come back
        // to the live page.
        Dialog comment = ShadowDialog.getLatestDialog();
        EditText input = (EditText) comment.findViewById(R.id.content_edit);
        input.setText("@");
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        input.setText("好球！");
        input.setSelection(3);
        comment.findViewById(R.id.at_image).performClick();
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent, 11, new Intent().putExtra("topic_at_user_name", "球星"));
        comment.findViewById(R.id.second_mixed_btn).performClick();
        // The callback carries 0, true, channel 71 and the topic id as a quoted string.
        Backend.idleUntil(() -> ("javascript:WebApiCore.callback(0,true,71,\"" + topicId + "\");")
                .equals(shadowOf(webView(live)).getLastLoadedUrl()));
        // The stored comment must read 好球！@球星 with no trace of the cancelled @.
        assertTrue(page("/page/topic_detail?topicId=" + topicId).contains("：好球！@球星<"));

        shadowOf(live).clickMenuItem(R.id.menu_menu);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.report_btn).performClick();
        // The report dialog's confirm button must report the channel and raise the channel-report
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.second_mixed_btn).performClick();
        Backend.idleUntil(() -> app.getString(R.string.topic_report_channel_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 8: a column opens its comment list, where a comment is written and the list reloads. */
    @Test
    public void columnCommentShowsInItsList() throws Throwable {
        // Column 1 is opened, and its detail page url must carry specialId=1.
        PageNavigator.openSpecColumnDetail(host, 1, false);
        SpecColumnDetailPage_ column = next(SpecColumnDetailPage_.class);
        assertEquals(HOST + "/page/special_detail?specialId=1", shadowOf(webView(column)).getLastLoadedUrl());
        column.findViewById(R.id.spec_comment_image).performClick();
        SpecColumnCommentDetailPage_ list = next(SpecColumnCommentDetailPage_.class);
        WebView web = webView(list);
        String url = HOST + "/page/special_comment?specialId=1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Blanked so the reload after commenting is detectable.
        web.loadUrl("about:blank");

        list.findViewById(R.id.comment_text).performClick();
        CommentPage_ comment = next(CommentPage_.class);
        ((EditText) comment.findViewById(R.id.content_edit)).setText("专栏写得真好");
        shadowOf(comment).clickMenuItem(R.id.menu_confirm);
        Backend.idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(page("/page/special_comment?specialId=1").contains("专栏写得真好"));
    }

    /** 9: the topic page's share board posts to WeChat through the Umeng stand-in and counts the share. */
    @Test
    public void shareTopicToWeChatIsCounted() throws Throwable {
        long topicId = postTopic("值得一看");
        PageNavigator.openTopicDetail(host, 70, topicId, "值得一看");
        TopicDetailPage_ topic = next(TopicDetailPage_.class);
        // Mimics the page script's share call with channel, topic id and title; the dialog shown
        // must be a ShareDialog.
        prompt(topic, "UI", "PopupShareTopicDialog", new JSONArray("[\"int\",\"long\",\"string\"]"),
                new JSONArray().put(70).put(topicId).put("值得一看"), null);
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof ShareDialog);
        board.findViewById(R.id.wechat_linear).performClick();
        // A click on the board's wechat_linear item must raise the topic's share count to 1.
        Backend.idleUntil(() -> page("/page/topic_detail?topicId=" + topicId).contains("分享 1"));
    }

    /** 9.1: WeChat's answer to a share is counted once, by the board of the page that shared, not by that of a page shared from before. */
    @Test
    public void earlierPageBoardCountsNoLaterWeChatShare() throws Throwable {
        // Two topics are shared one after the other from two pages, so two boards exist when the
        // broadcast arrives.
        long earlier = postTopic("看完的话题"), later = postTopic("在看的话题");
        PageNavigator.openTopicDetail(host, 70, earlier, "看完的话题");
        TopicDetailPage_ first = next(TopicDetailPage_.class);
        prompt(first, "UI", "PopupShareTopicDialog", new JSONArray("[\"int\",\"long\",\"string\"]"),
                new JSONArray().put(70).put(earlier).put("看完的话题"), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_linear).performClick();
        Backend.idleUntil(() -> page("/page/topic_detail?topicId=" + earlier).contains("分享 1"));

        PageNavigator.openTopicDetail(host, 70, later, "在看的话题");
        TopicDetailPage_ topic = next(TopicDetailPage_.class);
        prompt(topic, "UI", "PopupShareTopicDialog", new JSONArray("[\"int\",\"long\",\"string\"]"),
                new JSONArray().put(70).put(later).put("在看的话题"), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_linear).performClick();
        Backend.idleUntil(() -> page("/page/topic_detail?topicId=" + later).contains("分享 1"));
        // WeChat reports the share to the app by this broadcast
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("local.WEIXI_SHARE_SUCCESS_ACTION"));
        settle();
        // Both counts were already 1 after the clicks, so the broadcast must add to neither topic.
        assertTrue(page("/page/topic_detail?topicId=" + later).contains("分享 1"));
        assertTrue(page("/page/topic_detail?topicId=" + earlier).contains("分享 1"));
    }

    /** 10: a column is shared into a channel: board, channel choice (page JS), compose page, count. */
    @Test
    public void shareColumnIntoChannel() throws Throwable {
        // The count before sharing is read from the last 分享 number in the column html, so it can
        // be compared after one share.
        String before = page("/page/special_detail?specialId=1").replaceAll("(?s).*分享 (\\d+).*", "$1");
        PageNavigator.openSpecColumnDetail(host, 1, false);
        SpecColumnDetailPage_ column = next(SpecColumnDetailPage_.class);
        // Special id 1 is passed as an int; settle gives the board time to show before it is
        // looked up.
        prompt(column, "UI", "PopupShareSpecialDialog", new JSONArray("[\"int\"]"), new JSONArray("[1]"), null);
        settle();
        // The channel item (its id spelled chnanel_linear) opens the channel picker page, whose
        // url starts with channel_follow?vid=.
        ShadowDialog.getLatestDialog().findViewById(R.id.chnanel_linear).performClick();
        ChannelShareSelectWebPage_ select = next(ChannelShareSelectWebPage_.class);
        assertTrue(shadowOf(webView(select)).getLastLoadedUrl().startsWith(HOST + "/page/channel_follow?vid="));
        // Mimics the picker page choosing channel 70.
        prompt(select, "UI", "go2ShareEditPage", new JSONArray("[\"int\"]"), new JSONArray("[70]"), null);
        TopicShareEditPage_ edit = next(TopicShareEditPage_.class);
        ((EditText) edit.findViewById(R.id.content_edit)).setText("推荐这个专栏");
        shadowOf(edit).clickMenuItem(R.id.menu_confirm);
        // Sending closes both the compose page and the picker.
        Backend.idleUntil(() -> edit.isFinishing() && select.isFinishing());
        assertTrue(page("/page/channel_topic_list?channelId=70").contains("推荐这个专栏"));
        // the page closes on the share's answer; the count update it sent lands a moment later
        Backend.idleUntil(() -> page("/page/special_detail?specialId=1").contains("分享 " + (Integer.parseInt(before) + 1)));
    }

    /** 10: sharing a vote into a channel: the compose page's author name opens the author's home; after an @ left without a pick, a name picked from the follow button is added, nothing else removed. */
    @Test
    public void shareComposeOfVoteOpensAuthorAndTakesMention() throws Throwable {
        // A type-2 vote topic with two options is posted into channel 72 as me, then read back to
        // pass to the compose page.
        AddTopic add = new AddTopic();
        add.getAddTopicParam().setChannelId(72);
        add.getAddTopicParam().setType(2);
        add.getAddTopicParam().setContent("谁会赢？");
        add.getAddTopicParam().setVoteOptionList(new ArrayList<>(Arrays.asList(new VoteOption(1, "红队"), new VoteOption(2, "蓝队"))));
        GetTopicInfoApi info = new GetTopicInfoApi();
        info.getRequestParam().setTopicId(Backend.call(add).topicId);
        // Opened straight with source 72, target 70, the topic and the source name
        // TopicDetailPage_.
        PageNavigator.openTopicShareEdit(host, 72, 70, Backend.call(info), "", null, 111, "TopicDetailPage_");
        TopicShareEditPage_ edit = next(TopicShareEditPage_.class);
        edit.findViewById(R.id.at_display_text).performClick();
        // me posted the vote, so the author's home must open with me's uid as vid.
        assertEquals(me.getUid(), next(UserHomePage_.class).getIntent().getIntExtra("vid", 0));

        EditText input = (EditText) edit.findViewById(R.id.content_edit);
        input.setText("投");
        input.getText().insert(1, "@");
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The text is emptied after the cancelled @, so the pick lands at index 0 and the result
        // is @球星 with a trailing space.
        input.setText("");
        edit.findViewById(R.id.at_image).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 11, new Intent().putExtra("topic_at_user_name", "球星"));
        assertEquals("@球星 ", input.getText().toString());
    }

    /** 11: a topic is reported once; reporting it again is refused with the server's word and the page stays. */
    @Test
    public void reportTopicOnlyOnce() throws Throwable {
        long topicId = postTopic("广告广告");
        PageNavigator.openReportTopic(host, topicId, 70);
        ReportPage_ report = next(ReportPage_.class);
        // The first report picks a reason, then confirms; the page must finish with the success
        // toast.
        report.findViewById(R.id.cheat_info_radio).performClick();
        shadowOf(report).clickMenuItem(R.id.menu_confirm);
        Backend.idleUntil(report::isFinishing);
        assertEquals(app.getString(R.string.topic_report_topic_success), ShadowToast.getTextOfLatestToast());

        PageNavigator.openReportTopic(host, topicId, 70);
        ReportPage_ again = next(ReportPage_.class);
        // The second report is sent without picking a reason; the server's refusal text must show
        // and the page must stay open.
        shadowOf(again).clickMenuItem(R.id.menu_confirm);
        Backend.idleUntil(() -> "你已经举报过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /** 12: another user's home page shows them; follow and unfollow reach the server. */
    @Test
    public void followAndUnfollowFromUserHome() throws Throwable {
        LoginUser star = TestUsers.register("球星");
        // The fan registers last and so holds the session; the follow button acts for the fan.
        LoginUser fan = TestUsers.register("粉丝");
        PageNavigator.openUserHome(host, star.getUid());
        UserHomePage_ home = next(UserHomePage_.class);
        Backend.idleUntil(() -> "球星".equals(text(home, R.id.name_text)));
        assertEquals(app.getString(R.string.account_not_follow), text(home, R.id.follow_linear_text));

        home.findViewById(R.id.follow_linear).performClick();
        Backend.idleUntil(() -> app.getString(R.string.account_has_follow).equals(text(home, R.id.follow_linear_text)));
        // isFollow reads the star as seen by the fan, so it follows each click: 1, then 0.
        assertEquals(1, (int) isFollow(star, fan));
        home.findViewById(R.id.follow_linear).performClick();
        Backend.idleUntil(() -> app.getString(R.string.account_not_follow).equals(text(home, R.id.follow_linear_text)));
        assertEquals(0, (int) isFollow(star, fan));
    }

    /** 13: a search from the index's panel shows its results and is kept; the search page offers it until it is deleted. */
    @Test
    public void searchKeepsHistoryUntilCleared() throws Throwable {
        PageNavigator.openIndexTab(host, 0);
        // The index page's search item opens a panel dialog with a keyword input.
        shadowOf(next(IndexPage_.class)).clickMenuItem(R.id.menu_search);
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.keyword_edit)).setText("球迷");
        panel.findViewById(R.id.search_btn).performClick();
        assertEquals(HOST + "/page/search_list?keyword=%E7%90%83%E8%BF%B7&type=1",
                shadowOf((WebView) find(panel.findViewById(R.id.search_result))).getLastLoadedUrl());

        PageNavigator.openSearch(host);
        SearchPage_ search = next(SearchPage_.class);
        ListView history = (ListView) search.findViewById(R.id.history_list);
        // Rows must be populated before they can be counted; the one search made above must be the
        // single history row.
        shadowOf(history).populateItems();
        assertEquals(1, history.getChildCount());
        // Clicking the row must load the same search url in the search page's own WebView.
        shadowOf(history).performItemClick(0);
        assertEquals(HOST + "/page/search_list?keyword=%E7%90%83%E8%BF%B7&type=1",
                shadowOf(webView(search)).getLastLoadedUrl());
        history.getChildAt(0).findViewById(R.id.history_item_delete_image).performClick();
        // Deleting the row must empty the adapter, not only hide the row.
        assertEquals(0, history.getAdapter().getCount());
    }

    /** 14: the publish page's first-time tip shows on the first visit only. */
    @Test
    public void publishTipShowsOnce() {
        PageNavigator.openAddTopicForChannel(host, 70, "球迷广场");
        next(AddTopicPage_.class);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TopicTipDialog && tip.isShowing());
        // Dismissing the tip with its know button marks it as seen, so the second visit must show
        // a different dialog, not a TopicTipDialog.
        tip.findViewById(R.id.topic_tip_know).performClick();
        PageNavigator.openAddTopicForChannel(host, 70, "球迷广场");
        next(AddTopicPage_.class);
        assertNotSame(tip, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TopicTipDialog);
    }

    /** 15: the web pages load what uris.xml and their extras give; page script reaches UI and Info and is called back. */
    @Test
    public void webPagesLoadTheirUrlsAndTalkToTheBridge() throws Exception {
        // Each page's url is checked straight after it opens, before any link can load another.
        PageNavigator.openFollowChannel(host);
        assertEquals(HOST + "/page/my_channel", shadowOf(webView(next(FollowChannelPage.class))).getLastLoadedUrl());
        PageNavigator.openChannelTagList(host, 3);
        ChannelTagListPage_ tags = next(ChannelTagListPage_.class);
        assertEquals(HOST + "/page/channel_tab_list?tagId=3", shadowOf(webView(tags)).getLastLoadedUrl());
        PageNavigator.openFollowListWeb(host, 1);
        FollowListWebPage_ follows = next(FollowListWebPage_.class);
        assertEquals(HOST + "/page/user_follow?page=1", shadowOf(webView(follows)).getLastLoadedUrl());
        PageNavigator.openWebAppDefault(host, "关于", HOST + "/page/about");
        WebAppPage_ about = next(WebAppPage_.class);
        assertEquals(HOST + "/page/about", shadowOf(webView(about)).getLastLoadedUrl());
        // The title passed to openWebAppDefault must become the activity title.
        assertEquals("关于", about.getTitle().toString());

        // The bridge's answer carries the logged-in uid under result.
        assertEquals(me.getUid(), prompt(tags, "Info", "getLoginUid", new JSONArray(), new JSONArray(), null).getInt("result"));
        // a user picked on the follow list (page 1) opens their home
        prompt(follows, "UI", "setSelectAtResult", new JSONArray("[\"int\",\"string\"]"),
                new JSONArray().put(me.getUid()).put(me.getNickName()), null);
        assertEquals(me.getUid(), next(UserHomePage_.class).getIntent().getIntExtra("vid", 0));
        // the page's function gets the answer of a confirm
        prompt(about, "UI", "confirm", new JSONArray("[\"string\",\"string\"]"), new JSONArray("[\"提示\",\"确定吗？\"]"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
        assertEquals("javascript:WebApiCore.callback(0,false,true);", shadowOf(webView(about)).getLastLoadedUrl());
    }

    /** 15: links tapped on a page load in it, secure ones too; the refresh header a link starts closes once its page is in. */
    @Test
    public void linksLoadInThePageAndEndTheirRefresh() throws Exception {
        PageNavigator.openSpecColumnDetail(host, 1, false);
        SpecColumnDetailPage_ column = next(SpecColumnDetailPage_.class);
        WebBrowser browser = (WebBrowser) column.findViewById(R.id.browser);
        WebView web = webView(column);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = HOST + "/page/special_comment?specialId=1";
        // what the WebView does with a tapped link: asks its client, then reports the load started and finished
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, link, null);
        // Starting a page must set the browser refreshing, and finishing it must clear that.
        Backend.idleUntil(browser::isRefreshing);
        client.onPageFinished(web, link);
        assertFalse(browser.isRefreshing());

        // Secure links are loaded in the page too.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/news"));
        assertEquals("https://www.example.com/news", shadowOf(web).getLastLoadedUrl());
        // a phone link goes to the dialler
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    /** 15: a selection that the page reports twice before its handles are up shows them once. */
    @Test
    public void selectionReportedTwiceShowsItsHandles() throws Exception {
        PageNavigator.openSpecColumnDetail(host, 1, false);
        SpecColumnDetailPage_ column = next(SpecColumnDetailPage_.class);
        // Registers five page functions as queue indexes 0 to 4 for the selection callbacks.
        prompt(column, "UI", "enableLongPressSelection", new JSONArray("[\"function\",\"function\",\"function\",\"function\",\"function\"]"),
                new JSONArray("[0,1,2,3,4]"), null);
        JSONArray types = new JSONArray("[\"string\",\"string\",\"boolean\"]");
        // The selection rectangle goes as a JSON string, with false as the third argument.
        JSONArray args = new JSONArray().put("好球").put("{\"left\":10,\"top\":20,\"right\":60,\"bottom\":40}").put(false);
        prompt(column, "UI", "selectionChanged", types, args, null);
        // The same report sent twice before the main looper runs must still end with the handles
        // showing once idle.
        prompt(column, "UI", "selectionChanged", types, args, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ScrollableWebView) webView(column)).getSelectionSupport().isShowing());
    }

    // region helpers

    static long postTopic(String text) throws Throwable {
        // A plain type-1 topic in channel 70, posted as whoever holds the session; returns its id.
        AddTopic add = new AddTopic();
        add.getAddTopicParam().setChannelId(70);
        add.getAddTopicParam().setType(1);
        add.getAddTopicParam().setContent(text);
        return Backend.call(add).topicId;
    }

    /**
     * Returns isFollow of user as seen by viewer, so the caller chooses both sides of the
     * relation.
     */
    private static Integer isFollow(LoginUser user, LoginUser viewer) throws Throwable {
        GetUserInfoApi info = new GetUserInfoApi();
        info.getRequestParam().setUid(user.getUid());
        info.getRequestParam().setViewUid(viewer.getUid());
        return Backend.call(info).isFollow;
    }

    /** The page the last navigation started, created and shown. */
    static <T extends Activity> T next(Class<T> page) {
        // Consumes the next started intent, so each call must match navigation order; an unrelated
        // started activity fails the class check.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Builds the activity from that intent through setup, since Robolectric records starts
        // without running them.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    static String text(Activity page, int id) {
        // The view must be a TextView; a missing id or another view type throws here.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static WebView webView(Activity page) {
        // Searches the whole decor view depth-first and returns the first WebView, or null if the
        // page has none.
        return find(page.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        // The loop guard checks instanceof first, so non-group views end the search with no cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * What the page's script does for WebApiCore.invokeClientMethod(className, funcName, {types, args}[, fn]):
     * the injected interface's prompt, answered by the page's chrome client. callback is fn's queue index.
     */
    static JSONObject prompt(Activity page, String className, String funcName, JSONArray types, JSONArray args,
                             Integer callback) throws Exception {
        WebView web = webView(page);
        // The outer call is typed S, S, O: class name, function name, and an object holding the
        // inner types and args.
        JSONArray jsTypes = new JSONArray("[\"S\",\"S\",\"O\"]");
        JSONArray jsArgs = new JSONArray().put(className).put(funcName).put(new JSONObject().put("types", types).put("args", args));
        // With a callback, an F entry and its queue index are appended; for confirm with 0 the
        // args end in 0.
        if (callback != null) {
            jsTypes.put("F");
            jsArgs.put(callback);
        }
        String message = new JSONObject().put("method", "invokeClientMethod").put("types", jsTypes).put("args", jsArgs).toString();
        final String[] answer = new String[1];
        // The result's receiver captures the string the client confirms with; the JSON parse below
        // fails if no answer arrives synchronously.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // onJsPrompt must return true, meaning the page's chrome client took the message;
        // WebApiCore is passed as the default value.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "WebApiCore", result));
        return new JSONObject(answer[0]);
    }

    /** Lets the network thread and the main looper finish what the last step started. */
    static void settle() throws Exception {
        // Waits 500 ms of wall-clock time while idleUntil keeps running the loopers, however
        // little work remains.
        long end = System.currentTimeMillis() + 500;
        Backend.idleUntil(() -> System.currentTimeMillis() > end);
    }
    // endregion
}
