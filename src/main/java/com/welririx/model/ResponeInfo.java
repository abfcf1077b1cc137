/*
 * Holds the fields of one response as public strings.
 */
package com.welririx.model;

public class ResponeInfo {
    public String userId;
    public String boardId;
    public String subjectId;
    public String message;
    public String state;
    public String key;

    @Override
    public boolean equals(Object o) {
        if(o instanceof ResponeInfo) {
            ResponeInfo rinfo = (ResponeInfo)o;
            // Only key and userId decide equality, each compared null-safely; boardId, subjectId,
            // message and state are ignored.
            return (rinfo.key == null ? key == null : rinfo.key.equals(key))
                    && (rinfo.userId == null ? userId == null : rinfo.userId.equals(userId));
        }
        
        return false;
    }
}
