package com.baidu.cloudsdk.social.share;

import android.net.Uri;

/**
 * Stand-in for the social share service's content: the title, text, link and picture to share.
 */
public class ShareContent {
	private String title;
	private String content;
	private String linkUrl;
	private Uri imageUri;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
}
