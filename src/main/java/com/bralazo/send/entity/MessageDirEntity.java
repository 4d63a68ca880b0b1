/*
 * Carries a list of MessageEntity items as a BaseEntity; the getter returns the stored list
 * reference, which stays null until the setter is called.
 */
package com.bralazo.send.entity;

import java.util.List;

public class MessageDirEntity extends BaseEntity{
    private static final long serialVersionUID = 8371445379652025572L;

    private List<MessageEntity> MessageList;

    public List<MessageEntity> getMessageList() {
        return MessageList;
    }

    public void setMessageList(List<MessageEntity> messageList) {
        this.MessageList = messageList;
    }
}
