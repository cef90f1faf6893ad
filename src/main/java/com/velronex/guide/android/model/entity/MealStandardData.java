/*
 * Pairs an amount with a visibility flag, which the constructor always starts as false.
 */
package com.velronex.guide.android.model.entity;

/**
 * 膳食标准实体类.
 */
public class MealStandardData {

    public int money;
    public boolean ivVisible;

    public MealStandardData(int money) {
        this.money = money;
        this.ivVisible = false;
    }
}
