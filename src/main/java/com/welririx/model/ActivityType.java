/*
 * Holds one activity type string with a plain getter and setter.
 */
package com.welririx.model;

public class ActivityType {
    private String activity_type;

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

    
}
