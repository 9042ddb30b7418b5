/*
 * Static helpers that build an explicit Intent for one app screen, attach the extras that screen
 * reads under fixed string keys, and start it. Every path ends in launchIntent, which turns off
 * the transition animation and, when firstPage is true, adds a new-task flag. The methods that
 * comment, report, post or open settings and collections first call checkLoginGate and return
 * without launching when it answers true. The Default and narrower overloads fill in fixed values,
 * mostly firstPage false, and hand off to the fuller method.
 */
package cn.ralnodor.footballD.ui.page.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoSimple;
import cn.ralnodor.footballD.remote.pojo.SpecialInfoPojo;
import cn.ralnodor.footballD.remote.pojo.TopicInfoPojo;
import cn.ralnodor.footballD.ui.page.AddChannelPage_;
import cn.ralnodor.footballD.ui.page.AddTopicPage_;
import cn.ralnodor.footballD.ui.page.AddVotePage_;
import cn.ralnodor.footballD.ui.page.ChannelDetailPage_;
import cn.ralnodor.footballD.ui.page.ChannelIntroducePage_;
import cn.ralnodor.footballD.ui.page.ChannelIntroduecMorePage_;
import cn.ralnodor.footballD.ui.page.ChannelShareSelectWebPage_;
import cn.ralnodor.footballD.ui.page.ChannelTagListPage_;
import cn.ralnodor.footballD.ui.page.CommentPage_;
import cn.ralnodor.footballD.ui.page.FeedbackPage_;
import cn.ralnodor.footballD.ui.page.FollowChannelPage;
import cn.ralnodor.footballD.ui.page.FollowListWebPage_;
import cn.ralnodor.footballD.ui.page.IndexPage_;
import cn.ralnodor.footballD.ui.page.LiveChannelDetailPage_;
import cn.ralnodor.footballD.ui.page.LoginPage_;
import cn.ralnodor.footballD.ui.page.ModifyChannelTagsPage_;
import cn.ralnodor.footballD.ui.page.MyCollectPage_;
import cn.ralnodor.footballD.ui.page.MyEditPage_;
import cn.ralnodor.footballD.ui.page.MyHomePage_;
import cn.ralnodor.footballD.ui.page.MyPropertyPage_;
import cn.ralnodor.footballD.ui.page.MyPwdNewPage_;
import cn.ralnodor.footballD.ui.page.MyPwdResetPage_;
import cn.ralnodor.footballD.ui.page.NoticeSettingPage_;
import cn.ralnodor.footballD.ui.page.PhotoProcessPage;
import cn.ralnodor.footballD.ui.page.RegisterPage_;
import cn.ralnodor.footballD.ui.page.ReportPage_;
import cn.ralnodor.footballD.ui.page.SearchPage_;
import cn.ralnodor.footballD.ui.page.SettingPage_;
import cn.ralnodor.footballD.ui.page.SpecColumnCommentDetailPage_;
import cn.ralnodor.footballD.ui.page.SpecColumnDetailPage_;
import cn.ralnodor.footballD.ui.page.SubscribeChannelPage_;
import cn.ralnodor.footballD.ui.page.TopicDetailPage_;
import cn.ralnodor.footballD.ui.page.TopicShareEditPage_;
import cn.ralnodor.footballD.ui.page.UserHomePage_;
import cn.ralnodor.footballD.ui.page.VerifyPhonePage_;
import cn.ralnodor.footballD.ui.page.VideoPlayingActivity;
import cn.ralnodor.footballD.ui.page.WebAppPage_;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;

import java.util.ArrayList;

/**
 * Every member is static and the class has no fields, so nothing carries over between calls and
 * each call builds a fresh Intent.
 */
public class PageNavigator {

    /**
     * 无动画打开页面
     *
     * @param firstPage 为 true 时以新任务启动
     */
    public static void launchIntent(Context context, Intent intent, boolean firstPage) {
        // A caller holding a non-Activity Context, such as an application context, needs firstPage
        // true, because Android generally rejects startActivity outside an Activity without
        // FLAG_ACTIVITY_NEW_TASK.
        if (firstPage) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This flag is added on every path, so no screen opened through this class animates in.
        // addFlags ORs the bits, so any flags the caller already set on the Intent stay.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }


    public static void openRegister(Context context, String phoneNumber, String verifyCode) {
        Intent i = new Intent(context, RegisterPage_.class);
        // openPwdNew sends the phone and code under these same two keys, verify_phone_number and
        // verify_code.
        i.putExtra("verify_phone_number", phoneNumber);
        i.putExtra("verify_code", verifyCode);

        launchIntent(context, i, false);
    }

    public static void openNoticeSetting(Context context) {
        launchIntent(context, new Intent(context, NoticeSettingPage_.class), false);
    }

    public static void openCommentWithNickname(Context context, String nickname, long topicId, int channelId, long commentId, String from) {
        // When checkLoginGate answers true, the method returns before any Intent is built. The
        // same one-line guard opens every comment, report and posting method.
        if (checkLoginGate(context, false)) return;
        Intent i = new Intent(context, CommentPage_.class);
        // Compared with openTopicComment, this method adds nickname and comment_id. The topic,
        // channel and page extras are the same.
        i.putExtra("nickname", nickname);
        i.putExtra("topic_id", topicId);
        i.putExtra("channel_id", channelId);
        i.putExtra("comment_id", commentId);
        // The page key carries the caller's from string here. openLogin and openFollowListWeb put
        // an int under the same key, so each target page reads its own type.
        i.putExtra("page", from);
        launchIntent(context, i, false);
    }

    public static void openTopicComment(Context context, long topicId, int channelId, String from) {
        if (checkLoginGate(context, false)) return;
        Intent i = new Intent(context, CommentPage_.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("channel_id", channelId);
        i.putExtra("page", from);
        launchIntent(context, i, false);
    }

    public static void openSpecialComment(Context context,  long specialId, String from, boolean needReloadBrowser) {
        if (checkLoginGate(context, false)) return;
        Intent i = new Intent(context, CommentPage_.class);
        // Special comments send special_id in place of topic_id and channel_id, and they set
        // comment_type to 200. The topic-comment methods leave comment_type unset.
        i.putExtra("special_id", specialId);
        i.putExtra("page", from);
        i.putExtra("comment_type",200);
        // Of the comment launchers, only this one adds reload_browser.
        i.putExtra("reload_browser", needReloadBrowser);
        launchIntent(context, i, false);
    }

    public static void openSpecialCommentReply(Context context, String nickName, long specialId, long commentId, String from) {
        if (checkLoginGate(context, false)) return;
        Intent i = new Intent(context, CommentPage_.class);
        i.putExtra("nickname", nickName);
        i.putExtra("special_id", specialId);
        i.putExtra("comment_id", commentId);
        i.putExtra("page", from);
        i.putExtra("comment_type",200);
        launchIntent(context, i, false);
    }

    public static void openTopicDetail(Context context, int channelId, long topicId, String title) {
        // This hands off with a null channel info and firstPage false, so TopicDetailPage_ gets
        // the channel_info key holding null.
        openTopicDetailWithChannel(context, channelId, topicId, title, null, false);
    }

    public static void openTopicDetailWithChannel(Context context, int channelId, long topicId, String title, ChannelInfoPojo channelInfo, boolean firstPage) {
        Intent i = new Intent(context, TopicDetailPage_.class);
        // These keys are camelCase, topicId and channelId, while the comment and report screens
        // use topic_id and channel_id. A key only works if it matches exactly what the target page
        // reads.
        i.putExtra("topicId", topicId);
        i.putExtra("channelId", channelId);
        i.putExtra("channel_info", channelInfo);
        i.putExtra("title", title);
        launchIntent(context, i, firstPage);
    }

    public static void openChannelDetail(Context context, String title, int channelId, int typeId, boolean firstPage) {
        Intent i = new Intent(context, ChannelDetailPage_.class);
        i.putExtra("title", title);
        i.putExtra("channelId", channelId);
        i.putExtra("typeId", typeId);
        // sort is always 0. Neither openChannelDetail nor openLiveChannelDetail lets a caller pick
        // another value.
        i.putExtra("sort", 0);
        launchIntent(context, i, firstPage);
    }

    /**
     * This is openChannelDetail with firstPage false, suitable only when the context is an
     * Activity.
     */
    public static void openChannelDetailDefault(Context context, String title, int channelId, int typeId) {
        openChannelDetail(context, title, channelId, typeId, false);
    }

    public static void openLiveChannelDetail(Context context, String title, int channelId, int typeId, boolean firstPage) {
        // This sends the same keys as openChannelDetail, but to LiveChannelDetailPage_.
        Intent i = new Intent(context, LiveChannelDetailPage_.class);
        i.putExtra("title", title);
        i.putExtra("channelId", channelId);
        i.putExtra("typeId", typeId);
        i.putExtra("sort", 0);
        launchIntent(context, i, firstPage);
    }

    public static void openLiveChannelDetailDefault(Context context, String title, int channelId, int typeId) {
        openLiveChannelDetail(context, title, channelId, typeId, false);
    }

    public static void openReportChannel(Context context, int channelId) {
        if (checkLoginGate(context, false)) return;
        // All three report methods open ReportPage_. They differ only in which ids they add:
        // channel_id alone here, then topic_id as well, then comment_id as well.
        Intent i = new Intent(context, ReportPage_.class);
        i.putExtra("channel_id", channelId);
        launchIntent(context, i, false);
    }

    public static void openReportTopic(Context context, long topicId, int channelId) {
        if (checkLoginGate(context, false)) return;
        Intent i = new Intent(context, ReportPage_.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("channel_id", channelId);
        launchIntent(context, i, false);
    }

    public static void openReportComment(Context context, long topicId, int channelId, long commentId) {
        if (checkLoginGate(context, false)) return;
        Intent i = new Intent(context, ReportPage_.class);
        i.putExtra("topic_id", topicId);
        i.putExtra("channel_id", channelId);
        i.putExtra("comment_id", commentId);
        launchIntent(context, i, false);
    }

    public static void openVerifyPhone(Context context, int type, boolean firstPage) {
        // All three VerifyPhonePage_ launchers set type. openVerifyPhoneWithBind adds
        // need_bind_phone and openVerifyPhoneMedia adds media_type.
        Intent i = new Intent(context, VerifyPhonePage_.class);
        i.putExtra("type", type);
        launchIntent(context, i, firstPage);
    }

    public static void openVerifyPhoneWithBind(Context context, int type, String bindPhone, boolean firstPage) {
        Intent i = new Intent(context, VerifyPhonePage_.class);
        i.putExtra("need_bind_phone", bindPhone);
        i.putExtra("type", type);
        launchIntent(context, i, firstPage);
    }

    public static void openVerifyPhoneMedia(Context context, int type, int mediaType, boolean firstPage) {
        Intent i = new Intent(context, VerifyPhonePage_.class);
        i.putExtra("type", type);
        i.putExtra("media_type", mediaType);
        launchIntent(context, i, firstPage);
    }

    public static void openSetting(Context context) {
        // Settings is gated like the posting methods. openMyHome, openMyProperty and openUserHome
        // launch with no check.
        if (checkLoginGate(context, false)) return;
        launchIntent(context, new Intent(context, SettingPage_.class), false);
    }

    public static void openMyHome(Context context) {
        launchIntent(context, new Intent(context, MyHomePage_.class), false);
    }

    public static void openUserHome(Context context, int uid) {
        Intent i = new Intent(context, UserHomePage_.class);
        // The user id is stored under the key vid, so the target page has to read vid, not uid.
        i.putExtra("vid", uid);
        launchIntent(context, i, false);
    }

    public static void openSearch(Context context) {
        launchIntent(context, new Intent(context, SearchPage_.class), false);
    }

    public static void openFeedback(Context context) {
        launchIntent(context, new Intent(context, FeedbackPage_.class), false);
    }
    
    public static void openPwdReset(Context context) {
    	launchIntent(context, new Intent(context, MyPwdResetPage_.class), false);
    }
    
    public static void openMyEdit(Context context) {
    	launchIntent(context, new Intent(context, MyEditPage_.class), false);
    }

    public static void openPwdNew(Context context, String phone, String verifyCode) {
        Intent i = new Intent(context, MyPwdNewPage_.class);
        i.putExtra("verify_phone_number", phone);
        i.putExtra("verify_code", verifyCode);
    	launchIntent(context, i, false);
    }

    public static void openLogin(Context context, boolean firstPage, int comeFrom) {
    	Intent i = new Intent(context, LoginPage_.class);
        // comeFrom is stored as an int under page. openLoginDefault reaches here with 0.
        i.putExtra("page", comeFrom);
    	launchIntent(context, i, firstPage);
    }

    public static void openLoginDefault(Context context, boolean firstPage) {
        openLogin(context, firstPage, 0);
    }

    public static void openMyCollect(Context context) {
        if (checkLoginGate(context, false)) return;
    	launchIntent(context, new Intent(context, MyCollectPage_.class), false);
    }

    public static void openWebAppDefault(Context context, String title, String startUrl) {
        openWebApp(context, title, startUrl, false);
    }

    public static void openWebApp(Context context, String title, String startUrl, boolean firstPage) {
        Intent i = new Intent(context, WebAppPage_.class);
        i.putExtra("title", title);
        // The start URL is stored under flexible_url, and openWebAppDefault reaches here with
        // firstPage false.
        i.putExtra("flexible_url", startUrl);
        launchIntent(context, i, firstPage);
    }
    
    public static void openChannelTagList(Context context, int tagId) {
    	Intent i = new Intent(context, ChannelTagListPage_.class);
    	i.putExtra("tagId", tagId);
        launchIntent(context, i, false);
    }


    /**
     * A true result tells the caller to stop. With a BaseActivity, the answer comes from its
     * checkLogin. Any other Context, such as a service or application context, gets false, so the
     * gated methods launch without any check in that case.
     */
    public static boolean checkLoginGate(Context context, final boolean firstPage) {
        if(context instanceof BaseActivity) {
            return ((BaseActivity) context).checkLogin(context, false);
        } else {
            return false;
        }

    }

    /**
     * This is openIndex with isFirst false.
     */
    public static void openIndexTab(Context context, int pos) {
        openIndex(context, pos, false);
    }

    public static void openIndex(Context context, int pos, boolean isFirst){
        Intent i = new Intent(context, IndexPage_.class);
        // pos is stored as tab_pos. openIndexNewsTab also adds news_tab, which openIndex never
        // sets, so a reader of news_tab gets its default there.
        i.putExtra("tab_pos", pos);
        launchIntent(context, i, isFirst);
    }

    public static void openIndexNewsTab(Context context, int pos, int newsTab, boolean isFirst){
        Intent i = new Intent(context, IndexPage_.class);
        i.putExtra("tab_pos", pos);
        i.putExtra("news_tab", newsTab);
        launchIntent(context, i, isFirst);
    }

    public static void openMyProperty(Context context){
        Intent i = new Intent(context, MyPropertyPage_.class);
        launchIntent(context, i, false);
    }

    public static void openAddChannel(Context context, boolean isFirst){
        // This is the only gated method that passes its own flag to both checkLoginGate and
        // launchIntent. The other gated methods pass false to both.
        if(checkLoginGate(context, isFirst)) {
            return;
        }
        launchIntent(context, new Intent(context, AddChannelPage_.class), isFirst);
    }

    public static void openSpecColumnDetail(Context context, long specialId, boolean isFirst) {
        Intent  i = new Intent(context, SpecColumnDetailPage_.class);
        // The id is a long stored under camelCase specialId, while the special comment screens
        // receive theirs under special_id.
        i.putExtra("specialId", specialId);
        launchIntent(context, i, isFirst);
    }

    /**
     * This method has no firstPage option, so it always launches with the flag off.
     */
    public static void openSpecColumnCommentDetail(Context context, long specialId) {
        Intent  i = new Intent(context, SpecColumnCommentDetailPage_.class);
        i.putExtra("specialId", specialId);
        launchIntent(context, i, false);
    }

    public static void openSpecColumnDetailDefault(Context context, long specialId) {
        openSpecColumnDetail(context, specialId, false);
    }
    
    public static void openModifyChannelTags(Context context, ChannelInfoSimple channelInfo){
    	Intent i = new Intent(context, ModifyChannelTagsPage_.class);
    	// The ChannelInfoSimple object goes in whole under channel_info, the same key that
    	// openTopicDetailWithChannel uses for a ChannelInfoPojo.
    	i.putExtra("channel_info", channelInfo);
        launchIntent(context, i, false);
    }

    public static void openChannelIntroduce(Context context, ChannelInfoSimple channelInfo, int channelId) {
        Intent i = new Intent(context, ChannelIntroducePage_.class);
        i.putExtra("channel_id", channelId);
        i.putExtra("channel_info", channelInfo);
        launchIntent(context, i, false);
    }

    public static void openChannelIntroduceById(Context context, int channelId) {
        // Only channel_id is sent. Unlike openChannelIntroduce, this gives the page no
        // channel_info, and reading that key returns null.
        Intent i = new Intent(context, ChannelIntroducePage_.class);
        i.putExtra("channel_id", channelId);
        launchIntent(context, i, false);
    }

    public static void openChannelIntroduceMore(Context context, int channelId, boolean canModify) {
        Intent i = new Intent(context, ChannelIntroduecMorePage_.class);
        i.putExtra("channel_id", channelId);
        // canModify goes under is_can_modify as a boolean, next to channel_id.
        i.putExtra("is_can_modify", canModify);
        launchIntent(context, i, false);
    }

    public static void openAddTopicForChannel(Context context, int channelId, String channelTitle) {
        if(checkLoginGate(context, false)) return;
        // Each AddTopicPage_ launcher sends a different set of extras: the channel id and title
        // here, add_picture together with three lists, or add_picture alone.
        Intent i = new Intent(context, AddTopicPage_.class);
        i.putExtra("channel_id", channelId);
        i.putExtra("channel_title", channelTitle);
        launchIntent(context, i, false);
    }

    public static void openAddTopicWithWatermark(Context context, String addPicture, ArrayList watermarkCategoryIds, ArrayList watermarkIds, ArrayList contents) {
        if(checkLoginGate(context, false)) return;
        Intent i = new Intent(context, AddTopicPage_.class);
        i.putExtra("add_picture", addPicture);
		// The raw ArrayLists go in through the Serializable overload of putExtra. Their elements
		// must also be serializable, or the Intent cannot be marshalled when it is started.
		i.putExtra("watermarkCategoryIds", watermarkCategoryIds);
		i.putExtra("watermarkIds", watermarkIds);
		i.putExtra("contents", contents);
        launchIntent(context, i, false);
    }

    public static void openAddTopicWithPicture(Context context, String addPicture) {
        if(checkLoginGate(context, false)) return;
        Intent i = new Intent(context, AddTopicPage_.class);
        i.putExtra("add_picture", addPicture);
        launchIntent(context, i, false);
    }

    public static void openAddVote(Context context, int channelId) {
        if(checkLoginGate(context, false)) return;
        // The vote screen gets only channel_id, behind the same login gate as posting a topic.
        Intent i = new Intent(context, AddVotePage_.class);
        i.putExtra("channel_id", channelId);
        launchIntent(context, i, false);
    }


    public static void openChannelShareSelect(Context context, int channelId, TopicInfoPojo topic, String linkContent, SpecialInfoPojo specialInfoPojo,int shareType,String fromPage) {
        Intent i = new Intent(context, ChannelShareSelectWebPage_.class);
        // special_info and topic_info are both put every time, even when a caller passes null for
        // one of them. The receiving page therefore has to test each one itself.
        i.putExtra("special_info", specialInfoPojo);
        i.putExtra("topic_info", topic);
        i.putExtra("topic_outside_link_content", linkContent);
        i.putExtra("channel_id", channelId);
        i.putExtra("share_type",shareType);
        i.putExtra("share_from_page",fromPage);
        launchIntent(context, i, false);
    }

    public static void openTopicShareEdit(Context context, int fromChannelId, int toChannelId, TopicInfoPojo shareTopic, String linkContent, SpecialInfoPojo specialInfoPojo,int shareType,String fromPage) {
        Intent i = new Intent(context, TopicShareEditPage_.class);
        i.putExtra("special_info", specialInfoPojo);
        i.putExtra("topic_info", shareTopic);
        i.putExtra("topic_outside_link_content", linkContent);
        // Here channel_id holds the source channel and to_channel_id holds the destination. The
        // other keys match openChannelShareSelect.
        i.putExtra("channel_id", fromChannelId);
        i.putExtra("to_channel_id", toChannelId);
        i.putExtra("share_type",shareType);
        i.putExtra("share_from_page",fromPage);
        launchIntent(context, i, false);
    }
    
    public static void openFollowListWeb(Context context, int tab) {
    	Intent i = new Intent(context, FollowListWebPage_.class);
    	// tab is stored as an int under the page key.
    	i.putExtra("page", tab);
    	launchIntent(context, i, false);
    }

    public static void openFollowChannel(Context context) {
        launchIntent(context, new Intent(context, FollowChannelPage.class), false);
    }

    public static void openSubscribeChannel(Context context) {
        launchIntent(context, new Intent(context, SubscribeChannelPage_.class), false);
    }

    public static void openPhotoProcess(Context context, String path) {
        Intent i = new Intent(context, PhotoProcessPage.class);
        // The file path is stored as the process_path string.
        i.putExtra("process_path", path);
        launchIntent(context, i, false);
    }

    public static void openVideoPlaying(Context context, String url) {
        Intent i = new Intent(context, VideoPlayingActivity.class);
        // The URL travels as the Intent's data URI rather than as an extra. Uri.parse does no
        // validation, so a malformed string reaches VideoPlayingActivity unchanged.
        i.setData(Uri.parse(url));
        // This always launches with firstPage true, so the player starts with
        // FLAG_ACTIVITY_NEW_TASK even when called from an Activity.
        launchIntent(context, i, true);
    }

}
