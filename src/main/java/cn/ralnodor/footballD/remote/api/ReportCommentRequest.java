/*
 * Builds the request that reports a comment. The constructor installs a ReportCommentParam, and
 * the caller fills it through getReportCommentParam. BaseApi sends it to getApiPath's endpoint,
 * with the login fields inherited from LoginParams.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

/**
 * Reports a topic comment; raw BaseApi, so no reply type is declared.
 */
public class ReportCommentRequest extends BaseApi {
	@Override
	public UserParam getParam() {
		return this.getReportCommentParam();
	}

	public ReportCommentRequest() {
		super(new ReportCommentParam());
	}

	public ReportCommentParam getReportCommentParam() {
		return (ReportCommentParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/topic.reportComment";
	}

	/**
	 * ReportTopicParam's fields plus the comment's id.
	 */
	public static class ReportCommentParam extends LoginParams {
		/**
		 * A reason code sent as given. No codes are defined in this class, and it defaults to 0 if
		 * unset.
		 */
		int reportReason;
		int channelId;
		long topicId;
		/**
		 * channelId and topicId locate the topic, and commentId picks the comment within it. All
		 * three default to 0.
		 */
		long commentId;

		public int getReportReason() {
			return reportReason;
		}

		public void setReportReason(int reportReason) {
			this.reportReason = reportReason;
		}

		public int getChannelId() {
			return channelId;
		}

		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}

		public long getTopicId() {
			return topicId;
		}

		public void setTopicId(long topicId) {
			this.topicId = topicId;
		}

		public long getCommentId() {
			return commentId;
		}

		public void setCommentId(long commentId) {
			this.commentId = commentId;
		}
	}
}
