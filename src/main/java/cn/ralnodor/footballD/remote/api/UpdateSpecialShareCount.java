/*
 * Describes the request that reports a share of a special at /api/topic.updateSpecialShareCount,
 * typed on Object. The constructor hands an UpdateSpecialShareCountParam to BaseApi, and getParam
 * returns it through the casting accessor.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class UpdateSpecialShareCount extends BaseApi<Object> {
	
	@Override
	public UserParam getParam() {
		return getUpdateSpecialShareCountParam();
	}

	public UpdateSpecialShareCount() {
		super(new UpdateSpecialShareCountParam());
	}

	public UpdateSpecialShareCountParam getUpdateSpecialShareCountParam() {
		return (UpdateSpecialShareCountParam) param;
	}

	@Override
	protected String getApiPath() {
		return	"/api/topic.updateSpecialShareCount";
	}

	public static class UpdateSpecialShareCountParam extends LoginParams {
		/**
		 * An int here, whereas SpecialCommentParam holds its specialId as a long. Values above
		 * Integer.MAX_VALUE cannot be set through this parameter.
		 */
		int specialId;
		/**
		 * Free text with no check on its value; it stays null if never set.
		 */
		String sharePlace;
		public int getSpecialId() {
			return specialId;
		}
		public void setSpecialId(int specialId) {
			this.specialId = specialId;
		}
		public String getSharePlace() {
			return sharePlace;
		}
		public void setSharePlace(String sharePlace) {
			this.sharePlace = sharePlace;
		}
		
	}
	
}
