package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * Common reply shape with a numeric code and a message; the handlers in MessageActivity and
 * SettingActivity treat code 1 as success.
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
