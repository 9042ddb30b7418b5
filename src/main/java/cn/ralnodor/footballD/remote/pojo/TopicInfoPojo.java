/*
 * Describes one topic with its channel, text, image, type, author and link. writeToParcel and
 * CREATOR.createFromParcel both follow one fixed field order, so they must change together.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
TopicInfoPojo, describe one topic information.
 */
public class TopicInfoPojo  implements Parcelable {
    public Long topicId;
    /**
     * The primitive ints here default to 0, so topicId is the only field that must be set before
     * parcelling.
     */
    public int channnelId;
    public String content;
    public String imageUrl;


    public int type;
    public String accountName;
    public int uid;
    public String linkUrl;


    public TopicInfoPojo(){
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // topicId is unboxed to a long, so a null value throws here.
        dest.writeLong(this.topicId);
        dest.writeInt(channnelId);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeInt(type);
        dest.writeString(accountName);
        dest.writeInt(uid);
        dest.writeString(linkUrl);
    }

    public static final Creator<TopicInfoPojo> CREATOR = new Creator<TopicInfoPojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public TopicInfoPojo createFromParcel(Parcel source) {
            TopicInfoPojo rstObj = new TopicInfoPojo();
            // Each read matches the write at the same position, with type read before accountName,
            // as written.
            rstObj.topicId = source.readLong();
            rstObj.channnelId = source.readInt();
            rstObj.content = source.readString();
            rstObj.imageUrl = source.readString();
            rstObj.type = source.readInt();

            rstObj.accountName = source.readString();
            rstObj.uid = source.readInt();
            rstObj.linkUrl = source.readString();
            return rstObj;
        }

        @Override
        public TopicInfoPojo[] newArray(int size) {
            return new TopicInfoPojo[size];
        }
    };
}
