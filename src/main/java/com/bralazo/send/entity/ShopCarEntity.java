package com.bralazo.send.entity;

import java.io.Serializable;

public class ShopCarEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String ids;
    private String commodityId;
    private String sellerId;
    private String sellername;
    private String userId;
    private String name;
    private String logo;
    private String content;
    private String menuId;
    private String unit;
    private String curprice;
    private String price;
    private String sumPrice;
    private String marketnum;
    private String cuxiao;
    private String ison;
    private String status;
    private String addTime;
    private String num;
    private int commoditynum;
    private int curCount;
    private Integer isLimit;
    private Integer limitType;
    private boolean check;
    private double count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellername() {
        return sellername;
    }

    public void setSellername(String sellername) {
        this.sellername = sellername;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCurprice() {
        return curprice;
    }

    public void setCurprice(String curprice) {
        this.curprice = curprice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public String getMarketnum() {
        return marketnum;
    }

    public void setMarketnum(String marketnum) {
        this.marketnum = marketnum;
    }

    public void setCuxiao(String cuxiao) {
        this.cuxiao = cuxiao;
    }

    public void setIson(String ison) {
        this.ison = ison;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getCommoditynum() {
        return commoditynum;
    }

    public void setCommoditynum(int commoditynum) {
        this.commoditynum = commoditynum;
    }

    public int getCurCount() {
        return curCount;
    }

    public void setCurCount(int curCount) {
        this.curCount = curCount;
    }

    public Integer getIsLimit() {
        return isLimit;
    }

    public void setIsLimit(Integer isLimit) {
        this.isLimit = isLimit;
    }

    public Integer getLimitType() {
        return limitType;
    }

    public void setLimitType(Integer limitType) {
        this.limitType = limitType;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }
}
