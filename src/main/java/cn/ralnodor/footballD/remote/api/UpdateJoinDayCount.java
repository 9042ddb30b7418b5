/*
 * Describes the request at /api/user.updateJoinDayCount that sends a single type code and is typed
 * on Integer as its result. The constructor hands an UpdateJoinDayCountParam to BaseApi, and
 * getParam returns it cast from the inherited param field.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class UpdateJoinDayCount extends BaseApi<Integer> {
	
	@Override
	public UserParam getParam() {
		return getUpdateJoinDayCountParam();
	}

	public UpdateJoinDayCount() {
		super(new UpdateJoinDayCountParam());
	}

	public UpdateJoinDayCountParam getUpdateJoinDayCountParam() {
		return (UpdateJoinDayCountParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.updateJoinDayCount";
	}

	public static class UpdateJoinDayCountParam extends LoginParams {
		/**
		 * Plain int with no range check; it goes out as 0 if never set.
		 */
		int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
	}
	
}
