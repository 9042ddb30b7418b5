/*
 * Sets up the topic-info call with TopicInfoPojo as the base class's type argument. The
 * constructor supplies a GetTopicInfoParam, and getRequestParam casts the inherited param field
 * back to it. getParam returns the same object, so both ids set there are what it carries.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.TopicInfoPojo;

public class GetTopicInfoApi extends BaseApi<TopicInfoPojo> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public GetTopicInfoApi() {
		super(new GetTopicInfoParam());
	}

	public GetTopicInfoParam getRequestParam() {
		return (GetTopicInfoParam) param;
	}
	@Override
	protected String getApiPath() {
		return "/api/topic.getTopicInfo";
	}
	
	public static class GetTopicInfoParam extends  LoginParams{
		
		/**
		 * Both ids are primitives, so an unset channelId or topicId reads as 0; topicId is a long
		 * while channelId is an int.
		 */
		int channelId;
		long topicId;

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


	}

}
