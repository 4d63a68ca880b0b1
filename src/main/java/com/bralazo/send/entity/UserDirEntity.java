/*
 * Holds one UserInfoEntity inside a BaseEntity, with a fixed serialVersionUID so serialized forms
 * stay compatible while the fields stay the same; userInfo is null until set.
 */
package com.bralazo.send.entity;

public class UserDirEntity extends BaseEntity{
    private static final long serialVersionUID = -8628605449150395176L;

    private UserInfoEntity userInfo;

    /**
     * 获取 userInfo
     *
     * @return userInfo
     */
    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    /**
     * 设置 userInfo
     *
     * @param userInfo userInfo
     */
    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }
}
