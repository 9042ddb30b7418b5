/*
 * Describes the request that binds a mobile number to the user at the path held in apiPath, typed
 * on LoginUser as its result. The constructor passes a new BindUserMobileParam to BaseApi, and
 * getParam returns it through the casting accessor getBindUserMobileParam.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class BindUserMobile extends BaseApi<LoginUser> {
	
	/**
	 * Public, static and not final: getApiPath reads it on every call, so assigning it once
	 * changes the path for every BindUserMobile instance.
	 */
	public static String apiPath = "/api/user.bindUserMobile";
	
	@Override
	public UserParam getParam() {
		return this.getBindUserMobileParam();
	}

	public BindUserMobile() {
		super(new BindUserMobileParam());
	}

	public BindUserMobileParam getBindUserMobileParam() {
		return (BindUserMobileParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return apiPath;
	}
	
	public static class BindUserMobileParam extends LoginParams {
		
		String mobile;
		/**
		 * Stored as given; no encryption happens in this class.
		 */
		String pwdEncrypt;
		String verificationCode;
		int type;
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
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
		
	}
	
}
