/*
 * Holds the new phone and its SMS code. ChangePhoneActivity builds one only after both pass the
 * ValidatorUtils checks.
 */
package com.velronex.guide.android.model.request;

/**
 * 修改手机号请求, 验证码发送到新手机号.
 */
public class ChangePhoneNumberData {

    public String telephone;

    public String verificationCode;

    public ChangePhoneNumberData(String telephone, String verificationCode) {
        this.telephone = telephone;
        this.verificationCode = verificationCode;
    }
}
