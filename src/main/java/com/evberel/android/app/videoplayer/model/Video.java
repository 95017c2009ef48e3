/*
 * Plain data holder for one video's source type, title, description, link, like count, thumbnail
 * URL and id, with a getter and setter for each. Every field is marked @Expose for Gson.
 */
package com.evberel.android.app.videoplayer.model;

import com.android.arsnova.utils.model.PdlpModel;
import com.google.gson.annotations.Expose;

public class Video extends PdlpModel {

	/**
	 * These are the values for videoSourceType; its default of 0 matches neither of them.
	 */
	public static final int SOURCE_TYPE_YOUTUBE = 1;
	public static final int SOURCE_TYPE_RTSP = 2;

	@Expose
	protected int videoSourceType = 0;
	@Expose
	protected String videoTitle = "none";
	@Expose
	protected String videoDescription = "none";
	@Expose
	protected String videoLink = "none";
	@Expose
	protected int videoLikesCount = 0;
	@Expose
	protected String videoThumbnailUrl = "none";
	@Expose
	private String videoId = "none";

	public String getVideoDescription() {
		return videoDescription;
	}

	public String getVideoId() {
		return videoId;
	}

	public int getVideoLikesCount() {
		return videoLikesCount;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public int getVideoSourceType() {
		return videoSourceType;
	}

	public String getVideoThumbnailUrl() {
		return videoThumbnailUrl;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoLikesCount(int videoLikesCount) {
		this.videoLikesCount = videoLikesCount;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public void setVideoSourceType(int videoSourceType) {
		this.videoSourceType = videoSourceType;
	}

	public void setVideoThumbnailUrl(String videoThumbnailUrl) {
		this.videoThumbnailUrl = videoThumbnailUrl;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
}
