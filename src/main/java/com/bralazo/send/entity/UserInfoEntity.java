package com.bralazo.send.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String nick;
    private String phone;
    private String avatar;
    private String birthday;
    private String sexType;
    private String integral;
    private int wallet;
    private int oldwallet;
    private int couponnum;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSexType() {
        return sexType;
    }

    public String getIntegral() {
        return integral;
    }

    public int getWallet() {
        return wallet;
    }

    public int getOldwallet() {
        return oldwallet;
    }

    public int getCouponnum() {
        return couponnum;
    }
}
