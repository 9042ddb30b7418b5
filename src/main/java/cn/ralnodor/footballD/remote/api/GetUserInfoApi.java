/*
 * Sets up the user-info call with UserInfoPojo as the base class's type argument. Its parameter
 * implements UserParam directly rather than extending LoginParams, and carries uid and viewUid.
 * getParam and getRequestParam return the object the constructor created.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.UserInfoPojo;

public class GetUserInfoApi extends BaseApi<UserInfoPojo> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public GetUserInfoApi() {
		super(new GetUserInfoParam());
	}

	public GetUserInfoParam getRequestParam() {
		return (GetUserInfoParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.getUserInfo";
	}

	public static class GetUserInfoParam implements UserParam {
		
		/**
		 * Both ids are ints that default to 0 when the caller sets neither.
		 */
		int uid;
		int viewUid;
		public int getViewUid() {
			return viewUid;
		}

		public void setViewUid(int viewUid) {
			this.viewUid = viewUid;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

	}
}
