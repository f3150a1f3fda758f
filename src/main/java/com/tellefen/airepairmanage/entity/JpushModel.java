/*
 * Holds the extra data sent with a push message: a type string and a list_id string, readable
 * through getters only.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：推送消息附带的数据
 */

public class JpushModel {
    private String type;
    private String list_id;

    public String getType() {
        return type;
    }

    public String getList_id() {
        return list_id;
    }
}
