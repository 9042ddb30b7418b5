/*
 * Sets up the channel-info call with ChannelInfoPojo as the base class's type argument. The
 * constructor supplies a GetChannelInfoParam, which getRequestParam casts back from the inherited
 * param field. getParam returns that same object, so a channelId set through either is the one
 * used.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;

public class GetChannelInfoApi extends BaseApi<ChannelInfoPojo> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public GetChannelInfoApi() {
		super(new GetChannelInfoParam());
	}

	public GetChannelInfoParam getRequestParam() {
		return (GetChannelInfoParam) param;
	}
	@Override
	protected String getApiPath() {
		return "/api/channel.getChannelInfo";
	}
	
	public static class GetChannelInfoParam extends  LoginParams{
		
		/**
		 * A primitive int, so a channel id that is never set is 0 rather than null.
		 */
		int channelId;

		public int getChannelId() {
			return channelId;
		}

		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}

	}

}
