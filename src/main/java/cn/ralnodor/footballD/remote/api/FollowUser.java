/*
 * Describes the request that follows another user at /api/user.followUser, naming that user by
 * ouid. The constructor hands a FollowUserParam to BaseApi, and getParam returns it cast from the
 * inherited param field.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class FollowUser extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return this.getFollowUserParam();
	}

	public FollowUser() {
		super(new FollowUserParam());
	}

	public FollowUserParam getFollowUserParam() {
		return (FollowUserParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.followUser";
	}
	
	public static class FollowUserParam extends LoginParams {
		
		/**
		 * Defaults to 0 until set.
		 */
		int ouid;

		public int getOuid() {
			return ouid;
		}

		public void setOuid(int ouid) {
			this.ouid = ouid;
		}
		
	}

}
