/*
 * Holds the parsed reply to a token refresh: a string code, a message and the TokenModel in its
 * result.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：刷新token的返回结果
 */

public class TokenResult {
    private String code;
    private String msg;
    private TokenModel result;

    public String getCode() {
        return code;
    }

    public TokenModel getResult() {
        return result;
    }
}
