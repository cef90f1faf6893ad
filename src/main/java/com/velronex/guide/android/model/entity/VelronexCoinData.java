/*
 * Earnings for today and yestoday from getVelronexCoinData, stored as floats that Gson fills;
 * toString prints both for logging.
 */
package com.velronex.guide.android.model.entity;

public class VelronexCoinData {

    public float today;
    public float yestoday;

    @Override
    public String toString() {
        return "VelronexCoinData{" +
                "today=" + today +
                ", yestoday=" + yestoday +
                '}';
    }
}
