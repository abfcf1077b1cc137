/*
 * Holds one notice's uid, dateline and message, with every accessor synchronized on the instance
 * so reads and writes from different threads see each other's values.
 */
package com.welririx.model;

import com.welririx.utils.StringUtils;

public class Notice {
    
    public Notice() {
    }
    
    
  private String uid ;
  private String dateline;
  private String message;
 
synchronized public String getUid() {
	return uid;
}
synchronized public void setUid(String uid) {
	this.uid = uid;
}
synchronized public String getDateline() {
	return dateline;
}
synchronized public void setDateline(String dateline) {
	this.dateline = dateline;
}
synchronized public String getMessage() {
	// Returns the message passed through StringUtils.formatHtmlString, not the raw stored text.
	return StringUtils.formatHtmlString(message);
}
synchronized public void setMessage(String message) {
	this.message = message;
}
}
