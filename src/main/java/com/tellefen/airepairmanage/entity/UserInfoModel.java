/*
 * Holds the logged-in user's profile as parsed: numeric and string identifiers, contact and
 * company details, a group array, several string flags, and a token with its expiry as a long.
 * Every field has a read-only getter and nothing here changes a value after parsing.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：登录用户的信息
 */

public class UserInfoModel {
    /**
     * Kept as an int, unlike user_id, which is a string; the two are separate fields.
     */
    private int id;
    private String user_id;
    private String telephone;
    private String username;
    private String portrait;
    private String company_id;
    private String company_name;
    private String auth_name;
    private String rules;
    private String issys;
    /**
     * getGroups returns this same array rather than a copy, so writing into the returned array
     * alters this object.
     */
    private String[] groups;
    private String have_msgs;
    private String is_get_Worklist;
    private String token;
    /**
     * A long, so a large expiry value does not overflow.
     */
    private long expired;
    private String no_company;

    public int getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUsername() {
        return username;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getAuth_name() {
        return auth_name;
    }

    public String getRules() {
        return rules;
    }

    public String getIssys() {
        return issys;
    }

    public String[] getGroups() {
        return groups;
    }

    public String getHave_msgs() {
        return have_msgs;
    }

    public String getIs_get_Worklist() {
        return is_get_Worklist;
    }

    public String getToken() {
        return token;
    }

    public long getExpired() {
        return expired;
    }

    public String getNo_company() {
        return no_company;
    }
}
