/*
 * Describes the request that changes the user's password at /api/user.resetUserPin, sending the
 * old and new values. It extends raw BaseApi. The constructor hands a ResetUserPinParam to
 * BaseApi, and getParam returns it cast from the inherited param field.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class ResetUserPin extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return getResetUserPinParam();
	}

	public ResetUserPin() {
		super(new ResetUserPinParam());
	}

	public ResetUserPinParam getResetUserPinParam() {
		return (ResetUserPinParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.resetUserPin";
	}

	public static class ResetUserPinParam extends LoginParams {
		
		/**
		 * Both values are sent exactly as set; no hashing or comparison happens in this class.
		 */
		String oldPwd;
		String newPwd;
		
		public String getOldPwd() {
			return oldPwd;
		}
		public void setOldPwd(String oldPwd) {
			this.oldPwd = oldPwd;
		}
		public String getNewPwd() {
			return newPwd;
		}
		public void setNewPwd(String newPwd) {
			this.newPwd = newPwd;
		}
		
	}
	
}
