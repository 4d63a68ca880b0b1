package com.bralazo.send.entity;

import java.io.Serializable;

/**
 * A serializable product record that is read-only apart from curCount: it holds ids, title,
 * images, unit, current and original prices, limit settings and a description. The Integer fields
 * stay null when no value is given, while the int and double fields default to 0, so callers must
 * null-check prodId, sellerId, isLimit and limitType before unboxing them.
 */
public class GoodsEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer prodId;
    private String commodityId;
    private Integer sellerId;
    private String title;
    private String logoAddress;
    private String advLogo;
    private String unit;
    private double curPrice;
    private double oriPrice;
    private String marketnum;
    private int num;
    private Integer isLimit;
    private Integer limitType;
    private String content;
    /**
     * The only field that can be changed after creation, so it can track a count on the same
     * object that is shown.
     */
    private int curCount;

    public Integer getProdId() {
        return prodId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public Integer getSellerId() {
        return sellerId;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoAddress() {
        return logoAddress;
    }

    public String getAdvLogo() {
        return advLogo;
    }

    public String getUnit() {
        return unit;
    }

    public double getCurPrice() {
        return curPrice;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public String getMarketnum() {
        return marketnum;
    }

    public int getNum() {
        return num;
    }

    public Integer getIsLimit() {
        return isLimit;
    }

    public Integer getLimitType() {
        return limitType;
    }

    public String getContent() {
        return content;
    }

    public int getCurCount() {
        return curCount;
    }

    public void setCurCount(int curCount) {
        this.curCount = curCount;
    }
}
