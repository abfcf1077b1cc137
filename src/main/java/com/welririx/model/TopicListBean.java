/*
 * Groups a first and a second topic item under an int type.
 */
package com.welririx.model;

public class TopicListBean {
    public int type;
    public TopicListItem firstTopic;
    public TopicListItem secondTopic;
}
