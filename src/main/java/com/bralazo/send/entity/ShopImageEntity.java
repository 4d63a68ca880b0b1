package com.bralazo.send.entity;

import java.io.Serializable;

public class ShopImageEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String pid;
    private String menuId;
    private String url;
    private String brief;
    private String addTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
