package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.api.CheckVerificationCode;
import cn.ralnodor.footballD.remote.api.RegisterRequest;
import cn.ralnodor.footballD.remote.api.SendVerificationCodeApi;

import com.android.volley.VolleyError;

import java.net.BindException;
import java.util.concurrent.Callable;

/** The backend stand-in for tests: one per test JVM, on the port uris.xml names. */
public final class Backend {
    private static Server server;
    private static int phones;

    private Backend() {
    }

    public static synchronized Server get() throws Exception {
        // Another build may hold the port a while.
        for (int tries = 0; server == null; tries++) {
            try {
                server = new Server(18080).start();
            } catch (BindException e) {
                if (tries > 120) throw e;
                Thread.sleep(1000);
            }
        }
        return server;
    }

    /** Registers a new user through the app's calls and logs the app in as that user. */
    public static LoginUser login(String nick) throws Throwable {
        String mobile = String.format("138%08d", ++phones);
        SendVerificationCodeApi send = new SendVerificationCodeApi();
        send.getRequestParam().setMobile(mobile);
        send.getRequestParam().setType(1);
        call(send);
        CheckVerificationCode check = new CheckVerificationCode();
        check.getCheckVerificationCodeParam().setMobile(mobile);
        check.getCheckVerificationCodeParam().setVerificationCode(server.store.codeFor(mobile));
        call(check);
        RegisterRequest register = new RegisterRequest();
        register.getRegisterParam().setType(2);
        register.getRegisterParam().setAccountName(mobile);
        register.getRegisterParam().setVerificationCode(server.store.codeFor(mobile));
        register.getRegisterParam().setNickName(nick);
        register.getRegisterParam().setPwdEncrypt("pw");
        LoginUser user = call(register);
        MainApp.getInstance().setLoginUser(user);
        return user;
    }

    /** Sends the app's API call to the stand-in and waits for its answer; a refusal or network error is thrown. */
    @SuppressWarnings("unchecked")
    public static <T> T call(BaseApi<T> api) throws Throwable {
        get();
        final Object[] result = new Object[1];
        api.send(r -> result[0] = r == null ? result : r, e -> result[0] = e);
        idleUntil(() -> result[0] != null);
        if (result[0] instanceof VolleyError) throw (VolleyError) result[0];
        return result[0] == result ? null : (T) result[0];
    }

    /** Idles the main looper, where Volley and the app's handlers deliver, until done or 20 s pass. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.call());
    }
}
