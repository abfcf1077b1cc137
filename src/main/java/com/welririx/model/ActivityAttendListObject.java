package com.welririx.model;

import java.util.List;

/**
 * Gson fills fields by name, so the field names must match the JSON keys even where the accessor
 * names differ.
 */
public class ActivityAttendListObject {
    
    /**
     * The JSON key "activity" holds the user list exposed by getUserList.
     */
    private List<User> activity;
    private int page_number;
    
    /**
     * @return the userList
     */
    public List<User> getUserList() {
        return activity;
    }
    
    /**
     * @param userList the userList to set
     */
    public void setUserList(List<User> userList) {
        this.activity = userList;
    }


	/**
	 * @return the page_number
	 */
	public int getPage_number() {
		return page_number;
	}

	/**
	 * @param page_number the page_number to set
	 */
	public void setPage_number(int page_number) {
		this.page_number = page_number;
	}

}
