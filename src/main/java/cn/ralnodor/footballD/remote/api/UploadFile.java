/*
 * Describes the request that uploads a file under the given uid, sid and file name, typed on
 * ImageFilePojo. Unlike the other requests, it carries its values in the path's query string and
 * passes no parameter object to a superclass constructor.
 */
package cn.ralnodor.footballD.remote.api;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.pojo.ImageFilePojo;
import cn.ralnodor.footballD.util.DeviceUtils;

public class UploadFile extends BaseApi<ImageFilePojo> {
	
	/**
	 * Final and 0, so every path built here ends with genthumb=0.
	 */
	private final int genThumb = 0;
	private int uid;
	private String sid;
	private String fileName;
	
	/**
	 * No explicit super call, so BaseApi's no-argument constructor runs and no parameter object is
	 * passed.
	 */
	public UploadFile(int uid, String sid, String fileName) {
		this.uid = uid;
		this.sid = sid;
		this.fileName = fileName;
	}

	@Override
	protected String getApiPath() {
		// DeviceUtils.getUuid is called on each call. With uid 5, sid "s1" and fileName "a.jpg",
		// the path is /api/uploadFile?id=1&uid=5&sid=s1&uuid=<device
		// uuid>&file_name=a.jpg&genthumb=0.
		return "/api/uploadFile?id=1&uid=" + uid + "&sid=" + sid + "&uuid=" + DeviceUtils.getUuid() + "&file_name=" + fileName + "&genthumb=" + genThumb;
	}

	@Override
	public UserParam getParam() {
		// Returns the inherited param field as it is, with no cast.
		return param;
	}

}
