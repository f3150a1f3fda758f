/*
 * Holds a refreshed token string and its expiry value as a long, with read-only getters.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：刷新后的token，expired为过期时间（秒）
 */

public class TokenModel {
    private String token;
    private long expired;

    public String getToken() {
        return token;
    }

    public long getExpired() {
        return expired;
    }
}
