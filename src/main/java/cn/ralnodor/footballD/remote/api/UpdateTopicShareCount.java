/*
 * Describes the request that reports a topic share at /api/topic.updateTopicShareCount, typed on
 * Object. The constructor hands an UpdateTopicShareCountParam to BaseApi, and getParam returns it
 * cast from the inherited param field.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class UpdateTopicShareCount extends BaseApi<Object> {
	
	@Override
	public UserParam getParam() {
		return getUpdateTopicShareCountParam();
	}

	public UpdateTopicShareCount() {
		super(new UpdateTopicShareCountParam());
	}

	public UpdateTopicShareCountParam getUpdateTopicShareCountParam() {
		return (UpdateTopicShareCountParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/topic.updateTopicShareCount";
	}

	public static class UpdateTopicShareCountParam extends LoginParams {
		
		/**
		 * Names the topic by its channel (int) and topic id (long), the same pair ReportTopicParam
		 * uses. Nothing here checks that they match.
		 */
		int channelId;
		long	topicId;
		/**
		 * Free text, unchecked; it stays null if never set.
		 */
		String sharePlace;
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
		public String getSharePlace() {
			return sharePlace;
		}
		public void setSharePlace(String sharePlace) {
			this.sharePlace = sharePlace;
		}
		
	}
	
}
