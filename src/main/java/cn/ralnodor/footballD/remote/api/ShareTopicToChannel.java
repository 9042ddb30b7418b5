/*
 * Describes the request that shares a topic from one channel into another at
 * /api/topic.shareTopicToChannel, typed on Object. The constructor hands a
 * ShareTopicToChannelParam to BaseApi, and getParam returns it through the casting accessor. The
 * parameter names both the source channel and topic and the target channel, plus share text,
 * mentioned uids and location.
 */
package cn.ralnodor.footballD.remote.api;

import java.util.List;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class ShareTopicToChannel extends BaseApi<Object> {

	@Override
	public UserParam getParam() {
		return this.getShareTopicToChannelParam();
	}

	public ShareTopicToChannel() {
		super(new ShareTopicToChannelParam());
	}

	public ShareTopicToChannelParam getShareTopicToChannelParam() {
		return (ShareTopicToChannelParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/topic.shareTopicToChannel";
	}
	
	public static class ShareTopicToChannelParam extends LoginParams {
		
		/**
		 * channelId is the int id the topic is read from, while toChannelId is a separate long.
		 * Setting one does not set the other.
		 */
		int channelId;
		long topicId;
		String shareContent;
		long toChannelId;
		/**
		 * Raw List with no element type; the setter keeps the caller's list itself, not a copy.
		 */
		List atUids;
		String location;
		public int getChannelId() {
			return channelId;
		}
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
		public long getTopicId() {
			return topicId;
		}
		public void setTopicId(long topicId) {
			this.topicId = topicId;
		}
		public String getShareContent() {
			return shareContent;
		}
		public void setShareContent(String shareContent) {
			this.shareContent = shareContent;
		}
		public long getToChannelId() {
			return toChannelId;
		}
		public void setToChannelId(long toChannelId) {
			this.toChannelId = toChannelId;
		}
		public List getAtUids() {
			return atUids;
		}
		public void setAtUids(List atUids) {
			this.atUids = atUids;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		
	}
	
}
