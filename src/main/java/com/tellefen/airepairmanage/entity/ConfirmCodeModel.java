/*
 * Response holder for a verification code request. The code sent back lives in the nested
 * CodeModel, separate from the outer status code.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：获取验证码的返回结果
 */

public class ConfirmCodeModel {
    private String code;
    private String msg;
    private CodeModel result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CodeModel getResult() {
        return result;
    }

    /**
     * Its code field is the verification code itself, not the response status.
     */
    public static class CodeModel {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
