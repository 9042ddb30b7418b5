/*
 * Sets up the logout call. It needs no fields beyond LoginParams, so the constructor passes a
 * plain LoginParams. getParam and getRequestParam return that object.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class LogoutApi extends BaseApi {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public LogoutApi() {
		super(new LoginParams());
	}

	public LoginParams getRequestParam() {
		return (LoginParams) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.logout";
	}

}
