/*
 * Pairs a list of Topic threads with a page number; Gson's default binding matches the field names
 * threadlist and page_number as JSON keys.
 */
package com.welririx.model;

import java.util.List;

public class TopicListObject {
    private int page_number;
    private List<Topic> threadlist;

    public List<Topic> getThreadlist() {
        return threadlist;
    }

    public void setThreadlist(List<Topic> threadlist) {
        this.threadlist = threadlist;
    }

    public int getPageNumber() {
        return page_number;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

}
