/*
 * Builds the account-creation request in the same shape as LoginRequest. The constructor installs
 * a RegisterParam, the caller fills it through getRegisterParam, and it is sent to getApiPath's
 * endpoint. The reply is typed as LoginUser.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;

/**
 * Creates an account with a checked verification code; the reply is read as the new LoginUser.
 */
public class RegisterRequest extends BaseApi<LoginUser> {
	@Override
	public UserParam getParam() {
		return this.getRegisterParam();
	}

	public RegisterRequest() {
		super(new RegisterParam());
	}

	public RegisterParam getRegisterParam() {
		return (RegisterParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.register";
	}

	/**
	 * Implements UserParam directly: there is no login yet, so no uid or sid.
	 */
	public static class RegisterParam implements UserParam {
		/**
		 * Sent as given, since no values are defined in this class. type and gender both default
		 * to 0 when left unset.
		 */
		int type;
		/**
		 * Passed through unchanged; this class does no checking of its own.
		 */
		String verificationCode;
		int gender;
		String accountName;
		String nickName;
		/**
		 * Already encoded by the caller, as in LoginParam.
		 */
		String pwdEncrypt;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getVerificationCode() {
			return verificationCode;
		}

		public void setVerificationCode(String verificationCode) {
			this.verificationCode = verificationCode;
		}

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getPwdEncrypt() {
			return pwdEncrypt;
		}

		public void setPwdEncrypt(String pwdEncrypt) {
			this.pwdEncrypt = pwdEncrypt;
		}
	}
}
