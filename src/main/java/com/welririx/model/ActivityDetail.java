package com.welririx.model;

public class ActivityDetail extends ActivityBean {
    
    /**
     * The information of activity.
     */
    private String message;

    /**
     * @return the infomation
     */
    public String getInfomation() {
        return message;
    }

    /**
     * @param infomation the infomation to set
     */
    public void setInfomation(String infomation) {
        this.message = infomation;
    }

}
