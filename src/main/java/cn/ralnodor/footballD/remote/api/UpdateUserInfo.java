/*
 * Describes the request that updates the user's profile at /api/user.updateUserInfo, typed on
 * LoginUser as its result. The constructor hands an UpdateUserInfoParam to BaseApi, and getParam
 * returns it through getUpdateUserInfoParam, which casts the inherited param field. Every profile
 * field sits on that one parameter object.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.persis.model.LoginUser;
import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class UpdateUserInfo extends BaseApi<LoginUser> {
	
	@Override
	public UserParam getParam() {
		return this.getUpdateUserInfoParam();
	}

	public UpdateUserInfo() {
		super(new UpdateUserInfoParam());
	}

	@Override
	protected String getApiPath() {
		return "/api/user.updateUserInfo";
	}
	
	public UpdateUserInfoParam getUpdateUserInfoParam() {
		// The cast fails with ClassCastException if param no longer holds an UpdateUserInfoParam.
		return (UpdateUserInfoParam) param;
	}

	/**
	 * Extends LoginParams, so the login fields are sent along with the profile fields.
	 */
	public static class UpdateUserInfoParam extends LoginParams {
	
		/**
		 * The int fields default to 0 and the String fields to null. This class cannot tell a
		 * field left unset from one set to 0 or null, so callers changing one field should set
		 * every field they mean to send.
		 */
		int gender;
		String nickName;
		int headImgId;
		int backgroundId;
		String mood;
		/**
		 * The three isBind fields are plain ints with no range check here.
		 */
		int isBindSina;
		int isBindQQ;
		int isBindWeiXi;
		String mobile;
		/**
		 * whichPart, potition and career are unbounded int codes; nothing in this class gives them
		 * meaning.
		 */
		int whichPart;
		int potition;
		int career;
		
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public int getWhichPart() {
			return whichPart;
		}
		public void setWhichPart(int whichPart) {
			this.whichPart = whichPart;
		}
		public int getPotition() {
			return potition;
		}
		public void setPotition(int potition) {
			this.potition = potition;
		}
		public int getCareer() {
			return career;
		}
		public void setCareer(int career) {
			this.career = career;
		}
		public int getBackgroundId() {
			return backgroundId;
		}
		public void setBackgroundId(int backgroundId) {
			this.backgroundId = backgroundId;
		}
		public int getHeadImgId() {
			return headImgId;
		}
		public void setHeadImgId(int headImgId) {
			this.headImgId = headImgId;
		}
		public String getNickName() {
			return nickName;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		public String getMood() {
			return mood;
		}
		public void setMood(String mood) {
			this.mood = mood;
		}
		public int getIsBindSina() {
			return isBindSina;
		}
		public void setIsBindSina(int isBindSina) {
			this.isBindSina = isBindSina;
		}
		public int getIsBindQQ() {
			return isBindQQ;
		}
		public void setIsBindQQ(int isBindQQ) {
			this.isBindQQ = isBindQQ;
		}
		public int getIsBindWeiXi() {
			return isBindWeiXi;
		}
		public void setIsBindWeiXi(int isBindWeiXi) {
			this.isBindWeiXi = isBindWeiXi;
		}
		public int getGender() {
			return gender;
		}
		public void setGender(int gender) {
			this.gender = gender;
		}
		
	}
	
}
