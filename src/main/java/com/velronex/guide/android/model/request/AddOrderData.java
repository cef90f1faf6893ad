/*
 * Holds the fields of one booking request. reset() puts every field back to null or 0, its
 * unfilled values, so the same instance can be filled again.
 */
package com.velronex.guide.android.model.request;

/**
 * 预约订单请求, 0 或 null 表示未填写.
 */
public class AddOrderData {

    public String travalAgency;

    public long arriveDate;

    public int dinnerType;

    public int peopleNum;

    public int standar;

    public void reset() {
        travalAgency = null;
        arriveDate = 0;
        dinnerType = 0;
        peopleNum = 0;
        standar = 0;
    }
}
