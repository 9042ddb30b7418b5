/*
 * Sets up the paged list of channels the user follows, with a ListPagePojo of ChannelInfoPojo as
 * its result type. No extra fields are needed, so the constructor passes a plain LoginParams.
 * getParam and getRequestParam return that object, and getSubPojoType supplies the shared generic
 * token.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.PagedApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.ChannelInfoPojo;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;

import com.alibaba.fastjson.TypeReference;

public class GetUserFollowChannelApi extends PagedApi<ListPagePojo<ChannelInfoPojo>> {
	/**
	 * Holds the full generic type ListPagePojo<ChannelInfoPojo> at run time. It is static, so
	 * every instance shares one token.
	 */
	private static final TypeReference subPojoType = new TypeReference<ListPagePojo<ChannelInfoPojo>>() {
	};
	public GetUserFollowChannelApi() {
		super(new LoginParams());
	}

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}
	public LoginParams getRequestParam() {
		return (LoginParams) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/user.getUserFollowChannel";
	}
	
	
	@Override
	public TypeReference getSubPojoType() {
		return subPojoType;
	}
}
