package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * A serializable shop record for an area listing, holding identity, address, area and city,
 * coordinates, images, phone, descriptions, opening times, rating, distance and comment count.
 * Almost every field is a string, including the coordinates, times, rating and distance, so
 * callers must parse them before doing arithmetic. Its accessors are uneven: some fields have only
 * setters and two have only getters.
 */
public class AreaShopListEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String address;
    /**
     * areaId, areaName, cityId, cityName and productBrief can be written but have no getter in
     * this class.
     */
    private String areaId;
    private String areaName;
    private String cityId;
    private String cityName;
    /**
     * Latitude and longitude are stored as text; any parsing or distance calculation happens
     * outside this class.
     */
    private String lat;
    private String lng;
    private String logo;
    private String img;
    private String tel;
    private String preference;
    private String productBrief;
    private String sellerBrief;
    /**
     * Opening and closing times are stored as unparsed strings, and no format is enforced.
     */
    private String beginTime;
    private String endTime;
    /**
     * The average rating is kept as text, not as a number.
     */
    private String levelAvg;
    /**
     * distance and imgUrl have getters but no setters, so they cannot be filled through this
     * class's accessors.
     */
    private String distance;
    private String imgUrl;
    /**
     * The comment count is an int and stays 0 when it is never set.
     */
    private int commentnum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public void setProductBrief(String productBrief) {
        this.productBrief = productBrief;
    }

    public String getSellerBrief() {
        return sellerBrief;
    }

    public void setSellerBrief(String sellerBrief) {
        this.sellerBrief = sellerBrief;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLevelAvg() {
        return levelAvg;
    }

    public void setLevelAvg(String levelAvg) {
        this.levelAvg = levelAvg;
    }

    public String getDistance() {
        return distance;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }
}
