/*
 * Pairs a list of ActivityBean items with a page number; the field names activity and page_number,
 * not the accessor names, are the keys Gson's default binding matches.
 */
package com.welririx.model;

import java.util.List;

public class ActivityBeanObject {
	private List<ActivityBean> activity;
	private int page_number;

	public List<ActivityBean> getActivityList() {
		return activity;
	}

	public void setActivityList(List<ActivityBean> activityList) {
		this.activity = activityList;
	}

	public int getPageNumber() {
		return page_number;
	}

	public void setPage_number(int pageNumber) {
		this.page_number = pageNumber;
	}

}
