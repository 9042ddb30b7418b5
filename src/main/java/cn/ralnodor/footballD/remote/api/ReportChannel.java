/*
 * Describes the request that reports a channel at /api/channel.reportChannel. It extends raw
 * BaseApi, so no result type is declared. The constructor hands a ReportChannelParam to BaseApi,
 * and getParam returns it cast from the inherited param field.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class ReportChannel extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return this.getReportChannelParam();
	}

	public ReportChannel() {
		super(new ReportChannelParam());
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.reportChannel";
	}
	
	public ReportChannelParam getReportChannelParam() {
		return (ReportChannelParam) param;
	}

	public static class ReportChannelParam extends LoginParams {
		
		int channelId;
		/**
		 * An int code with no range check here; it defaults to 0 if never set.
		 */
		int reportReason;
		
		public int getChannelId() {
			return channelId;
		}
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
		public int getReportReason() {
			return reportReason;
		}
		public void setReportReason(int reportReason) {
			this.reportReason = reportReason;
		}
		
	}

}
