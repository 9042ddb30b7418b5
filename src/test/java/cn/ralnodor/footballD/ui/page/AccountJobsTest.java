/*
 * Runs the account, profile and settings flows the way a user would, by clicking views on real
 * activities. It checks their effects in the stored user, the app settings and the Backend
 * server's store. Screens are picked up with ContentJobsTest.next. Network answers are waited for
 * with Backend.idleUntil, because the steps only continue once requests have completed. The
 * private helpers at the end fill fields, request and enter verification codes, and sign in.
 */
package cn.ralnodor.footballD.ui.page;

import static cn.ralnodor.footballD.ui.page.ContentJobsTest.next;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.prompt;
import static cn.ralnodor.footballD.ui.page.ContentJobsTest.webView;
import static cn.ralnodor.footballD.TestUsers.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;
import cn.ralnodor.footballD.TestUsers;
import cn.ralnodor.footballD.config.LoginUserDao;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.persis.setting.AppSettings;
import cn.ralnodor.footballD.remote.api.GetUserFollowChannelApi;
import cn.ralnodor.footballD.remote.api.LoginByOtherApi;
import cn.ralnodor.footballD.remote.api.ResetUserPin;
import cn.ralnodor.footballD.remote.param.CommonParams;
import cn.ralnodor.footballD.ui.dialog.ConfirmDialog;
import cn.ralnodor.footballD.ui.page.base.BaseActivity;
import cn.ralnodor.footballD.ui.webview.bridge.UI;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.PasswordEncoder;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, profile and settings jobs, run from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The Robolectric application, used to read strings and the activities it started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainApp main = MainApp.getInstance();

    /** 1: the first start shows the guide after the splash; its last page leads a logged-out user to sign in. */
    @Test
    public void firstRunGuideLeadsToLogin() {
        Robolectric.buildActivity(SplashPage_.class).setup();
        // Advances the main looper by three seconds so that work the splash posted with a delay
        // runs and the next page starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        UserGuidePage guide = next(UserGuidePage.class);
        // The pager is the first child of the guide's content view.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Jumps to the last guide page. Idling afterwards lets the pager lay out its pages before
        // the loop below.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager also keeps neighbouring pages as children, so the button is clicked only on a
        // page whose explore layout is actually shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.expore_layout).isShown()) {
                pager.getChildAt(i).findViewById(R.id.expore_btn).performClick();
            }
        }
        next(LoginPage_.class);
        assertTrue(guide.isFinishing());
    }

    /** 2: the login gate's dialog leads to sign-in (QQ through the Umeng stand-in) and back; the next start restores the user. */
    @Test
    public void loginGateSignsInAndBack() throws Throwable {
        // Makes sure the Backend server exists before any screen sends a request.
        Backend.get();
        MyHomePage_ home = Robolectric.buildActivity(MyHomePage_.class).setup().get();
        // With nobody signed in, the collection entry opens a confirm dialog, and its confirm
        // image leads to sign-in.
        home.findViewById(R.id.my_collect_relative).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
        LoginPage_ login = next(LoginPage_.class);
        // As a non-root activity, the sign-in page is expected to finish without starting any
        // further page.
        shadowOf(login).setIsTaskRoot(false);
        login.findViewById(R.id.login_qq_btn).performClick();
        // Waits for the QQ sign-in round trip to end with the page finishing.
        Backend.idleUntil(login::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());
        int uid = main.getLoginUser().getUid();
        // A QQ sign-in leaves the user marked as bound to QQ.
        assertEquals(1, main.getLoginUser().getIsBindQQ());

        // Now that the user is signed in, the same click opens the collection page directly.
        home.findViewById(R.id.my_collect_relative).performClick();
        next(MyCollectPage_.class);
        // Dropping the in-memory user and rerunning onCreate acts as a restart, which must reload
        // the user from storage.
        main.setLoginUser(null);
        main.onCreate();
        assertEquals(uid, main.getLoginUser().getUid());
    }

    /** 3: logging out in the settings ends the session, forgets the user and the SNS authorization, and opens sign-in. */
    @Test
    public void logoutForgetsUser() throws Throwable {
        TestUsers.register("退出者");
        // Marks QQ as authorized beforehand so the test can see logout revoke it.
        OauthHelper.setAuthenticated(app, SHARE_MEDIA.QQ, true);
        SettingPage_ settings = Robolectric.buildActivity(SettingPage_.class).setup().get();
        View logout = settings.findViewById(R.id.setting_logout_btn);
        assertTrue(logout.isShown());
        logout.performClick();
        Backend.idleUntil(settings::isFinishing);
        next(LoginPage_.class);
        assertFalse(main.isLoggedIn());
        // Both the in-memory login and the stored online record must be gone.
        assertNull(LoginUserDao.findOnlineUser());
        assertFalse(OauthHelper.isAuthenticatedAndTokenNotExpired(app, SHARE_MEDIA.QQ));
    }

    /** 4: registering checks the code, refuses two different passwords, signs the new user in and subscribes the picked channels; after a logout, phone and password sign in again. */
    @Test
    public void registerThenSubscribe() throws Throwable {
        Backend.get();
        LoginPage_ login = Robolectric.buildActivity(LoginPage_.class).setup().get();
        login.findViewById(R.id.register_text).performClick();
        String phone = phone();
        // The register link opens phone verification, and a verified code then leads to the
        // registration form.
        RegisterPage_ register = verify(next(VerifyPhonePage_.class), phone, RegisterPage_.class);
        type(register, R.id.name_edit, "新球员");
        type(register, R.id.pwd_edit, "secret1");
        type(register, R.id.confirm_pwd_edit, "secret2");
        // Mismatched passwords put error_pwd_different on the confirm field and keep the form
        // open.
        shadowOf(register).clickMenuItem(R.id.menu_confirm);
        assertEquals(app.getString(R.string.error_pwd_different),
                String.valueOf(((EditText) register.findViewById(R.id.confirm_pwd_edit)).getError()));
        type(register, R.id.confirm_pwd_edit, "secret1");
        // The boy option is stored as gender 1, which is checked below.
        register.findViewById(R.id.gender_boy).performClick();
        shadowOf(register).clickMenuItem(R.id.menu_confirm);
        // A successful registration continues to channel subscription.
        SubscribeChannelPage_ subscribe = await(SubscribeChannelPage_.class);
        LoginUser user = LoginUserDao.findOnlineUser();
        assertEquals("新球员", user.getNickName());
        assertEquals(phone, user.getBindPhone());
        assertEquals(1, user.getGender());

        // Answers the page's UI.getSelectedChannelIds bridge call with one string argument,
        // channel id 70. This submits the subscription and moves on to the home page.
        prompt(subscribe, "UI", "getSelectedChannelIds", new JSONArray("[\"string\"]"), new JSONArray("[\"70\"]"), null);
        await(IndexPage_.class);
        // Channel 70 comes back as the first followed channel, which shows the pick reached the
        // server.
        assertEquals(70, (int) Backend.call(new GetUserFollowChannelApi()).list.get(0).channelId);

        // logged out, the phone account signs in again with its password and reaches the home page
        SettingPage_ settings = Robolectric.buildActivity(SettingPage_.class).setup().get();
        settings.findViewById(R.id.setting_logout_btn).performClick();
        Backend.idleUntil(settings::isFinishing);
        LoginPage_ again = next(LoginPage_.class);
        // An empty account is refused on the field itself with error_account_null.
        signIn(again, "", "secret1");
        assertEquals(app.getString(R.string.error_account_null), String.valueOf(((EditText) again.findViewById(R.id.account_edit)).getError()));
        signIn(again, phone, "secret1");
        Backend.idleUntil(again::isFinishing);
        next(IndexPage_.class);
        assertEquals(user.getUid(), main.getLoginUser().getUid());
    }

    /** 5: a forgotten password is set anew after the code check, and signs in where the old one is refused; then the settings change it with the old one. */
    @Test
    public void forgotThenChangePassword() throws Throwable {
        LoginUser user = TestUsers.register("健忘");
        LoginPage_ login = Robolectric.buildActivity(LoginPage_.class).setup().get();
        // The forgot-password link reuses the phone verification page, which here leads to setting
        // a new password.
        login.findViewById(R.id.forget_pwd_text).performClick();
        VerifyPhonePage_ verify = next(VerifyPhonePage_.class);
        MyPwdNewPage_ fresh = verify(verify, user.getBindPhone(), MyPwdNewPage_.class);
        type(fresh, R.id.pwd_edit, "newpass1");
        type(fresh, R.id.confirm_pwd_edit, "newpass1");
        shadowOf(fresh).clickMenuItem(R.id.menu_confirm);
        // A successful reset closes both the new-password page and the verification page under it,
        // leaving the original sign-in page.
        Backend.idleUntil(() -> fresh.isFinishing() && verify.isFinishing());
        // on the sign-in page, the old password is refused and the page stays; the new one signs in
        signIn(login, user.getBindPhone(), "pw");
        // The old password draws the refusal toast, and the sign-in page stays open.
        Backend.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        signIn(login, user.getBindPhone(), "newpass1");
        Backend.idleUntil(login::isFinishing);
        // This sign-in goes on to the home page, unlike the gate flow in test 2.
        assertEquals(IndexPage_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.getUid(), main.getLoginUser().getUid());

        SettingPage_ settings = Robolectric.buildActivity(SettingPage_.class).setup().get();
        settings.findViewById(R.id.reset_pwd_relative).performClick();
        MyPwdResetPage_ reset = next(MyPwdResetPage_.class);
        type(reset, R.id.old_pwd_edit, "newpass1");
        type(reset, R.id.pwd_edit, "newpass2");
        type(reset, R.id.confirm_pwd_edit, "newpass2");
        // The settings change needs the current password, newpass1, as the old one.
        shadowOf(reset).clickMenuItem(R.id.menu_confirm);
        Backend.idleUntil(reset::isFinishing);
        assertEquals(app.getString(R.string.account_pwd_reset_success), ShadowToast.getTextOfLatestToast());
        // Changing newpass2 into itself uses it as the old password, so this call goes through
        // only if the settings change was applied.
        ResetUserPin check = new ResetUserPin();
        check.getResetUserPinParam().setOldPwd(PasswordEncoder.encrypt("newpass2"));
        check.getResetUserPinParam().setNewPwd(PasswordEncoder.encrypt("newpass2"));
        Backend.call(check);
    }

    /** 6: a SNS user binds a phone (opened by the web bridge), then changes it after verifying the old number. */
    @Test
    public void bindThenChangePhone() throws Throwable {
        LoginByOtherApi sns = new LoginByOtherApi();
        sns.getRequestParam().setPlatformName("QQ");
        // A fresh phone() number used as the QQ uid gives a new SNS user on each run.
        sns.getRequestParam().setPlatformInfo(Collections.singletonMap("uid", (Object) phone()));
        ImageLoader.updateLoginUser(Backend.call(sns));
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The web bridge call needs a WebView, so one is made on a bare BaseActivity to host it.
        UI.go2BindPhonePage(new WebView(host));
        VerifyPhonePage_ bind = next(VerifyPhonePage_.class);
        String first = phone();
        // Binding a phone also sets a password, which is entered twice before the code step.
        type(bind, R.id.pwd_edit, "bindpw1");
        type(bind, R.id.confirm_pwd_edit, "bindpw1");
        // Binding opens no further page, so no next class is passed and the page finishing ends
        // the flow.
        verify(bind, first, null);
        Backend.idleUntil(bind::isFinishing);
        assertEquals(first, LoginUserDao.findOnlineUser().getBindPhone());

        MyEditPage_ edit = Robolectric.buildActivity(MyEditPage_.class).setup().get();
        assertEquals(first, ((TextView) edit.findViewById(R.id.bind_phone_text)).getText().toString());
        edit.findViewById(R.id.bind_phone_relative).performClick();
        VerifyPhonePage_ old = next(VerifyPhonePage_.class);
        // Changing the number first verifies the bound one, which opens a second verification page
        // for the new number.
        VerifyPhonePage_ change = verify(old, first, VerifyPhonePage_.class);
        String second = phone();
        type(change, R.id.pwd_edit, "bindpw1");
        verify(change, second, null);
        Backend.idleUntil(() -> change.isFinishing() && old.isFinishing());
        assertEquals(second, LoginUserDao.findOnlineUser().getBindPhone());
    }

    /** 6: changing the phone, another user's number typed as the bound one gets no code; the bound one does. */
    @Test
    public void changePhoneSendsNoCodeToOtherNumber() throws Throwable {
        // Creates a second account whose bound number is typed in by mistake below.
        String other = TestUsers.register("别人").getBindPhone();
        // Keeps the code stored for that number now, to compare after the attempt.
        String otherCode = Backend.get().store.codeFor(other);
        LoginUser user = TestUsers.register("换号");
        MyEditPage_ edit = Robolectric.buildActivity(MyEditPage_.class).setup().get();
        edit.findViewById(R.id.bind_phone_relative).performClick();
        VerifyPhonePage_ old = next(VerifyPhonePage_.class);
        type(old, R.id.new_phone_number_edit, other);
        old.findViewById(R.id.verify_click_text).performClick();
        // The typed number does not match the bound one, so origin_phone_not_correct is shown.
        assertEquals(app.getString(R.string.origin_phone_not_correct), ShadowToast.getTextOfLatestToast());
        verify(old, user.getBindPhone(), VerifyPhonePage_.class);
        // The stored code is unchanged, so no new code was issued for the wrong number.
        assertEquals(otherCode, Backend.get().store.codeFor(other));
    }

    /** 7: from the profile tab: a picked avatar is uploaded, the position picked on the web page, and saving refreshes the tab. */
    @Test
    public void editProfileRefreshesProfileTab() throws Throwable {
        TestUsers.register("旧昵称");
        // tab_pos 4 opens the home page on its profile tab, whose header leads to the edit page.
        IndexPage_ index = Robolectric.buildActivity(IndexPage_.class,
                new Intent(app, IndexPage_.class).putExtra("tab_pos", 4)).setup().get();
        index.findViewById(R.id.sticky_head).performClick();
        MyEditPage_ edit = next(MyEditPage_.class);
        edit.findViewById(R.id.head_relative).performClick();
        // Choosing a local picture starts a picker, whose result is handed back below.
        ShadowDialog.getLatestDialog().findViewById(R.id.local_btn).performClick();
        File picked = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the started picker with RESULT_OK and the URI of the 64 by 64 PNG, as a gallery
        // would.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shown for the upload closing marks the upload as finished.
        Backend.idleUntil(() -> !loading.isShowing());

        edit.findViewById(R.id.property_relative).performClick();
        MyPropertyPage_ property = next(MyPropertyPage_.class);
        // Answers the position page's bridge call with three id-and-name pairs: part 2, position 5
        // and career 1. Only the ids are checked below.
        prompt(property, "UI", "getSelectedProperty", new JSONArray("[\"int\",\"string\",\"int\",\"string\",\"int\",\"string\"]"),
                new JSONArray("[2,\"中场\",5,\"后腰\",1,\"业余\"]"), null);
        Backend.idleUntil(property::isFinishing);
        type(edit, R.id.name_edit, "新昵称");
        type(edit, R.id.mood_edit, "永不言弃");
        edit.findViewById(R.id.gender_girl).performClick();
        // Saving sends the edits and closes the page; the girl option is stored as gender 2.
        shadowOf(edit).clickMenuItem(R.id.menu_confirm);
        Backend.idleUntil(edit::isFinishing);

        LoginUser user = LoginUserDao.findOnlineUser();
        // Expected order: nickname, gender 2, mood, part 2, position 5, career 1.
        assertEquals("新昵称|2|永不言弃|2|5|1", user.getNickName() + "|" + user.getGender() + "|" + user.getMood() + "|"
                + user.getWhichPartId() + "|" + user.getPositionId() + "|" + user.getCareerId());
        // A positive icon id shows the uploaded avatar was recorded on the user.
        assertTrue(user.getHeadIconId() > 0);
        // The profile tab behind the edit page already shows the new nickname.
        assertEquals("新昵称", ((TextView) index.findViewById(R.id.name_text)).getText().toString());
    }

    /** 8: my home shows the user (gender 1 with the boy's icon) and opens the collection page. */
    @Test
    public void myHomeOpensCollection() throws Throwable {
        LoginUser user = TestUsers.register("主人");
        // Gender is set locally and stored through updateLoginUser before the page reads it.
        user.setGender(1);
        ImageLoader.updateLoginUser(user);
        MyHomePage_ home = Robolectric.buildActivity(MyHomePage_.class).setup().get();
        assertEquals("主人", ((TextView) home.findViewById(R.id.name_text)).getText().toString());
        // getCreatedFromResId tells which drawable resource built the gender icon's background.
        assertEquals(R.drawable.ic_boy, shadowOf(home.findViewById(R.id.gender_image).getBackground()).getCreatedFromResId());
        home.findViewById(R.id.my_collect_relative).performClick();
        MyCollectPage_ collect = next(MyCollectPage_.class);
        // The collection page is a web page loaded from the server's my_collect path.
        assertEquals(ContentJobsTest.HOST + "/page/my_collect", shadowOf(webView(collect)).getLastLoadedUrl());
    }

    /** 9: the settings show and clear the cache, open the about page and the follow list, and find an upgrade. */
    @Test
    public void settingsCacheAboutUpgradeFollows() throws Throwable {
        TestUsers.register("设置");
        // Writes 300 KiB (307200 bytes) into the cache directory. Divided by 1024 twice, that is
        // 0.293, shown as 0.29M.
        Files.write(new File(app.getCacheDir(), "cached").toPath(), new byte[300 * 1024]);
        SettingPage_ settings = Robolectric.buildActivity(SettingPage_.class).setup().get();
        assertEquals("0.29M", ((TextView) settings.findViewById(R.id.cache_text)).getText().toString());
        settings.findViewById(R.id.setting_clear_cache_relative).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_image).performClick();
        // Clearing finishes asynchronously, so the test waits for the label to read 0.00M.
        Backend.idleUntil(() -> "0.00M".equals(((TextView) settings.findViewById(R.id.cache_text)).getText().toString()));

        settings.findViewById(R.id.setting_about_us_relative).performClick();
        // The about page is a generic web page that gets its address in the flexible_url extra.
        assertEquals(ContentJobsTest.HOST + "/page/about", next(WebAppPage_.class).getIntent().getStringExtra("flexible_url"));
        settings.findViewById(R.id.follow_people_relative).performClick();
        assertEquals(ContentJobsTest.HOST + "/page/user_follow?page=1", shadowOf(webView(next(FollowListWebPage_.class))).getLastLoadedUrl());

        // Publishes an upgrade one version code above the app's own, named 9.0, so the check finds
        // a newer version.
        Backend.get().store.publishUpgrade(CommonParams.getIns().vc + 1, "9.0", new byte[]{'P', 'K'}, false, "");
        settings.findViewById(R.id.setting_check_update_relative).performClick();
        // The found upgrade is offered in a ConfirmDialog, whose text ends with the version name.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString().endsWith("9.0"));
    }

    /** 10: each notification switch is stored and read back; turning notices off disables every switch. */
    @Test
    public void noticeSwitchesStoredAndReadBack() {
        SettingPage_ settings = Robolectric.buildActivity(SettingPage_.class).setup().get();
        settings.findViewById(R.id.setting_notification_relative).performClick();
        NoticeSettingPage_ notice = next(NoticeSettingPage_.class);
        // The six switches that sit under the master notice switch.
        int[] items = {R.id.notify_sound_check, R.id.notify_shake_check, R.id.notify_comment_check, R.id.at_me_check,
                R.id.system_check, R.id.notify_gprs_check};
        // Each switch starts on, so one click turns all six off.
        for (int id : items) notice.findViewById(id).performClick();
        AppSettings store = main.getDataManager();
        assertEquals("false false false false false false", store.getNotifySound().get() + " " + store.getNotifyShake().get()
                + " " + store.getNotifyCommentType().get() + " " + store.getNotifyAtMeType().get() + " "
                + store.getNotifySystemType().get() + " " + store.getNotifyGprsType().get());

        // A newly built page must show the stored values rather than its defaults.
        NoticeSettingPage_ again = Robolectric.buildActivity(NoticeSettingPage_.class).setup().get();
        for (int id : items) assertFalse(((CompoundButton) again.findViewById(id)).isChecked());
        // Turning the master switch off stores notify-in-bar as false and disables the six
        // switches.
        again.findViewById(R.id.notify_open_check).performClick();
        assertFalse(store.getNotifyInBar().get());
        for (int id : items) assertFalse(again.findViewById(id).isEnabled());
    }

    /** 11: feedback from the settings reaches the server, which thanks and closes the page. */
    @Test
    public void feedbackIsSent() throws Throwable {
        Backend.get();
        SettingPage_ settings = Robolectric.buildActivity(SettingPage_.class).setup().get();
        settings.findViewById(R.id.setting_feedback_relative).performClick();
        FeedbackPage_ feedback = next(FeedbackPage_.class);
        type(feedback, R.id.content_edit, "希望能看比赛直播");
        type(feedback, R.id.connect_mobile_edit, phone());
        shadowOf(feedback).clickMenuItem(R.id.menu_confirm);
        Backend.idleUntil(feedback::isFinishing);
        // The success toast confirms the server accepted the feedback.
        assertEquals(app.getString(R.string.state_send_message_success), ShadowToast.getTextOfLatestToast());
    }

    // region helpers

    /** Fills in the phone, asks for the code, types what the stand-in sent and goes on to the next step. */
    private <T extends Activity> T verify(VerifyPhonePage_ page, String phone, Class<T> next) throws Throwable {
        type(page, R.id.new_phone_number_edit, phone);
        page.findViewById(R.id.verify_click_text).performClick();
        // The code button becoming disabled marks that the send request was answered, so a code
        // now exists in the server store.
        Backend.idleUntil(() -> !page.findViewById(R.id.verify_click_text).isEnabled());
        type(page, R.id.verify_edit, Backend.get().store.codeFor(phone));
        shadowOf(page).clickMenuItem(R.id.menu_step_next);
        // Pass null when this step closes the page instead of starting another.
        return next == null ? null : await(next);
    }

    /** The page the app starts next, once the network answered. */
    private <T extends Activity> T await(Class<T> page) throws Exception {
        // Peeking leaves the started intent in place for next to take.
        Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(page);
    }

    private static void signIn(LoginPage_ page, String account, String password) {
        type(page, R.id.account_edit, account);
        type(page, R.id.pwd_edit, password);
        page.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    // endregion
}
