/*
 * Sets up the login-through-another-platform call, with LoginUser from the persistence model as
 * the base class's type argument. Its parameter implements UserParam directly rather than
 * extending LoginParams. It carries a platform name plus a map of platform details. getParam and
 * getRequestParam return the object the constructor made.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;

import java.util.Map;

public class LoginByOtherApi extends BaseApi<LoginUser> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public LoginByOtherApi() {
		super(new LoginByOtherParam());
	}

	@Override
	protected String getApiPath() {
		return "/api/user.loginByOther";
	}

	public LoginByOtherParam getRequestParam() {
		return (LoginByOtherParam) param;
	}

	public static class LoginByOtherParam implements UserParam {

		/**
		 * The setter keeps the caller's map by reference, so later edits to it show up here; both
		 * fields stay null until set.
		 */
		Map<String, Object> platformInfo;
		String platformName;

		public void setPlatformInfo(Map<String, Object> platformInfo) {
			this.platformInfo = platformInfo;
		}

		public void setPlatformName(String platformName) {
			this.platformName = platformName;
		}

		public Map<String, Object> getPlatformInfo() {
			return platformInfo;
		}

		public String getPlatformName() {
			return platformName;
		}

	}
}
