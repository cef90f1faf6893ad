/*
 * Holds the one value sent when a signed-in user binds WeChat.
 */
package com.velronex.guide.android.model.request;

/**
 * 已登录用户绑定微信, openId 为微信授权返回的 code.
 */
public class WXBindOnLoginData {

    public String openId;

    public WXBindOnLoginData(String openId) {
        this.openId = openId;
    }
}
