/*
 * Holds the single order number that a cancel request sends, as given to the constructor.
 */
package com.velronex.guide.android.model.request;

/**
 * 取消订单请求.
 */
public class CancelOrderData {

    public String orderNo;

    public CancelOrderData(String orderNo) {
        this.orderNo = orderNo;
    }
}
