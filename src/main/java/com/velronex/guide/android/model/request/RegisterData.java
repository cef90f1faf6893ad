/*
 * Carries the five registration fields, stored in the order the constructor takes them, with no
 * checks. The test helper newAccount builds one with an empty image id. toString lists the other
 * four fields, so printing the object never shows the password.
 */
package com.velronex.guide.android.model.request;

/**
 * 用户注册请求, guiderImagePath 为上传导游证后返回的图片id.
 */
public class RegisterData {

    public String realName;

    public String telephone;

    public String password;

    public String verificationCode;

    public String guiderImagePath;

    public RegisterData(String realName, String telephone, String password, String verificationCode, String guiderImagePath) {
        this.realName = realName;
        this.telephone = telephone;
        this.password = password;
        this.verificationCode = verificationCode;
        this.guiderImagePath = guiderImagePath;
    }

    @Override
    public String toString() {
        // 不记录密码
        return "RegisterData{" +
                "realName=" + realName +
                ", telephone=" + telephone +
                ", verificationCode=" + verificationCode +
                ", guiderImagePath=" + guiderImagePath +
                '}';
    }
}
