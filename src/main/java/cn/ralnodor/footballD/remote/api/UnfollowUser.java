/*
 * Describes the request that stops following a user at /api/user.unfollowUser, naming that user by
 * ouid. The constructor hands an UnfollowUserParam to BaseApi, and getParam returns it through the
 * casting accessor getUnfollowUserParam.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class UnfollowUser extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return getUnfollowUserParam();
	}

	public UnfollowUser() {
		super(new UnfollowUserParam());
	}

	public UnfollowUserParam getUnfollowUserParam() {
		return (UnfollowUserParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.unfollowUser";
	}

	public static class UnfollowUserParam extends LoginParams {

		/**
		 * Same shape as FollowUserParam's ouid; it defaults to 0.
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
