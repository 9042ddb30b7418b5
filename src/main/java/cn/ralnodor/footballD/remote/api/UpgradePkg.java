/*
 * Describes the request that checks for an upgrade package at /api/sys.update.upgradePkg, typed on
 * UpgradePojo. The constructor hands an UpgradePkgParam to BaseApi, and getParam returns it
 * through the casting accessor.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.UpgradePojo;

public class UpgradePkg extends BaseApi<UpgradePojo> {

	@Override
	public UserParam getParam() {
		return this.getUpgradePkgParam();
	}

	public UpgradePkg() {
		super(new UpgradePkgParam());
	}

	public UpgradePkgParam getUpgradePkgParam() {
		return (UpgradePkgParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return "/api/sys.update.upgradePkg";
	}
	
	/**
	 * Declares no fields and does not extend LoginParams, so it adds no values of its own.
	 */
	public static class UpgradePkgParam implements UserParam {
		
	}
	
}
