/*
 * Describes one special feature by id, title, content, image and author name. writeToParcel and
 * CREATOR share one fixed field order.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialInfoPojo implements Parcelable {
    public Long specialId;
    public String title;
    public String content;
    public String imageUrl;
    public String accountName;
    /**
     * A primitive, so it defaults to 0 and parcels without needing assignment.
     */
    public int uid;

    public SpecialInfoPojo() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // specialId is boxed and unboxed here, so it must be set before parcelling.
        dest.writeLong(specialId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(accountName);
        dest.writeInt(uid);
    }

    public static final Creator<SpecialInfoPojo> CREATOR = new Creator<SpecialInfoPojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public SpecialInfoPojo createFromParcel(Parcel source) {
            SpecialInfoPojo rstObj = new SpecialInfoPojo();
            // Reads follow the write order exactly: the long first, then four strings, then the
            // int.
            rstObj.specialId = source.readLong();
            rstObj.title = source.readString();
            rstObj.content = source.readString();
            rstObj.imageUrl = source.readString();
            rstObj.accountName = source.readString();

            rstObj.uid = source.readInt();
            return rstObj;
        }

        @Override
        public SpecialInfoPojo[] newArray(int size) {
            return new SpecialInfoPojo[size];
        }
    };
}
