/*
 * Reads the user id and session id from the application's logged-in user on every call, so a login
 * or logout takes effect without rebuilding this object. When nobody is logged in it logs the call
 * and returns 0 or an empty string.
 */
package cn.ralnodor.footballD.remote.param;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.util.Logger;

public class LoginParams implements UserParam {

    public int getUid() {
        LoginUser loginUser = MainApp.getInstance().getLoginUser();
        if (loginUser == null) {
            Logger.logInfo("call getUid() in LoginParam but user haven't logged in");
        }
        return loginUser == null ? 0 : loginUser.getUid();
    }

    public String getSid() {
        LoginUser loginUser = MainApp.getInstance().getLoginUser();
        if (loginUser == null) {
            Logger.logInfo("call getSid() in LoginParam  but user haven't logged in");
        }
        return loginUser == null ? "" : loginUser.getSid();
    }
}
