/*
 * Carries a phone, its SMS code and the new password for a reset. Unlike ChangePasswordData, it
 * sends no old password.
 */
package com.velronex.guide.android.model.request;

/**
 * 重置密码请求.
 */
public class ResetPasswordData {

    public String telephone;

    public String verificationCode;

    public String password;

    public ResetPasswordData(String telephone, String verificationCode, String password) {
        this.telephone = telephone;
        this.verificationCode = verificationCode;
        this.password = password;
    }
}
