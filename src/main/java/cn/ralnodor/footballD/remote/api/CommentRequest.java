/*
 * Builds the request for posting a comment on a topic. The constructor installs a CommentParam as
 * BaseApi's param, and the caller fills it through getCommentParam. getApiPath names the endpoint
 * the base class sends to, and getParam hands the same object to BaseApi typed as UserParam.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

/**
 * Comments on a topic, or replies to one of its comments; raw BaseApi, so no reply type is
 * declared.
 */
public class CommentRequest extends BaseApi {
	@Override
	public UserParam getParam() {
		return this.getCommentParam();
	}

	public CommentRequest() {
		super(new CommentParam());
	}

	public CommentParam getCommentParam() {
		// The constructor passes a CommentParam, so this cast succeeds as long as param is not
		// replaced.
		return (CommentParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/topic.comment";
	}

	/**
	 * commentId 0 is a new comment; any other value is the comment replied to.
	 */
	public static class CommentParam extends LoginParams {
		/**
		 * The comment text. channelId and topicId locate the topic, and the login fields come from
		 * LoginParams.
		 */
		String content;
		int channelId;
		long topicId;
		long commentId;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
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
