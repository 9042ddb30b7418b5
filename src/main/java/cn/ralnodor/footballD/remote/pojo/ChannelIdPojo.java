/*
 * Carries a single channel identifier with no behaviour of its own.
 */
package cn.ralnodor.footballD.remote.pojo;

public class ChannelIdPojo  {
    public Integer channelId;

    public ChannelIdPojo(){
        super();
    }
}
