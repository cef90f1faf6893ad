/*
 * Pairs the current and the new password. ChangePasswordActivity builds one only after the two new
 * entries match.
 */
package com.velronex.guide.android.model.request;

/**
 * 修改密码请求.
 */
public class ChangePasswordData {

    public String oldPassword;

    public String newPassword;

    public ChangePasswordData(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
