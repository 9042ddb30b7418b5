/*
 * Describes the request at /api/user.findUserPin that takes a mobile number, a verification code
 * and a new pwdEncrypt value. It extends raw BaseApi, so no result type is declared. The
 * constructor hands a FindUserPinParam to BaseApi, and getParam returns it by casting the
 * inherited param field.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class FindUserPin extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return this.getFindUserPinParam();
	}

	public FindUserPin() {
		super(new FindUserPinParam());
	}

	public FindUserPinParam getFindUserPinParam() {
		return (FindUserPinParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.findUserPin";
	}

	/**
	 * Extends LoginParams, unlike CheckVerificationCodeParam, so the login fields go out alongside
	 * these three.
	 */
	public static class FindUserPinParam extends LoginParams {
		String mobile;
		String verificationCode;
		String pwdEncrypt;
		
		public String getPwdEncrypt() {
			return pwdEncrypt;
		}
		public void setPwdEncrypt(String pwdEncrypt) {
			this.pwdEncrypt = pwdEncrypt;
		}
		public String getVerificationCode() {
			return verificationCode;
		}
		public void setVerificationCode(String verificationCode) {
			this.verificationCode = verificationCode;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		
	}
	
}
