package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * A serializable promotion record tied to a seller, holding a title, content, logo, type, top flag
 * and three times. Only title, content and logo have getters; activityId, sellerId, type, isTop
 * and the times can be set but cannot be read back through this class. Every value, including
 * isTop and the times, is stored as a string.
 */
public class MyActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String activityId;
    private String sellerId;
    private String title;
    private String content;
    private String logo;
    private String type;
    private String isTop;
    private String beginTime;
    private String endTime;
    private String addTime;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
