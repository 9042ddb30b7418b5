/*
 * Describes a paged request for the user's notice list at /api/user.pullNoticeList, typed on
 * ListPagePojo of NoticePojo. The constructor hands a PullNoticeParam to PagedApi, and getParam
 * returns it cast from the inherited param field. getSubPojoType supplies the full generic type.
 */
package cn.ralnodor.footballD.remote.api;

import com.alibaba.fastjson.TypeReference;

import cn.ralnodor.footballD.remote.PagedApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;
import cn.ralnodor.footballD.remote.pojo.NoticePojo;

public class PullNoticeList extends PagedApi<ListPagePojo<NoticePojo>> {
	
	/**
	 * An anonymous TypeReference subclass keeps the generic arguments ListPagePojo<NoticePojo> at
	 * run time, which a plain Class object cannot. One static instance is shared by all
	 * PullNoticeList objects.
	 */
	private static final TypeReference subPojoType = new TypeReference<ListPagePojo<NoticePojo>>() {};
	
	@Override
	public UserParam getParam() {
		return this.getPullNoticeListParam();
	}

	public PullNoticeList() {
		super(new PullNoticeParam());
	}

	public PullNoticeParam getPullNoticeListParam() {
		return (PullNoticeParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.pullNoticeList";
	}
	
	@Override
	public TypeReference getSubPojoType() {
		return subPojoType;
	}

	public static class PullNoticeParam extends LoginParams {
		
		/**
		 * A long, so time values beyond the int range fit; it stays 0 until set.
		 */
		long watermarkModifyTime;

		public long getWatermarkModifyTime() {
			return watermarkModifyTime;
		}

		public void setWatermarkModifyTime(long watermarkModifyTime) {
			this.watermarkModifyTime = watermarkModifyTime;
		}
		
	}
	
}
