/*
 * Mutable bean the game fills and passes to QuickGameManager.pay, which charges by goodsId and
 * returns productOrderId, goodsId and extrasParams in its answer.
 */
package com.so.oa.bean;

/**
 * One purchase the game asks for: its order id, goods id, price and the game's extras.
 */
public class QGOrderInfo {

    private String orderSubject;
    private String productOrderId;
    /**
     * A double that pay only writes to its log line; the charge itself is chosen by goodsId.
     */
    private double amount;
    private String suggestCurrency;
    /**
     * Passed to the billing purchase as the item to buy.
     */
    private String goodsId;
    /**
     * Returned unchanged in onPaySuccess; it stays null if the game never sets it.
     */
    private String extrasParams;

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getSuggestCurrency() {
        return suggestCurrency;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}
