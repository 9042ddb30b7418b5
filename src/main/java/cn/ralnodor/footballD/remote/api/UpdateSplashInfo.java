/*
 * Describes the request at /api/sys.update.updateSplashInfo that sends the local version number
 * and is typed on VersionPopPojo. The constructor hands an UpdateSplashInfoParam to BaseApi, and
 * getParam returns it through the casting accessor.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.VersionPopPojo;

public class UpdateSplashInfo extends BaseApi<VersionPopPojo> {
	
	public UpdateSplashInfo() {
		super(new UpdateSplashInfoParam());
	}

	public UpdateSplashInfoParam getUpdateSplashInfoParam() {
		return (UpdateSplashInfoParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/sys.update.updateSplashInfo";
	}

	@Override
	public UserParam getParam() {
		return getUpdateSplashInfoParam();
	}
	
	/**
	 * Implements UserParam directly rather than extending LoginParams, so it carries only
	 * localVersion.
	 */
	public static class UpdateSplashInfoParam implements UserParam {
		
		int localVersion;

		public void setLocalVersion(int localVersion) {
			this.localVersion = localVersion;
		}

		public int getLocalVersion() {
			return localVersion;
		}
		
	}

}
