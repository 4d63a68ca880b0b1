package com.bralazo.send.entity;

import java.io.Serializable;

public class ShopProductEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String commodityId;
    private String title;
    private String content;
    private String typeId;
    private String subTypeId;
    private String price;
    private String curPrice;
    private String oriPrice;
    private String unit;
    private String num;
    private String iscuxiao;
    private String isrexiao;
    private String isad;
    private String sellerId;
    private String addTime;
    private String logo;
    private String marketnum;
    private int currCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setSubTypeId(String subTypeId) {
        this.subTypeId = subTypeId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(String curPrice) {
        this.curPrice = curPrice;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIscuxiao() {
        return iscuxiao;
    }

    public void setIscuxiao(String iscuxiao) {
        this.iscuxiao = iscuxiao;
    }

    public void setIsrexiao(String isrexiao) {
        this.isrexiao = isrexiao;
    }

    public void setIsad(String isad) {
        this.isad = isad;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMarketnum() {
        return marketnum;
    }

    public void setMarketnum(String marketnum) {
        this.marketnum = marketnum;
    }

    public void setCurrCount(int currCount) {
        this.currCount = currCount;
    }
}
