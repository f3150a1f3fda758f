/*
 * Holds the parsed reply to an order-detail request: a string code, a message and the
 * TaskDetailModel in its result.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：工单详情返回结果
 */

public class TaskDetailResult {
    private String code;
    private String msg;
    private TaskDetailModel result;

    public String getCode() {
        return code;
    }

    public TaskDetailModel getResult() {
        return result;
    }
}
