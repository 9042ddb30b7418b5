/*
 * Holds a user's profile, follow state, counters and text details, and parcels them through
 * writeToParcel and CREATOR in one shared field order. It also builds a display label from the
 * career, part and position fields.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoPojo  implements Parcelable{
    /**
     * All boxed Integer fields start null and are unboxed by writeToParcel, so each must be set
     * before the object is parcelled.
     */
    public Integer isFollow;
    public String nickName;
    public String headIcon;
    public String backgroundUrl;
    public Integer joinChannelCount;
    public Integer publicTopicCount;
    public Integer gender;
    public String position;
    public String career;
    public String whichPart;
    public Integer joinDayCount;
    public Integer say;
    public String mood;


    public UserInfoPojo(){
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isFollow);
        dest.writeString(nickName);
        dest.writeString(headIcon);
        dest.writeString(backgroundUrl);

        dest.writeInt(joinChannelCount);
        dest.writeInt(publicTopicCount);
        dest.writeInt(gender);
        dest.writeString(position);
        dest.writeString(career);
        dest.writeString(whichPart);

        dest.writeInt(joinDayCount);
        dest.writeInt(say);
        dest.writeString(mood);
    }

    public static final Creator<UserInfoPojo> CREATOR = new Creator<UserInfoPojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public UserInfoPojo createFromParcel(Parcel source) {
            UserInfoPojo rstObj = new UserInfoPojo();
            // Reads follow writeToParcel position by position, interleaving ints and strings
            // exactly as written.
            rstObj.isFollow = source.readInt();
            rstObj.nickName = source.readString();
            rstObj.headIcon = source.readString();
            rstObj.backgroundUrl = source.readString();
            rstObj.joinChannelCount = source.readInt();
            rstObj.publicTopicCount = source.readInt();

            rstObj.gender = source.readInt();
            rstObj.position = source.readString();
            rstObj.career = source.readString();
            rstObj.whichPart = source.readString();
            rstObj.joinDayCount = source.readInt();
            rstObj.say = source.readInt();
            rstObj.mood = source.readString();
            return rstObj;
        }

        @Override
        public UserInfoPojo[] newArray(int size) {
            return new UserInfoPojo[size];
        }
    };

    /*get the label information*/
    public String getLabel(){
        // String concatenation turns a null part into the text null; with career "A", whichPart
        // "B" and position "C" the label is "AB-C".
        String label = this.career + this.whichPart + "-" + position;
        // Only when all three parts are empty strings does the label reduce to a lone dash, which
        // is then replaced by an empty label.
        if("-".equals(label))
            label = "";
        return label;
    }
}
