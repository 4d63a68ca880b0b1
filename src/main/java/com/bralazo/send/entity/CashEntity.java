package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * A serializable cash coupon record with an id, owner, coupon code, dates, face value and numeric
 * state. userId and addTime can be set but have no getter, and all dates are kept as plain
 * strings.
 */
public class CashEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String code;
    private String addTime;
    private String endTime;
    /**
     * The face value is a double, so adding several coupons together carries floating-point
     * rounding.
     */
    private double facevalue;
    /**
     * State is a plain int that defaults to 0 when it is never set; this class gives no meaning to
     * its values.
     */
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getFacevalue() {
        return facevalue;
    }

    public void setFacevalue(double facevalue) {
        this.facevalue = facevalue;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
