/*
 * Checks that MainApp start-up restores the online user saved through LoginUserDao, and that after
 * logout it does not. The test calls onCreate itself on the Robolectric application to act as a
 * restart.
 */
package cn.ralnodor.footballD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.ralnodor.footballD.config.LoginUserDao;
import cn.ralnodor.footballD.persis.model.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    /** A start restores the stored online user; after logout the next start has none. */
    @Test
    public void startRestoresOnlineUserUntilLogout() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        LoginUser user = new LoginUser();
        user.setUid(42);
        user.setSid("session");
        // The user is marked online so that the start finds it as the online user.
        user.setIsOnline(1);
        LoginUserDao.saveUser(user);

        app.onCreate();
        assertEquals(42, app.getLoginUser().getUid());
        assertEquals("session", app.getLoginUser().getSid());

        app.logout();
        app.onCreate();
        assertNull(app.getLoginUser());
    }
}
