/*
 * Holds a channel's membership state, video, description, tags, flags and images, and passes it
 * between Android components as a Parcelable. writeToParcel writes the fields in declaration
 * order. CREATOR.createFromParcel reads them back in exactly that order into a new instance made
 * by the no-arg constructor. Changing one side without the other shifts every later field onto the
 * wrong value.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/*
Describe the channel information.
 */
public class ChannelInfoPojo implements Parcelable {
    /**
     * Most Integer fields default to 0 so that writeToParcel can unbox them. kindId has no default;
     * writeToParcel writes a null one as 0.
     */
    public Integer channelId = 0;
    public Integer isJoin = 0;
    public String videoUrl;
    public String videoName;
    public String headId;
    public Integer curMember = 0;
    public Integer maxMember = 0;
    public String introduction;
    public String title;
    /**
     * Starts empty so that createFromParcel can append the parcelled tags into it; the full
     * constructor replaces it with the caller's list.
     */
    public List<String> channelTags = new ArrayList<String>();
    public Integer isOpen = 0;
    public Integer isOwner = 0;
    public Integer type = 0;
    public Integer videoFlag = 0;

    public Integer kindId;
    public String bannerUrl;
    public String headUrl;


    public ChannelInfoPojo() {
        super();
    }

    /**
     * Copies every argument as given, including nulls. A null boxed argument other than kindId
     * makes writeToParcel throw a NullPointerException when it unboxes that field.
     */
    public ChannelInfoPojo(Integer channelId, Integer isJoin, String videoUrl,
                           String videoName, String headId, Integer curMember,
                           Integer maxMember, String introduction, String title,
                           List<String> channelTags, Integer isOpen,
                           Integer isOwner, Integer type, Integer videoFlag,
                           Integer kindId, String bannerUrl, String headUrl) {
        super();
        this.channelId = channelId;
        this.isJoin = isJoin;
        this.videoUrl = videoUrl;
        this.videoName = videoName;
        this.headId = headId;
        this.curMember = curMember;
        this.maxMember = maxMember;
        this.introduction = introduction;
        this.title = title;
        this.channelTags = channelTags;
        this.isOpen = isOpen;
        this.isOwner = isOwner;
        this.type = type;
        this.videoFlag = videoFlag;
        this.kindId = kindId;
        this.bannerUrl = bannerUrl;
        this.headUrl = headUrl;
    }

    /**
     * Sets only the title and channel id, and the other fields keep their declared defaults. The
     * object can therefore still be parcelled as long as channelId is not null.
     */
    public ChannelInfoPojo(String title, Integer channelId) {
        this.title = title;
        this.channelId = channelId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(isJoin);
        dest.writeString(videoUrl);
        dest.writeString(videoName);
        dest.writeString(headId);
        dest.writeInt(curMember);
        dest.writeInt(maxMember);
        dest.writeString(introduction);
        dest.writeString(title);
        dest.writeList(channelTags);
        dest.writeInt(isOpen);
        dest.writeInt(isOwner);
        dest.writeInt(type);
        dest.writeInt(videoFlag);
        // A null kindId goes out as 0, so after a round trip it comes back as 0 rather than null.
        dest.writeInt(kindId == null ? 0 : kindId);
        dest.writeString(bannerUrl);
        dest.writeString(headUrl);
    }

    public static final Creator<ChannelInfoPojo> CREATOR = new Creator<ChannelInfoPojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public ChannelInfoPojo createFromParcel(Parcel source) {
            // The no-arg constructor supplies the empty channelTags list that readList fills
            // further down.
            ChannelInfoPojo rstObj = new ChannelInfoPojo();
            // Reads mirror writeToParcel one for one, so both sequences must stay identical.
            rstObj.channelId = source.readInt();
            rstObj.isJoin = source.readInt();
            rstObj.videoUrl = source.readString();
            rstObj.videoName = source.readString();
            rstObj.headId = source.readString();
            rstObj.curMember = source.readInt();
            rstObj.maxMember = source.readInt();
            rstObj.introduction = source.readString();
            rstObj.title = source.readString();
            // The class's own loader is enough because the list holds only strings.
            source.readList(rstObj.channelTags,
                    rstObj.getClass().getClassLoader());
            rstObj.isOpen = source.readInt();
            rstObj.isOwner = source.readInt();
            rstObj.type = source.readInt();
            rstObj.videoFlag = source.readInt();
            rstObj.kindId = source.readInt();
            rstObj.bannerUrl = source.readString();
            rstObj.headUrl = source.readString();
            return rstObj;
        }

        @Override
        public ChannelInfoPojo[] newArray(int size) {
            return new ChannelInfoPojo[size];
        }
    };
}
