/*
 * Wraps a list of tag strings with no behaviour of its own.
 */
package cn.ralnodor.footballD.remote.pojo;

import java.util.List;

public class TagListPojo {
    public List<String> tagList;

    public TagListPojo(){
        super();
    }
}
