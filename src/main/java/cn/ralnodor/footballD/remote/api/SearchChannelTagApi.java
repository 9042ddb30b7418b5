/*
 * Sets up the channel tag search with TagListPojo as the base class's type argument. Its parameter
 * implements UserParam directly instead of extending LoginParams and carries only a keyword.
 * getParam and getRequestParam return the object the constructor created.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.TagListPojo;

public class SearchChannelTagApi extends BaseApi<TagListPojo>{

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}
	
	public SearchChannelTagApi() {
		super(new SearchChannelTagParam());
	}

	public SearchChannelTagParam getRequestParam() {
		return (SearchChannelTagParam) param;
	}
	@Override
	protected String getApiPath() {
		return "/api/channel.searchChannelTag";
	}
	
	public static class SearchChannelTagParam implements UserParam{
		
		/**
		 * Stays null until setKeyword is called, since nothing here gives it a default.
		 */
		String keyword;

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
				

	}

}
