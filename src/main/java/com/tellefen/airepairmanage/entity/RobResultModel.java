/*
 * Holds the parsed reply to a grab-order request: a numeric code, a message and a nested result
 * that carries only an id string. The class has getters but no setters, so the values are only
 * read here.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：抢单返回结果，code为数字
 */

public class RobResultModel {
    private int code;
    private String msg;
    private RobResult result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public RobResult getResult() {
        return result;
    }

    public static class RobResult {
        private String id;

        public String getId() {
            return id;
        }
    }
}
