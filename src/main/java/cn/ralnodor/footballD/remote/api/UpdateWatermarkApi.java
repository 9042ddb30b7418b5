/*
 * Sets up the paged watermark update call, whose result type is a WatermarkListPojo over
 * WaterMarkCategory and WaterMarkItem. The parameter implements UserParam directly and carries
 * only modifyTime. getParam and getRequestParam return the object the constructor made, and
 * getSubPojoType supplies the shared generic token.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.persis.model.WaterMarkCategory;
import cn.ralnodor.footballD.persis.model.WaterMarkItem;
import cn.ralnodor.footballD.remote.PagedApi;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.WatermarkListPojo;

import com.alibaba.fastjson.TypeReference;

public class UpdateWatermarkApi extends PagedApi<WatermarkListPojo<WaterMarkCategory, WaterMarkItem>> {
	/**
	 * Captures both type arguments of WatermarkListPojo at run time, which a plain class literal
	 * would lose to erasure. It is static, so one token is shared across instances.
	 */
	private static final TypeReference subPojoType = new TypeReference<WatermarkListPojo<WaterMarkCategory, WaterMarkItem>>() {
	};

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public UpdateWatermarkApi() {
		super(new UpdateWatermarkParam());
	}

	@Override
	public TypeReference getSubPojoType() {
		return subPojoType;
	}

	@Override
	protected String getApiPath() {
		return "/api/watermark.updateWatermark";
	}

	public UpdateWatermarkParam getRequestParam() {
		return (UpdateWatermarkParam) param;
	}

	public static class UpdateWatermarkParam implements UserParam {

		/**
		 * A primitive long, so it is 0 when the caller never sets it.
		 */
		long modifyTime;

		public long getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(long modifyTime) {
			this.modifyTime = modifyTime;
		}

	}

}
