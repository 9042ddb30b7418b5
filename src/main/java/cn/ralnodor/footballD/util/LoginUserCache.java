/*
 * Forwards a changed login user straight to util.ImageLoader.updateLoginUser and does nothing
 * else.
 */
package cn.ralnodor.footballD.util;

import cn.ralnodor.footballD.persis.model.LoginUser;

/**
 * For callers that import persis.image.ImageLoader and so cannot name util.ImageLoader.
 */
public class LoginUserCache {

    public static void updateLoginUser(LoginUser user) {
        ImageLoader.updateLoginUser(user);
    }
}
