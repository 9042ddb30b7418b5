/*
 * Sets up the paged channel-members call whose result type is a ListPagePojo of UserBriefPojo. The
 * constructor supplies a GetChannelMembersParam, and getParam and getRequestParam both return that
 * one object. getSubPojoType hands the shared generic type token to the paged base class.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.PagedApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.ListPagePojo;
import cn.ralnodor.footballD.remote.pojo.UserBriefPojo;

import com.alibaba.fastjson.TypeReference;

public class GetChannelMembersApi extends PagedApi<ListPagePojo<UserBriefPojo>> {
	/**
	 * The anonymous subclass keeps the full generic type ListPagePojo<UserBriefPojo> at run time,
	 * which erasure would otherwise drop. Being static, one token is built and shared by all
	 * instances.
	 */
	private static final TypeReference subPojoType = new TypeReference<ListPagePojo<UserBriefPojo>>() {
	};

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public GetChannelMembersApi() {
		super(new GetChannelMembersParam());
	}

	public GetChannelMembersParam getRequestParam() {
		return (GetChannelMembersParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.getChannelMembers";
	}

	@Override
	public TypeReference getSubPojoType() {
		return subPojoType;
	}

	public static class GetChannelMembersParam extends LoginParams {

		int channelId;

		public int getChannelId() {
			return channelId;
		}

		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}

	}

}
