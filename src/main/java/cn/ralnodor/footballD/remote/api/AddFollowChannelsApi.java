/*
 * Builds the request for adding followed channels. The constructor hands a new
 * AddFollowChannelsParam to the base class, and getRequestParam casts the inherited param field
 * back to that type. getParam returns the same object, so ids set through getRequestParam() are
 * what getParam exposes.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

import java.util.ArrayList;

public class AddFollowChannelsApi extends BaseApi {

	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public AddFollowChannelsApi() {
		super(new AddFollowChannelsParam());
	}

	@Override
	protected String getApiPath() {
		return "/api/user.addFollowChannels";
	}

	public AddFollowChannelsParam getRequestParam() {
		return (AddFollowChannelsParam) param;
	}

	public static class AddFollowChannelsParam extends LoginParams {

		/**
		 * The setter stores the caller's list by reference, so later changes to that list also
		 * change this parameter; it stays null until set.
		 */
		ArrayList<Integer> channelIds;

		public ArrayList<Integer> getChannelIds() {
			return channelIds;
		}

		public void setChannelIds(ArrayList<Integer> channelIds) {
			this.channelIds = channelIds;
		}

	}

}
