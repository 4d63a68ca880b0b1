package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * One message shown by MessageActivity, holding an id, title, content, add time and read state;
 * only the state can be changed, which lets the list mark a message read locally.
 */
public class MessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private String addTime;
    /** 0 未读，1 已读 */
    private int state;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
