package com.bralazo.send.entity;

import java.io.Serializable;
import java.util.List;

public class OrderEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String ids;
    private String code;
    private String userId;
    private String name;
    private String tel;
    private String address;
    private String addressId;
    private String addressName;
    private String addTime;
    private String brief;
    private String coupon;
    private String couponId;
    private String deliverId;
    private String express;
    private String integral;
    private String isdel;
    private String isSettlement;
    private String num;
    private String payment;
    private String paymentMon;
    private String schTime;
    private String sellerId;
    private String sellerName;
    private String sellerlogo;
    private String sellertel;
    private String shops;
    private String status;
    private String total;
    private String wallet;
    private List<OrderStatue> orderstate;
    private List<ShopCarEntity> shopList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setDeliverId(String deliverId) {
        this.deliverId = deliverId;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public void setIsSettlement(String isSettlement) {
        this.isSettlement = isSettlement;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPaymentMon() {
        return paymentMon;
    }

    public void setPaymentMon(String paymentMon) {
        this.paymentMon = paymentMon;
    }

    public void setSchTime(String schTime) {
        this.schTime = schTime;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getSellerlogo() {
        return sellerlogo;
    }

    public void setSellerlogo(String sellerlogo) {
        this.sellerlogo = sellerlogo;
    }

    public String getSellertel() {
        return sellertel;
    }

    public void setSellertel(String sellertel) {
        this.sellertel = sellertel;
    }

    public void setShops(String shops) {
        this.shops = shops;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public void setOrderstate(List<OrderStatue> orderstate) {
        this.orderstate = orderstate;
    }

    public List<ShopCarEntity> getShopList() {
        return shopList;
    }

    public void setShopList(List<ShopCarEntity> shopList) {
        this.shopList = shopList;
    }
}
