/*
 * Static LitePal queries for LoginUser rows keyed by uid or by online state. Lookups return the
 * last matching row or null, and updates apply to every row sharing the uid.
 */
package cn.ralnodor.footballD.config;

import cn.ralnodor.footballD.persis.model.LoginUser;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 登录用户数据持久化管理
 */

public class LoginUserDao {

    public static void updateUser(LoginUser loginUser) {
        // Every row with this uid receives the same field values, not just one row.
        loginUser.updateAll("uid = ?", String.valueOf(loginUser.getUid()));
    }

    public static  LoginUser findByUid (LoginUser loginUser) {
        List<LoginUser> loginUsers =  DataSupport.where("uid=? ", String.valueOf(loginUser.getUid())).find(LoginUser.class);
        if(loginUsers != null && loginUsers.size() >0) {
           // When duplicates exist, the last row in query order wins. For example, three rows with
           // uid 5 return the third.
           return  loginUsers.get(loginUsers.size() -1 );
        }
        return null;
    }

    public static LoginUser findOnlineUser() {
        // An online user is marked by isOnline equal to 1. If several rows match, the last one is
        // returned, and null is returned when none match.
        List<LoginUser> loginUsers =  DataSupport.where("isOnline=? ", "1").find(LoginUser.class);
         if(loginUsers != null && loginUsers.size() >0) {
           return  loginUsers.get(loginUsers.size() -1);
        }
        return null;
    }

    public static void saveUser(LoginUser loginUser){
        loginUser.save();
    }
}
