/*
 * Describes one screenshot by id, pixel size and download address. writeToParcel emits id, width,
 * height and address in that order, and CREATOR reads them back in the same order.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgshotPojo implements Parcelable{
    public Integer id;
    public Integer width;
    public Integer height;
    public String downUrl;

    public ImgshotPojo(){
        super();
    }

    public static final Creator<ImgshotPojo> CREATOR = new Creator<ImgshotPojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public ImgshotPojo createFromParcel(Parcel source) {
            ImgshotPojo rstObj = new ImgshotPojo();
            rstObj.id = source.readInt();
            rstObj.width = source.readInt();
            rstObj.height = source.readInt();
            rstObj.downUrl = source.readString();
            return rstObj;
        }

        @Override
        public ImgshotPojo[] newArray(int size) {
            return new ImgshotPojo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three boxed fields are unboxed, so each must be set before parcelling; the no-arg
        // constructor leaves them null.
        dest.writeInt(this.id);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.downUrl);
    }
}
