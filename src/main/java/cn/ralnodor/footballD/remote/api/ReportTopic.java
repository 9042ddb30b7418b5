/*
 * Describes the request that reports a topic at /api/topic.reportTopic. It extends raw BaseApi
 * with no result type. The constructor hands a ReportTopicParam to BaseApi, and getParam returns
 * it through the casting accessor getReportTopicParam.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class ReportTopic extends BaseApi {

	@Override
	public UserParam getParam() {
		return this.getReportTopicParam();
	}

	public ReportTopic() {
		super(new ReportTopicParam());
	}

	public ReportTopicParam getReportTopicParam() {
		return (ReportTopicParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/topic.reportTopic";
	}
	
	public static class ReportTopicParam extends LoginParams {
		/**
		 * topicId is a long while channelId is an int; both default to 0, and nothing here checks
		 * that the two belong together.
		 */
		long topicId;
		int channelId;
		int reportReason;
		
		public long getTopicId() {
			return topicId;
		}
		public void setTopicId(long topicId) {
			this.topicId = topicId;
		}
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
