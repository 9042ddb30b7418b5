/*
 * Brief user record: id, mute and owner flags, gender, nickname and head icon.
 */
package cn.ralnodor.footballD.remote.pojo;

public class UserBriefPojo {
    public Integer uid;
    public Integer isShutUp;
    public Integer isOwner;
    public Integer gender;
    public String nickName;
    public String headIcon;

    public UserBriefPojo(){
        super();
    }

}
