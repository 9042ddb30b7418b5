/*
 * Describes the request that posts a comment on a special at /api/special.comment. It extends raw
 * BaseApi. The constructor hands a SpecialCommentParam to BaseApi, and getParam returns it cast
 * from the inherited param field.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class SpecialComment extends BaseApi {
	
	@Override
	public UserParam getParam() {
		return this.getSpecialCommentParam();
	}

	public SpecialComment() {
		super(new SpecialCommentParam());
	}

	public SpecialCommentParam getSpecialCommentParam() {
		return (SpecialCommentParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/special.comment";
	}

	public static class SpecialCommentParam extends LoginParams {
		
		long specialId;
		/**
		 * Both ids are longs defaulting to 0; a commentId left at 0 is sent as 0, and this class
		 * gives that value no special meaning.
		 */
		long commentId;
		String content;
		
		public long getSpecialId() {
			return specialId;
		}
		public void setSpecialId(long specialId) {
			this.specialId = specialId;
		}
		public long getCommentId() {
			return commentId;
		}
		public void setCommentId(long commentId) {
			this.commentId = commentId;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
	}
	
}
