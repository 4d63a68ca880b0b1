package com.bralazo.send.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One seller's group in the cart: the seller id, the seller name, that seller's cart items and a
 * check flag used for selection. sellerId has a setter but no getter here, and list stays null
 * until setList is called.
 */
public class CarItemEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sellerId;
    private String name;
    private List<ShopCarEntity> list;
    private boolean check;

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ShopCarEntity> getList() {
        return list;
    }

    public void setList(List<ShopCarEntity> list) {
        this.list = list;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
