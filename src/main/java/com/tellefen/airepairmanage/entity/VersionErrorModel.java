/*
 * Holds the reply sent when no newer version exists: a code, a message and a nested result
 * carrying only a website address. Only the result has a getter.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：没有新版本时的返回结果，只带官网地址
 */

public class VersionErrorModel {
    private String code;
    private String msg;
    private WebSiteModel result;

    public WebSiteModel getResult() {
        return result;
    }

    public static class WebSiteModel {
        private String websiteURL;

        public String getWebsiteURL() {
            return websiteURL;
        }
    }
}
