/*
 * Describes one image by address, pixel size, caption text and a list of floating tags.
 */
package cn.ralnodor.footballD.remote.pojo;

import java.util.List;

public class ImageDescPojo {
    public String imgUrl;
    public Integer width;
    public Integer height;
    public String despWord;
    public List<Object> floatTagList;

    public ImageDescPojo(){
        super();
    }


}
