/*
 * Response to marking a reminder as read. Its result carries only have_msgs, the same name as the
 * key Setting stores through setHaveMsgs.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：提醒设为已读的返回结果
 */

public class MessageModel {
    private String code;
    private String msg;
    private MessageResult result;

    public String getCode() {
        return code;
    }

    public MessageResult getResult() {
        return result;
    }

    public static class MessageResult {
        private String have_msgs;

        public String getHave_msgs() {
            return have_msgs;
        }
    }
}
