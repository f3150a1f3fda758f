/*
 * Holds the details of an available version: version string, description of the changes, download
 * address and website address, all as read-only strings.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：新版本信息
 */

public class VersionModel {
    private String version;
    private String updateDescription;
    private String downloadURL;
    private String websiteURL;

    public String getVersion() {
        return version;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getWebsiteURL() {
        return websiteURL;
    }
}
