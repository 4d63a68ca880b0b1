package com.bralazo.send.entity;

import java.io.Serializable;

public class OrderStatue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String orderId;
    private String name;
    private String nextname;
    private String addTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNextname() {
        return nextname;
    }

    public void setNextname(String nextname) {
        this.nextname = nextname;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
