/*
 * Holds the parsed reply to a version query: a string code, a message and the VersionModel in its
 * result.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：版本信息返回结果
 */

public class UpdateInfoModel {
    private String code;
    private String msg;
    private VersionModel result;

    public String getCode() {
        return code;
    }

    public VersionModel getResult() {
        return result;
    }
}
