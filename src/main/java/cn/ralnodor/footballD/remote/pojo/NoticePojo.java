/*
 * Carries a notice with its popup flag, text, download address, content identifiers and a set of
 * unread counters, and parcels it between Android components. writeToParcel writes the fields in
 * declaration order, and CREATOR reads them back in that order, so both sequences must stay
 * aligned.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
Describe the notice data.
 */
public class NoticePojo implements Parcelable{
    /**
     * A primitive, so it defaults to 0 and needs no assignment before parcelling.
     */
    public int noticeType;
    /**
     * Every boxed field in this class starts null and is unboxed by writeToParcel, so all of them
     * must be assigned before the notice is parcelled.
     */
    public Integer needPop;
    public String title;
    public String content;
    public String pkgDownUrl;

    public Long contentId;
    public Long shardId;

    public Integer type;
    public Integer myNewsCount;
    public Integer newCommentCount;
    public Integer newAtCount;
    public Integer newCustomCount;
    public Integer newChannelCount;
    public Integer newFollowCount;
    public Integer watermarkFlag;

    public NoticePojo(){
        super();
    }

    public static final Creator<NoticePojo> CREATOR = new Creator<NoticePojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public NoticePojo createFromParcel(Parcel source) {
            NoticePojo rstObj = new NoticePojo();
            rstObj.noticeType = source.readInt();
            rstObj.needPop = source.readInt();
            rstObj.title = source.readString();
            rstObj.content = source.readString();
            rstObj.pkgDownUrl = source.readString();

            // contentId and shardId travel as longs to match the writeLong calls; reading either
            // with readInt would misalign everything after it.
            rstObj.contentId = source.readLong();
            rstObj.shardId = source.readLong();

            rstObj.type = source.readInt();
            rstObj.myNewsCount = source.readInt();
            rstObj.newCommentCount = source.readInt();
            rstObj.newAtCount = source.readInt();
            rstObj.newCustomCount = source.readInt();
            rstObj.newChannelCount = source.readInt();
            rstObj.newFollowCount = source.readInt();
            rstObj.watermarkFlag = source.readInt();
            return rstObj;
        }

        @Override
        public NoticePojo[] newArray(int size) {
            return new NoticePojo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.noticeType);
        dest.writeInt(this.needPop);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.pkgDownUrl);
        dest.writeLong(this.contentId);
        dest.writeLong(this.shardId);
        dest.writeInt(this.type);
        dest.writeInt(this.myNewsCount);
        dest.writeInt(this.newCommentCount);
        dest.writeInt(this.newAtCount);
        dest.writeInt(this.newCustomCount);
        dest.writeInt(this.newChannelCount);
        dest.writeInt(this.newFollowCount);
        dest.writeInt(this.watermarkFlag);
    }
}
