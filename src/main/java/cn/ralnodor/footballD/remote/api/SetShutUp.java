/*
 * Describes the request at /api/channel.setShutUp that sets a shut-up flag for the user named by
 * ouid inside one channel. It extends raw BaseApi. The constructor hands a SetShutUpParam to
 * BaseApi, and getParam returns it through the casting accessor.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class SetShutUp extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return this.getSetShutUpParam();
	}

	public SetShutUp() {
		super(new SetShutUpParam());
	}

	public SetShutUpParam getSetShutUpParam() {
		return (SetShutUpParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.setShutUp";
	}

	public static class SetShutUpParam extends LoginParams {
		
		int channelId;
		int ouid;
		/**
		 * An int flag with no range check; if never set it goes out as 0.
		 */
		int isShutUp;
		
		public int getChannelId() {
			return channelId;
		}
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
		public int getOuid() {
			return ouid;
		}
		public void setOuid(int ouid) {
			this.ouid = ouid;
		}
		public int getIsShutUp() {
			return isShutUp;
		}
		public void setIsShutUp(int isShutUp) {
			this.isShutUp = isShutUp;
		}
		
	}
	
}
