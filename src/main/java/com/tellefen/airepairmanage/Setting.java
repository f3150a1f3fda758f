/*
 * Stores the user's session and profile values in one private SharedPreferences file, with a
 * static getter and setter for each key. Every call fetches the preferences through the static
 * application instance, so these methods work only after AiRepairApplication.onCreate has run.
 * Writes use apply(): the in-memory value changes at once and the disk write happens in the
 * background. cleanAllPreference removes every key, so afterwards the getters return their
 * defaults, and the website address falls back to the built-in one.
 */
package com.tellefen.airepairmanage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：登录信息等本地设置，保存在SharedPreferences中
 */
public class Setting {
    private static final String PREFERENCE_NAME = "airepair_setting";
    /** 官网地址的默认值（正式站点） */
    private static final String DEFAULT_WEBSITE_URL = "http://www.repair-service.example";

    /**
     * If the application instance is still null, this throws a NullPointerException.
     */
    private static SharedPreferences getPreferences() {
        return AiRepairApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never stored, or has been cleared, reads as an empty string rather than null.
     */
    private static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    private static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when no id has been saved, for example before login or after cleanAllPreference.
     */
    public static int getId() {
        return getPreferences().getInt("id", 0);
    }

    public static void setId(int id) {
        getPreferences().edit().putInt("id", id).apply();
    }

    public static String getToken() {
        return getString("token");
    }

    public static void setToken(String token) {
        putString("token", token);
    }

    /** token过期时间，单位秒 */
    public static long getExpired() {
        // Returns 0 when nothing has been stored.
        return getPreferences().getLong("expired", 0);
    }

    public static void setExpired(long expired) {
        getPreferences().edit().putLong("expired", expired).apply();
    }

    public static String getTelephone() {
        return getString("telephone");
    }

    public static void setTelephone(String telephone) {
        putString("telephone", telephone);
    }

    public static String getUserName() {
        return getString("user_name");
    }

    public static void setUserName(String userName) {
        putString("user_name", userName);
    }

    public static String getPortrait() {
        return getString("portrait");
    }

    public static void setPortrait(String portrait) {
        putString("portrait", portrait);
    }

    /**
     * Only a setter exists: company_id is written here, but no method in this class reads it back.
     */
    public static void setCompanyId(String companyId) {
        putString("company_id", companyId);
    }

    public static String getCompanyName() {
        return getString("company_name");
    }

    public static void setCompanyName(String companyName) {
        putString("company_name", companyName);
    }

    public static String getAuthName() {
        return getString("auth_name");
    }

    public static void setAuthName(String authName) {
        putString("auth_name", authName);
    }

    public static String getRules() {
        return getString("rules");
    }

    public static void setRules(String rules) {
        putString("rules", rules);
    }

    public static String getIssys() {
        return getString("issys");
    }

    public static void setIssys(String issys) {
        putString("issys", issys);
    }

    /** 用户所在的组，以逗号分隔 */
    public static String getGroups() {
        return getString("groups");
    }

    public static void setGroups(String groups) {
        putString("groups", groups);
    }

    public static String getHaveMsgs() {
        return getString("have_msgs");
    }

    public static void setHaveMsgs(String haveMsgs) {
        putString("have_msgs", haveMsgs);
    }

    public static String getHaveRobRoot() {
        return getString("have_rob_root");
    }

    public static void setHaveRobRoot(String haveRobRoot) {
        putString("have_rob_root", haveRobRoot);
    }

    /**
     * The default is false, so a fresh install or a cleared store reads as logged out.
     */
    public static boolean getIsLoginInFlag() {
        return getPreferences().getBoolean("is_login_in", false);
    }

    public static void setIsLoginInFlag(boolean isLoginIn) {
        getPreferences().edit().putBoolean("is_login_in", isLoginIn).apply();
    }

    public static String getWebsiteUrl() {
        // Unlike the other string keys, a missing website_url falls back to DEFAULT_WEBSITE_URL
        // instead of an empty string.
        return getPreferences().getString("website_url", DEFAULT_WEBSITE_URL);
    }

    public static void setWebsiteUrl(String websiteUrl) {
        putString("website_url", websiteUrl);
    }

    public static String getCity() {
        return getString("city");
    }

    public static void setCity(String city) {
        putString("city", city);
    }

    public static String getSelectCity() {
        return getString("select_city");
    }

    public static void setSelectCity(String selectCity) {
        putString("select_city", selectCity);
    }

    /**
     * 清除所有设置（退出登录）
     */
    public static void cleanAllPreference() {
        // Clears every key, including website_url, city and select_city, not just the login data.
        getPreferences().edit().clear().apply();
    }
}
