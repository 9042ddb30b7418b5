/*
 * Carries a single topic identifier with no behaviour of its own.
 */
package cn.ralnodor.footballD.remote.pojo;

public class TopicIdPojo {
    public Long topicId;

    public TopicIdPojo(){
        super();
    }
}
