/*
 * Describes the request that shares the item named by speaialId into a channel at
 * /api/topic.shareSpecialToChannel, typed on Object. The constructor hands a
 * ShareSpecialToChannelParam to BaseApi, and getParam returns it cast from the inherited param
 * field. Callers set the share text, target channel, mentioned uids and location through
 * getShareSpecialToChannelParam.
 */
package cn.ralnodor.footballD.remote.api;

import java.util.List;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;

public class ShareSpecialToChannel extends BaseApi<Object> {

	@Override
	public UserParam getParam() {
		return this.getShareSpecialToChannelParam();
	}

	public ShareSpecialToChannel() {
		super(new ShareSpecialToChannelParam());
	}

	public ShareSpecialToChannelParam getShareSpecialToChannelParam() {
		return (ShareSpecialToChannelParam) param;
	}

	@Override
	protected String getApiPath() {
		return "/api/topic.shareSpecialToChannel";
	}

	public static class ShareSpecialToChannelParam extends LoginParams {
		long speaialId;
		String shareContent;
		/**
		 * An int here, while the topic-sharing counterpart uses a long for its toChannelId.
		 */
		int toChannelId;
		/**
		 * A raw List with no element type, kept by reference as passed to setAtUids; it stays null
		 * if never set.
		 */
		List atUids;
		String location;
		public long getSpeaialId() {
			return speaialId;
		}
		public void setSpeaialId(long speaialId) {
			this.speaialId = speaialId;
		}
		public String getShareContent() {
			return shareContent;
		}
		public void setShareContent(String shareContent) {
			this.shareContent = shareContent;
		}
		public int getToChannelId() {
			return toChannelId;
		}
		public void setToChannelId(int toChannelId) {
			this.toChannelId = toChannelId;
		}
		public List getAtUids() {
			return atUids;
		}
		public void setAtUids(List atUids) {
			this.atUids = atUids;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		
	}
	
}
