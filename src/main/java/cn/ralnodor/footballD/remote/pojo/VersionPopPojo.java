/*
 * Describes a version popup by version, new-version flag, image, and effect and invalid times.
 */
package cn.ralnodor.footballD.remote.pojo;

public class VersionPopPojo {
    public Integer version;
    public Integer existNew;
    public Long effectTime;
    public String imageUrl;
    public Long invalidTime;


    public VersionPopPojo(){
        super();
    }
}
