package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * A serializable delivery address holding its id, owner id, recipient name, phone and address
 * text, plus two flags: one marks the default address and one marks an address being added. Every
 * field has both a getter and a setter, so list code can change the flags on the same object it
 * displays.
 */
public class GoodsAddressEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String userName;
    private String userPhone;
    private String userAddress;
    /**
     * Because these fields start with is, their accessors are isDefault and setDefault, and isAdd
     * and setAdd, rather than isIsDefault and the like.
     */
    private boolean isDefault;
    private boolean isAdd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
