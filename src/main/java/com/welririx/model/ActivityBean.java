/*
 * Carries one event as the server sends it, with nearly everything held as text, including numbers
 * and times. Only state and flag can be changed, so a list can set an item's badge after loading.
 */
package com.welririx.model;

/**
 * An event. Start and end times are Unix seconds (end "0" when there is none); the expiration
 * time is "yyyy-MM-dd HH:mm". state is the text of the list badge and flag makes it green.
 */
public class ActivityBean {
	private String tid;
	private String subject;
	private String className;
	private String startTime;
	/**
	 * Seconds, while StringUtils.millisTodate expects milliseconds: "1400000000" must become
	 * "1400000000000" first.
	 */
	private String endTime;
	private String expirationTime;
	private String gender;
	private String isAttend;
	private String image;
	private String pic;
	/**
	 * A count, but held as text; parse it before doing arithmetic.
	 */
	private String applyNumber;
	private String place;
	/**
	 * Text as sent; no currency or unit is added here.
	 */
	private String moneyCost;
	private String state;
	/**
	 * False until setFlag is called.
	 */
	private boolean flag;

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
	}

	public String getClassName() {
		return className;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public String getGender() {
		return gender;
	}

	public String getIsAttend() {
		return isAttend;
	}

	public String getImage() {
		return image;
	}

	public String getPic() {
		return pic;
	}

	public String getApplyNumber() {
		return applyNumber;
	}

	public String getPlace() {
		return place;
	}

	public String getMoneyCost() {
		return moneyCost;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
