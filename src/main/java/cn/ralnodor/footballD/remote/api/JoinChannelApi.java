/*
 * Sets up the join-channel call. The constructor supplies a JoinChannelParam, and getRequestParam
 * casts the inherited param field back to that type. getParam returns the same object, so the
 * channelId set through getRequestParam() is the one it carries.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class JoinChannelApi extends BaseApi {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public JoinChannelApi() {
		super(new JoinChannelParam());
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.joinChannel";
	}

	public JoinChannelParam getRequestParam() {
		return (JoinChannelParam) param;
	}

	public static class JoinChannelParam extends LoginParams {

		/**
		 * A primitive int, so it reads as 0 until setChannelId is called.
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
