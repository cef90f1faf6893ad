/*
 * User profile returned by register, the login endpoints, wxBind, changePhone and getUserData,
 * including the token that authenticates later calls; MyApp keeps the current one in a static
 * field.
 */
package com.velronex.guide.android.model.entity;

/**
 * 用户实体类
 */
public class UserData {

    /**
     * 用户id
     */
    public int id;

    /**
     * 真实姓名
     */
    public String realName;

    /**
     * 手机号码
     */
    public String telephone;

    /**
     * 用户头像
     */
    public String guiderImagePath;

    /**
     * 默认导游头像
     */
    public String headImagePath;

    /**
     * 登录令牌
     */
    public String accessToken;

    /**
     * 导游代码
     */
    public String guiderCode;

    /**
     * 导游状态
     */
    public int status;

    /**
     * 是否绑定微信
     */
    public boolean wxBinded;

    /**
     * Builds a one-line dump of all nine fields for logging, with headImagePath placed last rather
     * than in declaration order.
     */
    @Override
    public String toString() {
        return "UserData{" +
                "id=" + id +
                ", realName=" + realName +
                ", telephone=" + telephone +
                ", guiderImagePath=" + guiderImagePath +
                ", accessToken=" + accessToken +
                ", guiderCode=" + guiderCode +
                ", status=" + status +
                ", wxBinded=" + wxBinded +
                ", headImagePath=" + headImagePath +
                '}';
    }
}
