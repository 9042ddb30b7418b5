/*
 * Describes the request that checks a verification code at /api/user.checkVerificationCode. The
 * class extends raw BaseApi, so no result type is declared. The constructor passes a new
 * CheckVerificationCodeParam to BaseApi, and getParam returns it through the casting accessor.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;

//验证验证码 
public class CheckVerificationCode extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return this.getCheckVerificationCodeParam();
	}

	public CheckVerificationCode() {
		super(new CheckVerificationCodeParam());
	}

	public CheckVerificationCodeParam getCheckVerificationCodeParam() {
		return (CheckVerificationCodeParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.checkVerificationCode";
	}
	
	/**
	 * Implements UserParam directly instead of extending LoginParams, so it holds only the mobile
	 * number and code set here.
	 */
	public static class CheckVerificationCodeParam implements UserParam {
		String mobile;
		String verificationCode;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getVerificationCode() {
			return verificationCode;
		}

		public void setVerificationCode(String verificationCode) {
			this.verificationCode = verificationCode;
		}
		
	}

}
