/*
 * Order record returned by addOrder and, as a list, by fetchOrders; Gson maps JSON keys to these
 * field names.
 */
package com.velronex.guide.android.model.entity;

/**
 * 预约订单实体类
 */
public class OrderData {

    public long gmtCreated;

    public int status;

    public long arriveDate;

    public String orderNo;

    public int peopleNum;

    public int standar;

    public String id;

    public int dinnerType;

    public String travalAgency;
}
