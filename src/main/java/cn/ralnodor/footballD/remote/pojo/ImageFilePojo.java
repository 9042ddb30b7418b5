/*
 * Pairs a file id with full-size and small image addresses.
 */
package cn.ralnodor.footballD.remote.pojo;

public class ImageFilePojo  {
    public Integer fileId;
    public String imageUrl;
    public String smallImageUrl;

    public ImageFilePojo(){
        super();
    }

}
