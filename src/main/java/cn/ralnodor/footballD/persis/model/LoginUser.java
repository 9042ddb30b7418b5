/*
 * Holds the logged-in user's profile as a LitePal model. Extending DataSupport lets LitePal
 * persist the class's fields as columns of its table. All state is private fields with getters and
 * setters that only assign and return, without checks or conversions. The only derived value is
 * getLabel, which joins career, whichPart and position into one display string. Several flags are
 * ints carrying 1/0 values, not booleans, so callers compare them with numbers.
 */
package cn.ralnodor.footballD.persis.model;

import org.litepal.crud.DataSupport;

/**
 * 登录的user
 */
public class LoginUser extends DataSupport {
    private int uid;//用户Id

    private String sid;//用户会话 Id

    private String accountName;//登录帐号名 若为手机号，则与手机号一致

    private String nickName;//昵称

    private String bindPhone;//用户手机号码，未绑定为空

    private String headIcon;//用户头像 URL

    private int subscribeChannelCount;//订阅圈子数量

    private int joinChannelCount;//加入圈子数量

    private int publicTopicCount;//公开日志数量

    /**
     * The unknown value 0xff is 255 when held in this int, so a test for unknown compares against
     * 255, not -1.
     */
    private int gender;//性别 1：男，0：女，0xff：未知

    private int isBindSina;//是否已绑定新浪微博   1：是，0：否

    private int isBindQQ;//是否绑定腾讯 QQ   1：是，0：否

    private int isOnline;//是否在线   1：在线，0：离线

    private int isUsing;//用户是否被冻结   1：正常，0：冻结

    private int isBindPhone;//是否绑定手机号码  (0:否 1：是 )

    private int headIconId;//用户头像的Id

    private String position;//用户职位名称

    private String career;//用户职业名称

    /**
     * No note is given for this field; getLabel places it directly after career, with no separator
     * between them.
     */
    private String whichPart;

    private int isBindWeiXi;//是否绑定微信

    private int isManager;

    private int isMute;//是否禁言 : 1是否禁言，0否

    private String mood;//用户的心情

    private String backgroundUrl;//用户的背景图

    private int backgroundId;//背景图的ID

    /**
     * positionId, careerId and whichPartId carry no logic in this class; getLabel reads only the
     * text fields, not these ids.
     */
    private int positionId;

    private int careerId;

    private int whichPartId;

    private int joinDayCount;

    /**
     * Kept as a String, so callers must parse it before doing any time arithmetic.
     */
    private String openTime;//开通时间时间戳

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getCareerId() {
        return careerId;
    }

    public void setCareerId(int careerId) {
        this.careerId = careerId;
    }

    public int getWhichPartId() {
        return whichPartId;
    }

    public void setWhichPartId(int whichPartId) {
        this.whichPartId = whichPartId;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public int getJoinDayCount() {
        return joinDayCount;
    }

    public void setJoinDayCount(int joinDayCount) {
        this.joinDayCount = joinDayCount;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getJoinChannelCount() {
        return joinChannelCount;
    }

    public void setJoinChannelCount(int joinChannelCount) {
        this.joinChannelCount = joinChannelCount;
    }

    public int getSubscribeChannelCount() {
        return subscribeChannelCount;
    }

    public void setSubscribeChannelCount(int subscribeChannelCount) {
        this.subscribeChannelCount = subscribeChannelCount;
    }

    public int getPublicTopicCount() {
        return publicTopicCount;
    }

    public void setPublicTopicCount(int publicTopicCount) {
        this.publicTopicCount = publicTopicCount;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIsBindSina() {
        return isBindSina;
    }

    public void setIsBindSina(int isBindSina) {
        this.isBindSina = isBindSina;
    }

    public int getIsBindQQ() {
        return isBindQQ;
    }

    public void setIsBindQQ(int isBindQQ) {
        this.isBindQQ = isBindQQ;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getIsUsing() {
        return isUsing;
    }

    public void setIsUsing(int isUsing) {
        this.isUsing = isUsing;
    }

    public int getIsBindPhone() {
        return isBindPhone;
    }

    public void setIsBindPhone(int isBindPhone) {
        this.isBindPhone = isBindPhone;
    }

    public int getHeadIconId() {
        return headIconId;
    }

    public void setHeadIconId(int headIconId) {
        this.headIconId = headIconId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getWhichPart() {
        return whichPart;
    }

    public void setWhichPart(String whichPart) {
        this.whichPart = whichPart;
    }

    /**
     * Concatenates career, whichPart, "-" and position. Example: career "Coach", whichPart "A" and
     * position "Lead" give "CoachA-Lead", and empty career and whichPart with position "Lead" give
     * "-Lead".
     */
    public String getLabel() {
        String lab = career + whichPart + "-" + position;
        // The result is exactly "-" only when all three parts are empty strings, and then the
        // label becomes empty. Java concatenation writes a null part as the text null, so this
        // test does not match when any part is null.
        if ("-".equals(lab)) {
            lab = "";
        }
        return lab;
    }

    public int getIsBindWeiXi() {
        return isBindWeiXi;
    }

    public void setIsBindWeiXi(int isBindWeiXi) {
        this.isBindWeiXi = isBindWeiXi;
    }

    public int getIsManager() {
        return isManager;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public int getIsMute() {
        return isMute;
    }

    public void setIsMute(int isMute) {
        this.isMute = isMute;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }
}
