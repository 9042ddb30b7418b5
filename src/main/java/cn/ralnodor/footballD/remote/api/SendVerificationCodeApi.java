/*
 * Sets up the call that sends a verification code, with Object as the base class's type argument.
 * The constructor supplies a SendVerificationCodeParam extending LoginParams, and getRequestParam
 * casts the inherited param field back to it. Callers set mobile and type there; getParam returns
 * the same object.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class SendVerificationCodeApi extends BaseApi<Object> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public SendVerificationCodeApi() {
		super(new SendVerificationCodeParam());
	}

	public SendVerificationCodeParam getRequestParam() {
		return (SendVerificationCodeParam) param;
	}
	@Override
	protected String getApiPath() {
		return "/api/user.sendVerificationCode";
	}
	
	public static class SendVerificationCodeParam extends LoginParams{
		
		/**
		 * The number is kept as a String, null until set, and no format check happens in this
		 * class.
		 */
		String mobile;
		/**
		 * 验证码类型
		 */
		int type;
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}

	}

}
