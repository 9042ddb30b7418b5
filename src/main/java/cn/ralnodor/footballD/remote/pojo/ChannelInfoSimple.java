/*
 * Holds a reduced channel summary (id, membership, member count, text, tags and two flags) and
 * moves it across Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * share one field order, so they must change together.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/*
Define the simple information of a specify channel.
 */
public class ChannelInfoSimple implements Parcelable {
    public Integer channelId = 0;
    public Integer isJoin = 0;
    public Integer curMember = 0;
    public String introduction;
    public String title;
    public List<String> channelTags = new ArrayList<String>();
    public Integer isOpen = 0;
    public Integer isOwner = 0;


    public ChannelInfoSimple() {
        super();
    }

    /**
     * Copies the arguments as given, including nulls; a null boxed argument throws when
     * writeToParcel unboxes it.
     */
    public ChannelInfoSimple(Integer channelId, Integer isJoin, Integer curMember, String introduction, String title, List<String> channelTags, Integer isOpen, Integer isOwner) {
        this.channelId = channelId;
        this.isJoin = isJoin;
        this.curMember = curMember;
        this.introduction = introduction;
        this.title = title;
        this.channelTags = channelTags;
        this.isOpen = isOpen;
        this.isOwner = isOwner;
    }

    // The last three arguments are accepted but ignored.
    public ChannelInfoSimple(Integer channelId, Integer isJoin, Integer curMember, String introduction, String title, List<String> channelTags, Integer isOpen, Integer isOwner, Integer kindId, Integer fileId, String headUrl) {
        // Assigns the same eight fields as the shorter constructor, so both produce identical
        // objects for the same first eight arguments.
        this.channelId = channelId;
        this.isJoin = isJoin;
        this.curMember = curMember;
        this.introduction = introduction;
        this.title = title;
        this.channelTags = channelTags;
        this.isOpen = isOpen;
        this.isOwner = isOwner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields are unboxed here, which is why their declarations default them to zero.
        dest.writeInt(channelId);
        dest.writeInt(isJoin);
        dest.writeInt(curMember);
        dest.writeString(introduction);
        dest.writeString(title);
        dest.writeList(channelTags);
        dest.writeInt(isOpen);
        dest.writeInt(isOwner);
    }

    public static final Creator<ChannelInfoSimple> CREATOR = new Creator<ChannelInfoSimple>() {

        @SuppressWarnings("unchecked")
        @Override
        public ChannelInfoSimple createFromParcel(Parcel source) {
            // The no-arg constructor provides the channelTags list that readList appends to, and
            // every read follows the write order exactly.
            ChannelInfoSimple rstObj = new ChannelInfoSimple();
            rstObj.channelId = source.readInt();
            rstObj.isJoin = source.readInt();
            rstObj.curMember = source.readInt();
            rstObj.introduction = source.readString();
            rstObj.title = source.readString();
            source.readList(rstObj.channelTags, rstObj.getClass().getClassLoader());
            rstObj.isOpen = source.readInt();
            rstObj.isOwner = source.readInt();
            return rstObj;
        }

        @Override
        public ChannelInfoSimple[] newArray(int size) {
            return new ChannelInfoSimple[size];
        }
    };
}
