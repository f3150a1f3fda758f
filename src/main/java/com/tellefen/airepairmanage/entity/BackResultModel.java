/*
 * Response holder that exposes a code, a msg and a plain string result through getters only.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：通用的接口返回结果，result为字符串（如新用户id）
 */

public class BackResultModel {
    private String code;
    private String msg;
    private String result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }
}
