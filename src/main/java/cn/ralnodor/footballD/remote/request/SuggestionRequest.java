/*
 * Builds the feedback request. The constructor installs a SuggestionParam, and the caller fills
 * the message, contact details and device fields through getSuggestionParam. BaseApi sends it to
 * getApiPath's endpoint. Unlike the LoginParams requests, it carries no sid.
 */
package cn.ralnodor.footballD.remote.request;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;

/**
 * Sends the user's feedback; raw BaseApi, so no reply type is declared.
 */
public class SuggestionRequest extends BaseApi {
	@Override
	public UserParam getParam() {
		return getSuggestionParam();
	}

	public SuggestionRequest() {
		super(new SuggestionParam());
	}

	public SuggestionParam getSuggestionParam() {
		return (SuggestionParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/sys.suggestion";
	}

	/**
	 * Implements UserParam directly: uid is set only when logged in, and no sid is sent.
	 */
	public static class SuggestionParam implements UserParam {
		/**
		 * Stays 0 when the user is not logged in, since an int field defaults to 0.
		 */
		int uid;
		String email;
		String phoneNumber;
		String qq;
		String suggestion;
		/**
		 * imei and model are set by the caller; this class does not read them from the device.
		 */
		String imei;
		String model;

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getQq() {
			return qq;
		}

		public void setQq(String qq) {
			this.qq = qq;
		}

		public String getSuggestion() {
			return suggestion;
		}

		public void setSuggestion(String suggestion) {
			this.suggestion = suggestion;
		}

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}
	}
}
