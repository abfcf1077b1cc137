/*
 * Pairs a list of Notice entries with a page number; the list sits in a field named message, so
 * Gson's default binding reads it from a message key.
 */
package com.welririx.model;

import java.util.List;

public class NoticeObject {
    private List<Notice> message;
    private int page_number;

    public List<Notice> getNoticeList() {
        return message;
    }

    public void setNoticeList(List<Notice> noticeList) {
        this.message = noticeList;
    }

    public int getPageNumber() {
        return page_number;
    }

    public void setPage_number(int pageNumber) {
        this.page_number = pageNumber;
    }

}
