/*
 * Holds a comment count and a users-name string as an IData item; getSortId always returns 0, and
 * getClassName reports the runtime class name captured when the object is built.
 */
package com.lenovo.mgc.ui.announcement.items;

import com.lenovo.legc.protocolv3.IData;

public class CommentCountFlag implements IData {

    private int             commentCount;

    private String          usersName;

    /**
     * Captured per instance through getClass, so a subclass reports its own name.
     */
    private String          className = getClass().getName();

    @Override
    public Number getSortId() {

        return 0;
    }

    public String getUsersName() {
    
        return usersName;
    }

    public void setUsersName(String usersName) {
    
        this.usersName = usersName;
    }

    public int getCommentCount() {

        return commentCount;
    }

    public void setCommentCount(int commentCount) {

        this.commentCount = commentCount;
    }

    @Override
    public String getClassName() {

        return className;
    }
}
