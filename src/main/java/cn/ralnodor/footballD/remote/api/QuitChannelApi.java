/*
 * Sets up the quit-channel call with Object as the base class's type argument. The constructor
 * supplies a QuitChannelParam, and getRequestParam casts the inherited param field back to it.
 * getParam returns the same instance, so channelId is set there.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class QuitChannelApi extends BaseApi<Object> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public QuitChannelApi() {
		super(new QuitChannelParam());
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.quitChannel";
	}

	public QuitChannelParam getRequestParam() {
		return (QuitChannelParam) param;
	}

	public static class QuitChannelParam extends LoginParams {

		/**
		 * A primitive int, so an unset channel id reads as 0.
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
