/*
 * Runs the app's own API classes end to end against the shared test Server. Each test builds a
 * request object, fills its param object, sends it through Backend.call and checks the decoded
 * POJO. When the effect only shows in HTML, the test fetches a server page and searches it. Most
 * tests first call TestUsers.register with a fresh nickname. Some read or change server.store
 * directly to learn a verification code or publish an upgrade. postTopic and refused are the
 * shared helpers.
 */
package backend;

import static backend.Backend.call;
import static backend.Backend.page;
import static cn.ralnodor.footballD.TestUsers.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.TestUsers;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.persis.model.WaterMarkItem;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.api.AddChannel;
import cn.ralnodor.footballD.remote.api.AddTopic;
import cn.ralnodor.footballD.remote.api.CheckVerificationCode;
import cn.ralnodor.footballD.remote.api.CommentRequest;
import cn.ralnodor.footballD.remote.api.FollowUser;
import cn.ralnodor.footballD.remote.api.GetChannelInfoApi;
import cn.ralnodor.footballD.remote.api.GetSpecialInfoApi;
import cn.ralnodor.footballD.remote.api.GetTopicInfoApi;
import cn.ralnodor.footballD.remote.api.PullNoticeList;
import cn.ralnodor.footballD.remote.api.ReportTopic;
import cn.ralnodor.footballD.remote.api.SendVerificationCodeApi;
import cn.ralnodor.footballD.remote.api.ShareTopicToChannel;
import cn.ralnodor.footballD.remote.api.SpecialComment;
import cn.ralnodor.footballD.remote.api.UpdateSplashInfo;
import cn.ralnodor.footballD.remote.api.UpdateTopicShareCount;
import cn.ralnodor.footballD.remote.api.UpdateWatermarkApi;
import cn.ralnodor.footballD.remote.api.UpgradePkg;
import cn.ralnodor.footballD.remote.api.UploadFile;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.param.CommonParams;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ImageFilePojo;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;
import cn.ralnodor.footballD.remote.pojo.NoticePojo;
import cn.ralnodor.footballD.remote.pojo.TopicInfoPojo;
import cn.ralnodor.footballD.remote.pojo.UpgradePojo;
import cn.ralnodor.footballD.remote.pojo.VersionPopPojo;
import cn.ralnodor.footballD.remote.pojo.VoteOption;
import cn.ralnodor.footballD.remote.pojo.WatermarkListPojo;
import cn.ralnodor.footballD.remote.transfer.FileTransfer;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own API calls against the running backend stand-in, one round trip per area. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Static copy of the Server that Backend.get returns; tests use it to reach the server's store
     * directly.
     */
    private static Server server;

    @Before
    public void startServer() throws Exception {
        // The one stand-in of this test JVM, which the job tests share.
        server = Backend.get();
    }

    @Test
    public void registerWithCheckedCode() throws Throwable {
        LoginUser user = register("新球迷");
        assertTrue(user.getUid() > 0 && !user.getSid().isEmpty());
        assertEquals("新球迷", user.getNickName());
        assertEquals(1, user.getIsOnline());
    }

    @Test
    public void wrongCodeReachesErrorListener() throws Throwable {
        SendVerificationCodeApi send = new SendVerificationCodeApi();
        String mobile = TestUsers.phone();
        send.getRequestParam().setMobile(mobile);
        send.getRequestParam().setType(1);
        call(send);
        CheckVerificationCode check = new CheckVerificationCode();
        check.getCheckVerificationCodeParam().setMobile(mobile);
        // Reads the real code from the server's store and sends whichever of two fixed codes
        // differs from it, so the check is always wrong. If the store holds 000000, the test sends
        // 111111; otherwise it sends 000000.
        check.getCheckVerificationCodeParam().setVerificationCode(server.store.codeFor(mobile).equals("000000") ? "111111" : "000000");
        // refused returns the ApiException thrown by the call; both its status code and message
        // must come from the server's wrong-code reply.
        ApiException e = refused(check);
        assertEquals(Store.E_CODE, e.statusCode);
        assertEquals("验证码错误", e.getMessage());
    }

    @Test
    public void addChannelThenOwnerSeesIt() throws Throwable {
        register("圈主");
        AddChannel add = new AddChannel();
        add.getAddChannelParam().setChannelName("周末踢球");
        add.getAddChannelParam().setChannelTags(new ArrayList<>(Arrays.asList("业余", "5人制")));
        add.getAddChannelParam().setIsOpen(1);
        GetChannelInfoApi info = new GetChannelInfoApi();
        // The id returned by the add call feeds the info request, so the two calls must run in
        // this order.
        info.getRequestParam().setChannelId(call(add).channelId);
        ChannelInfoPojo channel = call(info);
        assertEquals("周末踢球", channel.title);
        // The cast unboxes the Integer, so the call resolves to assertEquals(long, long) instead
        // of being ambiguous with the Object overload.
        assertEquals(1, (int) channel.isOwner);
        assertEquals(Arrays.asList("业余", "5人制"), channel.channelTags);
    }

    @Test
    public void voteTopicRoundTrip() throws Throwable {
        register("发起人");
        AddTopic add = new AddTopic();
        add.getAddTopicParam().setChannelId(70);
        add.getAddTopicParam().setType(2);
        add.getAddTopicParam().setContent("谁会夺冠？");
        add.getAddTopicParam().setVoteOptionList(new ArrayList<>(Arrays.asList(new VoteOption(101, "红队"), new VoteOption(102, "蓝队"))));
        GetTopicInfoApi info = new GetTopicInfoApi();
        info.getRequestParam().setTopicId(call(add).topicId);
        TopicInfoPojo topic = call(info);
        assertEquals(2, topic.type);
        assertEquals(70, topic.channnelId);
        assertEquals("谁会夺冠？", topic.content);
        // The vote options are not in TopicInfoPojo's checked fields, so the topic page HTML is
        // searched for one option's label instead.
        assertTrue(page("/page/topic_detail?topicId=" + topic.topicId).contains("蓝队"));
    }

    @Test
    public void commentShowsOnTopicPage() throws Throwable {
        // postTopic registers a new author each time and returns a brand-new topic id, so counts
        // and comments start from nothing.
        long topicId = postTopic("比赛怎么样");
        CommentRequest comment = new CommentRequest();
        comment.getCommentParam().setTopicId(topicId);
        comment.getCommentParam().setChannelId(70);
        comment.getCommentParam().setContent("精彩！");
        call(comment);
        // The comment is checked on the server-rendered topic page, not through an API response.
        assertTrue(page("/page/topic_detail?topicId=" + topicId).contains("精彩！"));
    }

    @Test
    public void columnInfoAndComment() throws Throwable {
        register("读者");
        GetSpecialInfoApi info = new GetSpecialInfoApi();
        info.getRequestParam().setSpecialId(1);
        // Nothing here creates special 1; the test relies on the server's store already holding it
        // with this title.
        assertEquals("球迷专栏", call(info).title);
        SpecialComment comment = new SpecialComment();
        comment.getSpecialCommentParam().setSpecialId(1);
        comment.getSpecialCommentParam().setContent("写得好");
        call(comment);
        assertTrue(page("/page/special_comment?specialId=1").contains("写得好"));
    }

    @Test
    public void shareTopicIntoChannelAndCount() throws Throwable {
        long topicId = postTopic("转给大家");
        ShareTopicToChannel share = new ShareTopicToChannel();
        share.getShareTopicToChannelParam().setTopicId(topicId);
        share.getShareTopicToChannelParam().setToChannelId(70);
        share.getShareTopicToChannelParam().setShareContent("看看这个");
        // Sharing and counting are separate calls. The share puts the text into channel 70's list,
        // and the count call raises the number shown on the topic page.
        call(share);
        UpdateTopicShareCount count = new UpdateTopicShareCount();
        count.getUpdateTopicShareCountParam().setTopicId(topicId);
        count.getUpdateTopicShareCountParam().setSharePlace("channel");
        call(count);
        // Exactly one count call was made on a fresh topic, so the page must show a count of 1.
        assertTrue(page("/page/topic_detail?topicId=" + topicId).contains("分享 1"));
        assertTrue(page("/page/channel_topic_list?channelId=70").contains("看看这个"));
    }

    @Test
    public void secondReportIsRefused() throws Throwable {
        long topicId = postTopic("广告");
        ReportTopic report = new ReportTopic();
        report.getReportTopicParam().setTopicId(topicId);
        report.getReportTopicParam().setReportReason(1);
        call(report);
        // The same request object is sent again. The first report succeeded, so this identical
        // second one must come back refused with E_REPORTED.
        assertEquals(Store.E_REPORTED, refused(report).statusCode);
    }

    @Test
    public void followNoticeIsDeliveredOnce() throws Throwable {
        LoginUser followed = register("被关注");
        register("粉丝");
        FollowUser follow = new FollowUser();
        // The follow is sent after the follower registers. Then the app's login user is switched
        // to the followed account so the notice pulls run for it.
        follow.getFollowUserParam().setOuid(followed.getUid());
        call(follow);
        MainApp.getInstance().setLoginUser(followed);
        ListPagePojo<NoticePojo> first = call(new PullNoticeList());
        // Picks the first notice of type 5 from the page; get throws if none is present, which
        // fails the test.
        NoticePojo counts = first.list.stream().filter(n -> n.noticeType == 5).findFirst().get();
        assertEquals(1, (int) counts.newFollowCount);
        // A second pull comes back empty, so each notice is handed out only once.
        assertTrue(call(new PullNoticeList()).list.isEmpty());
    }

    @Test
    public void watermarkSyncAndDownload() throws Throwable {
        // The first sync sends no modifyTime and gets the full category and watermark lists.
        WatermarkListPojo<?, WaterMarkItem> list = call(new UpdateWatermarkApi());
        assertTrue(list.modifyTime > 0 && !list.watermarkCategoryList.isEmpty());
        File file = File.createTempFile("watermark", ".png");
        assertTrue(FileTransfer.download(list.watermarkList.get(0).getUrl(), file, 1, null));
        assertTrue(file.length() > 0);
        // Sending back the modifyTime from the first reply must yield an empty watermark list,
        // because nothing changed since.
        UpdateWatermarkApi again = new UpdateWatermarkApi();
        again.getRequestParam().setModifyTime(list.modifyTime);
        assertTrue(call(again).watermarkList.isEmpty());
    }

    @Test
    public void splashAndUpgrade() throws Throwable {
        UpdateSplashInfo splash = new UpdateSplashInfo();
        VersionPopPojo pop = call(splash);
        assertEquals(1, (int) pop.existNew);
        // Image URLs point at the local server's address and port, so the test can fetch them.
        assertTrue(pop.imageUrl.startsWith("http://127.0.0.1:18080/"));
        byte[] apk = {'P', 'K', 3, 4};
        // Publishes a version one above the app's own vc, so the upgrade check must report a newer
        // package.
        server.store.publishUpgrade(CommonParams.getIns().vc + 1, "2.0", apk, false, "新版本");
        UpgradePojo upgrade = call(new UpgradePkg());
        assertEquals(1, (int) upgrade.existNew);
        assertEquals("2.0", upgrade.newVn);
        // The download URL in the reply must serve exactly the published bytes.
        assertArrayEquals(apk, new URL(upgrade.downUrl).openStream().readAllBytes());
        // the app's share link serves the same package
        assertArrayEquals(apk, new URL(MainApp.getInstance().getString(R.string.app_down)).openStream().readAllBytes());
    }

    @Test
    public void uploadThenFetch() throws Throwable {
        LoginUser user = register("摄影");
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Object[] result = new Object[1];
        // UploadFile takes its listeners in upload rather than through Backend.call, so the wait
        // is done by hand. If an error object lands in the slot, the cast below throws
        // ClassCastException and fails the test.
        new UploadFile(user.getUid(), user.getSid(), "-12.jpeg").upload(new ByteArrayInputStream(jpeg),
                r -> result[0] = r, e -> result[0] = e);
        Backend.idleUntil(() -> result[0] != null);
        ImageFilePojo file = (ImageFilePojo) result[0];
        assertTrue(file.fileId > 0);
        // The returned imageUrl must serve back the exact uploaded bytes.
        assertArrayEquals(jpeg, new URL(file.imageUrl).openStream().readAllBytes());
    }

    // region helpers

    private static long postTopic(String text) throws Throwable {
        // Each post registers a new author and creates a type 1 topic in channel 70.
        register("作者");
        AddTopic add = new AddTopic();
        add.getAddTopicParam().setChannelId(70);
        add.getAddTopicParam().setType(1);
        add.getAddTopicParam().setContent(text);
        return call(add).topicId;
    }

    /**
     * Returns the ApiException from a call that must fail. A success fails the test with
     * AssertionError, and any other Throwable propagates.
     */
    private static ApiException refused(BaseApi<?> api) throws Throwable {
        try {
            call(api);
        } catch (ApiException e) {
            return e;
        }
        throw new AssertionError("not refused");
    }

    // endregion
}
