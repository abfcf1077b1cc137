/*
 * One bean serves three server answers, so any field a given answer lacks stays null. Only
 * dayCount and alreadyAttendance have setters, which lets the sign-in state be changed in place.
 */
package com.welririx.model;

/**
 * A forum user: the profile of home/my, the sign-in state of home/attendance_number, or one
 * applicant of an event.
 */
public class User {
	private String userId;
	private String userName;
	private String credit;
	private String mp;
	private String rank;
	private String gender;
	private String birthday;
	/**
	 * A count kept as text; parse it before adding to it.
	 */
	private String dayCount;
	private String alreadyAttendance;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getCredit() {
		return credit;
	}

	public String getMp() {
		return mp;
	}

	public String getRank() {
		return rank;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getDayCount() {
		return dayCount;
	}

	public void setDayCount(String dayCount) {
		this.dayCount = dayCount;
	}

	public String getAlreadyAttendance() {
		return alreadyAttendance;
	}

	public void setAlreadyAttendance(String alreadyAttendance) {
		this.alreadyAttendance = alreadyAttendance;
	}
}
