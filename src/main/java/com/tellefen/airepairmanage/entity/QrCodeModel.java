/*
 * Response holder whose nested result carries a single url string for the promotion QR code, next
 * to the usual code.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：推广二维码地址
 */

public class QrCodeModel {
    private String code;
    private String msg;
    private QrCodeResult result;

    public String getCode() {
        return code;
    }

    public QrCodeResult getResult() {
        return result;
    }

    public static class QrCodeResult {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
