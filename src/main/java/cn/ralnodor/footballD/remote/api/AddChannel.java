/*
 * Describes the request that creates a channel at /api/channel.addChannel, typed on ChannelIdPojo
 * as its result. The constructor hands a new AddChannelParam to BaseApi, and getParam goes through
 * getAddChannelParam, which casts the inherited param field back to that type. Values set on the
 * object from getAddChannelParam are therefore what getParam returns.
 */
package cn.ralnodor.footballD.remote.api;

import java.util.ArrayList;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.ChannelIdPojo;

public class AddChannel extends BaseApi<ChannelIdPojo> {
	
	@Override
	public UserParam getParam() {
		return this.getAddChannelParam();
	}

	public AddChannel() {
		super(new AddChannelParam());
	}

	public AddChannelParam getAddChannelParam() {
		// The cast throws ClassCastException if param has been replaced by anything that is not an
		// AddChannelParam.
		return (AddChannelParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.addChannel";
	}

	public static class AddChannelParam extends LoginParams {
		
		String channelName;
		String channelIntroduce;
		ArrayList<String> channelTags;
		
		/**
		 * Kept as an int, not a boolean; no range is enforced here.
		 */
		int isOpen;
		
		public String getChannelName() {
			return channelName;
		}
		public void setChannelName(String channelName) {
			this.channelName = channelName;
		}
		public String getChannelIntroduce() {
			return channelIntroduce;
		}
		public void setChannelIntroduce(String channelIntroduce) {
			this.channelIntroduce = channelIntroduce;
		}
		public ArrayList<String> getChannelTags() {
			return channelTags;
		}
		public void setChannelTags(ArrayList<String> channelTags) {
			this.channelTags = channelTags;
		}
		public int getIsOpen() {
			return isOpen;
		}
		public void setIsOpen(int isOpen) {
			this.isOpen = isOpen;
		}
	}
	
}
