/*
 * Describes the request that posts a topic to a channel at /api/topic.addTopic, typed on
 * TopicIdPojo as its result. The constructor gives BaseApi a fresh AddTopicParam, and getParam
 * returns that object by way of getAddTopicParam, which casts the inherited param field. Callers
 * fill the topic fields through getAddTopicParam.
 */
package cn.ralnodor.footballD.remote.api;

import java.util.ArrayList;
import java.util.List;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.LoginParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.TopicIdPojo;
import cn.ralnodor.footballD.remote.pojo.VoteOption;
import cn.ralnodor.footballD.remote.pojo.WatermarkContentPojo;

public class AddTopic extends BaseApi<TopicIdPojo> {
	
	@Override
	public UserParam getParam() {
		return this.getAddTopicParam();
	}

	public AddTopic() {
		super(new AddTopicParam());
	}

	public AddTopicParam getAddTopicParam() {
		return (AddTopicParam) this.param;
	}

	@Override
	protected String getApiPath() {
		return "/api/topic.addTopic";
	}

	/**
	 * Extends LoginParams, so the login fields declared there travel with the topic fields below.
	 */
	public static class AddTopicParam extends LoginParams {
		
		int channelId;
		String content;
		
		String shareUrl;
		
		/**
		 * Both imageId and imageList can carry image data; neither setter clears or checks the
		 * other, so which one is filled is left to the caller.
		 */
		int imageId;
		List<WatermarkContentPojo> imageList;
		String location;
		/**
		 * Plain int with no range check; nothing here ties its value to whether voteOptionList is
		 * set.
		 */
		int type;
		ArrayList<VoteOption> voteOptionList;
		
		public String getShareUrl() {
			return shareUrl;
		}
		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public ArrayList<VoteOption> getVoteOptionList() {
			return voteOptionList;
		}
		public void setVoteOptionList(ArrayList<VoteOption> voteOptionList) {
			// Keeps the caller's list by reference, so later changes to that list show up in this
			// parameter.
			this.voteOptionList = voteOptionList;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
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
		public List<WatermarkContentPojo> getImageList() {
			return imageList;
		}
		public void setImageList(List<WatermarkContentPojo> imageList) {
			this.imageList = imageList;
		}
		public int getImageId() {
			return imageId;
		}
		public void setImageId(int imageId) {
			this.imageId = imageId;
		}
		
	}
	
	
}
