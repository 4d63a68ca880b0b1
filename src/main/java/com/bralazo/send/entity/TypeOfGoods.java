package com.bralazo.send.entity;

import java.io.Serializable;

public class TypeOfGoods implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String pid;
    private String level;
    private String menuId;
    private String name;
    private String logo;
    private String type;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
