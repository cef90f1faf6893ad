/*
 * Holds a single setting, the download type, as a plain int.
 */
package com.velronex.guide.android.model.entity;

public class UserSetting {
    /**
     * 下载类型
     */
    public int downloadType;
}
