/*
 * Login response: a status code, a message, and the user's information as a UserInfoModel.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：登录返回结果
 */

public class LoginModel {
    private String code;
    private String msg;
    private UserInfoModel result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfoModel getResult() {
        return result;
    }
}
