/*
 * Sets up the query for a user's state in a channel, with JoinState as the base class's type
 * argument. The constructor supplies a GetUserStateInChannelParam, and getRequestParam casts the
 * inherited param field back to it. Set channelId there; getParam returns the same object.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.JoinState;

public class GetUserStateInChannelApi extends BaseApi<JoinState> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public GetUserStateInChannelApi() {
		super(new GetUserStateInChannelParam());
	}

	public GetUserStateInChannelParam getRequestParam() {
		return (GetUserStateInChannelParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.getUserStateInChannel";
	}

	public static class GetUserStateInChannelParam extends LoginParams {

		/**
		 * Defaults to 0 if setChannelId is never called.
		 */
		private int channelId;

		public int getChannelId() {
			return channelId;
		}

		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}

	}

}
