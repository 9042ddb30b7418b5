/*
 * Holds one application's detail record (identity, size and version, promotional text, counters,
 * an activity window, screenshots and lookup maps) and carries it across Android components as a
 * Parcelable. writeToParcel emits the fields in a fixed sequence. CREATOR.createFromParcel reads
 * them back in that same sequence into a fresh no-arg instance. The two methods must therefore
 * change together whenever a field is added, removed or reordered.
 */
package cn.ralnodor.footballD.remote.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ralnodor.footballD.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
AppPojo/AppDetailPojo, describe the detail information of an application.
 */
public class AppDetailPojo implements Parcelable {
    /**
     * Left null by the no-arg constructor, yet writeToParcel unboxes it to an int, so it must be
     * assigned before the object is parcelled.
     */
    public Integer id;
    public Integer forumId = 0;
    public String appName;
    public String iconUrl;
    public String appCate;
    public String versionName;
    /**
     * Boxed numeric fields default to zero so that writeToParcel can unbox them even when they
     * were never assigned.
     */
    public Long fileSize = 0L;
    public String packageName;
    public Integer versionCode = 0;
    public String downUrl;

    public String bgUrl;
    public String introduce;
    public String sloganWord;
    public String shortName;
    public Integer giftCount = 0;
    public Integer pluginCount = 0;
    public Integer guideCount = 0;
    public Integer questionCount = 0;

    public Integer activityId = 0;
    public String activityStartTime;
    public String activityEndTime;
    public Integer activityRemainCount = 0;

    /**
     * Filled in place by createFromParcel, which relies on the constructor having already created
     * the list; its elements are ImgshotPojo parcelables.
     */
    public List<ImgshotPojo> imgshotList;
    public List<String> pkgNameList;
    public Map<String, Integer> tabMap;
    public Map<String, Integer[]> typeMap;

    public String videoPicUrl;
    public String videoUrl;


    public AppDetailPojo() {
        super();
        imgshotList = new ArrayList<>();
        pkgNameList = new ArrayList<>();
        this.tabMap = new HashMap<String, Integer>();
        typeMap = new HashMap<>();
    }

    /**
     * Sets only the id and repeats the zero defaults of a few counters. Unlike the no-arg
     * constructor, it leaves pkgNameList null; the other counters keep their declared defaults of
     * zero.
     */
    public AppDetailPojo(Integer id) {
        this.id = id;
        this.forumId = 0;
        this.fileSize = 0l;
        this.versionCode = 0;
        this.giftCount = 0;
        imgshotList = new ArrayList<>();
        this.tabMap = new HashMap<String, Integer>();
        this.typeMap = new HashMap<>();
    }
    public static final Creator<AppDetailPojo> CREATOR = new Creator<AppDetailPojo>() {

        @SuppressWarnings("unchecked")
        @Override
        public AppDetailPojo createFromParcel(Parcel source) {
            // Built with the no-arg constructor so that the four collections exist before readList
            // and readMap append into them.
            AppDetailPojo rstObj = new AppDetailPojo();
            // Each read mirrors one write in writeToParcel, position by position; reading out of
            // order would shift every later field onto the wrong bytes.
            rstObj.id = source.readInt();
            rstObj.forumId = source.readInt();
            rstObj.appName = source.readString();
            rstObj.iconUrl = source.readString();
            rstObj.appCate = source.readString();
            rstObj.versionName = source.readString();
            rstObj.fileSize = source.readLong();
            rstObj.packageName = source.readString();
            rstObj.versionCode = source.readInt();
            rstObj.downUrl = source.readString();

            rstObj.bgUrl = source.readString();
            rstObj.introduce = source.readString();
            rstObj.sloganWord = source.readString();
            rstObj.shortName = source.readString();
            rstObj.giftCount = source.readInt();
            rstObj.pluginCount = source.readInt();
            rstObj.guideCount = source.readInt();
            rstObj.questionCount = source.readInt();

            rstObj.activityId = source.readInt();
            rstObj.activityStartTime = source.readString();
            rstObj.activityEndTime = source.readString();
            rstObj.activityRemainCount = source.readInt();

            // The AppDetailPojo class loader is passed so that the ImgshotPojo elements can be
            // resolved; the same loader serves the string list and both maps.
            source.readList(rstObj.imgshotList, rstObj.getClass().getClassLoader());
            source.readList(rstObj.pkgNameList, rstObj.getClass().getClassLoader());
            source.readMap(rstObj.tabMap, rstObj.getClass().getClassLoader());
            source.readMap(rstObj.typeMap, rstObj.getClass().getClassLoader());

            rstObj.videoPicUrl = source.readString();
            rstObj.videoUrl = source.readString();
            return rstObj;
        }

        @Override
        public AppDetailPojo[] newArray(int size) {
            return new AppDetailPojo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any exception thrown partway, for example from unboxing a null id, is logged and
        // swallowed. The parcel then holds only the fields written before it.
        try {
            dest.writeInt(this.id);
            dest.writeInt(this.forumId);
            dest.writeString(this.appName);
            dest.writeString(this.iconUrl);
            dest.writeString(this.appCate);
            dest.writeString(this.versionName);
            dest.writeLong(this.fileSize);
            dest.writeString(this.packageName);
            dest.writeInt(this.versionCode);
            dest.writeString(this.downUrl);
            dest.writeString(this.bgUrl);
            dest.writeString(this.introduce);
            dest.writeString(this.sloganWord);
            dest.writeString(this.shortName);
            dest.writeInt(this.giftCount);
            dest.writeInt(this.pluginCount);
            dest.writeInt(this.guideCount);
            dest.writeInt(this.questionCount);

            dest.writeInt(this.activityId);
            dest.writeString(this.activityStartTime);
            dest.writeString(this.activityEndTime);
            dest.writeInt(this.activityRemainCount);

            // Collections go after the scalar fields and before the two video strings, which is
            // the order createFromParcel expects.
            dest.writeList(this.imgshotList);
            dest.writeList(this.pkgNameList);
            dest.writeMap(this.tabMap);
            dest.writeMap(this.typeMap);
            dest.writeString(this.videoPicUrl);
            dest.writeString(this.videoUrl);
        } catch (Exception e) {
            Logger.logError("AppPojo write to parcel error:" + e.getMessage());
        }

    }
}
