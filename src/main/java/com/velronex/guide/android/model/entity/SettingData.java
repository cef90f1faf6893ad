/*
 * Configuration returned by getSettings: the latest Android version with its download URL and
 * notes, default meal standard amounts, contact phone numbers and partner agencies. Gson maps JSON
 * keys onto these exact field names, so a renamed field would no longer be filled from the server
 * response.
 */
package com.velronex.guide.android.model.entity;

import com.velronex.guide.android.util.ValidatorUtils;

/**
 * 配置接口
 */
public class SettingData {

    /**
     * 最新android版本
     */
    public String androidVersion;

    /**
     * 默认膳食标准
     */
    public int[] dinnerStandar;

    /**
     * 客服电话
     */
    public String velronexTelephone;

    /**
     * 订餐电话
     */
    public String dinnerTelephone;

    /**
     * 合作旅行社
     */
    public String[] travalAgency;

    /**
     * Android Apk下载地址
     */
    public String androidDownloadUrl;

    /**
     * Android Apk版本描述
     */
    public String androidDownloadContent;

    @Override
    public String toString() {
        // The arrays go through ValidatorUtils.join inside brackets, so the output lists their
        // elements instead of the array identity that plain concatenation would print.
        return "SettingData{" +
                "androidVersion=" + androidVersion +
                ", dinnerStandar=[" + ValidatorUtils.join(dinnerStandar) +
                "], velronexTelephone=" + velronexTelephone +
                ", dinnerTelephone=" + dinnerTelephone +
                ", travalAgency=[" + ValidatorUtils.join(travalAgency) +
                "], androidDownloadUrl=" + androidDownloadUrl +
                ", androidDownloadContent=" + androidDownloadContent +
                '}';
    }
}
