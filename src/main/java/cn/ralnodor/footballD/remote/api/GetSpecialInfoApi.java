/*
 * Sets up the special-info call with SpecialInfoPojo as the base class's type argument. The
 * constructor supplies a GetSpecialInfoParam, and getRequestParam casts the inherited param field
 * back to it. Callers set specialId on that object, and getParam returns the same instance.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.SpecialInfoPojo;

public class GetSpecialInfoApi extends BaseApi<SpecialInfoPojo> {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public GetSpecialInfoApi() {
		super(new GetSpecialInfoParam());
	}

	public GetSpecialInfoParam getRequestParam() {
		return (GetSpecialInfoParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/special.getSpecialInfo";
	}

	public static class GetSpecialInfoParam extends LoginParams {

		/**
		 * Unlike the channel ids in the sibling classes, this id is a long; it defaults to 0 when
		 * never set.
		 */
		long specialId;

		public long getSpecialId() {
			return specialId;
		}

		public void setSpecialId(long specialId) {
			this.specialId = specialId;
		}

	}

}
