/*
 * Builds the sign-in request. The constructor installs a LoginParam, and the caller sets the
 * account name and encoded password through getLoginParam. BaseApi sends it to getApiPath's
 * endpoint, and the reply is typed as LoginUser.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;

/**
 * Signs in with the account name (for a phone account, the phone number) and the encoded
 * password; the reply is read as the LoginUser, as RegisterRequest's is.
 */
public class LoginRequest extends BaseApi<LoginUser> {
	@Override
	public UserParam getParam() {
		return this.getLoginParam();
	}

	public LoginRequest() {
		super(new LoginParam());
	}

	public LoginParam getLoginParam() {
		return (LoginParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.login";
	}

	/**
	 * Implements UserParam directly: there is no login yet, so no uid or sid.
	 */
	public static class LoginParam implements UserParam {
		String accountName;
		/**
		 * Holds the password as the caller already encoded it; nothing in this class encodes it.
		 */
		String pwdEncrypt;

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public String getPwdEncrypt() {
			return pwdEncrypt;
		}

		public void setPwdEncrypt(String pwdEncrypt) {
			this.pwdEncrypt = pwdEncrypt;
		}
	}
}
