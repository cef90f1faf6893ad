/*
 * One consumption record that Gson fills from user/orderDetails, with helpers that turn its fields
 * into display text.
 */
package com.velronex.guide.android.model.entity;

import com.velronex.guide.android.util.ValidatorUtils;

import java.util.Locale;

/**
 * 消费记录数据
 */
public class ConsumeData {


   public long gmtCreate;
   public String memberId;
   public float saleAmount;

    public String displayUserID() {
        return "用户 / ID" + memberId;
    }

    public String displayTime() {
        return ValidatorUtils.formatTime(gmtCreate);
    }

    /**
     * Uses Locale.US so the decimal separator is always a dot, with one decimal place: a
     * saleAmount of 12.34f gives "12.3RM".
     */
    public String displayContribution() {
        return String.format(Locale.US, "%.1fRM", saleAmount);
    }

    @Override
    public String toString() {
        return "ConsumeData{" +
                "userId=" + memberId +
                ", time=" + gmtCreate +
                ", money=" + saleAmount +
                '}';
    }
}
