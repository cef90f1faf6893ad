/*
 * Holds the phone and SMS code that link a WeChat login to an account. Both fields stay public and
 * mutable.
 */
package com.velronex.guide.android.model.request;

/**
 * 微信登录未绑定时, 用手机号和验证码绑定.
 */
public class WXBindData {

    public String telephone;

    public String verificationCode;

    public WXBindData(String telephone, String verificationCode) {
        this.telephone = telephone;
        this.verificationCode = verificationCode;
    }
}
