/*
 * Serializable order request the game builds for a purchase, holding a goods name and an amount in
 * fen, both fixed at construction.
 */
package com.garmevex.sdklib.open.reqinfo;

import java.io.Serializable;

/**
 * 游戏下单的数据
 */
public class OrderReq implements Serializable {
    private String goodsName;
    private int amount;//金额，单位：分

    public OrderReq(String goodsName, int amount) {
        this.goodsName = goodsName;
        this.amount = amount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getAmount() {
        return amount;
    }
}
