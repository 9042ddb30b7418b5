/*
 * Describes an available app update: whether one exists, its version code and name, build time,
 * download address, a force flag and a description. writeToParcel and CREATOR parcel these fields
 * in the same fixed order.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
Pojo for the update action.
 */
public class UpgradePojo implements Parcelable {

    /**
     * Has no default value. This field and the other two Integer fields are unboxed by
     * writeToParcel, so all three must be set before parcelling.
     */
    public Integer existNew;

    /**
     * 新版本Code
     */
    public Integer newVc;

    /**
     * 新版本名
     */
    public String newVn;

    /**
     * 新版本构建时间
     */
    public String newBuild;

    /**
     * 下载地址
     */
    public String downUrl;

    /**
     * //1:强制
     */
    public Integer isForce;

    /**
     * 更新内容描述
     */
    public String updateDesp;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.existNew);
        dest.writeInt(this.newVc);
        dest.writeString(this.newVn);
        dest.writeString(this.newBuild);
        dest.writeString(this.downUrl);
        dest.writeInt(this.isForce);
        dest.writeString(this.updateDesp);
    }

    public static final Creator<UpgradePojo> CREATOR = new Creator<UpgradePojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public UpgradePojo createFromParcel(Parcel source) {
            // No constructor is declared, so the implicit no-arg one is used; reads then follow
            // the write order exactly.
            UpgradePojo rstObj = new UpgradePojo();
            rstObj.existNew = source.readInt();
            rstObj.newVc = source.readInt();
            rstObj.newVn = source.readString();
            rstObj.newBuild = source.readString();
            rstObj.downUrl = source.readString();
            rstObj.isForce = source.readInt();
            rstObj.updateDesp = source.readString();
            return rstObj;
        }

        @Override
        public UpgradePojo[] newArray(int size) {
            return new UpgradePojo[size];
        }
    };
}
