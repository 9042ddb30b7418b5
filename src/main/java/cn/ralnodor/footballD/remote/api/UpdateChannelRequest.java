/*
 * Builds the request that edits a channel's settings. The constructor installs an
 * UpdateChannelParam. Through getRequestParam, the caller sets type and the one field that type
 * selects, and BaseApi sends the request to getApiPath's endpoint.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

import java.util.List;

/**
 * The owner changes one thing of a channel, chosen by type; raw BaseApi, so no reply type is
 * declared.
 */
public class UpdateChannelRequest extends BaseApi {
	@Override
	public UserParam getParam() {
		return getRequestParam();
	}

	public UpdateChannelRequest() {
		super(new UpdateChannelParam());
	}

	public UpdateChannelParam getRequestParam() {
		return (UpdateChannelParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/channel.updateChannel";
	}

	/**
	 * type 1 sets introduction, 2 channelTags, 3 isOpen.
	 */
	public static class UpdateChannelParam extends LoginParams {
		/**
		 * Picks which of the three value fields applies. The other two keep their defaults, null
		 * or 0.
		 */
		int type;
		int channelId;
		String introduction;
		/**
		 * The setter keeps the caller's list by reference, so later changes to that list show up
		 * in the request.
		 */
		List<String> channelTags;
		/**
		 * An int rather than a boolean; the value is sent as given.
		 */
		int isOpen;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getChannelId() {
			return channelId;
		}

		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}

		public String getIntroduction() {
			return introduction;
		}

		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}

		public List<String> getChannelTags() {
			return channelTags;
		}

		public void setChannelTags(List<String> channelTags) {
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
