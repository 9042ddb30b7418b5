/*
 * Creates a fresh account by sending the same three requests the sign-up screens send: ask for a
 * code for a new phone, check it, then register with the code the server stored. The new account
 * is made the logged-in user through ImageLoader.updateLoginUser, so later screens see it as
 * signed in.
 */
package cn.ralnodor.footballD;

import backend.Backend;
import backend.Server;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.api.CheckVerificationCode;
import cn.ralnodor.footballD.remote.api.RegisterRequest;
import cn.ralnodor.footballD.remote.api.SendVerificationCodeApi;
import cn.ralnodor.footballD.util.ImageLoader;
import cn.ralnodor.footballD.util.PasswordEncoder;

/** Users for the job tests: registered through the app's own calls and stored the way the app stores them. */
public final class TestUsers {
    /**
     * Counter behind phone(). It only grows within one JVM, so numbers never repeat within a run.
     */
    private static int phones;

    private TestUsers() {
    }

    /** A phone number no user has yet. */
    public static synchronized String phone() {
        // Pads the count to eight digits after 137, so the first call gives 13700000001 and the
        // second 13700000002.
        return String.format("137%08d", ++phones);
    }

    /** Registers a new user (password pw) and makes it the logged-in one. */
    public static LoginUser register(String nick) throws Throwable {
        Server server = Backend.get();
        String mobile = phone();
        SendVerificationCodeApi send = new SendVerificationCodeApi();
        send.getRequestParam().setMobile(mobile);
        send.getRequestParam().setType(1);
        Backend.call(send);
        CheckVerificationCode check = new CheckVerificationCode();
        check.getCheckVerificationCodeParam().setMobile(mobile);
        // Reads the code the server generated for this number straight from its store.
        check.getCheckVerificationCodeParam().setVerificationCode(server.store.codeFor(mobile));
        Backend.call(check);
        RegisterRequest register = new RegisterRequest();
        register.getRegisterParam().setType(2);
        register.getRegisterParam().setAccountName(mobile);
        register.getRegisterParam().setVerificationCode(server.store.codeFor(mobile));
        register.getRegisterParam().setNickName(nick);
        register.getRegisterParam().setPwdEncrypt(PasswordEncoder.encrypt("pw"));
        LoginUser user = Backend.call(register);
        ImageLoader.updateLoginUser(user);
        return user;
    }
}
